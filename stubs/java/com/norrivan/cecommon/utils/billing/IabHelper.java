// Stand-in for the Play in-app billing helper classes: the store sells nothing, so every answer is unpaid.
package com.norrivan.cecommon.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Always unpaid: setup succeeds and nothing is owned, but the store sells nothing, so SKU detail
 * queries, purchases and consumes fail. Inventory answers come later on the main thread, as the
 * service's do; the others at once.
 */
public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    // BILLING_RESPONSE_RESULT_OK and _ITEM_UNAVAILABLE of the billing API
    private static final int c_Ok = 0;
    private static final int c_ItemUnavailable = 4;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(c_Ok, "Store ready"));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        answerLater(listener, new IabResult(c_Ok, "Nothing owned"), new Inventory());
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        answerLater(listener, unavailable(), null);
    }

    private static void answerLater(final QueryInventoryFinishedListener listener, final IabResult result, final Inventory inventory) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(unavailable(), null);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(unavailable(), null);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, unavailable());
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    private static IabResult unavailable() {
        return new IabResult(c_ItemUnavailable, "This store sells nothing");
    }
}
