/*
 * Keeps a coin balance and per-reason tallies in the SharedPreferences file named COINS. Static
 * lists hold one EarnedHints entry per way of earning and one SpentHints entry per way of
 * spending, and the FOR_ and ON_ constants are positions in those lists. earnCoins and spendCoins
 * run an entry's exec, which updates the entry's own counter, the overall earned or spent total
 * and the balance, then reports to GameStatistics. The lists are rebuilt on every construction and
 * every getHintsMap call, and each entry reloads its counter from preferences. A pending purchase
 * is recorded as a waiting flag plus an amount in the preferences passed to the constructor.
 */
package com.melteno.wordjigsaw;

import android.content.Context;
import android.content.SharedPreferences;

import com.melteno.wordjigsaw.settings.GameStatistics;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class Hints {
    public static final String ALL_EARNED_STR = "all_earned";
    private static final String ALL_SPENT_STR = "all_spent";
    public static final String NO_ENTRANCE_BONUS = "no_entrance_bonus";
    /**
     * Shared by all instances and static callers. The order must match the FOR_ and ON_ constants,
     * since those are used as list indices.
     */
    static Vector<EarnedHints> earnedHitsList;
    static Vector<SpentHints> spentHintsList;

    //earned
    public static final int FOR_FIRST = 0;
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

    //spent
    public static final int ON_HINT_FRAGMENT = 0;
    public static final int ON_HINT_CORRECT = 1;

    //errors
    public static final int ERROR_HINTS_NOT_ENOUGH = 0;

    public static final String COINS = "coins";
    public static final String COINS_WAITING = "coins_waiting";
    public static final String COINS_WAITING_AMOUNT = "coins_waiting_amount";
    public static final String SPENT = "spent";
    public static final String EARNED = "earned";
    private static final String FIRST_BONUS_HANDED = "first_bonus_handed";
    private static final String LAST_ENTRANCE = "last_entrance";


    private boolean firstBonusHanded;
    final SharedPreferences preferences;
    final Context context;
    private boolean entranceBonusEarned = false;

    /**
     * The first construction grants the FOR_FIRST bonus of 250 coins and saves a flag in the given
     * preferences, so later constructions skip it.
     */
    public Hints(Context context, SharedPreferences preferences) {
        this.context =context;
        this.preferences = preferences;

        initEarnedHits(context);
        initSpentHits(context);

        firstBonusHanded = preferences.getBoolean(FIRST_BONUS_HANDED, false);

        if (!firstBonusHanded) {
            earnCoins(FOR_FIRST);
            firstBonusHanded = true;
            preferences.edit().putBoolean(FIRST_BONUS_HANDED, firstBonusHanded).apply();
        }



    }

    /**
     * Positions here are the FOR_ constants: index 0 is the 250-coin first bonus, index 2 the
     * 50-coin entrance bonus, and so on. Purchase entries carry a promo name such as "coins_500",
     * which getByPromoName matches to find a purchase's bonus.
     */
    static void initEarnedHits(Context context) {
        earnedHitsList = new Vector<>();

        earnedHitsList.add(new EarnedHints(context, "for_first_str", 250));
        earnedHitsList.add(new EarnedHints(context, "for_ad_video", 10));
        earnedHitsList.add(new EarnedHints(context, "for_entrance", 50));
        earnedHitsList.add(new EarnedHints(context, "for_complete_10", 10));
        earnedHitsList.add(new EarnedHints(context, "for_complete_15", 15));
        earnedHitsList.add(new EarnedHints(context, "for_complete_20", 20));
        earnedHitsList.add(new EarnedHints(context, "for_complete_25", 25));
        earnedHitsList.add(new EarnedHints(context, "for_complete_30", 30));
        earnedHitsList.add(new EarnedHints(context, "for_purchase_100", 100, "coins_100"));
        earnedHitsList.add(new EarnedHints(context, "for_purchase_500", 500, "coins_500"));
        earnedHitsList.add(new EarnedHints(context, "for_purchase_1000", 1000, "coins_1000"));
        earnedHitsList.add(new EarnedHints(context, "for_purchase_5000", 5000, "coins_5000"));
    }

    static void initSpentHits(Context context) {
        spentHintsList = new Vector<>();

        spentHintsList.add(new SpentHints(context, "on_hint_fragment", 10));
        spentHintsList.add(new SpentHints(context, "on_hint_correct", 10));

    }

    static class EarnedHints {
        String name;
        int count;
        int bonus;
        SharedPreferences preferences;
        Context context;
        String promoName;


        EarnedHints(Context context, String name, int bonus) {
            init(context, name, bonus, "");
        }

        EarnedHints(Context context, String name, int bonus, String promoName) {
            init(context, name, bonus, promoName);
        }

        /**
         * An entry's counter is the total it has ever granted, read from the key equal to its
         * name.
         */
        void init(Context context, String name, int bonus, String promoName) {
            this.context =context;
            this.preferences =context.getSharedPreferences(COINS, Context.MODE_PRIVATE);
            this.bonus =bonus;
            this.name =name;
            this.promoName = promoName;

            this.count =preferences.getInt(name, 0);
        }

        /**
         * Adds bonus to three values in turn, each with its own apply(): the entry's counter, the
         * all-earned total and the balance. For example, a balance of 40 plus the FOR_COMPLETE_15
         * entry gives 55, and that entry's counter grows by 15.
         */
        void exec() {
            count += bonus;
            preferences.edit().putInt(name, count).apply();
            int all = preferences.getInt(ALL_EARNED_STR, 0);
            all += bonus;
            preferences.edit().putInt(ALL_EARNED_STR, all).apply();

            int coins = preferences.getInt(COINS, 0);
            coins += bonus;
            preferences.edit().putInt(COINS, coins).apply();

            GameStatistics.earnVirtualCurrency(context, COINS, name, bonus);
        }
    }

    static class SpentHints {
        final String name;
        int count;
        final int minus;
        SharedPreferences preferences;
        Context context;


        SpentHints(Context context, String name, int minus) {
            this.context =context;
            this.preferences =context.getSharedPreferences(COINS, Context.MODE_PRIVATE);
            this.minus =minus;
            this.name =name;

            this.count =preferences.getInt(name, 0);
        }

        /**
         * The counter and the all-spent total grow by minus while the balance shrinks by it; for
         * example, 25 coins less a 10-coin hint leaves 15. No balance check happens here;
         * isEnoughCoins is the comparison against the cost.
         */
        void exec() {
            count += minus;
            preferences.edit().putInt(name, count).apply();
            int all = preferences.getInt(ALL_SPENT_STR, 0);
            all += minus;
            preferences.edit().putInt(ALL_SPENT_STR, all).apply();

            int coins = preferences.getInt(COINS, 0);
            coins -= minus;
            preferences.edit().putInt(COINS, coins).apply();

            GameStatistics.earnVirtualCurrency(context, COINS, name, minus);
        }
    }

    public void earnCoins(int i) {
        earnedHitsList.get(i).exec();
    }

    public void spendCoins(int i) {
        spentHintsList.get(i).exec();
    }

    public boolean isEntranceBonusEarned() {
        return entranceBonusEarned;
    }

    /**
     * Reads the COINS key of the preferences given to the constructor, whereas getAmountCoins
     * opens the file named COINS directly.
     */
    public int amountCoins() {
        return preferences.getInt(COINS, 0);
    }

    public static int getAmountCoins(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(COINS, Context.MODE_PRIVATE);
        return preferences.getInt(COINS, 0);
    }

    /**
     * True when the balance covers the cost of spent entry i. For example, 10 coins is enough for
     * a 10-coin hint, but 9 is not.
     */
    public boolean isEnoughCoins(int i) {
        return (preferences.getInt(Hints.COINS, 0) >= spentHintsList.get(i).minus);
    }

    /**
     * Linear search over the earned entries by promo name. Returns -1 when none matches.
     */
    public static int getByPromoName(String promoName) {
        for (int i = 0; i < earnedHitsList.size(); i++) {
            if (earnedHitsList.get(i).promoName.equals(promoName)) return i;
        }

        return -1;
    }

    public void setCoinsWaiting(boolean waiting) {
        preferences.edit().putBoolean(COINS_WAITING, waiting).apply();
    }

    /**
     * Stores the waiting flag and the bonus of the matching purchase entry; for example, promo
     * "coins_1000" stores 1000.
     */
    public void setCoinsWaiting(boolean waiting, String promoName) {
        preferences.edit().putBoolean(COINS_WAITING, waiting).apply();
        preferences.edit().putInt(COINS_WAITING_AMOUNT, getCoinsByPromoName(promoName)).apply();
    }

    public int getCoinsByPromoName(String promoName) {
        return earnedHitsList.get(getByPromoName(promoName)).bonus;
    }

    public int getCoinsWaitingAmount() {
        return preferences.getInt(COINS_WAITING_AMOUNT, 0);
    }

    public boolean isCoinsWaiting() {
        return preferences.getBoolean(COINS_WAITING, false);
    }

    /**
     * Rebuilds both static lists so it works without a Hints instance. It then returns the
     * balance, both totals and each entry's counter under keys prefixed "coins_earned_" or
     * "coins_spent_", such as "coins_earned_for_entrance".
     */
    public static Map<String, Object> getHintsMap(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(COINS, Context.MODE_PRIVATE);
        initEarnedHits(context);
        initSpentHits(context);
        Map<String, Object> hintsMap = new HashMap<>();

        hintsMap.put("coins_all_count", preferences.getInt(Hints.COINS, 0));
        hintsMap.put("coins_earned_all_earned", preferences.getInt(Hints.ALL_EARNED_STR, 0));

        if (Hints.earnedHitsList != null)
            for (int i = 0; i < Hints.earnedHitsList.size(); i++) {
                hintsMap.put("coins_earned_" + Hints.earnedHitsList.get(i).name, preferences.getInt(Hints.earnedHitsList.get(i).name, 0));
            }

        hintsMap.put("coins_spent_all_spent", preferences.getInt(Hints.ALL_SPENT_STR, 0));

        if (Hints.spentHintsList != null)
            for (int i = 0; i < Hints.spentHintsList.size(); i++) {
                hintsMap.put("coins_spent_" + Hints.spentHintsList.get(i).name, preferences.getInt(Hints.spentHintsList.get(i).name, 0));
            }
        return hintsMap;
    }
}
