/* Stand-in for the in-app billing helper (sample code, not served by any registry). Billing cannot be had here:
 * the store answers unpaid. Setup works, the inventory is always empty, and every purchase and consume is refused. */
package com.android.vending.billing.helper;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Activity activity, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void dispose() {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
    }

    /** No purchase is paid, so none can be consumed. */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new IabResult(IABHELPER_USER_CANCELLED, "Not paid: " + purchase.getSku()));
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : purchases)
            results.add(new IabResult(IABHELPER_USER_CANCELLED, "Not paid: " + purchase.getSku()));
        listener.onConsumeMultiFinished(purchases, results);
    }

    /** The store refuses: nothing is paid. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Not paid: " + sku), null);
    }
}
