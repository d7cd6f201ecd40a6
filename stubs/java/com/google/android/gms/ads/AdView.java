// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads), which no registry serves here.
// A plain stand-in: no ad service is contacted; the view takes its place in the layout and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A plain View, where the library's AdView is a ViewGroup.
 */
public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Nothing is requested: there is no ad service behind this stand-in. */
    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
