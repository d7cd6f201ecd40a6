package com.renralia.hrmwbkslite;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What every test and the start share: fresh stand-in stores, the system's connectivity broadcast, waiting and reading views. */
public final class AppTestSupport {
    private AppTestSupport() {}

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reloads the stand-ins' seed, sends the sticky CONNECTIVITY_ACTION that Android keeps for receivers registered later,
     * and clears the static state that libraries keep across tests in one JVM (FileProvider's roots, the Snackbar queue).
     */
    public static void freshStart() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            // an earlier test's indefinite Snackbar would stay "current" and queue every later one behind it
            Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Material's SnackbarManager holds a queued Snackbar only weakly: while the one before it animates out, a
        // garbage collection can drop it and it never shows. With a spoken-feedback service on, Snackbars don't animate,
        // so the next one is shown as soon as the looper runs.
        AccessibilityServiceInfo spoken = new AccessibilityServiceInfo();
        spoken.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        shadowOf(context().getSystemService(AccessibilityManager.class)).setEnabledAccessibilityServiceList(List.of(spoken));
        FirebaseDatabase.resetToSeed();
        FirebaseFirestore.resetToSeed();
        context().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Runs the main looper until the condition holds (background threads post their results there), or fails after timeoutMs. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + timeoutMs + " ms");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The Realtime Database stand-in's value at path, read once the work already posted has run. */
    public static Object rtdb(String path) {
        settle(100);
        Object[] out = {null, false};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); out[1] = true; }
            @Override public void onCancelled(DatabaseError e) { }
        });
        waitUntil(() -> (Boolean) out[1], 15000);
        return out[0];
    }

    /** Lets posted work and short background tasks finish. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Turns the screen: the system rebuilds the activity and the sheets that it shows through their empty constructors.
     * Tells whether a dialog holding one of the views is shown afterwards.
     */
    public static boolean shownAfterRotation(Activity activity, int... viewIds) {
        activity.recreate();
        settle(300);
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && Arrays.stream(viewIds).anyMatch(id -> d.findViewById(id) != null));
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
