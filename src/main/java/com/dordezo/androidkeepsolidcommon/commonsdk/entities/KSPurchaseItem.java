/*
 * An immutable holder for one purchase sent for validation; the three strings are kept exactly as
 * passed, with no null or empty checks.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

/**
 * A store purchase to validate: the product, the store's receipt and its signature.
 */
public class KSPurchaseItem {
    private final String productIdentifier;
    private final String receipt;
    private final String signature;

    public KSPurchaseItem(String productIdentifier, String receipt, String signature) {
        this.productIdentifier = productIdentifier;
        this.receipt = receipt;
        this.signature = signature;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return signature;
    }
}
