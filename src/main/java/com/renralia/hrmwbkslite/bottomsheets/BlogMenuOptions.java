/*
 * Bottom sheet of actions for one blog post, given the post's fields and the adapter that lists
 * it, and styled from the stored night-mode preference. On view creation it picks an icon set by
 * theme, shows Delete and Edit only when the signed-in user's email matches the post owner (Report
 * otherwise), and wires each row: saving to a local saved-post database, opening interaction
 * stats, the owner's profile, the edit screen or a focused view, or deleting the post. Deletion
 * removes the Firestore document first; only on success does it remove the stored media and the
 * adapter row at the saved position.
 */
package com.renralia.hrmwbkslite.bottomsheets;

import static android.content.Context.MODE_PRIVATE;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.renralia.hrmwbkslite.Contact;
import com.renralia.hrmwbkslite.Databases.SavedPostDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.adapter.BlogPostAdapter;
import com.renralia.hrmwbkslite.newActivities.ContentManagement;
import com.renralia.hrmwbkslite.newActivities.PostOnFocus;
import com.renralia.hrmwbkslite.newActivities.UserProfilePage;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.List;

public class BlogMenuOptions extends BottomSheetDialogFragment {
    /**
     * Index of this post in adapter.blogPostModels; the delete handler removes and notifies
     * exactly this index, so it must still point at the same post when the delete succeeds.
     */
    private int position;
    /**
     * Owner's email: compared with the signed-in user's registered email to choose owner actions
     * or Report, and sent as the profile reference.
     */
    private String blogOwner;
    private String copiedBlockText;
    /**
     * Storage download URLs of the post's images; each non-empty one is deleted after the document
     * is gone, and a copy goes to the focused view.
     */
    private List<String>  imageUrls;
    private String postID;
    private String original_post_date;
    private long old_post_timestamp;
    private String blog_post_name;
    private String blogger_dp;
    private String commentStats;
    private String edifiedStats;
    private String year;
    private String vid_url;
    private String vid_Thumbnail;
    /**
     * Adapter whose list holds this post; only the delete handler uses it.
     */
    BlogPostAdapter adapter;

    /**
     * No-argument constructor for fragment re-creation; an instance built this way has null fields
     * and no adapter, so it closes as soon as its view is created.
     */
    public BlogMenuOptions() {}

    /**
     * Stores every value for the click handlers; the image list is kept by reference, so later
     * changes to the caller's list show here.
     */
    public BlogMenuOptions(BlogPostAdapter adapter,int position, String blogOwner, String postID, String copiedBlockText, String original_post_date,
                           long old_post_timestamp, String blog_post_name, String blogger_dp, String commentStats, String edifiedStats, String year,
                           String vid_url, String vid_Thumbnail, List<String> imageUrls) {
        this.position = position;
        this.blogOwner = blogOwner;
        this.postID = postID;
        this.imageUrls = imageUrls;
        this.copiedBlockText = copiedBlockText;
        this.original_post_date = original_post_date;
        this.old_post_timestamp = old_post_timestamp;
        this.blog_post_name = blog_post_name;
        this.blogger_dp = blogger_dp;
        this.commentStats = commentStats;
        this.edifiedStats = edifiedStats;
        this.year = year;
        this.vid_url = vid_url;
        this.vid_Thumbnail = vid_Thumbnail;
        this.adapter = adapter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blog_menu_dialog,container,false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Same preference file and key as onViewCreated, so the sheet style and the icon set
        // agree; with no stored value the light style is used.
        boolean isNightMOde = getContext().getSharedPreferences("Theme type selected",MODE_PRIVATE)
                .getBoolean("night mode",false);
        return new BottomSheetDialog(requireContext(),isNightMOde?R.style.CustomBottomSheetDialogDarkTheme
                : R.style.CustomBottomSheetDialogTheme);
    }

    /**
     * Created anew on each save tap rather than when the view is built.
     */
    SavedPostDB postsDB;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A sheet rebuilt by the system, after a rotation for one, has lost the values it was
        // opened with, so it closes.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }

        LinearLayoutCompat reportBlogger = view.findViewById(R.id.reportBlogger);
        LinearLayoutCompat deletePost = view.findViewById(R.id.deletePost);
        LinearLayoutCompat editPost = view.findViewById(R.id.editPost);
        LinearLayoutCompat pinToView = view.findViewById(R.id.pin_to_view);
        LinearLayoutCompat viewProfile = view.findViewById(R.id.viewProfile);
        LinearLayoutCompat savePost = view.findViewById(R.id.savePost);
        LinearLayoutCompat postInteractions = view.findViewById(R.id.postInteractions);

