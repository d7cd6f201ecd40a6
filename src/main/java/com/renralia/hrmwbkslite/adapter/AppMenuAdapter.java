/*
 * Fills a list of settings-style menu buttons and turns a tap into an action chosen by the
 * button's label text: opening a screen, a website tab, a share sheet, or a checkbox dialog whose
 * ticks are written straight to SharedPreferences. Every row uses one layout and one holder type.
 * On each bind the button is first made visible, then the account-related labels are shown or
 * hidden depending on whether the stored user has an email, and the caller's ButtonHiddenCallback
 * is told the position of a row it hid. The card colour follows a night-mode flag read from
 * preferences.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.About;
import com.renralia.hrmwbkslite.Contact;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.RegisterPage;
import com.renralia.hrmwbkslite.UserGuide;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.StaticStringVariables;
import com.renralia.hrmwbkslite.model.AppMenuModel;
import com.renralia.hrmwbkslite.newActivities.UpdateMyProfile;
import com.renralia.hrmwbkslite.newActivities.UserProfilePage;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

public class AppMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	/**
	 * Sole view type; getItemViewType returns it for every position, so the switch in
	 * onCreateViewHolder always matches and never returns null.
	 */
	private final int APP_MENU_VIEW = 0;
	ArrayList<AppMenuModel> appMenuModels;
	GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
	/**
	 * Receives the adapter position of a row hidden by ControlAccountButtonVisibility; it is
	 * invoked during binding, so it can fire again each time that row is rebound.
	 */
	ButtonHiddenCallback callback;
	
	/**
	 * The list is kept by reference, not copied, so a caller that changes it must notify the
	 * adapter itself.
	 */
	public AppMenuAdapter(Context context, ArrayList<AppMenuModel> appMenuModels, ButtonHiddenCallback callback) {
		this.context = context;
		this.appMenuModels = appMenuModels;
		this.callback = callback;
	}
	
	
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
			case APP_MENU_VIEW:
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_menu_content_buttons, parent, false);
				holder = new AppMenuViewHolder(view);
				break;
		}
		
		return holder;
	}
	
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// Preferences and the user are read again on every bind, so a theme change or sign-in
		// shows up once rows are rebound, without rebuilding the adapter.
		SharedPreferences mPreferences = context.getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
		Boolean night_mode = mPreferences.getBoolean("night mode", false);
		
		GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);
		
		AppMenuModel model = appMenuModels.get(position);
		
		if (holder instanceof AppMenuViewHolder) {
			((AppMenuViewHolder) holder).button.setText(model.getButtonName());
			
			// A drawable id of -1 marks a model with no trailing icon; any other value is placed
			// at the end side of the button at its own intrinsic size.
			if (model.getDrawable() != -1) {
				Drawable arrow = ContextCompat.getDrawable(context, model.getDrawable());
				((AppMenuViewHolder) holder).button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrow, null);
			}
			
			((AppMenuViewHolder) holder).button.setVisibility(View.VISIBLE);
			// Visibility is reset to VISIBLE just above because holders are recycled; without
			// that, a row hidden for one label would stay GONE when reused for another. The
			// account check then hides whichever account rows don't fit the current sign-in state.
			ControlAccountButtonVisibility(model.getButtonName(), ((AppMenuViewHolder) holder).button, position);
			
			((AppMenuViewHolder) holder).button.setOnClickListener(view -> {
				// Actions are picked by comparing the label with string resources, so a model's
				// name must equal the resource text exactly; a label matching none of them makes
				// the tap do nothing.
				if (model.getButtonName().equals(context.getString(R.string.create_account))) {
					context.startActivity(new Intent(context, RegisterPage.class));
					
				} else if (model.getButtonName().equals(context.getString(R.string.account_settings))) {
					context.startActivity(new Intent(context, UpdateMyProfile.class));
					
				} else if (model.getButtonName().equals(context.getString(R.string.privacy_settings))) {
					privacySettingsOptions();
					
				} else if (model.getButtonName().equals(context.getString(R.string.general_settings))) {
					generalSettingsOptions();
					
				} else if (model.getButtonName().equals(context.getString(R.string.about_the_app))) {
					context.startActivity(new Intent(context, About.class));
					
				} else if (model.getButtonName().equals(context.getString(R.string.feedback))) {
					context.startActivity(new Intent(context, Contact.class));
					
				} else if (model.getButtonName().equals(context.getString(R.string.visit_our_website))) {
					Uri url = Uri.parse("https://reader-site.example");
					
					// Any exception while opening the custom tab falls back to a plain ACTION_VIEW
					// intent for the same address, letting whichever app handles it open the page.
					try {
						CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
						builder.setShowTitle(false);
						builder.setUrlBarHidingEnabled(true);
						builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
						
						functionalClass.openCustomTabGeneral(context, builder.build(), url);
					} catch (Exception e) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://reader-site.example"));
						context.startActivity(intent);
						Log.e("customTab", "chrome browser not available");
					}
				} else if (model.getButtonName().equals(context.getString(R.string.invite_friends))) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Horemow Book Reader");
					shareIntent.putExtra(Intent.EXTRA_TEXT, "Download the horemow book reader app from play store" +
							"https://play.google.com/store/apps/details?id=com.renralia.hrmwbkslite" +
							" \n\n" +
							"visit the website \uD83D\uDC49 https://reader-site.example");
					// Wrapping the send intent in a chooser makes the system show the app picker
					// each time rather than using a remembered default.
					context.startActivity(Intent.createChooser(shareIntent, "Share Via"));
					
				} else if (model.getButtonName().equals(context.getString(R.string.release_note))) {
					context.startActivity(new Intent(context, UserGuide.class));
					
				} else if (model.getButtonName().equals(context.getString(R.string.view_profile))) {
					Intent intent = new Intent(context, UserProfilePage.class);
					// The email comes from the user read when this row was bound; this row is
					// visible only when that email is non-empty.
					intent.putExtra("user ref", user.regEmail);
					context.startActivity(intent);
				}
			});
			
			
			// Night mode uses a translucent white card, day mode a translucent black one.
			if (night_mode) {
				((AppMenuViewHolder) holder).cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white_opacity_thirty));
			} else {
				((AppMenuViewHolder) holder).cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.black_opacity_thirty));
			}
		}
		
		
	}
	
	@Override
	public int getItemCount() {
		return appMenuModels.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		return APP_MENU_VIEW;
	}
	
	/**
	 * Looks up the button and card once when a row view is inflated, so binding doesn't search the
	 * view tree again.
	 */
	public static class AppMenuViewHolder extends RecyclerView.ViewHolder {
		Button button;
		CardView cardView;
		
		public AppMenuViewHolder(@NonNull View itemView) {
			super(itemView);
			
			button = itemView.findViewById(R.id.button);
			cardView = itemView.findViewById(R.id.cardview);
		}
	}
	
	/**
	 * Opens a checkbox dialog for four options, each kept in its own preferences file. The list
	 * text, the initial checked array and the position branches must stay in the same order, since
	 * index n in each refers to the same option.
	 */
	private void privacySettingsOptions() {
		final String[] listItems = {"Show my details on shared post", "Show my details on liked posts", "Show my details on viewed videos", "Disable Ads from google admob"};
		
		SharedPreferences preferencePostShared = context.getSharedPreferences("shared post privacy", Context.MODE_PRIVATE);
		SharedPreferences preferenceLikePost = context.getSharedPreferences("liked post privacy", Context.MODE_PRIVATE);
		SharedPreferences preferenceViewedVideos = context.getSharedPreferences("viewed videos privacy", Context.MODE_PRIVATE);
		SharedPreferences preferenceAds = context.getSharedPreferences("ads privacy", Context.MODE_PRIVATE);
		// Every option defaults to unchecked when it has never been saved.
		boolean postSharedDetails = preferencePostShared.getBoolean("show details", false);
		boolean likePostDetails = preferenceLikePost.getBoolean("show details", false);
		boolean viewedVideosDetails = preferenceViewedVideos.getBoolean("show details", false);
		boolean adEnabled = preferenceAds.getBoolean("disable ads", false);
		
		
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
		builder.setTitle(context.getString(R.string.privacy_settings))
				
				.setMultiChoiceItems(listItems, new boolean[]{postSharedDetails, likePostDetails, viewedVideosDetails, adEnabled}, (dialog, position, isChecked) -> {
					if (position == 0) {
						if (isChecked) {
							SharedPreferences.Editor editor = preferencePostShared.edit();
							editor.putBoolean("show details", true);
							editor.apply();
							Toast.makeText(context, "show details", Toast.LENGTH_SHORT).show();
						} else {
							SharedPreferences.Editor editor = preferencePostShared.edit();
							editor.putBoolean("show details", false);
							editor.apply();
							Toast.makeText(context, "removed", Toast.LENGTH_SHORT).show();
						}
					}
					if (position == 1) {
						if (isChecked) {
							SharedPreferences.Editor editor = preferenceLikePost.edit();
							editor.putBoolean("show details", true);
							editor.apply();
							Toast.makeText(context, "show details", Toast.LENGTH_SHORT).show();
						} else {
							SharedPreferences.Editor editor = preferenceLikePost.edit();
							editor.putBoolean("show details", false);
							editor.apply();
							Toast.makeText(context, "removed", Toast.LENGTH_SHORT).show();
						}
					}
					
					if (position == 2) {
						if (isChecked) {
							SharedPreferences.Editor editor = preferenceViewedVideos.edit();
							editor.putBoolean("show details", true);
							editor.apply();
							Toast.makeText(context, "show details", Toast.LENGTH_SHORT).show();
						} else {
							SharedPreferences.Editor editor = preferenceViewedVideos.edit();
							editor.putBoolean("show details", false);
							editor.apply();
							Toast.makeText(context, "removed", Toast.LENGTH_SHORT).show();
						}
					}
					
					// The fourth entry is stored under the key "disable ads" rather than "show
					// details", so a checked box means the ads flag is true.
					if (position == 3) {
						if (isChecked) {
							SharedPreferences.Editor editor = preferenceAds.edit();
							editor.putBoolean("disable ads", true);
							editor.apply();
							Toast.makeText(context, "ads disabled", Toast.LENGTH_SHORT).show();
						} else {
							SharedPreferences.Editor editor = preferenceAds.edit();
							editor.putBoolean("disable ads", false);
							editor.apply();
							Toast.makeText(context, "ads enabled", Toast.LENGTH_SHORT).show();
						}
					}
				}).show();
	}
	
	//reports the position of a menu button that was hidden
	public interface ButtonHiddenCallback {
		/**
		 * Called with the adapter position of a row that was just set to GONE.
		 */
		void buttonPosition(int position);
	}
	
	/**
	 * A user counts as signed in when regEmail is non-null and non-empty. Signed in:
	 * create-account is hidden and reported through the callback, while account settings and view
	 * profile are shown. Signed out: the reverse, but only the hidden account-settings row is
	 * reported; the hidden view-profile row is not. Any other label falls through untouched and
	 * stays visible.
	 */
	private void ControlAccountButtonVisibility(String buttonName, Button button, int position) {
		GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);
		
		if (user.regEmail != null && !user.regEmail.isEmpty()) {
			if (buttonName.equals(context.getString(R.string.create_account))) {
				button.setVisibility(View.GONE);
				callback.buttonPosition(position);
			}
			if (buttonName.equals(context.getString(R.string.account_settings))) {
				button.setVisibility(View.VISIBLE);
			}
			if (buttonName.equals(context.getString(R.string.view_profile))) {
				button.setVisibility(View.VISIBLE);
			}
		} else {
			if (buttonName.equals(context.getString(R.string.create_account))) {
				button.setVisibility(View.VISIBLE);
			}
			if (buttonName.equals(context.getString(R.string.account_settings))) {
				button.setVisibility(View.GONE);
				callback.buttonPosition(position);
			}
			if (buttonName.equals(context.getString(R.string.view_profile))) {
				button.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Shows three general toggles, saved right away the same way as the privacy options.
	 */
	private void generalSettingsOptions() {
		final String[] listItems = {"Browse short videos in tiled view", "Start video playback with audio muted",
				"Track my reading activity"};
		
		// Preferences file names come from StaticStringVariables, unlike the literal names used
		// for the privacy options.
		SharedPreferences browseShortsPref = context.getSharedPreferences(StaticStringVariables.BROWSE_SHORT_VIDEOS_PREF, Context.MODE_PRIVATE);
		SharedPreferences audioMutePref = context.getSharedPreferences(StaticStringVariables.AUDIO_MUTE_PREF, Context.MODE_PRIVATE);
		SharedPreferences readingActivityPref = context.getSharedPreferences(StaticStringVariables.READING_ACTIVITY_PREF, Context.MODE_PRIVATE);
		
		boolean shortVideoPref = browseShortsPref.getBoolean("tiled view", false);
		boolean audioMutedPref = audioMutePref.getBoolean("mute", false);
		// Reading tracking defaults to on when never saved; the other two options default to off.
		boolean getTrackPref = readingActivityPref.getBoolean("track reading", true);
		
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
		builder.setTitle(context.getString(R.string.general_settings))
				
				.setMultiChoiceItems(listItems, new boolean[]{shortVideoPref, audioMutedPref, getTrackPref}, (dialog, position, isChecked) -> {
					// The tiled-view entry saves silently, while the other two entries also show a
					// short toast.
					if (position == 0) {
						if (isChecked) {
							SharedPreferences.Editor editor = browseShortsPref.edit();
							editor.putBoolean("tiled view", true);
							editor.apply();
						} else {
							SharedPreferences.Editor editor = browseShortsPref.edit();
							editor.putBoolean("tiled view", false);
							editor.apply();
						}
					}
					
					if (position == 1) {
						if (isChecked) {
							SharedPreferences.Editor editor = audioMutePref.edit();
							editor.putBoolean("mute", true);
							editor.apply();
							Toast.makeText(context, "muted", Toast.LENGTH_SHORT).show();
						} else {
							SharedPreferences.Editor editor = audioMutePref.edit();
							editor.putBoolean("mute", false);
							editor.apply();
							Toast.makeText(context, "removed", Toast.LENGTH_SHORT).show();
						}
					}
					
					if (position == 2) {
						if (isChecked) {
							SharedPreferences.Editor editor = readingActivityPref.edit();
							editor.putBoolean("track reading", true);
							editor.apply();
							Toast.makeText(context, "track reading", Toast.LENGTH_SHORT).show();
						} else {
							SharedPreferences.Editor editor = readingActivityPref.edit();
							editor.putBoolean("track reading", false);
							editor.apply();
							Toast.makeText(context, "removed", Toast.LENGTH_SHORT).show();
						}
					}
					
				}).show();
	}
}
