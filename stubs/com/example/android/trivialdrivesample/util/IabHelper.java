// Stand-in for the Google Play billing helper: a local fake store that answers UNPAID unless a test
// calls setPaysForTests(true); no network, not the real billing library.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IabHelper {

    public static final String PURCHASE_ACTION = "com.example.android.trivialdrivesample.stub.PURCHASE";

    // process-wide fake store
    private static final Map<String, Purchase> ownedPurchases = new HashMap<String, Purchase>();
    private static boolean pays = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    // pending purchase flow
    private String pendingSku;
    private String pendingPayload;
    private OnIabPurchaseFinishedListener pendingListener;
    private int pendingRequestCode;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        // the stand-in writes no log
    }

    /**
     * Setup reports success at once on the caller's thread; the sample helper binds to the Play
     * billing service and answers later.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkNotInProgress();
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."),
                new Inventory(ownedPurchases));
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkNotInProgress();
        Purchase owned = ownedPurchases.get(purchase.getSku());
        if (owned != null && owned.getToken().equals(purchase.getToken())) {
            ownedPurchases.remove(purchase.getSku());
        }
        listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkNotInProgress();
        pendingSku = sku;
        pendingPayload = extraData;
        pendingListener = listener;
        pendingRequestCode = requestCode;
        // Starts a plain Intent with PURCHASE_ACTION, where the sample helper gets a buy intent
        // from the billing service and starts it with startIntentSenderForResult.
        act.startActivityForResult(new Intent(PURCHASE_ACTION), requestCode);
    }

    /**
     * resultCode and data are ignored: the outcome comes only from the pays flag, whereas the
     * sample helper reads the response code and purchase data from the Intent and verifies the
     * signature.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener == null || requestCode != pendingRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = pendingListener;
        String sku = pendingSku;
        String payload = pendingPayload;
        pendingListener = null;
        pendingSku = null;
        pendingPayload = null;

        if (!pays) {
            listener.onIabPurchaseFinished(new IabResult(1, "unpaid"), null);
            return true;
        }
        Purchase purchase = newPurchase(sku, payload);
        ownedPurchases.put(sku, purchase);
        listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        return true;
    }

    private void checkNotInProgress() throws IabAsyncInProgressException {
        if (pendingListener != null) {
            throw new IabAsyncInProgressException("Purchase flow for " + pendingSku + " is in progress.");
        }
    }

    private static Purchase newPurchase(String sku, String developerPayload) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.STUB-" + UUID.randomUUID());
            json.put("productId", sku);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", UUID.randomUUID().toString());
            return new Purchase(json.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- test hooks ----

    public static void setPaysForTests(boolean paysForTests) {
        pays = paysForTests;
    }

    public static Purchase addOwnedPurchaseForTests(String sku, String developerPayload) {
        Purchase purchase = newPurchase(sku, developerPayload);
        ownedPurchases.put(sku, purchase);
        return purchase;
    }

    public static void resetForTests() {
        ownedPurchases.clear();
        pays = false;
    }
}
