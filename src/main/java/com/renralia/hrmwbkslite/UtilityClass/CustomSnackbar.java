/*
 * Shows a title-less dialog built from the snackbar layout and fills in its text. It can recolour
 * its card and swap its image, then stretches it full-width at the top or bottom of the screen.
 * The dialog is returned so the caller can dismiss it later.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renralia.hrmwbkslite.R;
import com.google.android.material.card.MaterialCardView;

public class CustomSnackbar {
    private Context context;

    public CustomSnackbar(Context context){
        this.context = context;
    }
    /**
     * Passing -1 for imageBackground or daySkyColor keeps the layout's own image or card colour;
     * type 0 places the dialog at the top, any other value at the bottom.
     */
    public  Dialog hbrSnackBar(String text, int imageBackground, int daySkyColor, int type) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_snackbar_layout);
        TextView textView = dialog.findViewById(R.id.textview);
        ImageView progressImage = dialog.findViewById(R.id.progressImage);
        MaterialCardView materialCardView = dialog.findViewById(R.id.materialCardView);

        textView.setText(text);
        if (daySkyColor!=-1)
            materialCardView.setCardBackgroundColor(ContextCompat.getColor(context,daySkyColor));
        if (imageBackground!=-1)
            progressImage.setImageResource(imageBackground);

        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getAttributes().windowAnimations= R.style.DialogAnimationFromSide;
        if (type==0){
            dialog.getWindow().setGravity(Gravity.TOP);
        }else
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }
}
