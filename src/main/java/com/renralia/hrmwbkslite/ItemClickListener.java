/*
 * Callback that receives a clicked view together with its integer position.
 */
package com.renralia.hrmwbkslite;

import android.view.View;

public interface ItemClickListener {
    void onItemClickListener(View view, int position);
}
