// Stand-in for Google Play Billing 2.x (com.android.billingclient.api.BillingClient). There is no
// Play Store here, so it answers as for a user who has paid nothing: setup finishes OK, the SKUs
// asked for come back with prices worked out from their ids (a 1-month or 1-year period in the
// id), no purchases are held, and a launched purchase flow ends as cancelled by the user. Only a
// test's own call (addPurchaseForTest, approveNextPurchaseForTest) gives the user a purchase, and only
// setBillingUnavailableForTest makes setup answer BILLING_UNAVAILABLE.
// Answers come on the main thread, as the real library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillingClient {
    private static final String TAG = "BillingClient";
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    /** Price of one period in micros of PRICE_CURRENCY, by the period word in the SKU id. */
    private static final Map<String, Long> PERIOD_PRICES_MICROS = Map.of(
            "month", 9_990_000L,
            "year", 59_990_000L);
    private static final String PRICE_CURRENCY = "USD";
    private static final Pattern SKU_PERIOD = Pattern.compile("(\\d+)(month|year)");

    /** Per application: what its user holds and what the next purchase flow does (tests only). */
    private static final Map<Context, Account> ACCOUNTS = new WeakHashMap<>();

    private static class Account {
        final List<Purchase> purchases = new ArrayList<>();
        String nextApprovedToken;
        boolean unavailable;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** For tests only: the user of this application holds a subscription to sku. */
    public static void addPurchaseForTest(Context context, String sku, String purchaseToken) {
        synchronized (ACCOUNTS) {
            account(context).purchases.add(new Purchase(context.getPackageName(), sku, purchaseToken));
        }
    }

    /** For tests only: the next purchase flow launched in this application completes with purchaseToken. */
    public static void approveNextPurchaseForTest(Context context, String purchaseToken) {
        synchronized (ACCOUNTS) {
            account(context).nextApprovedToken = purchaseToken;
        }
    }

    /** For tests only: billing setup in this application answers BILLING_UNAVAILABLE (no Google account). */
    public static void setBillingUnavailableForTest(Context context, boolean unavailable) {
        synchronized (ACCOUNTS) {
            account(context).unavailable = unavailable;
        }
    }

    private static Account account(Context context) {
        return ACCOUNTS.computeIfAbsent(context.getApplicationContext(), c -> new Account());
    }

    /**
     * The stub never calls onBillingServiceDisconnected, which the real client calls when its
     * connection to the Play service drops. Calls also work here without this method ever being
     * called, whereas the real client answers SERVICE_DISCONNECTED until setup has finished.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            boolean unavailable;
            synchronized (ACCOUNTS) {
                unavailable = account(context).unavailable;
            }
            stateListener.onBillingSetupFinished(unavailable
                    ? new BillingResult(BILLING_UNAVAILABLE, "Billing unavailable") : new BillingResult(OK, ""));
        });
    }

    /**
     * skuType is ignored, so every held purchase comes back whatever type is asked for; the real
     * client returns only purchases of that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (ACCOUNTS) {
            return new Purchase.PurchasesResult(new ArrayList<>(account(context).purchases));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            Matcher period = SKU_PERIOD.matcher(sku);
            if (period.find()) {
                long micros = Long.parseLong(period.group(1)) * PERIOD_PRICES_MICROS.get(period.group(2));
                details.add(new SkuDetails(sku, micros, PRICE_CURRENCY));
            } else {
                Log.w(TAG, "no such product: " + sku);
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(OK, ""), details));
    }

    /**
     * The activity is unused and no purchase screen appears; the real client opens Google Play's
     * purchase UI on it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = null;
        synchronized (ACCOUNTS) {
            Account account = account(context);
            if (account.nextApprovedToken != null) {
                purchase = new Purchase(context.getPackageName(), params.skuDetails.getSku(), account.nextApprovedToken);
                account.nextApprovedToken = null;
                account.purchases.removeIf(p -> p.getPurchaseToken().equals(params.oldPurchaseToken));
                account.purchases.add(purchase);
            }
        }
        if (purchase == null) {
            Log.i(TAG, "purchase flow for " + params.skuDetails.getSku() + " closed without buying");
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "User canceled"), null));
        } else {
            List<Purchase> purchases = Collections.singletonList(purchase);
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(OK, ""), purchases));
        }
        return new BillingResult(OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult result = new BillingResult(ITEM_NOT_OWNED, "Item not owned");
        synchronized (ACCOUNTS) {
            for (Purchase purchase : account(context).purchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledge(params.developerPayload);
                    result = new BillingResult(OK, "");
                }
            }
        }
        BillingResult answer = result;
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(answer));
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing; in the real 2.x library, build() throws IllegalArgumentException unless
         * this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A missing listener is accepted here, while the real build() throws
         * IllegalArgumentException when none was set.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
