/*
 * Runs a chat screen where typed, suggested or intent-supplied prompts go to a Gemini chat session
 * and replies stream back into view. Every prompt passes through sendPromptToChat, which appends
 * the user message to msgModels, saves it to ChatHistoryDB, starts the pulsing logo and calls
 * GeminiProConfig.getAiResponse. Partial replies fill streamingResponseText, and the final reply
 * is appended, saved and clears that text. A registered network receiver toggles sendPrompt and
 * isOffline, and isOffline also decides whether the menu offers suggestions. Suggestions load once
 * from Firebase and are shuffled, and tapping one feeds the same send path.
 */
package com.renralia.hrmwbkslite;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.Databases.ChatHistoryDB;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.NetworkChangeReceiver;
import com.renralia.hrmwbkslite.adapter.ChatGeminiMsgAdapter;
import com.renralia.hrmwbkslite.adapter.SuggestionAdapter;
import com.renralia.hrmwbkslite.aiclasses.GeminiProConfig;
import com.renralia.hrmwbkslite.bottomsheets.ChatHistorySheet;
import com.renralia.hrmwbkslite.interfaces.GeminiResponseCallback;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.interfaces.SuggestionCallback;
import com.renralia.hrmwbkslite.model.ChatGeminiMsgModel;
import com.renralia.hrmwbkslite.model.SuggestionModel;
import com.google.ai.client.generativeai.java.ChatFutures;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Chat screen for the AI assistant.
 *
 * <p>Manages a Gemini Pro streaming chat session, displays messages in a
 * RecyclerView, handles offline state via {@link ConnectivityManager} and
 * {@link NetworkChangeReceiver}, shows quick-access suggestions from Firebase,
 * and optionally receives a pre-filled prompt from the main activity.
 *
 * <p>Messages are persisted to a local chat history database via
 * {@link ChatHistoryDB}.
 */
public class ChatGemini extends AppCompatActivity implements SuggestionCallback {

    RecyclerView chatRecyclerView;
    EditText promptEditText;
    ImageView sendPrompt;
    ImageView backArrow;
    ScrollView scrollView;
    /**
     * Shows the reply while it streams, before the finished reply becomes a list item;
     * onResponseComplete empties it again.
     */
    TextView streamingResponseText;
    ImageView moreVertIcon;
    /**
     * Pulses only while a request is in flight; ImageAnimationOnProgress shows it on "progress"
     * and hides it otherwise.
     */
    ImageView geminiLogoanimated;
    /**
     * Tapping this static logo shows a caution popup (see handleClickEvents).
     */
    ImageView geminiLogo;

    /**
     * Backing list of chatGeminiMsgAdapter; additions from AI callbacks are posted with
     * runOnUiThread so the list only changes on the main thread.
     */
    ArrayList<ChatGeminiMsgModel> msgModels;
    ChatGeminiMsgAdapter chatGeminiMsgAdapter;

    RecyclerView suggestionsRecyclerView;
    /**
     * Filled once by getChatSuggestions and shuffled there.
     */
    ArrayList<SuggestionModel> suggestionModels;
    SuggestionAdapter suggestionAdapter;

    GeneralFunctionalClass functionalClass;
    ChatHistoryDB chatHistoryDB;

    /**
     * Created once in onCreate and reused for every prompt, so all messages in this screen go
     * through the same chat object.
     */
    ChatFutures chatFutures;

    /**
     * Kept as fields so the next ImageAnimationOnProgress call and onDestroy can cancel the
     * running pair.
     */
    ObjectAnimator scaleX, scaleY;
    CustomTextTrimmer trimmer = new CustomTextTrimmer();
    ConstraintLayout constraintLayout;

    /**
     * Colour passed to every GeneralFunctionalClass.showPopupWindow call on this screen.
     */
    int colorRes;
    NetworkChangeReceiver networkChangeReceiver;
    /**
     * Written by the network receiver callbacks and read each time the three-dot menu is built.
     */
    private boolean isOffline;

