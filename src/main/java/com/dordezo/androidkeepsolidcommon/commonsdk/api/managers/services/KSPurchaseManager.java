/*
 * Validates a purchase item, blocking or async, optionally tagged with a purchase type. The two
 * constants are the type strings offered for that argument.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services;

import net.rentarex.ResponseCallback;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSPurchaseItem;

import java.util.concurrent.Future;

public interface KSPurchaseManager {
    /**
     * Store-type value for the purchaseType argument of the two-argument overloads;
     * GOOGLE_PLAY_PURCHASE_TYPE below plays the same role.
     */
    String AMAZON_PURCHASE_TYPE = "app_amazon_purchase";

    String GOOGLE_PLAY_PURCHASE_TYPE = "google_play_purch";

    /**
     * The overload without a type leaves the choice of purchase type to the implementation.
     */
    boolean validatePurchaseItem(KSPurchaseItem purchaseItem) throws KSException;

    boolean validatePurchaseItem(KSPurchaseItem purchaseItem, String purchaseType) throws KSException;

    Future<Boolean> validatePurchaseItemAsync(KSPurchaseItem purchaseItem, ResponseCallback<Boolean> callback);

    Future<Boolean> validatePurchaseItemAsync(KSPurchaseItem purchaseItem, String purchaseType, ResponseCallback<Boolean> callback);
}
