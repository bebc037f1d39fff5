// Stand-in for Google Play Billing 2.x (com.android.billingclient.api.Purchase): a subscription
// held by the user. The stand-in holds none unless a test adds one (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String packageName;
    private final String sku;
    private final String purchaseToken;
    private String developerPayload = "";
    private boolean acknowledged;

    Purchase(String packageName, String sku, String purchaseToken) {
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Sets the flag on this object in place, but a Play Billing Purchase is fixed once parsed from
     * the store's JSON and signature.
     */
    void acknowledge(String developerPayload) {
        this.acknowledged = true;
        if (developerPayload != null) this.developerPayload = developerPayload;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
