/*
 * Full-screen activity that reads the "url" extra from its starting intent and shows it as plain
 * text in a TextView, with a progress dialog opened and closed around that step.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renralia.hrmwbkslite.R;

public class DisplayAssignmentPdf extends AppCompatActivity {

    TextView textView;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature and fullscreen flags are applied before setContentView, because a
        // window feature request must come before the content is set.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        View decorView = getWindow().getDecorView();
        // Hide the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_display_assignment_pdf);
        textView = findViewById(R.id.viewAssignment);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Preparing File... Internet is required to load properly");
        progressDialog.show();

        Intent intent = getIntent();
        // A missing extra gives null, which setText shows as empty text.
        String url = intent.getStringExtra("url");
        try {
          textView.setText(url);
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }
}
