/*
 * Shows a bottom-anchored dialog for replying to one comment on a blog post or short video. The
 * constructor fixes the target comment ID, replied-to name, post ID and action type.
 * ShowReplyTextBox validates the draft and writes it to "replied blog comments" under a fresh
 * timeID. On success it stores a notification record and sends a topic push.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.SendNotification;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;

public class ReplyToCommentHelper {

    Context context;
    /**
     * Set once in the constructor and reused for every reply sent from the dialog, so one instance
     * serves a single target comment.
     */
    String commentID_To_Reply, userNameToReplyTo, blog_on_focus, actionType;

    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    MyGeneralClass myGeneralClass = new MyGeneralClass();
    CustomTextTrimmer trimmer;

    public ReplyToCommentHelper(Context context, String commentID_To_Reply, String userNameToReplyTo, String blog_on_focus, String actionType) {
        this.context = context;
        this.commentID_To_Reply = commentID_To_Reply;
        this.userNameToReplyTo = userNameToReplyTo;
        this.blog_on_focus = blog_on_focus;
        this.actionType = actionType;
        trimmer = new CustomTextTrimmer();

    }

    public void ShowReplyTextBox() {
        final Dialog myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.reply_textbox_layout);

        EditText replyDraft = myDialog.findViewById(R.id.replyDraft);
        ImageButton sendMsgBtn = myDialog.findViewById(R.id.sendmessage);
        TextView reply_to = myDialog.findViewById(R.id.reply_prefix);
        CircularProgressIndicator progressIndicator = myDialog.findViewById(R.id.progressIndicator);
        // The determinate value is replaced straight away by indeterminate mode, so the indicator
        // spins while visible.
        progressIndicator.setProgressCompat(50, true);
        progressIndicator.setIndeterminate(true);

        String prefixText = "Reply @" + userNameToReplyTo;
        reply_to.setText(prefixText);

        if (replyDraft.isFocusable()) {
            replyDraft.setMaxLines(4);
        }

        // 500 is handed to the trimmer as the draft's length limit.
        int maxTextLength = 500;
        trimmer.LimitOnEditText(replyDraft, maxTextLength);

        sendMsgBtn.setOnClickListener(v -> {
            String message = replyDraft.getText().toString();
            // Whitespace-only drafts are rejected, but a valid message is stored untrimmed.
            boolean isEmpty = message.trim().isEmpty();
            if (isEmpty) {
                replyDraft.setError("write something");
                replyDraft.requestFocus();
            } else {

                GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);
                progressIndicator.show();
                // The send button is disabled until the write finishes, which blocks duplicate
                // replies from double taps. It is enabled again whether the write succeeds or
                // fails.
                sendMsgBtn.setEnabled(false);

                String replyID = GeneralFunctionalClass.timeID();

                String action;

                // Only this exact action string selects the short-videos title; any other value
                // uses the blog-comment title.
                if (actionType.equals("reply to shorts comment")) {
                    action = context.getString(R.string.short_videos);
                } else {
                    action = context.getString(R.string.reply_comments_on_blogs);
                }

                FieldValue setServerTimestamp = FieldValue.serverTimestamp();

                HashMap<String, Object> comments = new HashMap<>();
                comments.put("post_commentID", commentID_To_Reply);
                comments.put("post_comment_name", user.regUserName);
                comments.put("post_comment_email", user.regEmail);
                comments.put("user_id", user.regUserID);
                comments.put("post_comment_date", GeneralFunctionalClass.GetCurrentDate24Hour());
                comments.put("post_comment_text", message);
                comments.put("replyID", replyID);
                comments.put("userRepliedTo", userNameToReplyTo);
                comments.put("timestamp", setServerTimestamp);

                View viewToClearFocusFrom = myDialog.getCurrentFocus();
                GeneralFunctionalClass.hideKeyboard(context, viewToClearFocusFrom);

                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                firestore.collection("replied blog comments").document(replyID).set(comments).addOnCompleteListener(task -> {
                    progressIndicator.hide();
                    sendMsgBtn.setEnabled(true);
                    if (task.isSuccessful()) {

                        // The draft is cleared only after a successful write, so the text of a
                        // failed reply stays for a retry.
                        replyDraft.setText("");

                        String snackBarMsg = "Message sent" + "\u2714";
                        Snackbar.make(v, snackBarMsg, Snackbar.LENGTH_LONG).show();

                        SendNotification sendNotification = new SendNotification(context);

                        try {
                            String title = action;
                            String messageToSend = user.regUserName + " replied to " + userNameToReplyTo + "'s comment: " + CustomTextTrimmer.shortenText(message);
                            String bitmap = "https://imageref404.jpg";
                            String blogOnFocus = blog_on_focus;
                            String main_subtopic = "divine_blogs_topic_v1";
                            // The replied comment's ID is passed as the last argument of
                            // addNotificationToFireStore.
                            String user_id = commentID_To_Reply;

                            myGeneralClass.addNotificationToFireStore(title, messageToSend, bitmap, blogOnFocus, main_subtopic, user.regEmail, user_id);
                            sendNotification.sendBlogPostNotification(title, messageToSend, bitmap, blogOnFocus, main_subtopic);

                        } catch (Exception ex) {
                            // Notification errors are logged only; the reply is already stored, so
                            // the user still sees "Message sent".
                            Log.e("notificationErr", "failed to send notification");
                        }
                    } else {
                        Toast.makeText(v.getContext(), "Message not sent", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        myDialog.show();
        // Window settings are applied after show(): a full-width, content-height panel with a
        // transparent background, slide animation, and bottom gravity.
        myDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        myDialog.getWindow().setGravity(Gravity.BOTTOM);

    }
}