        ImageView viewProfileIcon = view.findViewById(R.id.viewProfileIcon);
        ImageView savePostIcon = view.findViewById(R.id.savePostIcon);
        ImageView deletePostIcon = view.findViewById(R.id.deletePostIcon);
        ImageView editPostIcon = view.findViewById(R.id.editPostIcon);
        ImageView pinPostIcon = view.findViewById(R.id.pinPostIcon);
        ImageView reportIcon = view.findViewById(R.id.reportIcon);
        ImageView postInteractionIcon = view.findViewById(R.id.postInteractionIcon);

        boolean nightMode = getContext().getSharedPreferences("Theme type selected",MODE_PRIVATE)
                .getBoolean("night mode",false);
        // Light icons on the dark sheet, dark icons on the light one; both branches set the same
        // seven icons.
        if (nightMode) {
            viewProfileIcon.setImageResource(R.drawable.outline_preview_24);
            savePostIcon.setImageResource(R.drawable.outline_bookmark_24_white);
            deletePostIcon.setImageResource(R.drawable.ic_round_delete_24);
            editPostIcon.setImageResource(R.drawable.baseline_edit_white_24);
            pinPostIcon.setImageResource(R.drawable.outline_center_focus_weak_24);
            reportIcon.setImageResource(R.drawable.outline_flag_24);
            postInteractionIcon.setImageResource(R.drawable.outline_people_outline_24_white);
        } else {
            viewProfileIcon.setImageResource(R.drawable.baseline_preview_24);
            savePostIcon.setImageResource(R.drawable.baseline_bookmark_border_24);
            deletePostIcon.setImageResource(R.drawable.baseline_delete_outline_24);
            editPostIcon.setImageResource(R.drawable.outline_edit_24);
            pinPostIcon.setImageResource(R.drawable.baseline_center_focus_weak_24);
            reportIcon.setImageResource(R.drawable.outline_outlined_flag_24);
            postInteractionIcon.setImageResource(R.drawable.outline_people_outline_24);
        }

        // Owner actions need a non-null, non-empty registered email equal to blogOwner; a
        // signed-out user, or one with an empty email, sees Report instead of Delete and Edit.
        GeneralFunctionalClass.User userDetails = new GeneralFunctionalClass().getUserDetailsOnly(getContext());
        if (userDetails.regEmail != null && !userDetails.regEmail.isEmpty() &&
                userDetails.regEmail.equals(blogOwner)) {
            reportBlogger.setVisibility(View.GONE);
            deletePost.setVisibility(View.VISIBLE);
            editPost.setVisibility(View.VISIBLE);
        } else {
            reportBlogger.setVisibility(View.VISIBLE);
            deletePost.setVisibility(View.GONE);
            editPost.setVisibility(View.GONE);
        }

        // Confirming only opens the Contact screen; nothing is sent from this sheet.
        reportBlogger.setOnClickListener(v->
                new MaterialAlertDialogBuilder(getContext())
                        .setTitle("Report")
                        .setMessage("Use this Report section to report deviant actions of a user. " +
                                "Make sure you include the person name and if possible the date he or she took such actions in your report. " +
                                "The administrators of this platform wil take the appropriate actions on reviewing the issue.")
                        .setPositiveButton("Report",(dialog, which) ->
                                getContext().startActivity(new Intent(getContext(),Contact.class)))
                        .setNegativeButton("Cancel",(dialog, which) -> dialog.dismiss()).show());

        savePost.setOnClickListener(v -> {
            postsDB = new SavedPostDB(getContext());
           // A false return from addToSavedPostDB is reported as the ID already being saved; the
           // sheet closes in both cases.
           if (postsDB.addToSavedPostDB(postID)) {
               Toast.makeText(getContext(),"Post saved",Toast.LENGTH_LONG).show();
           }else {
               Toast.makeText(getContext(),"Post already saved",Toast.LENGTH_LONG).show();
           }
                dismiss();
        });

