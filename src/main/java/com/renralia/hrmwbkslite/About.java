/*
 * Builds a full-screen about screen with the AboutPage library and shows it as the activity's
 * whole content. onCreate chains the builder calls for logo, description, links and items, then
 * hands the created view to setContentView. createCopyright supplies the final item: its title is
 * computed from the current year each time it is built, and clicking it shows that same text in a
 * toast.
 */
package com.renralia.hrmwbkslite;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Locale;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class About extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window features are requested before setContentView below, since the window accepts
        // feature requests only until content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // This element gets only a title and is placed right after the description.
        Element adsElement = new Element();
        adsElement.setTitle("hbr book reader lite");

        View aboutPage = new AboutPage(this)
                .isRTL(false)
                .setImage(R.mipmap.hrmwlitelogo)
                .setDescription("Who is this app made for\n" +
                        "\n" +
                        "The app is freely built for all believers who love God and desire to know more and have an intimate relationship with God. The features of hbrlite app is designed to train and excite believers all over the world. Are you thirsty for GOD, we had you in mind.")
                .addItem(adsElement)
                .addGroup("Connect with us")
                .addEmail("contact@bookreader.example", "Email us")
                .addWebsite("https://bookreader.example")
                .addWebsite("https://youtube.com/c/ExampleChannel", "YOUTUBE PAGE")
                .addWebsite("https://play.google.com/store/apps/details?id=com.renralia.hrmwbkslite", "Rate us on Play Store")
               .addItem(createCopyright())
                .create();

        setContentView(aboutPage);
    }
    private Element createCopyright() {
        Element copyright = new Element();

        // The year comes from Calendar at call time, so the text follows the device clock; the
        // default locale decides how its digits are printed.
        final String copyrightString = String.format(Locale.getDefault(), "Copyright %d by ExampleSoft.", Calendar.getInstance().get(Calendar.YEAR));
        copyright.setTitle(copyrightString);
        copyright.setIconDrawable(R.drawable.horemow);
        copyright.setGravity(Gravity.CENTER);
        copyright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(About.this, copyrightString, Toast.LENGTH_SHORT).show();
            }
        });
        return copyright;
    }
}
