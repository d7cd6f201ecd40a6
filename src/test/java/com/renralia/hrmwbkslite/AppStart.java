/*
 * Boots the app as a user would after pointing it at local services: an account server whose
 * address goes into the domain property, an AI key, and a GreenMail SMTP server on a free port
 * whose host, port and sender go into the mail properties. All properties are set before
 * freshStart and before the activity is built, since settings such as Helper's are read at call
 * time. The test then waits for the most-read list to fill, draws the decor view into a bitmap and
 * writes it as PNG.
 */
package com.renralia.hrmwbkslite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.AccountServer;

/**
 * The start: launches the launcher activity under Robolectric with the stand-ins and their seed, as a user opens the
 * app, then writes target/screen.png and prints the texts on the screen. Run with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        System.setProperty("hrmw.connectere.domain", AccountServer.start());
        System.setProperty("hrmw.genai.key", "standin-key");
        // Port 0 lets the system pick any free port; the one chosen is read back through
        // getSmtp().getPort().
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        System.setProperty("hrmw.smtp.host", "127.0.0.1");
        System.setProperty("hrmw.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        System.setProperty("hrmw.smtp.from", "noreply@bookreader.example");
        AppTestSupport.freshStart();

        Intent launcher = AppTestSupport.context().getPackageManager()
                .getLaunchIntentForPackage(AppTestSupport.context().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        RecyclerView mostRead = activity.findViewById(R.id.most_read_books);
        // Waits up to 20 s for the first book because the list is filled by background loads; the
        // settle after it gives images and animations time before the capture.
        AppTestSupport.waitUntil(() -> mostRead.getAdapter() != null && mostRead.getAdapter().getItemCount() > 0, 20000);
        AppTestSupport.settle(1500);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, fixed by the w400dp-h760dp qualifier,
        // and NATIVE graphics mode makes draw() paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The shot.dir property overrides the output folder; without it the file goes to target.
        File shot = new File(System.getProperty("shot.dir", "target"), "screen.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot.getAbsolutePath());
        for (String text : AppTestSupport.texts(activity)) System.out.println("  " + text);
        // Both servers are stopped only after the screen has been captured and its texts printed.
        mail.stop();
        AccountServer.stop();
    }
}