        // Each menu item opens a ViewPostInteractions dialog for this post with a type string, the
        // edified item passing an empty one. The dialog is shown on the activity's fragment
        // manager, so the context must be an AppCompatActivity.
        postInteractions.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(getContext(),v);
            menu.inflate(R.menu.post_interactions_menu);
            MenuItem item = menu.getMenu().findItem(R.id.viewStats);
            // The view-stats item appears only for posts that have a video URL.
            item.setVisible((vid_url !=null && !vid_url.isEmpty()));
            menu.setOnMenuItemClickListener(item1 -> {
                int itemID = item1.getItemId();
                if (itemID == R.id.shareStats) {
                    ViewPostInteractions statsDialog = new ViewPostInteractions(getContext().getString(R.string.sharedPostViewType),
                            postID);
                    statsDialog.show(((AppCompatActivity)getContext()).getSupportFragmentManager(),"");
                    return true;
                } else if (itemID == R.id.viewStats) {
                    ViewPostInteractions statsDialog = new ViewPostInteractions(getContext().getString(R.string.viewedPostViewType),
                            postID);
                    statsDialog.show(((AppCompatActivity)getContext()).getSupportFragmentManager(),"");
                    return true;
                } else if (itemID == R.id.edifiedStats) {
                    ViewPostInteractions statsDialog = new ViewPostInteractions("",
                            postID);
                    statsDialog.show(((AppCompatActivity)getContext()).getSupportFragmentManager(),"");
                    return true;
                }
                // Any other item is left unhandled.
                return false;
            });
            menu.show();
        });

        viewProfile.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), UserProfilePage.class);
            intent.putExtra("user ref",blogOwner);
            getContext().startActivity(intent);
            dismiss();
        });

        // The progress dialog and the sheet are closed only on the success path below.
        deletePost.setOnClickListener(v-> {
            Dialog dialog = GeneralFunctionalClass.CustomProgressDialog(getContext(),"Deleting Post...",
                    true,false);

            FirebaseFirestore.getInstance()
                    .collection("Blog Posts")
                    .document(postID)
                    .delete().addOnSuccessListener(documentReference -> {
                        // Media is removed only after the document delete succeeds; each Storage
                        // delete runs on its own and a failure is just logged, so the list update
                        // below does not wait for them.
                        FirebaseStorage storage = FirebaseStorage.getInstance();
                        // delete any saved image from storage
                        if (imageUrls != null && !imageUrls.isEmpty()) {
                            for (String image_url:this.imageUrls) {
                                if (image_url !=null && !image_url.isEmpty()) {
                                    storage.getReferenceFromUrl(image_url)
                                            .delete().addOnFailureListener(e -> Log.e("error deleting image",e.getMessage()));
                            }
                         }
                        }

                        if (vid_url !=null && !vid_url.isEmpty()) {
                            storage.getReferenceFromUrl(vid_url)
                                    .delete().addOnFailureListener(e -> Log.e("delete vid",e.getMessage()));
                        }
                        
                        if (vid_Thumbnail !=null && !vid_Thumbnail.isEmpty()) {
                            storage.getReferenceFromUrl(vid_Thumbnail)
                                    .delete().addOnFailureListener(e -> Log.e("delete vidThumb",e.getMessage()));
                        }

                        // Removes the row, then notifies the removal and a range change from that
                        // position so later rows rebind with their new indices. Example: 5 posts
                        // and position 2 leave 4, and the range starts at 2 with count 4.
                        adapter.blogPostModels.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position,adapter.blogPostModels.size());

                        // The snackbar is anchored to the tapped Delete row.
                        Snackbar.make(v,"Your post has been deleted",Snackbar.LENGTH_LONG).show();
                        if (dialog.isShowing()) dialog.dismiss();
                        dismiss();
                    });
        });

        // Sends the post's text, document ID, old timestamp, original date and year to
        // ContentManagement as extras, then closes the sheet.
        editPost.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), ContentManagement.class);
                intent.putExtra("blog text",copiedBlockText);
                intent.putExtra("doc ID",postID);
                intent.putExtra("post timestamp",old_post_timestamp);
                intent.putExtra("original post date",original_post_date);
                intent.putExtra("blog_year",year);
                getContext().startActivity(intent);
                dismiss();

        });

        // Both branches put the same extras for PostOnFocus, keys used as spelled. They differ in
        // the imageurls list (empty when the post has no images, else a copy of imageUrls) and in
        // the first branch logging any exception instead of throwing.
        pinToView.setOnClickListener(v -> {
                if (imageUrls == null || imageUrls.size() == 0 ) {
                    try {
                        Intent intent = new Intent(getContext(), PostOnFocus.class);
                        intent.putExtra("blog on focus", postID);
                        intent.putExtra("blogger name", blog_post_name);
                        intent.putExtra("blog date", original_post_date);
                        intent.putExtra("profile pic", blogger_dp);
                        intent.putExtra("blog message", copiedBlockText);
                        intent.putStringArrayListExtra("imageurls", new ArrayList<>());
                        intent.putExtra("videoUrl", vid_url);
                        intent.putExtra("vid_thumb", vid_Thumbnail);
                        intent.putExtra("commentStats", commentStats);
                        intent.putExtra("edifiedStata", edifiedStats);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        Log.e("view post error",e.getMessage());
                    }
                } else {
                    Intent intent = new Intent(getContext(), PostOnFocus.class);
                    intent.putExtra("blog on focus", postID);
                    intent.putExtra("blogger name", blog_post_name);
                    intent.putExtra("blog date", original_post_date);
                    intent.putExtra("profile pic", blogger_dp);
                    intent.putExtra("blog message", copiedBlockText);
                    intent.putStringArrayListExtra("imageurls", new ArrayList<>(imageUrls));
                    intent.putExtra("videoUrl", vid_url);
                    intent.putExtra("vid_thumb", vid_Thumbnail);
                    intent.putExtra("commentStats", commentStats);
                    intent.putExtra("edifiedStata", edifiedStats);
                    getContext().startActivity(intent);
                }
                // Closes the sheet in both branches, also after a logged failure.
                dismiss();
        });
    }
}
