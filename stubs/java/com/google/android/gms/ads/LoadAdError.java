// Stand-in for an AdMob load error (not served here): the stand-in ads fill every request, so
// none is made by them; the app's failed-load path takes one.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code) {
        super(code);
    }
}
