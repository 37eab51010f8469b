/*
 * Stand-in for the Myket billing client (ir.myket.billingclient), which talks to the Myket store
 * app; the store can't be had here. It holds only the members that MyketPayment calls, plus
 * markPaid for tests. It answers unpaid: setup succeeds for a non-empty key and fails for an
 * empty one; a purchase flow fails unless a test's own call to markPaid has marked the product
 * paid. A paid flow returns a purchase built from the call, with a fresh token, and keeps it
 * owned until it is consumed.
 */
package ir.myket.billingclient;

import android.app.Activity;
import android.content.Context;

import ir.myket.billingclient.util.IabResult;
import ir.myket.billingclient.util.Inventory;
import ir.myket.billingclient.util.Purchase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // The store's side, shared by every helper on this device.
    private static final Set<String> paidProducts = new HashSet<>();
    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final Context context;
    private final String publicKey;

    public IabHelper(Context context, String publicKey) {
        this.context = context;
        this.publicKey = publicKey;
    }

    /**
     * For tests only: the store takes the next purchases of this product as paid.
     */
    public static synchronized void markPaid(String productId) {
        paidProducts.add(productId);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (publicKey == null || publicKey.isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        } else {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    public void launchPurchaseFlow(Activity activity, String productId,
                                   OnIabPurchaseFinishedListener listener, String payload)
            throws JSONException {
        Purchase purchase;
        synchronized (IabHelper.class) {
            if (!paidProducts.contains(productId)) {
                purchase = null;
            } else {
                purchase = new Purchase(new JSONObject()
                        .put("packageName", context.getPackageName())
                        .put("productId", productId)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("developerPayload", payload)
                        .toString());
                ownedPurchases.add(purchase);
            }
        }
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                    "The purchase of " + productId + " was not paid."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory;
        synchronized (IabHelper.class) {
            inventory = new Inventory(new ArrayList<>(ownedPurchases));
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean owned;
        synchronized (IabHelper.class) {
            owned = ownedPurchases.remove(purchase);
        }
        listener.onConsumeFinished(purchase, owned
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of " + purchase.getToken())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
    }

    public void dispose() {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
