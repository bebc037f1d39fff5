// Stand-in for Google Play Billing 2.x (com.android.billingclient.api.PurchasesUpdatedListener):
// told how a launched purchase flow ended.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
