/*
 * Callback that hands a clicked view and its position to a listener.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.view.View;

public interface Audiobookclicklistener {
    void onAudioBookListener(View view, int position);
}
