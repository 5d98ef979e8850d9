package com.melteno.wordjigsaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The coin rules of Hints. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences coins = context.getSharedPreferences(Hints.COINS, Context.MODE_PRIVATE);

    @Test
    public void startingBonusIsGrantedOnceAndHintsCostTen() {
        Hints hints = new Hints(context, coins);
        assertEquals(250, hints.amountCoins());
        hints = new Hints(context, coins);
        assertEquals(250, hints.amountCoins());

        hints.earnCoins(Hints.FOR_AD_VIDEO);
        hints.earnCoins(Hints.FOR_COMPLETE_25);
        assertEquals(285, hints.amountCoins());
        assertEquals(285, coins.getInt(Hints.ALL_EARNED_STR, 0));

        coins.edit().putInt(Hints.COINS, 10).apply();
        assertTrue(hints.isEnoughCoins(Hints.ON_HINT_FRAGMENT));
        hints.spendCoins(Hints.ON_HINT_FRAGMENT);
        assertEquals(0, hints.amountCoins());
        assertFalse(hints.isEnoughCoins(Hints.ON_HINT_FRAGMENT));
    }

    @Test
    public void eachProductGivesItsCoins() {
        Hints hints = new Hints(context, coins);
        String[] products = {PurchaseView.PURCHASE_COINS_100, PurchaseView.PURCHASE_COINS_500,
                PurchaseView.PURCHASE_COINS_1000, PurchaseView.PURCHASE_COINS_5000};
        int[] amounts = {100, 500, 1000, 5000};
        for (int i = 0; i < products.length; i++) {
            assertEquals(Hints.FOR_PURCHASE_100 + i, Hints.getByPromoName(products[i]));
            assertEquals(amounts[i], hints.getCoinsByPromoName(products[i]));
        }
        assertEquals(-1, Hints.getByPromoName("coins_42"));
    }
}
