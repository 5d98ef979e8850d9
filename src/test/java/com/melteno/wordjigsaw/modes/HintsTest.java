/*
 * Each test builds one mode activity with start and then acts as a player would. openHintsMenuItem
 * clicks bHints and picks a dialog entry by its exact text, and tapSection sends a down and an up
 * touch to the centre of a FieldSection. Results are read from the activity's fields
 * (frCompleteArray, scrollView, fieldView, hints) and from the text shown on bHints. idle moves
 * the main looper 20 ms at a time, so posts delayed by up to that long run between steps.
 */
package com.melteno.wordjigsaw.modes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melteno.wordjigsaw.FieldSection;
import com.melteno.wordjigsaw.Hints;
import com.melteno.wordjigsaw.PurchaseView;
import com.melteno.wordjigsaw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The hints button of the game screen: hint a fragment, coins for a video, buying coins. */
@RunWith(RobolectricTestRunner.class)
public class HintsTest {

    /**
     * The activity under test; each call to start replaces it, which is how
     * completingACrosswordEarnsCoinsByMode goes through one mode after another.
     */
    private ModeActivity game;

    private void start(Class<? extends ModeActivity> mode) {
        game = Robolectric.buildActivity(mode).setup().get();
        idle();
    }

    /**
     * xxhdpi gives a density and font scale product of 3, so a size in sp that is scaled twice
     * would come out three times too large and fail the toast's text-size check below.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void hintFragmentPlacesTheRightFragmentFor10Coins() {
        start(Mode_s9x9_f9_Activity.class);
        // A new game starts with 250 coins, as shown on the hints button.
        assertEquals("250", coinsShown());
        openHintsMenuItem(R.string.hint_fragment);
        // Choosing the hint leaves the screen waiting for a tap, with its explanation and a close
        // button showing.
        assertEquals(View.VISIBLE, game.tvHintExplain.getVisibility());
        assertEquals(View.VISIBLE, game.bCloseHint.getVisibility());

        FieldSection section = tapSection(4);
        String right = game.frCompleteArray[4];
        // The tapped section now holds its right fragment, the one at the same index of
        // frCompleteArray.
        assertEquals(right, section.getString());
        assertTrue(section.isHinted());
        // Position 4 of the string from readHintedSections is '1' once section 4 has been hinted,
        // so the hint is stored as well as drawn.
        assertEquals('1', game.dbManager.readHintedSections().charAt(4));
        // The placed fragment leaves the scroll view's comma-separated list, and 8 of the 9
        // fragments remain there to choose from.
        assertFalse(Arrays.asList(game.scrollView.getFrCurrent().split(",")).contains(right));
        assertEquals(8, game.scrollView.getPredictorsCount());
        // One hint costs 10: 250 - 10 = 240, and the explanation is hidden again.
        assertEquals("240", coinsShown());
        assertEquals(View.INVISIBLE, game.tvHintExplain.getVisibility());

        openHintsMenuItem(R.string.hint_fragment);
        // Hinting a section that already holds its right fragment only shows a toast and charges
        // nothing, so the button still shows 240.
        tapSection(4);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(game.getString(R.string.fragment_is_correct), toast.getText());
        // text sizes given in sp are not scaled a second time
        assertEquals(game.getResources().getDimension(R.dimen.hint_explain_text_size), toast.getTextSize(), 0.5);
        assertEquals("240", coinsShown());

        // 9 coins, one short of a hint's price; apply updates the in-memory preferences at once.
        game.getSharedPreferences(Hints.COINS, Context.MODE_PRIVATE).edit().putInt(Hints.COINS, 9).apply();
        openHintsMenuItem(R.string.hint_fragment);
        // With too few coins the dialog says so, the screen does not wait for a tap, and the 9
        // coins stay.
        assertTrue(dialogText().contains(game.getString(R.string.err_hints_not_enough)));
        assertEquals(View.INVISIBLE, game.tvHintExplain.getVisibility());
        assertEquals(9, game.hints.amountCoins());
    }

    @Test
    public void videoGivesTenCoinsAndPlayAgainShowsTheInterstitial() {
        start(Mode_s9x9_f9_Activity.class);
        // the banner reports its load and its clicks
        List<String> events = FirebaseAnalytics.getInstance(game).events();
        assertEquals("ad_google", events.get(events.size() - 1));
        ((ViewGroup) game.findViewById(R.id.llAd)).getChildAt(0).performClick();
        events = FirebaseAnalytics.getInstance(game).events();
        assertEquals("ad_google_click", events.get(events.size() - 1));
        // After one banner click the stored count is 4; 5 is only what the read gives when no
        // count is stored.
        assertEquals(4, game.getSharedPreferences("admobClickCounter", Context.MODE_PRIVATE).getInt("count", 5));

        openHintsMenuItem(R.string.get_coins);
        // Watching the video adds 10: 250 + 10 = 260.
        assertEquals("260", coinsShown());

        // hinting every section completes the crossword, and a 9x9 one earns 10 coins
        for (int i = 0; i < 9; i++) {
            openHintsMenuItem(R.string.hint_fragment);
            tapSection(i);
        }
        // With every section hinted, the field's current crossword equals the complete one.
        assertEquals(game.frComplete, game.fieldView.getCwCurrent());
        // Nine hints cost 90 and completing a 9x9 crossword earns 10: 260 - 90 + 10 = 180, which
        // the button shows.
        assertEquals(260 - 90 + 10, game.hints.amountCoins());
        assertEquals("180", coinsShown());

        // Kept so that the check below can show that play again loads a different crossword.
        String solved = game.frComplete;
        clickText(game.llEndingBottom, game.getString(R.string.play_again));
        idle();
        // The last_ad_shown key is written when the interstitial shows; afterwards the loading
        // screen is hidden and a new crossword is loaded.
        assertTrue(game.getSharedPreferences("admobClickCounter", Context.MODE_PRIVATE).contains("last_ad_shown"));
        assertEquals(View.INVISIBLE, game.llLoading.getVisibility());
        assertNotEquals(solved, game.frComplete);
        // the interstitial, once shown, cannot show again: the loading screen still goes
        clickText(game.llEndingBottom, game.getString(R.string.play_again));
        idle();
        assertEquals(View.INVISIBLE, game.llLoading.getVisibility());
    }

    /**
     * The coins are not credited when the store cannot be reached: the dialog warns and 250 stays.
     */
    @Test
    public void buyCoinsWarnsThatTheStoreIsUnavailableAndCreditsOnlyAPurchase() throws Exception {
        start(Mode_s9x9_f9_Activity.class);
        openHintsMenuItem(R.string.buy_coins);
        assertTrue(dialogText().contains("Покупка монет в настоящий момент не доступна"));
        assertEquals(250, game.hints.amountCoins());

        // the store answers paid here only: this test's own client consumes every purchase
        Field client = PurchaseView.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        client.set(game.purchaseView, new PaidStore());
        // handlePurchase is private too and is called directly with a purchase built from JSON, as
        // if the store had reported it.
        Method handlePurchase = PurchaseView.class.getDeclaredMethod("handlePurchase", Purchase.class);
        handlePurchase.setAccessible(true);

        // A purchase whose state is written as 4 is not credited yet: the coins stay at 250, the
        // hints object marks coins as waiting, and the hints dialog names the 500 coins of
        // coins_500.
        handlePurchase.invoke(game.purchaseView, purchase(4));
        idle();
        assertEquals(250, game.hints.amountCoins());
        assertTrue(game.hints.isCoinsWaiting());
        game.bHints.performClick();
        assertTrue(dialogText().contains("Ожидается зачисление 500 монет"));

        // The same product with its state written as 0 is consumed through PaidStore and credited:
        // 250 + 500 = 750. The waiting mark and its line in the dialog are gone.
        handlePurchase.invoke(game.purchaseView, purchase(0));
        idle();
        assertEquals(750, game.hints.amountCoins());
        assertEquals("750", coinsShown());
        assertFalse(game.hints.isCoinsWaiting());
        assertFalse(dialogText().contains("Ожидается зачисление"));
    }

