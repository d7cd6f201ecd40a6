// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), which no registry serves here.
// A plain stand-in: the request carries nothing, since no ad service is contacted.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
