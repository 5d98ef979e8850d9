/*
 * Loads and shows Google Mobile Ads banner, interstitial and rewarded ads for a ModeActivity,
 * gating them with a click allowance kept in the "admobClickCounter" preferences. The constructor
 * first applies the daily reset rule in adMobKDay to that allowance. The get methods start loads
 * and keep the loaded ads in fields, and the show methods later read those fields, so each show
 * works only after the matching get call's load has finished. Banner loads and clicks are reported
 * to GameStatistics. The interstitial and reward paths hand control back to the activity through
 * hideLoadingScreen, getRewardBonus or showError.
 */
package com.melteno.wordjigsaw.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.modes.ModeActivity;
import com.melteno.wordjigsaw.settings.GameStatistics;

import java.util.Date;

public class AdMob {

    /**
     * Values match the load error codes that LoadAdError.getCode returns in the Google Mobile Ads
     * SDK.
     */
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;              /* Внутренняя <br/>ошибка. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;             /* Ошибка неправильного <br/>запроса.*/
    public static final int ERROR_CODE_NETWORK_ERROR = 2;               /* Ошибка сетевого <br/>подключения.*/
    public static final int ERROR_CODE_NO_FILL = 3;                     /* Объявлений для данного <br/>запроса нет. */

    /**
     * Created anew and added to the container on each getAdMobBanner call; loadBanner sizes and
     * loads it.
     */
    private AdView adView;
    private LinearLayout adContainerView;
    /**
     * Screen density from the last getAdSize call; it starts at 0 and is set only there.
     */
    private float density;
    /**
     * Holds "count", the remaining click allowance with 5 as its default, "time" of the last
     * reset, and "last_ad_shown".
     */
    private final SharedPreferences adMobPreferences;
    /**
     * Shared game settings; only "session_started_time" is read here, to space interstitials.
     */
    private final SharedPreferences preferences;

    /**
     * The activity given to the constructor; getAdSize measures its display, not that of the
     * activity passed to getAdMobBanner.
     */
    @Nullable
    private Activity activity;

    /**
     * Runs the counter reset before any load, so the first gate check sees the refreshed count;
     * gameStatistics is created last, and the banner listeners check it before reporting.
     */
    public AdMob(Activity activity) {
        this.activity = activity;
        adMobPreferences = activity.getSharedPreferences("admobClickCounter", Context.MODE_PRIVATE);
        preferences = activity.getSharedPreferences("game_settings", Context.MODE_PRIVATE);
        adMobKDay();
        gameStatistics = new GameStatistics(activity);
    }

    public void getAdMobBanner(@NonNull ModeActivity activity) {
        getAdMobBanner(activity, false);
    }

    /**
     * The exit flag is passed unchanged to both statistics reports; initialization is not awaited,
     * because the empty callback is registered and the banner load starts right after.
     */
    public void getAdMobBanner(@NonNull ModeActivity activity, boolean exit) {
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
            }
        });
        // Each call adds another AdView to the llAd container without removing earlier ones.
        adContainerView = activity.findViewById(R.id.llAd);
        adView = new AdView(activity);
        adView.setAdUnitId(activity.getResources().getString(R.string.admob_banner_crossword));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (gameStatistics != null)
                    GameStatistics.googleAd(activity,GameStatistics.AD_BANNER_CROSSWORD,exit);
            }
            @Override
            public void onAdClicked() {
                if (gameStatistics != null)
                    GameStatistics.googleAdClick(activity,GameStatistics.AD_BANNER_CROSSWORD,exit);
            }
        });
        adContainerView.addView(adView);
        // Needs adView and adContainerView set above, since loadBanner uses both.
        loadBanner();
    }

    /**
     * Sets the size in every case but loads only while clicks remain; with count at 0 or below,
     * the container keeps its reserved height and the view stays empty.
     */
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Must come before the height is set, because getAdSize is what sets density; the adaptive
        // height is in dp, so 50 dp at density 2.0 reserves 100 px.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adContainerView.setMinimumHeight((int) (adSize.getHeight() * density));
        adView.setAdSize(adSize);
