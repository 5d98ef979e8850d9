/*
 * Connects to the Play Billing library for four consumable coin products and turns them into a
 * purchase menu. The constructor starts the connection. Once setup reports OK, it fetches product
 * details asynchronously, storing them as a list in skuDetailsList and as a map keyed by product
 * id in skusWithSkuDetails, then rechecks earlier purchases. Every purchase, whether new or found
 * later, goes through handlePurchase, which consumes a completed purchase and has the activity
 * credit the coins, or reports a pending one as waiting. create must run after the details arrive
 * or the menu shows only a warning, and show and close use the menu that create builds.
 */
package com.melteno.wordjigsaw;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.melteno.wordjigsaw.elements.GameMenu;
import com.melteno.wordjigsaw.modes.ModeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PurchaseView {
    /**
     * These are the product ids sent to the store, so they must match the ids of the products set
     * up there.
     */
    public static final String PURCHASE_COINS_100 = "coins_100";
    public static final String PURCHASE_COINS_500 = "coins_500";
    public static final String PURCHASE_COINS_1000 = "coins_1000";
    public static final String PURCHASE_COINS_5000 = "coins_5000";
    /**
     * The order of this list sets the order of items in the purchase menu built by create.
     */
    private static final List<String> LIST_OF_SKUS = Collections.unmodifiableList(new ArrayList<String>() { //отсюда берем sku - товары и их детали
        {
            add(PURCHASE_COINS_100);
            add(PURCHASE_COINS_500);
            add(PURCHASE_COINS_1000);
            add(PURCHASE_COINS_5000);
        }
    });
    public static final String PURCHASE_TOKEN = "purchase_token";

    /**
     * One client per object, built once in the constructor and used by every query, consume and
     * billing flow call.
     */
    private final BillingClient billingClient;
    GameMenu purchaseMenu;
    /**
     * Set by the details callback and later reordered by create; it stays null until that callback
     * has run.
     */
    List<SkuDetails> skuDetailsList;
    /**
     * Written from the billing callback with postValue, so observers receive it on the main
     * thread; an empty map means no details came back.
     */
    public MutableLiveData<Map<String, SkuDetails>> skusWithSkuDetails;
    Context context;
    ModeActivity activity;
    PurchaseView purchaseView;

    public PurchaseView(final Context context) {
        skusWithSkuDetails = new MutableLiveData<>();
        this.context = context;
        // The context must be a ModeActivity, because coins are credited and the menu is closed
        // through it; any other context fails this cast.
        this.activity = (ModeActivity) context;
        // Lets the anonymous callbacks below write this object's fields.
        purchaseView = this;

        final PurchasesUpdatedListener purchasesUpdatedListener = // слушатель покупок
                new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult,
                                                   List<Purchase> purchases) {
                        Log.i("purchase1 ", Thread.currentThread().getStackTrace()[2].getLineNumber()+" ");
                        // Any non-null list is handled here whatever the response code; when the
                        // list is null, the result is only logged.
                        if(purchases != null) {

                            for (Purchase purchase : purchases) {

                                handlePurchase(purchase);

                                Log.i("purchase1 ", Thread.currentThread().getStackTrace()[2].getLineNumber()+" ");
                            }
                        }
                        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && purchases != null) {

                            for (Purchase purchase : purchases) {
                                handlePurchase(purchase);

                                Log.i("purchase1 ", Thread.currentThread().getStackTrace()[2].getLineNumber()+" ");
                            }
                        } else if (billingResult.getResponseCode()
                                == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Handle an error caused by a user cancelling the purchase flow.
                            Log.i("purchase1 ",Thread.currentThread().getStackTrace()[2].getLineNumber()+" ");


                        } else {
                            // Handle any other error codes.
                            Log.i("purchase1 ",Thread.currentThread().getStackTrace()[2].getLineNumber()+" ");

                        }
                    }
                };

        // enablePendingPurchases lets purchases still awaiting payment come back through the
        // listener, and they reach handlePurchase in a non-purchased state.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // The connection is asynchronous and the constructor does not wait for it, so the details
        // query and the purchase checks happen some time after construction.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished( BillingResult billingResult) { //метод уведомляет клиент о состоянии подключения
                // The BillingClient is ready. You can query purchases here.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Details are requested only for the in-app products in LIST_OF_SKUS.
                    SkuDetailsParams params = SkuDetailsParams.newBuilder()
                            .setType(BillingClient.SkuType.INAPP)
                            .setSkusList(LIST_OF_SKUS) //установить наш лист
                            .build();

                    Log.i("purchase1 ", "querySkuDetailsAsync");
                    billingClient.querySkuDetailsAsync(params, //скачать товары и детали в соответствии с нашими данными. skusWithSkuDetails подставить в контейнер результата продукта и деталей.
                            (billingResult1, sdl) -> { //слушатель
                                // The list is stored before the response code is checked, so after
                                // an error it holds whatever the library returned; create treats a
                                // null list and an empty list alike.
                                purchaseView.skuDetailsList = sdl;
                                int responseCode = billingResult1.getResponseCode();
                                String debugMessage = billingResult1.getDebugMessage();
                                if (responseCode == BillingClient.BillingResponseCode.OK) {
                                    Log.i("purchase1 ", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                    final int expectedSkuDetailsCount = LIST_OF_SKUS.size();
                                    if (sdl == null) {
                                        skusWithSkuDetails.postValue(Collections.emptyMap());
                                        Log.e("purchase1 ", "onSkuDetailsResponse: "
                                                + "Expected " + expectedSkuDetailsCount + ", "
                                                + "Found null SkuDetails. "
                                                + "Check to see if the SKUs you requested are "
                                                + "correctly published in the Google Play Console.");
                                    } else {
                                        // Keyed by product id, so a repeated id keeps only its
                                        // last entry and shows up below as a lower count.
                                        Map<String, SkuDetails> newSkusDetailList = new HashMap<String, SkuDetails>();
                                        for (SkuDetails skuDetails : sdl) {
                                            newSkusDetailList.put(skuDetails.getSku(), skuDetails);
                                        }
                                        skusWithSkuDetails.postValue(newSkusDetailList);
                                        int skuDetailsCount = newSkusDetailList.size();
                                        // Compares the number of distinct products returned with
                                        // the four requested; the outcome is only logged, and a
                                        // partial map has already been posted.
                                        if (skuDetailsCount == expectedSkuDetailsCount) {
                                            Log.i("purchase1 ","onSkuDetailsResponse: "
                                                    + "Found " + skuDetailsCount + " SkuDetails");
                                        } else {
                                            Log.e("purchase1 ", "onSkuDetailsResponse: "
                                                    + "Expected " + expectedSkuDetailsCount + ", "
                                                    + "Found " + skuDetailsCount + " SkuDetails. "
                                                    + "Check to see if the SKUs you requested are "
                                                    + "correctly published in the Google Play Console.");
                                        }
                                    }
                                } else {
                                    Log.i("purchase1 ","onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                }
                            });
                    Log.i("purchase1 ", Thread.currentThread().getStackTrace()[2].getLineNumber() + " " + billingResult.getDebugMessage());
                    // Runs right after the details request is sent, without waiting for its
                    // answer, so purchases may be handled before the details arrive.
                    queryPurchasesAsync(); //проверка на завершеность транзакций
                }
                Log.i("purchase1 ", Thread.currentThread().getStackTrace()[2].getLineNumber()+" "+ billingResult.getDebugMessage());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logs; no reconnection is attempted here.
                Log.i("purchase1 ", Thread.currentThread().getStackTrace()[2].getLineNumber()+" "+ "billingResult.getDebugMessage()");
            }
        });

    }

    /**
     * Called from the purchase listener and from both queries in queryPurchasesAsync. A PURCHASED
     * item is consumed so it can be bought again, and coins are credited only when the consume
     * succeeds, using the purchase's first product id. Any other state, such as a pending payment,
     * goes to setPurchaseWaiting without a consume.
     */
    void handlePurchase(Purchase purchase) { //отдельный метод


        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // Crediting waits for a successful consume, so a failed consume leaves the
                    // purchase owned, and the next queryPurchasesAsync picks it up again.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) { //покупка завершена

                        //нужно начислить монеты
                        activity.getPurchaseCoins(purchase.getSkus().get(0));
                        Log.i("purchase1 ", Thread.currentThread().getStackTrace()[2].getLineNumber()+" "+ purchase.getSkus().get(0));
                        Log.i("purchase1 ", Thread.currentThread().getStackTrace()[2].getLineNumber()+" "+ purchaseToken +" "+ purchase.getSkus().get(0));
                    }
                }
            };

            billingClient.consumeAsync(consumeParams, listener);

        } else {
             activity.setPurchaseWaiting(purchase.getSkus().get(0));
        }
    }

    /**
     * Rebuilds the menu from whatever details are loaded at the time of the call; with none
     * loaded, the menu shows only the warning message.
     */
    public void create() { //дополнительно к create можно сделать метод, чтобы сбросить данные skudetails и переключиться на Null.
        purchaseMenu = new GameMenu(context, context.getString(R.string.buy_coins));
        purchaseMenu.setWarmingMsg("Покупка монет в настоящий момент не доступна. Повторите попытку позже");
        if(skuDetailsList != null && skuDetailsList.size() > 0) {
            purchaseMenu.setWarming(false);
            // tempNames holds the product ids at the same positions as skuDetailsList, so indexOf
            // maps an id back to its details.
            List<SkuDetails> tempList = new ArrayList<>();
            List <String> tempNames = new ArrayList<>();
            for(int k = 0; k < skuDetailsList.size(); k++) {
                tempNames.add(skuDetailsList.get(k).getSku());
            }
            // упорядочить товары как в LIST_OF_SKUS, пропуская не найденные
            for(int k = 0; k < LIST_OF_SKUS.size(); k++) {
                int index = tempNames.indexOf(LIST_OF_SKUS.get(k));
                // Example: details that arrive as coins_1000 then coins_100 give a menu of
                // coins_100 then coins_1000, and ids not in LIST_OF_SKUS are dropped.
                if(index >= 0) tempList.add(skuDetailsList.get(index));
            }
            skuDetailsList = tempList;



            for (int i = 0; i < skuDetailsList.size(); i++) {
                // Copies the loop index into a final variable so the click handler can capture it.
                final int t = i;
                // Each item starts the billing flow for its product and closes the purchase menu
                // at once; the outcome arrives later through purchasesUpdatedListener, not here.
                View.OnClickListener handler = v -> {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsList.get(t))
                            .build();
                    BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
                    activity.closePurchaseView();
                    Log.i("purchase1 ", "billingResult: " + billingResult.getResponseCode());
                };
                String tempTitle = skuDetailsList.get(i).getTitle();
                // The title is cut just before its last "(" so the bracketed tail is dropped; for
                // example, "100 coins (Game)" becomes "100 coins " and then ends as "100 coins  ("
                // plus the price and ")".
                tempTitle = tempTitle.substring(0, tempTitle.lastIndexOf("("));
                String tempPrice = skuDetailsList.get(i).getPrice();

                tempTitle += " " + "(" + tempPrice + ")";
                purchaseMenu.setMenuItem(tempTitle, handler);
            }
        }
        else purchaseMenu.setWarming(true);
    }

    /**
     * Starts two independent async checks whose callbacks may run in either order, and both feed
     * handlePurchase.
     */
    public void queryPurchasesAsync() { //используется для дополнительной проверки на активные транзакции

        //skus как параметр не берется, следовательно они проверяются все. это не критично для игры.
        billingClient.queryPurchaseHistoryAsync("inapp", new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                Log.i("purchase1 ", Thread.currentThread().getStackTrace()[2].getLineNumber()+" "  );
                if (list != null){                    Log.i("purchase1 ", Thread.currentThread().getStackTrace()[2].getLineNumber()+" "  );

                    for(int i = 0; i < list.size(); i++) {
                        try {
                            // Each history record is rebuilt into a Purchase from its original
                            // JSON and signature so it can go through handlePurchase; a record
                            // that fails to parse is skipped and the loop continues.
                            Purchase tempPurchase = new Purchase(list.get(i).getOriginalJson(), list.get(i).getSignature());
                            Log.i("purchase1 ", Thread.currentThread().getStackTrace()[2].getLineNumber()+" "  +
                                    "json="+list.get(i).getOriginalJson() + " sign=" + list.get(i).getSignature());
                            handlePurchase(tempPurchase);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });



        // Returns the purchases the user still owns, which for consumables means those not yet
        // consumed, so a purchase left over from a failed or interrupted consume gets another try.
        billingClient.queryPurchasesAsync(
                BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                        for (int i = 0; i < list.size(); i++) {
                            Purchase purchase = list.get(i);
                            handlePurchase(purchase);
                        }
                    }

                }
        );
    }

    /**
     * Closes the billing connection; nothing in this class reconnects the client afterwards.
     */
    public void endConnection() {
        billingClient.endConnection();
    }

    /**
     * create must have run first, because purchaseMenu is set only there.
     */
    public void show() {
        purchaseMenu.show();
    }

    public void close() {
        purchaseMenu.close();
    }
}
