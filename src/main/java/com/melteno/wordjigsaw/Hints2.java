/*
 * Keeps the player's coin balance for hints, stored in SharedPreferences. The constructor loads
 * the balance and running totals, grants a one-time starting bonus and a bonus once per new day.
 * earnCoins and spendCoins pick an entry from two static lists by index, and that entry's exec
 * updates its own counter, the overall total and the balance, writes each one straight back and
 * reports the change to GameStatistics. getHintsMap reads the stored counters using the names in
 * those lists, so a Hints2 must have been built first.
 */
package com.melteno.wordjigsaw;

import android.content.Context;
import android.content.SharedPreferences;

import com.melteno.wordjigsaw.settings.GameStatistics;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Hints2 {
    //spendings
    public static final int ON_HINT_FRAGMENT = 0;
    /**
     * Indexes into spentHintsList, so they must follow the order used in initSpentHits.
     */
    public static final int ON_HINT_CORRECT = 1;

    //earns
    public static final int FOR_FIRST = 0;
    /**
     * Indexes into earnedHitsList, following the order in initEarnedHits; for example,
     * FOR_ENTRANCE = 2 selects the 50-coin "for_entrance" entry.
     */
    public static final int FOR_AD_VIDEO = 1;
    public static final int FOR_ENTRANCE = 2;
    public static final int FOR_COMPLETE_10 = 3;
    public static final int FOR_COMPLETE_15 = 4;
    public static final int FOR_COMPLETE_20 = 5;
    public static final int FOR_COMPLETE_25 = 6;
    public static final int FOR_COMPLETE_30 = 7;

    public static final int FOR_PURCHASE_100 = 8;
    public static final int FOR_PURCHASE_500 = 9;
    public static final int FOR_PURCHASE_1000 = 10;
    public static final int FOR_PURCHASE_5000 = 11;

    /**
     * These are preference keys; COINS is also the preferences file name read in getHintsMap and
     * the currency name sent to GameStatistics.
     */
    public static final String COINS             = "coins";
    private static final String FIRST_BONUS_HANDED = "first_bonus_handed";
    private static final String LAST_ENTRANCE      = "last_entrance";
    public static final String EARNED            ="earned";
    public static final String ALL_EARNED_STR    ="all_earned";
    public static final String SPENT             ="spent";
    private static final String ALL_SPENT_STR       ="all_spent";
    public static final String NO_ENTRANCE_BONUS ="no_entrance_bonus";

    /**
     * These lists are shared by all instances and rebuilt by every constructor, so their entries
     * write through whichever instance built them last.
     */
    static List<EarnedHints> earnedHitsList;
    static List<SpentHints> spentHintsList;

    private boolean entranceBonusEarned = false;

    final SharedPreferences   preferences;
    private boolean           firstBonusHanded;
    private int               amount;
    private int               earnedCount;
    private int               spentCount;
    final Context             context;

    Hints2(Context context, SharedPreferences preferences) {

        Date today=new Date();
        this.context=context;
        this.preferences=preferences;
        // the hint entries read their counters from preferences, so they are built once it is set
        initEarnedHits();
        initSpentHits();
        earnedCount=preferences.getInt(ALL_EARNED_STR, 0);
        spentCount=preferences.getInt(ALL_SPENT_STR, 0);
        firstBonusHanded=preferences.getBoolean(FIRST_BONUS_HANDED, false);
        // On the first run, earnCoins adds 250 to an amount that starts at 0 and stores it, so the
        // stored balance only needs reading on later runs.
        if (!firstBonusHanded) {
            earnCoins(FOR_FIRST);
            preferences.edit().putBoolean(FIRST_BONUS_HANDED, firstBonusHanded=true).apply();
        }
        else amount=preferences.getInt(COINS, 0);
        long lastEntrance=preferences.getLong(LAST_ENTRANCE, 0);
        // days since the epoch
        long now= (long)Math.floor(today.getTime()/1000.0/60.0/60.0/24.0);
        // The default of 0 means the first launch qualifies. After that, any later day number
        // qualifies, while the same day or an earlier clock gives no bonus.
        if(now-lastEntrance>0&&!preferences.getBoolean(NO_ENTRANCE_BONUS, false)) {
            earnCoins(FOR_ENTRANCE);
            preferences.edit().putLong(LAST_ENTRANCE, now).apply();
            entranceBonusEarned = true;
        }
    }

    void initEarnedHits(){
        earnedHitsList=new ArrayList<>();
        earnedHitsList.add(new EarnedHints("for_first_str", 250));
        earnedHitsList.add(new EarnedHints("for_ad_video", 10));
        earnedHitsList.add(new EarnedHints("for_entrance", 50));
        earnedHitsList.add(new EarnedHints("for_complete_10", 10));
        earnedHitsList.add(new EarnedHints("for_complete_15", 15));
        earnedHitsList.add(new EarnedHints("for_complete_20", 20));
        earnedHitsList.add(new EarnedHints("for_complete_25", 25));
        earnedHitsList.add(new EarnedHints("for_complete_30", 30));
        earnedHitsList.add(new EarnedHints("for_purchase_100", 100));
        earnedHitsList.add(new EarnedHints("for_purchase_500", 500));
        earnedHitsList.add(new EarnedHints("for_purchase_1000", 1000));
        earnedHitsList.add(new EarnedHints("for_purchase_5000", 5000));
    }

    void initSpentHits(){
        spentHintsList=new ArrayList<>();
        spentHintsList.add(new SpentHints("on_hint_fragment", 10));
        spentHintsList.add(new SpentHints("on_hint_correct", 10));
    }

    class EarnedHints{
        final int bonus;
        final String name;
        int count;

        EarnedHints(String name, int bonus){
            this.bonus=bonus;
            this.name=name;
            // Each entry resumes the total stored under its own name.
            count=preferences.getInt(name, 0);
        }

        /**
         * The entry counter, the overall total and the balance are each applied separately, in
         * that order.
         */
        void exec(){
            count+=bonus;
            preferences.edit().putInt(name, count).apply();
            earnedCount+=bonus;
            preferences.edit().putInt(ALL_EARNED_STR, earnedCount).apply();
            amount+=bonus;
            preferences.edit().putInt(COINS, amount).apply();
            GameStatistics.earnVirtualCurrency(context, COINS, name, bonus);
        }

    }

    class SpentHints{
        final int minus;
        final String name;
        int count;

        SpentHints(String name, int minus){
            this.minus=minus;
            this.name=name;
            count=preferences.getInt(name, 0);
        }

        void exec(){
            count+=minus;
            preferences.edit().putInt(name, count).apply();
            spentCount+=minus;
            preferences.edit().putInt(ALL_SPENT_STR, spentCount).apply();
            // No lower bound is applied here, so the balance can drop below zero; isEnoughCoins
            // checks against the same cost.
            amount-=minus;
            preferences.edit().putInt(COINS, amount).apply();
            // A spend is reported through the same call as an earning, with the positive cost as
            // the amount.
            GameStatistics.earnVirtualCurrency(context, COINS, name, minus);
        }

    }

    /**
     * An index outside the list throws IndexOutOfBoundsException.
     */
    public void earnCoins(int index){
        earnedHitsList.get(index).exec();
    }

    public void spendCoins(int index){
        spentHintsList.get(index).exec();
    }

    public boolean isEntranceBonusEarned(){
        return entranceBonusEarned;
    }

    public int amountCoins(){
        return amount;
    }

    public boolean isEnoughCoins(int index){
        // For example, with 10 coins and a cost of 10, this returns true.
        return amountCoins()>=spentHintsList.get(index).minus;
    }

    public static Map<String, Object> getHintsMap(Context context){
        // This reads the "coins" file by name rather than an instance's preferences, and uses the
        // static lists for key names.
        SharedPreferences preferences=context.getSharedPreferences(COINS,Context.MODE_PRIVATE);
        Map<String, Object> hintsMap=new HashMap<>();
        hintsMap.put("coins_all_count", preferences.getInt(COINS, 0));
        // This produces keys such as "coins_earned_all_earned" and, in the loop,
        // "coins_earned_for_entrance".
        hintsMap.put("coins_earned_"+ALL_EARNED_STR, preferences.getInt(ALL_EARNED_STR, 0)) ;
        for(int i=0;i<earnedHitsList.size();i++)
            hintsMap.put("coins_earned_"+earnedHitsList.get(i).name, preferences.getInt(earnedHitsList.get(i).name, 0));
        hintsMap.put("coins_spent_"+ALL_SPENT_STR, preferences.getInt(ALL_SPENT_STR, 0)) ;
        for(int i=0;i<spentHintsList.size();i++)
            hintsMap.put("coins_spent_"+spentHintsList.get(i).name, preferences.getInt(spentHintsList.get(i).name, 0));

        return hintsMap;
    }

}
