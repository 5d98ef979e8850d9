/*
 * Records play analytics events and builds a per-device statistics record. The event methods each
 * fetch the shared analytics instance and log one event. gameStart and levelUp also keep one-time
 * flags in the GAME_STATE preferences, so their "first" events fire only once for each stored
 * flag. createStatisticsData is the core: it creates a user id if none is stored, tracks install
 * and upgrade times by version code, stamps the last entrance, and gathers device, memory,
 * per-mode level and hint data into a map. That map is returned as a string, returned as-is, or
 * written to Firestore under the user id.
 */
package com.melteno.wordjigsaw.settings;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.melteno.wordjigsaw.BuildConfig;
import com.melteno.wordjigsaw.Hints;
import com.melteno.wordjigsaw.data.DBManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class GameStatistics {

    /**
     * Ad placement labels; the ad-event methods below store whatever label they receive under the
     * AD_TYPE parameter.
     */
    public static String AD_BANNER_CROSSWORD = "banner_cwlist";
    public static String AD_BANNER_MAIN = "banner_main";
    public static String AD_BANNER_DEFINITIONS = "banner_definitions";
    public static String AD_VIDEO_CROSSWORD = "video_crossword";
    public static String AD_VIDEO_REWARD = "video_reward";

    /**
     * Keys in the GAME_STATE preferences and names of logged events; FIRST_LEVEL_START,
     * FIRST_LEVEL_FINISH, WORDS_VIEWED and RATE_GAME_SHOWN each serve as both a key and an event
     * name.
     */
    static String INSTALL_TIME = "install_date";
    static String UPDATE_TIME = "update_date";
    static String LAST_ENTRANCE_TIME = "last_entrance_time";
    static String GAME_START = "game_start";
    static String GAME_MODE = "game_mode";
    public static String GAME_STATE = "game_state";
    public static String USER_DATA = "user_data";
    static String FIRST_LEVEL_START = "first_level_start";
    static String FIRST_LEVEL_FINISH = "first_level_finish";
    static String WORDS_VIEWED = "words_viewed";
    static String RATE_GAME_SHOWN = "rate_game_shown";
    static String AD_YANDEX = "ad_yandex";
    static String AD_GOOGLE = "ad_google";
    static String AD_TYPE = "ad_type";
    static String AD_YANDEX_CLICK = "ad_yandex_click";
    static String AD_GOOGLE_CLICK = "ad_google_click";
    static String AD_ON_FAILED = "ad_on_failed";
    static String CUR_VERSION = "cur_version";
    static String PREV_VERSION = "prev_version";
    static public String USER_ID = "user_id";
    static String LEVEL_TOTAL = "level_total";

    /**
     * Reassigned from FirebaseAnalytics.getInstance on every logging call, so no method depends on
     * an earlier call having set it.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private final Context context;

    public GameStatistics(Context context) {
        this.context = context;
    }

    /**
     * True while LAST_ENTRANCE_TIME is absent or 0. Only createStatisticsData stamps that key, so
     * this stays true until the first statistics build, whatever events are logged before then.
     */
    public static boolean isFirstLaunch(Context context) {
        SharedPreferences p = context.getSharedPreferences(GAME_STATE, Context.MODE_PRIVATE);
        return p.getLong(LAST_ENTRANCE_TIME, 0) == 0;
    }

    /**
     * Logs GAME_START on every call. The FIRST_LEVEL_START event is logged only while the
     * preference flag is false, and the flag is then set to true, so it fires once until the
     * preferences are cleared.
     */
    public static void gameStart(Context context, String character) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CHARACTER, character);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(GAME_START, bundle);

        SharedPreferences p = context.getSharedPreferences(GAME_STATE, Context.MODE_PRIVATE);
        boolean firstStart = p.getBoolean(FIRST_LEVEL_START, false);
        if (!firstStart) {
            Bundle bundleFirstLevel = new Bundle();
            bundleFirstLevel.putString(FirebaseAnalytics.Param.CHARACTER, character);
            mFirebaseAnalytics.logEvent(FIRST_LEVEL_START, bundle);
            context.getSharedPreferences(GAME_STATE, Context.MODE_PRIVATE).edit().putBoolean(FIRST_LEVEL_START, true).apply();
        }
    }

    /**
     * Logs the standard level-up event and stores the level under "level_" plus the character as a
     * long. For example, character "A" at level 5 stores level_A = 5, overwriting any earlier
     * value. FIRST_LEVEL_FINISH uses the same once-only flag pattern as gameStart.
     */
    public static void levelUp(Context context, String character, int level) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CHARACTER, character);
        bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);

        // save level to non-volatile memory
        context.getSharedPreferences(GAME_STATE, Context.MODE_PRIVATE).edit().putLong("level_" + character, level).apply();

        SharedPreferences p = context.getSharedPreferences(GAME_STATE, Context.MODE_PRIVATE);
        boolean firstFinish = p.getBoolean(FIRST_LEVEL_FINISH, false);
        if (!firstFinish) {
            Bundle bundleFirstLevel = new Bundle();
            bundleFirstLevel.putString(FirebaseAnalytics.Param.CHARACTER, character);
            mFirebaseAnalytics.logEvent(FIRST_LEVEL_FINISH, bundle);
            context.getSharedPreferences(GAME_STATE, Context.MODE_PRIVATE).edit().putBoolean(FIRST_LEVEL_FINISH, true).apply();
        }
    }

    /**
     * Logs the standard spend event with the currency, the item bought and the amount; nothing is
     * stored locally.
     */
    public static void spendVirtualCurrency(Context context, String currencyName, String itemName, double value) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, currencyName);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, bundle);
    }

    /**
     * Mirror of spendVirtualCurrency for earnings, with the achievement id in place of the item
     * name.
     */
    public static void earnVirtualCurrency(Context context, String currencyName, String achievementId, double value) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, currencyName);
        bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, achievementId);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, bundle);
    }

    public static void wordsViewed(Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(WORDS_VIEWED, true);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(WORDS_VIEWED, bundle);
    }

    public static void rateGameShown(Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(RATE_GAME_SHOWN, true);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(RATE_GAME_SHOWN, bundle);
    }

    /**
     * The tutorial events carry no parameters, so null is passed as the bundle.
     */
    public static void tutorialBegin(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, null);
    }

    public static void tutorialComplete(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
    }

    public static void yandexAd(Context context, String BannerType) {
        Bundle bundle = new Bundle();
        bundle.putString(AD_TYPE, BannerType);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(AD_YANDEX, bundle);
    }

    /**
     * The click variant below takes the same parameters. Both also record whether the banner was
     * shown after a loading failure.
     */
    public static void googleAd(Context context, String BannerType, boolean onBannerLoadingFailedFlag) {
        Bundle bundle = new Bundle();
        bundle.putString(AD_TYPE, BannerType);
        bundle.putBoolean(AD_ON_FAILED, onBannerLoadingFailedFlag);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(AD_GOOGLE, bundle);
    }

    public static void yandexAdClick(Context context, String BannerType) {
        Bundle bundle = new Bundle();
        bundle.putString(AD_TYPE, BannerType);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(AD_YANDEX_CLICK, bundle);
    }

    public static void googleAdClick(Context context, String BannerType, boolean onBannerLoadingFailedFlag) {
        Bundle bundle = new Bundle();
        bundle.putString(AD_TYPE, BannerType);
        bundle.putBoolean(AD_ON_FAILED, onBannerLoadingFailedFlag);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(AD_GOOGLE_CLICK, bundle);
    }

   /**
    * Returns the LEVEL_TOTAL cached by the last createStatisticsData call, or 0 if statistics were
    * never built; it does not recount levels.
    */
   public static int getLevels(Context context){

        SharedPreferences p = context.getSharedPreferences(GAME_STATE, Context.MODE_PRIVATE);
        return p.getInt(LEVEL_TOTAL, 0);
    }

    /**
     * Has side effects on every call: it may create the user id, updates the version and time
     * keys, and rewrites LEVEL_TOTAL. Any caller, including a read-only one like
     * getStatisticsData, changes stored state.
     */
    private static Map<String, Object> createStatisticsData(Context context) {

        SharedPreferences p = context.getSharedPreferences(GAME_STATE, Context.MODE_PRIVATE);
        SharedPreferences p_coins = context.getSharedPreferences("coins", Context.MODE_PRIVATE);

        //generate new user_id
        if(!p.contains(USER_ID)){
            StringBuilder str = new StringBuilder("");

            String date_format = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(date_format, Locale.getDefault());
            String current_date = sdf.format(new Date());
            str.append(current_date);
            str.append("-");

            String ALPHA_STRING = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

            Random random = new Random();
            for (int i = 0; i < 6; i++){
                // nextInt(62) gives 0 to 61, exactly the indexes of ALPHA_STRING; append(seq,
                // rand, rand + 1) copies the single character at rand.
                int rand = random.nextInt(62);
                str.append(ALPHA_STRING, rand, rand + 1);
            }
            String generatedUserId = str.toString();
            p.edit().putString(USER_ID, generatedUserId).apply();
        }

        PackageManager pm = context.getPackageManager();

        // The fallback is only reached if the id written above is missing. apply() updates the
        // in-memory preferences at once, so the new id is normally read back here.
        String userId = p.getString(USER_ID, "unknown");
        Date _date = new Date();

        StringBuilder tiStrInstall   = new StringBuilder("");
        StringBuilder tiStrUpdate    = new StringBuilder("");
        StringBuilder tiStrLstEnter  = new StringBuilder("");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // These strings are formatted before the version block updates the keys, so on this call
        // they show the previously stored times, with 0 meaning the epoch. The _time_ms_ fields
        // further down are read after the updates.
        tiStrInstall.append(sdf.format(p.getLong(INSTALL_TIME, 0)));
        tiStrUpdate.append(sdf.format(p.getLong(UPDATE_TIME, 0)));
        tiStrLstEnter.append(sdf.format(p.getLong(LAST_ENTRANCE_TIME, 0)));

        // No CUR_VERSION means a fresh install. CUR_VERSION is set to VERSION_CODE here, so the
        // upgrade block below is skipped on this same call.
        if (!p.contains(CUR_VERSION)){
            p.edit().putInt(CUR_VERSION, BuildConfig.VERSION_CODE).apply();
            p.edit().putInt(PREV_VERSION, -1).apply();
            p.edit().putLong(INSTALL_TIME, _date.getTime()).apply();
            // A fresh install records no_entrance_bonus as true in the separate "coins"
            // preferences.
            p_coins.edit().putBoolean("no_entrance_bonus", true).apply();
        }
        // Runs when the stored version is below VERSION_CODE. PREV_VERSION takes the old value
        // and UPDATE_TIME is stamped.
        if (BuildConfig.VERSION_CODE > p.getInt(CUR_VERSION, -1)){
            p.edit().putInt(PREV_VERSION, p.getInt(CUR_VERSION, 0)).apply();
            p.edit().putInt(CUR_VERSION, BuildConfig.VERSION_CODE).apply();
            p.edit().putLong(UPDATE_TIME, _date.getTime()).apply();
            // On an upgrade the flag is added as false only when absent, so an existing true or
            // false value is kept.
            if (!p_coins.contains("no_entrance_bonus")){
                p_coins.edit().putBoolean("no_entrance_bonus", false).apply();
            }
        }
        // Stamped on every build; after this, isFirstLaunch returns false.
        p.edit().putLong(LAST_ENTRANCE_TIME, _date.getTime()).apply();

        // Language code used both in the map and to select which level records readLevel returns;
        // it defaults to "rus".
        String lang = p.getString("language", "rus");

        Map<String, Object> statisticsMap = new HashMap<>();

        statisticsMap.put("_userId", userId);
        statisticsMap.put("_lang", lang);

        statisticsMap.put("_device", Build.DEVICE);
        statisticsMap.put("_model", Build.MODEL);
        statisticsMap.put("_product", Build.PRODUCT);
        statisticsMap.put("_manufacturer", Build.MANUFACTURER);
        statisticsMap.put("_debug", "release");
        statisticsMap.put("_version_name", "1.2.0.20");
        statisticsMap.put("_local", Locale.getDefault().toString() );


        statisticsMap.put("_board", Build.BOARD );
        statisticsMap.put("_bootloader", Build.BOOTLOADER );
        statisticsMap.put("_brand", Build.BRAND );
        statisticsMap.put("_display", Build.DISPLAY);
        statisticsMap.put("_hardware", Build.HARDWARE);
        statisticsMap.put("_host", Build.HOST);
        statisticsMap.put("_id", Build.ID);
        statisticsMap.put("_tags", Build.TAGS);
        statisticsMap.put("_type", Build.TYPE );
        statisticsMap.put("_user", Build.USER);
        statisticsMap.put("_cpu_abi", Build.CPU_ABI);
        statisticsMap.put("_cpu_abi2", Build.CPU_ABI2);

        statisticsMap.put("_version_cur", p.getInt(CUR_VERSION, 0));
        statisticsMap.put("_version_prev", p.getInt(PREV_VERSION, 0));
        statisticsMap.put("_time_ms_install", p.getLong(INSTALL_TIME, 0));
        statisticsMap.put("_time_ms_update", p.getLong(UPDATE_TIME, 0));
        statisticsMap.put("_time_ms_last_entrance", p.getLong(LAST_ENTRANCE_TIME, 0));

        statisticsMap.put("_time_str_install", tiStrInstall.toString());
        statisticsMap.put("_time_str_update", tiStrUpdate.toString());
        statisticsMap.put("_time_str_last_entrance", tiStrLstEnter.toString());

        // Asks the package manager which installer installed the app's own package name; the
        // result may be null, and the map then stores null for this key.
        statisticsMap.put("_installer_package_name",  pm.getInstallerPackageName("com.melteno.wordjigsaw"));

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryInfo fills mi in place; availMem and totalMem are byte counts.
        activityManager.getMemoryInfo(mi);

        statisticsMap.put("_ram_free", mi.availMem );
        statisticsMap.put("_ram_total", mi.totalMem );

        int level_MODE_s9x9_f9 = DBManager.readLevel(context, GameSettings.MODE_s9x9_f9, lang);
        int level_MODE_s9x12_f9 = DBManager.readLevel(context, GameSettings.MODE_s9x12_f9, lang);
        int level_MODE_s12x12_f9 = DBManager.readLevel(context, GameSettings.MODE_s12x12_f9, lang);
        int level_MODE_s12x12_f12 = DBManager.readLevel(context, GameSettings.MODE_s12x12_f12, lang);
        int level_MODE_s12x12_f16 = DBManager.readLevel(context, GameSettings.MODE_s12x12_f16, lang);
        int level_MODE_s12x15_f20 = DBManager.readLevel(context, GameSettings.MODE_s12x15_f20, lang);
        int level_MODE_s15x15_f9 = DBManager.readLevel(context, GameSettings.MODE_s15x15_f9, lang);
        int level_MODE_s15x15_f15 = DBManager.readLevel(context, GameSettings.MODE_s15x15_f15, lang);
        int level_MODE_s15x15_f25 = DBManager.readLevel(context, GameSettings.MODE_s15x15_f25, lang);
        int level_MODE_sXxX_fX = DBManager.readLevel(context, GameSettings.MODE_sXxX_fX, lang);
        // The total is the plain sum of the ten per-mode levels read just above. It is both sent
        // in the map and cached as LEVEL_TOTAL for getLevels.
        int level_total = level_MODE_s9x9_f9 + level_MODE_s9x12_f9 + level_MODE_s12x12_f9 +
                level_MODE_s12x12_f12 + level_MODE_s12x12_f16 + level_MODE_s12x15_f20 + level_MODE_s15x15_f9 +
                level_MODE_s15x15_f15 + level_MODE_s15x15_f25 + level_MODE_sXxX_fX;

        statisticsMap.put("level_MODE_s9x9_f9", level_MODE_s9x9_f9);
        statisticsMap.put("level_MODE_s9x12_f9", level_MODE_s9x12_f9);
        statisticsMap.put("level_MODE_s12x12_f9", level_MODE_s12x12_f9);
        statisticsMap.put("level_MODE_s12x12_f12", level_MODE_s12x12_f12);
        statisticsMap.put("level_MODE_s12x12_f16", level_MODE_s12x12_f16);
        statisticsMap.put("level_MODE_s12x15_f20", level_MODE_s12x15_f20);
        statisticsMap.put("level_MODE_s15x15_f9", level_MODE_s15x15_f9);
        statisticsMap.put("level_MODE_s15x15_f15", level_MODE_s15x15_f15);
        statisticsMap.put("level_MODE_s15x15_f25", level_MODE_s15x15_f25);
        statisticsMap.put("level_MODE_sXxX_fX", level_MODE_sXxX_fX);

        statisticsMap.put("level_total", level_total);

        // save level_total to non-volatile memory
        p.edit().putInt(LEVEL_TOTAL, level_total).apply();

        // Added last, so any hint key that matches a key above replaces that value in the map.
        statisticsMap.putAll(Hints.getHintsMap(context));

        return  statisticsMap;

    }

    /**
     * Uses HashMap's toString form "{key=value, ...}", whose entry order is not fixed, and has the
     * same stored-state side effects as createStatisticsData.
     */
    public static String getStatisticsData(Context context) {
        return createStatisticsData(context).toString();
    }

    public static Map<String, Object> getStatisticsDataMap(Context context) {
        return createStatisticsData(context);
    }

    /**
     * Each user id maps to one Firestore document in the USER_DATA collection. set() replaces the
     * whole document with the new map, so fields from earlier uploads that are missing from this
     * map are dropped. The write is started without waiting for or checking its result.
     */
    public static void sendStatistics(Context context, DBManager dbManager) {

        Map<String, Object> data = createStatisticsData(context);

        //writing statistics into database
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        String userId = (String)data.get("_userId");
        if (userId != null) {
            db.collection(USER_DATA).document(userId).set(data);
        }
    }

}
