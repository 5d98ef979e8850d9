// Stand-in for an AdMob ad request (not served here): carries nothing; every request is filled by
// the stand-in ads.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
