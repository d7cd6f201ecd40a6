/*
 * Checks connectivity once per callNetworkAction call and runs exactly one NetworkAction callback,
 * synchronously on the caller's thread. Nothing is registered or cached, so a later change in the
 * connection triggers nothing here.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renralia.hrmwbkslite.interfaces.NetworkAction;

/**
 * Checks the connection once, right away, and runs whenOnline or whenOffline of the given action.
 */
public class CheckNetwork {
    private final Context context;
    private final NetworkAction networkAction;

    public CheckNetwork(Context context, NetworkAction networkAction) {
        this.context = context;
        this.networkAction = networkAction;
    }

    public void callNetworkAction() {
        if (isOnline(context)) {
            networkAction.whenOnline();
        } else {
            networkAction.whenOffline();
        }
    }

    // Shared with NetworkChangeReceiver, so both decide online or offline the same way.
    static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as offline, and a network that is still connecting counts as
        // online.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
