// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads), which no registry serves here.
// A plain stand-in: it only keeps the banner width it is given and a standard banner height.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Fixed height, where the library adapts the height to the device.
        return new AdSize(width, 50);
    }
}