    /**
     * Initializes all views, adapters, Gemini chat session, and network listeners.
     * Also checks for an intent-based prompt (from the main activity) and sets up
     * the input character limit.
     *
     * @param savedInstanceState previous saved state, or {@code null}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_chat_gemini);

        colorRes = R.color.Teal_Green;

        // Initialize views
        chatRecyclerView = findViewById(R.id.chatRecyclerView);
        promptEditText = findViewById(R.id.promptText);
        sendPrompt = findViewById(R.id.sendPrompt);
        backArrow = findViewById(R.id.backArrow);
        scrollView = findViewById(R.id.nestedScrollView);
        streamingResponseText = findViewById(R.id.streamingResponseText);
        moreVertIcon = findViewById(R.id.moreVertIcon);
        geminiLogoanimated = findViewById(R.id.geminiLogoanimated);
        geminiLogo = findViewById(R.id.geminiLogo);
        suggestionsRecyclerView = findViewById(R.id.suggestionsRecyclerView);
        constraintLayout = findViewById(R.id.parentLayout);
        functionalClass = new GeneralFunctionalClass();
        chatHistoryDB = new ChatHistoryDB(ChatGemini.this);

        // The chat session must exist before handlePromptFromMainActivity below, which may send a
        // prompt right away.
        chatFutures = getChatModel();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Stacking from the end keeps the newest messages anchored at the bottom of the list.
        linearLayoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(linearLayoutManager);

        // Initialize and set up ArrayList and Adapter
        msgModels = new ArrayList<>();
        chatGeminiMsgAdapter = new ChatGeminiMsgAdapter(this, msgModels, false);
        chatRecyclerView.setAdapter(chatGeminiMsgAdapter);

        suggestionModels = new ArrayList<>();
        suggestionAdapter = new SuggestionAdapter(this, suggestionModels, this);
        // Three rows laid out in a grid that scrolls horizontally.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, RecyclerView.HORIZONTAL, false);
        suggestionsRecyclerView.setLayoutManager(gridLayoutManager);
        suggestionsRecyclerView.setAdapter(suggestionAdapter);

        // Call this method to retrieve chat suggestions
        getChatSuggestions();

        // Runs after the adapters and chatFutures are set, because it can call sendPromptToChat,
        // which uses all of them; the network receiver is not yet registered here, so this path
        // checks connectivity itself.
        handlePromptFromMainActivity();


        handleClickEvents();
        handleNetworkChange();

        // Caps the prompt field at 1000 characters.
        trimmer.LimitOnEditText(promptEditText, 1000);

        MyGeneralClass.CallOnBackPressed(this,null ,true);

    } // end onCreate

    //handle when ever there is not internet connection detected. even on app start
    private void handleNetworkChange() {
        // Initialize the NetworkChangeReceiver
        networkChangeReceiver = new NetworkChangeReceiver(new NetworkAction() {
            @Override
            public void whenOnline() {

                // sendPrompt is disabled only by whenOffline, so this snackbar shows only when
                // coming back from an offline state, not on the first online callback.
                if (!sendPrompt.isEnabled()) {
                    Snackbar.make(scrollView, "internet connection restored", Snackbar.LENGTH_LONG).show();
                }
                sendPrompt.setEnabled(true);
                isOffline = false;

            }

            @Override
            public void whenOffline() {
                // Disabling the button blocks sending; the indefinite snackbar stays up until
                // another snackbar replaces it.
                sendPrompt.setEnabled(false);
                Snackbar.make(scrollView, "You're offline. Check your internet connection and retry", Snackbar.LENGTH_INDEFINITE).show();

                isOffline = true;
            }
        });

        // Register the BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(networkChangeReceiver, intentFilter);
    }

    //header menu ie three dot menu on chat screen
    private void handleClickEvents() {

        moreVertIcon.setOnClickListener(v -> {

            // A fresh popup is built on every click, so the visibility of the suggestions item
            // reflects isOffline at that moment.
            PopupMenu popupMenu = new PopupMenu(this, v);
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.chat_ai_menu, popupMenu.getMenu());

            Menu menu = popupMenu.getMenu();
            MenuItem showSuggestions = menu.findItem(R.id.showSuggestions);

            //show suggestions if internet connection is ok
            showSuggestions.setVisible(!isOffline);
            // Returning true marks the click as handled; unmatched items fall through to false.
            popupMenu.setOnMenuItemClickListener(item -> {

                int itemId = item.getItemId();
                if (itemId == R.id.chatHistory) {

                    //shows user interaction history
                    ChatHistorySheet bottomSheetDialogFragment = new ChatHistorySheet();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), "ChatHistory"); //opens a bottom sheet

                    return true;
                } else if (itemId == R.id.feedback) {

                    startActivity(new Intent(ChatGemini.this, Contact.class));
                    return true;

                } else if (itemId == R.id.showSuggestions) {

                    // show some AI suggestions if not already showing
                    if (suggestionsRecyclerView.getVisibility() == View.VISIBLE) {
                        // The suggestions are already on screen, so a hint popup is shown instead;
                        // the empty strings fill the remaining popup text arguments.
                        GeneralFunctionalClass.showPopupWindow(constraintLayout, this, v, "Suggestions are already shown, Click on any of them to send it to chat", "", "", "", "", "", colorRes);
                    } else {
                        // Shown again here; sendPromptToChat hides it on the next send.
                        suggestionsRecyclerView.setVisibility(View.VISIBLE);
                    }

                    return true;
                }

                return false;
            });

            popupMenu.show();
        });

        //click to send prompt to gemini
        sendPrompt.setOnClickListener(v -> {

            sendPromptToChat();

        });

        backArrow.setOnClickListener(v -> finish());

        // Shows the caution text from R.string.caution_on_AI anchored to the logo.
        geminiLogo.setOnClickListener(v -> GeneralFunctionalClass.showPopupWindow(constraintLayout, ChatGemini.this, geminiLogo, getString(R.string.caution_on_AI), "", "", "", "", "", colorRes));

    } //end handle Click Event method

    //this receives a prompt over intent from main activity and responsible for sending it to chat if internet exists
    private void handlePromptFromMainActivity() {

        Intent intent = getIntent();
        // Only a non-null, non-empty "prompt" extra triggers a send; otherwise the screen opens
        // with an empty chat.
        String mainActivityPrompt = intent.getStringExtra("prompt");
        if (mainActivityPrompt != null && !mainActivityPrompt.isEmpty()) {

            //check if we have connectivity
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as online here.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {

                // The prompt goes through the text field because sendPromptToChat reads its input
                // from there.
                promptEditText.setText(mainActivityPrompt);
                //send the prompt to chat
                sendPromptToChat();
            } else {
                // The prompt is dropped in this case and not kept in the field.
                Snackbar.make(scrollView, "No internet connection", Snackbar.LENGTH_INDEFINITE).show();

            }
        }
    }

    //send the typed prompt to the chat adapter and to the AI
    private void sendPromptToChat() {

        // Suggestions are hidden on every send, whether the prompt was typed or chosen from the
        // list.
        if (suggestionsRecyclerView.getVisibility() == View.VISIBLE) {
            suggestionsRecyclerView.setVisibility(View.GONE);
        }

        GeneralFunctionalClass.hideKeyboard(ChatGemini.this, this.getCurrentFocus());

        //get the stored user details
        GeneralFunctionalClass.User userDetailsOnly = functionalClass.getUserDetailsOnly(ChatGemini.this);

        //get the user prompt and set empty string to editText
        String prompt = promptEditText.getText().toString().trim();
        // Cleared right after reading, so the field is empty while the reply streams in.
        promptEditText.setText("");

        ChatGeminiMsgModel chatGeminiMsgModel = new ChatGeminiMsgModel();

        chatGeminiMsgModel.setMessage(prompt);
        chatGeminiMsgModel.setDate(GeneralFunctionalClass.dateInUtcTimeFormat());
        chatGeminiMsgModel.setUsername("You");
        // The user bubble carries the profile picture from the stored user details.
        chatGeminiMsgModel.setProfilePic(userDetailsOnly.regProfilePic);
        // Any exception while adding, saving or starting the animation is only logged, and the AI
        // request below is still sent.
        try {
            msgModels.add(chatGeminiMsgModel);
            // The item was just appended, so its position is count minus one; for example, a list
            // of 4 after the add gives position 3.
            chatGeminiMsgAdapter.notifyItemInserted(chatGeminiMsgAdapter.getItemCount() - 1);
            // Posting defers the scroll until the new row has been laid out, so it reaches the
            // true bottom.
            scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));

            // Save user's question to SQLite database
            chatHistoryDB.saveChatHistory(
                    chatGeminiMsgModel.getDate(),
                    chatGeminiMsgModel.getMessage(),
                    chatGeminiMsgModel.getUsername(),
                    chatGeminiMsgModel.getProfilePic()
            );

            // animation-->>
            ImageAnimationOnProgress("progress");
        } catch (Exception e) {
            Log.e("TAG", e.getMessage());
        }

        // Call the AI method to get the chat response
        GeminiProConfig.getAiResponse(chatFutures, prompt, new GeminiResponseCallback() {

            // Callbacks may arrive off the main thread, so each one posts its view changes through
            // runOnUiThread.
            @Override
            public void onResponse(String response) {

                runOnUiThread(() -> {

                    // Each call replaces the whole streaming text with the value received.
                    streamingResponseText.setText(response);
                    scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
                });
            }

            @Override
            public void onError(String errorMessage) {
                // Stops the logo pulse first, then appends a fixed apology bubble; this message is
                // not written to ChatHistoryDB.
                runOnUiThread(() -> {
                    ImageAnimationOnProgress("done");
                    ChatGeminiMsgModel errorMessageModel = new ChatGeminiMsgModel();
                    errorMessageModel.setMessage("i'm sorry, i can't help you right now");
                    errorMessageModel.setDate(GeneralFunctionalClass.dateInUtcTimeFormat());
                    errorMessageModel.setUsername("hbrAi");
                    errorMessageModel.setProfilePic(
                            "https://storage.example/" +
                                    "app_icons/assistant_icon.jpg");
                    msgModels.add(errorMessageModel);
                    chatGeminiMsgAdapter.notifyItemInserted(chatGeminiMsgAdapter.getItemCount() - 1);
                    scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
                });
            }

            @Override
            public void onResponseComplete(String response) {

                // The complete reply becomes a list item, and only this final text is saved, never
                // the partial chunks.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ChatGeminiMsgModel aiGeminiResponseModel = new ChatGeminiMsgModel();
                        aiGeminiResponseModel.setMessage(response);
                        aiGeminiResponseModel.setDate(GeneralFunctionalClass.dateInUtcTimeFormat());
                        aiGeminiResponseModel.setUsername("hbrAi");
                        aiGeminiResponseModel.setProfilePic("https://storage.example/" +
                                "app_icons/assistant_icon.jpg");
                        msgModels.add(aiGeminiResponseModel);
                        chatGeminiMsgAdapter.notifyItemInserted(chatGeminiMsgAdapter.getItemCount() - 1);
                        scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
                        // Emptied after the bubble is added so the reply is not shown twice.
                        streamingResponseText.setText("");

                        // Save full AI response to SQLite database
                        chatHistoryDB.saveChatHistory(
                                aiGeminiResponseModel.getDate(),
                                aiGeminiResponseModel.getMessage(),
                                aiGeminiResponseModel.getUsername(),
                                aiGeminiResponseModel.getProfilePic()
                        );

                        // The pulse stops only after the reply has been stored.
                        ImageAnimationOnProgress("done");
                    }
                });
            }
        });
    }

    // Initialize the Chat Gemini Model
    private ChatFutures getChatModel() {
        // Each call builds a new config and starts a new chat session; onCreate calls it once.
        GeminiProConfig geminiProConfig = new GeminiProConfig();
        return geminiProConfig.getGenerativeModelFutures().startChat();
    }

    //animation method start or stops
    private void ImageAnimationOnProgress(String scaleAction) {
        // stop the animation that may still be running before replacing it
        if (scaleX != null) {
            // Stops any earlier pulse before new animators replace the references, so two pairs
            // never run together.
            scaleX.cancel();
        }
        if (scaleY != null) {
            scaleY.cancel();
        }

        // Each cycle scales from 1 to 1.2 and back to 1, on both axes.
        scaleX = ObjectAnimator.ofFloat(geminiLogoanimated, "scaleX", 1f, 1.2f, 1f);
        scaleY = ObjectAnimator.ofFloat(geminiLogoanimated, "scaleY", 1f, 1.2f, 1f);

        // Set animation properties
        int animationDuration = 1500;
        // One pulse lasts 1500 ms.
        scaleX.setDuration(animationDuration);
        scaleY.setDuration(animationDuration);
        // Repeats until cancelled, so every "progress" call needs a later non-"progress" call or
        // onDestroy to stop it.
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);

        scaleX.setRepeatMode(ValueAnimator.RESTART);
        scaleY.setRepeatMode(ValueAnimator.RESTART);

        // Start animations if scaleAction is "progress"
        if (scaleAction.equals("progress")) {
            // Only the exact string "progress" starts the pulse.
            scaleX.start();
            scaleY.start();

            geminiLogoanimated.setVisibility(View.VISIBLE);
        } else {
            // Any other action, such as "done", cancels the new pair and hides the animated logo.
            scaleX.cancel();
            scaleY.cancel();
            geminiLogoanimated.setVisibility(View.GONE);
        }
    }

    private void getChatSuggestions() {
        // Reads the "Ai suggestions" node once; later changes on the server do not update the
        // list.
        DatabaseReference refDb_suggestions = FirebaseDatabase.getInstance().getReference("Ai suggestions");
        refDb_suggestions.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Each child becomes one SuggestionModel appended to the list; the list is not
                // cleared first, so calling this again would add duplicates.
                for (DataSnapshot ds : snapshot.getChildren()) {

                    SuggestionModel suggestionModel = ds.getValue(SuggestionModel.class);
                    suggestionModels.add(suggestionModel);
                }

                // Shuffling gives a different order on each load of the screen.
                Collections.shuffle(suggestionModels);
                // Called once after the whole batch, since the shuffle may reorder every item.
                suggestionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On failure only a log entry is written, and the suggestion list stays empty.
                Log.e("TAG", error.getMessage());
            }
        });

    }

    //called whenever a suggestion from the list is clicked
    @Override
    public void onSuggestionSelected(String suggestion) {

        // Goes through the text field because sendPromptToChat reads its prompt from there.
        promptEditText.setText(suggestion);
        sendPromptToChat();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops the infinitely repeating pulse when the screen is destroyed.
        if (scaleX != null) {
            scaleX.cancel();
        }

        if (scaleY != null) {
            scaleY.cancel();
        }

        // Matches the registerReceiver call in handleNetworkChange.
        unregisterReceiver(networkChangeReceiver);
    }
}
