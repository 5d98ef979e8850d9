// Stand-in for AdMob's initialisation status (not served here): handed to the listener when the
// MobileAds stand-in has initialised; the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
