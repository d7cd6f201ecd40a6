/*
 * Builds and shows a non-cancelable dialog from customalertdialog_lyt, with a message, an optional
 * text field and two optional buttons, and routes button clicks to a DialogAction. The positive
 * button does not close the dialog, so the caller keeps the returned Dialog and dismisses it once
 * the action is done. The negative button calls negativeAction and then dismisses the dialog.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renralia.hrmwbkslite.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

public class CustomAlertDialog {

    private Context context;
    private DialogAction dialogAction;

    public CustomAlertDialog(Context context, DialogAction dialogAction) {
        this.context = context;
        this.dialogAction = dialogAction;
    }

    /**
     * inputType takes an android.text.InputType value and is applied only when the prompt is
     * shown.
     */
    public Dialog openAlertDialog(String Message, String PositiveBtnCaption, String NegativeBtnCaption,
                                  boolean hide_or_show_input_prompt, boolean hide_or_show_buttons,
                                  String prompt_hint, int inputType) {
        final Dialog customDialog = new Dialog(context);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.customalertdialog_lyt);
        customDialog.setCancelable(false);

        TextView txtMessage = customDialog.findViewById(R.id.alertMessage);
        TextInputEditText txtPrompt = customDialog.findViewById(R.id.alertPrompt);
        Button positive_btn = customDialog.findViewById(R.id.positive_btn);
        Button negative_btn = customDialog.findViewById(R.id.negative_btn);
        View horizontal_line = customDialog.findViewById(R.id.horizontalLine);

        txtMessage.setText(Message);
        positive_btn.setText(PositiveBtnCaption);
        negative_btn.setText(NegativeBtnCaption);

        // With both buttons hidden and the dialog not cancelable, the only way to close it is
        // through the returned reference.
        if (hide_or_show_buttons) {
            positive_btn.setVisibility(View.VISIBLE);
            negative_btn.setVisibility(View.VISIBLE);
        } else {
            positive_btn.setVisibility(View.GONE);
            negative_btn.setVisibility(View.GONE);
        }

        // When the prompt is hidden, the divider line above the buttons is hidden as well.
        if (hide_or_show_input_prompt) {
            txtPrompt.setVisibility(View.VISIBLE);
            txtPrompt.setHint(prompt_hint);
            txtPrompt.setInputType(inputType);
        } else {
            txtPrompt.setVisibility(View.GONE);
            horizontal_line.setVisibility(View.GONE);
            horizontal_line.setVisibility(View.GONE);
        }

        positive_btn.setOnClickListener(view1 -> {
            // The typed text goes to getTextInput before positiveAction runs, so the action can
            // use it; an empty field gives an empty string.
            if (hide_or_show_input_prompt) {
                dialogAction.getTextInput(Objects.requireNonNull(txtPrompt.getText()).toString());
            }
            dialogAction.positiveAction();
        });

        negative_btn.setOnClickListener(view1 -> {
            dialogAction.negativeAction();
            customDialog.dismiss();
        });

        customDialog.show();

        customDialog.setCancelable(false);
        // Full-width sizing, the side animation and a transparent window background are applied
        // after show(), so only the layout's own drawn area is visible.
        customDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        customDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationFromSide;
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        return customDialog;
    }

}
