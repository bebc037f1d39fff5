/*
 * Validation builds one API request per purchase, fills it from the item and sends it
 * synchronously, and the boolean it returns is the answer's success flag. The async methods run
 * that same synchronous path on this manager's own single-thread AsyncExecutor, so validations
 * from one manager are handled one at a time, in submission order. The overloads without a type
 * pass GOOGLE_PLAY_PURCHASE_TYPE.
 */
package sdk.common.core.managers.services.impl;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSPurchaseManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSTransport;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSPurchaseItem;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.rentarex.AsyncExecutor;
import net.rentarex.ResponseCallback;

/**
 * Sends a store purchase to the service API for validation, with the current session. The purchase
 * type is the request's action; Google Play is the default. A refused purchase throws KSException.
 */
public class PurchaseManagerImpl implements KSPurchaseManager {
    private final KSTransport transport;
    private final AsyncExecutor asyncExecutor;

    public PurchaseManagerImpl(KSTransport transport) {
        this.transport = transport;
        // Using a single worker makes a slow validation hold back every later async validation
        // from this instance.
        asyncExecutor = new AsyncExecutor(Executors.newSingleThreadExecutor());
    }

    @Override
    public boolean validatePurchaseItem(KSPurchaseItem purchaseItem) throws KSException {
        return validatePurchaseItem(purchaseItem, GOOGLE_PLAY_PURCHASE_TYPE);
    }

    @Override
    public boolean validatePurchaseItem(KSPurchaseItem purchaseItem, String purchaseType) throws KSException {
        // purchaseType becomes the action of the built request, while the item's fields go in as
        // parameters below.
        KSRequest request = transport.getRequestBuilder().buildAPIRequest(purchaseType);
        // The keys product_id, receipt and signature must keep these exact spellings, and the
        // values are taken from the item as they are, with no check here.
        request.putParameterObject("product_id", purchaseItem.getProductIdentifier());
        request.putParameterObject("receipt", purchaseItem.getReceipt());
        request.putParameterObject("signature", purchaseItem.getSignature());

        // This blocks the calling thread, and a KSException from sending propagates before any
        // boolean is produced.
        KSResponse response = transport.sendRequest(request);

        // The result is whatever isResultSuccessful reports for the answer that sendRequest
        // returned.
        return response.isResultSuccessful();
    }

    @Override
    public Future<Boolean> validatePurchaseItemAsync(KSPurchaseItem purchaseItem, ResponseCallback<Boolean> callback) {
        return validatePurchaseItemAsync(purchaseItem, GOOGLE_PLAY_PURCHASE_TYPE, callback);
    }

    @Override
    public Future<Boolean> validatePurchaseItemAsync(final KSPurchaseItem purchaseItem, final String purchaseType, ResponseCallback<Boolean> callback) {
        return asyncExecutor.submit(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Runs on the worker thread; the outcome reaches both the callback and the Future
                // through AsyncExecutor, with non-KS exceptions turned into code -1.
                return validatePurchaseItem(purchaseItem, purchaseType);
            }
        }, callback);
    }
}