    @Test
    public void completingACrosswordEarnsCoinsByMode() {
        // 9x9, 9x12 and 12x12 with 9 fragments earn 10 (see above); the larger ones earn more
        List<Class<? extends ModeActivity>> modes = Arrays.asList(Mode_s12x12_f12_Activity.class,
                Mode_s12x12_f16_Activity.class, Mode_s12x15_f20_Activity.class, Mode_s15x15_f25_Activity.class);
        // Rewards in the same order as modes, one for each mode.
        int[] earned = {15, 20, 25, 30};
        for (int m = 0; m < modes.size(); m++) {
            start(modes.get(m));
            // 500 coins cover a hint for every fragment at 10 each, for any mode with up to 50
            // fragments.
            game.getSharedPreferences(Hints.COINS, Context.MODE_PRIVATE).edit().putInt(Hints.COINS, 500).apply();
            for (int i = 0; i < game.frCompleteArray.length; i++) {
                openHintsMenuItem(R.string.hint_fragment);
                tapSection(i);
            }
            assertEquals(game.frComplete, game.fieldView.getCwCurrent());
            // The expected total is 500 minus 10 per fragment plus the mode's reward; for example,
            // 12 fragments and a reward of 15 give 500 - 120 + 15 = 395.
            assertEquals(500 - 10 * game.frCompleteArray.length + earned[m], game.hints.amountCoins());
        }
    }