// Start loading the ad in the background.
        if (adMobPreferences.getInt("count",5) > 0) {
            // The click counter takes the listener's place, so it hands on the statistics reports.
            final AdListener statistics = adView.getAdListener();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    statistics.onAdLoaded();
                }
                @Override
                public void onAdClicked() {
                    statistics.onAdClicked();
                    // Each click takes one off the stored count, which both loadBanner and
                    // showAdMobVideo check.
                    adMobPreferences.edit().putInt("count", adMobPreferences.getInt("count",5) - 1).apply();
                    // Rereads the already lowered count and subtracts one more, so a click at
                    // count 2 stores 1, tests 1 - 1 = 0 and destroys the banner.
                    if (adMobPreferences.getInt("count",5) - 1 <=0) adView.destroy();
                }
            });
            adView.loadAd(adRequest);
        }
    }
    // Determine the screen width (less decorations) to use for the ad width.
    private AdSize getAdSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        density = outMetrics.density;
        // Converts pixels to dp with truncation; 1080 px at density 2.75 gives 392 dp.
        int adWidth = (int) (widthPixels / density);
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);

    }
    /**
     * Set by the constructor; the banner listeners report only when it is non-null.
     */
    private GameStatistics gameStatistics;
    /**
     * The last loaded interstitial: stored in onAdLoaded and set to null in onAdFailedToLoad.
     */
    private InterstitialAd mInterstitialAdMob;
    /**
     * Starts an interstitial load and returns at once; showAdMobVideo sees the ad only after the
     * load callback has stored it.
     */
    public void getAdMobVideo(@NonNull ModeActivity activity) {
        // Trace logs like this one go to the "main_activity_init" tag, with the class name and a
        // line number read from the current stack trace.
        Log.i("main_activity_init " + getClass().getSimpleName(), String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()));
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
            }
        });
        Log.i("main_activity_init " + getClass().getSimpleName(), String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()));
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity,activity.getString(R.string.admob_video_crossword), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
            // The mInterstitialAd reference will be null until
                // an ad is loaded.
                Log.i("main_activity_init " + getClass().getSimpleName(), String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()));
                mInterstitialAdMob = interstitialAd;
                // The callback captures the activity passed to getAdMobVideo, so hideLoadingScreen
                // goes to that activity even when showAdMobVideo gets another.
                mInterstitialAdMob.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // An ad that cannot show, such as one already shown, is never dismissed.
                        activity.hideLoadingScreen();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        activity.hideLoadingScreen();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
// Handle the error
                Log.i("main_activity_init " + getClass().getSimpleName(), String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()));
                // A failed load drops any earlier ad, so showAdMobVideo takes its no-ad branch.
                mInterstitialAdMob = null;
            }
        });
        Log.i("main_activity_init " + getClass().getSimpleName(), String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()));

    }

    /**
     * Each branch that does not show the ad hides the loading screen itself; after a show, the
     * dismiss callback hides it, or the failure callback when the ad cannot show.
     */
    public void showAdMobVideo(ModeActivity activity) {
        Log.i("main_activity_init " + getClass().getSimpleName(), String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()));
        if (mInterstitialAdMob != null) {
            Log.i("main_activity_init " + getClass().getSimpleName(), String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()));
            // A used-up click allowance also stops interstitials.
            if (adMobPreferences.getInt("count",5) > 0) {
                Log.i("main_activity_init " + getClass().getSimpleName(), String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()));
                long currentTime = new Date().getTime();
                // Shows only when at least 600000 ms have passed since the session start; with the
                // key missing, the default makes the gap exactly 600000, which passes, while a
                // start 240000 ms ago hides the loading screen instead.
                if (currentTime - preferences.getLong("session_started_time", currentTime - 600000) >= 600000) {
                    Log.i("main_activity_init " + getClass().getSimpleName(), String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()));
                    mInterstitialAdMob.show(activity);
                    // The show time is written here but not read anywhere in this class.
                    adMobPreferences.edit().putLong("last_ad_shown", currentTime).apply();
                } else {
                    Log.i("main_activity_init " + getClass().getSimpleName(), String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()));
                    activity.hideLoadingScreen();
                }
            } else {
                Log.i("main_activity_init " + getClass().getSimpleName(), String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()));
                activity.hideLoadingScreen();
            }
        } else {
            Log.i("main_activity_init " + getClass().getSimpleName(), String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()));
            activity.hideLoadingScreen();
        }
        Log.i("main_activity_init " + getClass().getSimpleName(), String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()));
    }

    /**
     * The last loaded rewarded ad, or null after a failed load.
     */
    private RewardedAd mRewardedAd;
    /**
     * -1 before any failure and after each successful load; otherwise the LoadAdError code of the
     * last failed load.
     */
    final int [] error = {-1};
    /**
     * Starts a rewarded load whose result is stored for showAdModReward; each new load overwrites
     * both fields.
     */
    public void getAdMobReward(@NonNull ModeActivity activity) {
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(activity, activity.getString(R.string.admob_video_reward),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        error[0] = -1;
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mRewardedAd = null;
                        error[0] = loadAdError.getCode();
                    }
                });
    }
    public void showAdModReward(@NonNull ModeActivity activity) {
        // Needs both a clear status and a stored ad; the reward callback grants the bonus through
        // the activity.
        if (error[0] == -1 && mRewardedAd != null) {
            mRewardedAd.show(activity, rewardItem -> activity.getRewardBonus());
        } else {
            // Before any load finishes, error[0] is still -1, so showError receives 3 and -1.
            activity.showError(ERROR_CODE_NO_FILL,error[0]);
        }
    }

    // Resets the daily click counter once more than a day has passed since the last reset
    private void adMobKDay() {
        // A missing time reads as 0, so the first run always counts as more than a day old.
        long oldTime = adMobPreferences.getLong("time",0);
        long newTime = new Date().getTime();
        if (newTime - oldTime > DateUtils.DAY_IN_MILLIS) {
            // Only an exhausted count (0 or less) or an untouched one (5) is reset, and only then
            // is the time moved; a count of 3 after two days stays 3 with the old time, so the
            // check repeats on every construction.
            if (adMobPreferences.getInt("count",5) <= 0
                    || adMobPreferences.getInt("count",5) == 5)
            {
                adMobPreferences.edit().putInt("count",5).apply();
                adMobPreferences.edit().putLong("time",newTime).apply();
            }
        }
    }
}
