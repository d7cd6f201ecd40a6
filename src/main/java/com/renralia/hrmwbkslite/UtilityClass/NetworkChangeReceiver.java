/*
 * Bridges connectivity broadcasts to a NetworkAction supplied at construction. Each onReceive asks
 * CheckNetwork.isOnline for the live state instead of reading the intent.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renralia.hrmwbkslite.interfaces.NetworkAction;

/**
 * Registered for connectivity changes; on each broadcast it runs whenOnline or whenOffline by the
 * current connection state.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final NetworkAction networkAction;

    public NetworkChangeReceiver(NetworkAction networkAction) {
        this.networkAction = networkAction;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's extras are ignored, so a repeated broadcast in the same state fires the
        // same callback again.
        if (CheckNetwork.isOnline(context)) {
            networkAction.whenOnline();
        } else {
            networkAction.whenOffline();
        }
    }
}