    /**
     * Builds a Purchase from its JSON form with only the fields handlePurchase reads; the state is
     * the one value the tests vary.
     */
    private static Purchase purchase(int state) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.0\",\"productId\":\"coins_500\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token\"}", "");
    }

    /** A store that answers every purchase as paid. */
    static class PaidStore extends BillingClient {
        /**
         * 2 is BillingClient.ConnectionState.CONNECTED, so the client reads as connected.
         */
        public int getConnectionState() { return 2; }
        public BillingResult isFeatureSupported(String feature) { return null; }
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { return null; }
        public Purchase.PurchasesResult queryPurchases(String type) { return null; }
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) { }
        /**
         * Answers OK at once, on the calling thread, with the purchase's own token, so the consume
         * callback runs inside handlePurchase's call.
         */
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            listener.onConsumeResponse(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), params.getPurchaseToken());
        }
        public void endConnection() { }
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) { }
        public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) { }
        public void queryPurchasesAsync(String type, PurchasesResponseListener listener) { }
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) { }
        public void startConnection(BillingClientStateListener listener) { }
        public boolean isReady() { return true; }
    }

    private void idle() {
        // Advances the main looper's clock 20 ms and runs the tasks that fall due, which also
        // covers short delayed posts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private String coinsShown() {
        // Idles first so that a pending update of the coin count reaches the button before its
        // text is read.
        idle();
        return text(game.bHints);
    }

    private void openHintsMenuItem(int item) {
        game.bHints.performClick();
        // The menu entry is picked by exact text, so an entry whose text only contains the string
        // does not match.
        assertTrue(clickText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), game.getString(item)));
        idle();
    }

    /** A finger put down on the section and lifted. */
    private FieldSection tapSection(int id) {
        // Looks the section up by id in fieldView. The touch goes through the activity's
        // dispatchTouchEvent, so it reaches the section the way a finger's would.
        FieldSection section = find(game.fieldView, id);
        int[] at = new int[2];
        section.getLocationInWindow(at);
        // The centre in window coordinates, which is what the activity's dispatch expects.
        float x = at[0] + section.getWidth() / 2f, y = at[1] + section.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 100 ms after the down, at the same point, which the view reads as a
        // tap.
        game.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        return section;
    }

    private static FieldSection find(View v, int id) {
        // A FieldSection ends the search whether or not it matches, so sections nested inside one
        // are never visited; null means no section under v has that id.
        if (v instanceof FieldSection) return ((FieldSection) v).getSectionId() == id ? (FieldSection) v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            FieldSection s = find(((ViewGroup) v).getChildAt(i), id);
            if (s != null) return s;
        }
        return null;
    }

    private String dialogText() {
        return text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    /** The visible texts under v, joined. */
    private static String text(View v) {
        // Hidden views and their subtrees add nothing, and texts are joined without separators, so
        // bHints alone gives just its count, such as "250".
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static boolean clickText(View v, String s) {
        // contentEquals demands the whole text, unlike the containment match used for sections and
        // dialog rows elsewhere.
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) {
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            v.performClick();
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }
}
