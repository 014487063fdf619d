// Stand-in for Google Play Billing Library's BillingClient (com.android.billingclient:billing 3.x):
// the member names the SDK calls, over an in-memory store that sells the products in PRODUCTS. Every
// purchase answers UNPAID (ERROR, nothing bought) unless code among the tests (src/test) sets testPaid;
// then the purchase is made and stays owned until consumed. Listeners run on the main thread, as the
// real library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    /** Test switch: only code among the tests sets it. false = every purchase stays unpaid. */
    public static volatile boolean testPaid = false;

    /** The products the store sells: id -> price in yen. Ids it does not hold are not found. */
    private static final Map<String, Long> PRODUCTS = new LinkedHashMap<String, Long>();

    static {
        PRODUCTS.put("jp37_gem_120", 120L);
        PRODUCTS.put("jp37_gem_600", 600L);
    }

    /** Purchases made and not yet consumed, by purchase token (the store's state). */
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<String, Purchase>();

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** After endConnection no purchase update reaches the listener, as in the real library. */
    private volatile boolean ended;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks run here, unlike Play Billing 3.x, whose build throws when no listener is set
         * or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Setup always reports OK on the next main-loop turn, and onBillingServiceDisconnected is
     * never called, unlike the real library, whose service binding can fail or drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ended = true;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> list = new ArrayList<SkuDetails>();
        try {
            for (String sku : params.getSkusList()) {
                Long yen = PRODUCTS.get(sku);
                if (yen == null) {
                    continue;
                }
                JSONObject json = new JSONObject().put("productId", sku).put("type", params.getSkuType())
                        .put("price", "¥" + yen).put("price_amount_micros", yen * 1000000L)
                        .put("price_currency_code", "JPY").put("title", sku).put("description", sku);
                list.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), list);
            }
        });
    }

    /**
     * The activity is ignored and no purchase screen appears; the outcome is decided at once from
     * testPaid and OWNED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.getSkuDetails().getSku();
        final BillingResult flowResult;
        final List<Purchase> bought = new ArrayList<Purchase>();
        synchronized (OWNED) {
            if (!testPaid) {
                flowResult = result(BillingResponseCode.ERROR, "The payment was not completed (unpaid).");
            } else if (ownedSku(sku)) {
                flowResult = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned: " + sku);
            } else {
                Purchase purchase = newPurchase(sku);
                OWNED.put(purchase.getPurchaseToken(), purchase);
                bought.add(purchase);
                flowResult = result(BillingResponseCode.OK, "");
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!ended) {
                    listener.onPurchasesUpdated(flowResult, bought.isEmpty() ? null : bought);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /**
     * The type is ignored, so every owned purchase is listed, while the real library lists only
     * that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (OWNED) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), new ArrayList<Purchase>(OWNED.values()));
        }
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final boolean consumed;
        synchronized (OWNED) {
            consumed = OWNED.remove(params.getPurchaseToken()) != null;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(consumed ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.getPurchaseToken());
            }
        });
    }

    private static boolean ownedSku(String sku) {
        for (Purchase purchase : OWNED.values()) {
            if (sku.equals(purchase.getSku())) {
                return true;
            }
        }
        return false;
    }

    private Purchase newPurchase(String sku) {
        try {
            String json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID().toString().substring(0, 18))
                    .put("packageName", context.getPackageName()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString()).toString();
            // This signature is a Base64 SHA-256 digest of the JSON, not Google Play's RSA
            // signature, so a check against the app's public key fails.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
            return new Purchase(json, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
