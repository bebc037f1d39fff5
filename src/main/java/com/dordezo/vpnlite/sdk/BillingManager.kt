/*
 * Wraps the Play Billing client for subscription purchases and reports results as RxJava Singles
 * and listener callbacks. The constructor builds and connects the client, and the setup result
 * lands in connectionState. querySkuDetails polls that field before it loads prices into a cached
 * list. launchPurchaseFlow looks up SkuDetails in that cache, so the cache must be filled first,
 * and it also installs the listener that onPurchasesUpdated later notifies. Completed purchases
 * store the last SKU and token in PrefsStore, and both queryLastSubscription and the next
 * launchPurchaseFlow read them back.
 */
package com.dordezo.vpnlite.sdk

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.app.App
import com.dordezo.vpnlite.model.Receipt
import com.dordezo.vpnlite.utils.DebugLog
import com.dordezo.vpnlite.utils.PrefsStore
import com.dordezo.vpnlite.utils.ValueHolder
import io.reactivex.Single
import java.util.concurrent.Callable

class BillingManager(private val context: Context, val storage: PrefsStore) : PurchasesUpdatedListener {
    private val tag = this::class.java.simpleName

    /**
     * Assigned in init before startConnection runs, so every other member sees a built client.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Filled by querySkuDetails and returned as is on later calls; findSkuPrice searches it, so
     * findSkuPrice returns null until prices have loaded.
     */
    private val skuDetailsList = arrayListOf<SkuPrice>()
    fun findSkuPrice(sku: String): SkuPrice? = skuDetailsList.firstOrNull { it.sku == sku }

    /**
     * Int.MIN_VALUE means setup has not reported yet; afterwards the field holds the setup
     * response code, or -1 when the result itself was null.
     */
    private var connectionState = Int.MIN_VALUE

    /**
     * Starts as a listener that ignores every event, so purchase updates before the first
     * launchPurchaseFlow reach no one; launchPurchaseFlow replaces it.
     */
    private var listener: BillingListener = NoOpBillingListener()

    init {
        BillingClient.newBuilder(context).run {
            enablePendingPurchases()
            setListener(this@BillingManager)
            billingClient = this.build()
        }
        startConnection()
    }

    /**
     * Emits the subscription receipt wrapped in ValueHolder, because an RxJava Single cannot emit
     * null when there is no purchase.
     */
    fun queryLastSubscription(): Single<ValueHolder<Receipt?>> {
        return Single.fromCallable(Callable<ValueHolder<Receipt?>> {
            val queryResult = billingClient.queryPurchases("subs")
            val purchaseList = queryResult.purchasesList

            return@Callable if (purchaseList != null && purchaseList.isNotEmpty()) {
                // Prefers the last purchase whose SKU matches the stored LAST_PURCHASED_SKU and
                // falls back to the last purchase overall; e.g. with purchases A, B, A and stored
                // B, B is returned, and with stored C the final A is.
                val purchase = purchaseList.filter { it.sku == storage.getString("LAST_PURCHASED_SKU") }.run {
                    if (isEmpty())
                        purchaseList.last()
                    else
                        last()
                }
                ValueHolder(
                    Receipt(
                        packageName = purchase.packageName,
                        productId = purchase.sku,
                        purchaseToken = purchase.purchaseToken
                )
                )
            } else
                ValueHolder(null)
        })
    }

    /**
     * Blocks the subscribing thread: it polls once a second until setup has reported, then it
     * fails, returns the cached list, or queries Play and waits for the callback.
     */
    fun querySkuDetails(): Single<ArrayList<SkuPrice>> {
        return Single.fromCallable(Callable<ArrayList<SkuPrice>> {
            // wait until the billing client has finished its setup
            while (connectionState == Int.MIN_VALUE) {
                try {
                    Thread.sleep(1000)
                } catch (e: Exception) {
                }
            }
            when {
                // Setup code 3 becomes an error that carries the Play services message; other
                // setup codes go on to the cache check and query.
                connectionState == 3 -> throw IllegalStateException(App.getApp().getString(R.string.GOOGLE_PLAY_SERVICE_ERROR))
                // A non-empty cache is returned without querying Play again.
                skuDetailsList.isNotEmpty() -> skuDetailsList
                else -> {
                    val lock = Object()

                    val skuList = arrayListOf(
                            "com.android.dordezo.vpnlite.1month.turbo.v1",
                            "com.android.dordezo.vpnlite.1year.turbo.v1"
                    )
                    val params =
                            SkuDetailsParams.newBuilder().run {
                                setSkusList(skuList)
                                setType("subs")
                                build()
                            }
                    // The callback appends to the cache and then wakes the thread waiting on lock
                    // below, so the waiting thread resumes after the cache has been appended.
                    billingClient.querySkuDetailsAsync(params
                    ) { responseCode, skuDetails ->
                        DebugLog.logInfo(tag, "querySkuDetailsAsync ${responseCode.responseCode}")
                        DebugLog.logInfo(tag, "querySkuDetailsAsync ${responseCode.debugMessage}")
                        DebugLog.logInfo(tag, "querySkuDetailsAsync $skuDetails")
                        // A null or empty result leaves the cache untouched, so the caller gets an
                        // empty list and the next call queries again.
                        if (!skuDetails.isNullOrEmpty()) {
                            skuDetails.forEach {
                                skuDetailsList.add(SkuPrice(it.sku, it))
                            }
                        }
                        synchronized(lock) {
                            lock.notifyAll()
                        }
                    }
                    synchronized(lock) {
                        try {
                            lock.wait()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    skuDetailsList
                }
            }
        })
    }

    /**
     * Only code 0 with a non-null list stores, acknowledges and notifies; code 1 does nothing, -1
     * goes to onError, and any other code is dropped.
     */
    override fun onPurchasesUpdated(responseCode: BillingResult, purchases: MutableList<Purchase>?) {
        if (responseCode.responseCode == 0
                && purchases != null) {
            for (purchase in purchases) {
                // Written for each purchase in turn, so with several purchases the last one's SKU
                // and token are what queryLastSubscription and the next launchPurchaseFlow read.
                storage.putString("LAST_PURCHASED_SKU", purchase.sku)
                storage.putString("LAST_PURCHASED_SKU_TOKEN", purchase.purchaseToken)
                // Only unacknowledged purchases get an acknowledge request; its result is only
                // logged, and onPurchaseToken below fires without waiting for it.
                if (!purchase.isAcknowledged) {
                    // acknowledge the purchase if it is not acknowledged yet
                    val params = AcknowledgePurchaseParams.newBuilder().run {
                        setPurchaseToken(purchase.purchaseToken)
                        setDeveloperPayload(purchase.developerPayload)
                        build()
                    }
                    billingClient.acknowledgePurchase(params) { ackResult: BillingResult -> DebugLog.logError(tag, "acknowledgePurchase ${ackResult.responseCode} ${ackResult.debugMessage}") }
                }

                // call onPurchaseToken listener for each purchase
                listener.onPurchaseToken(purchase.purchaseToken)
            }
        } else if (responseCode.responseCode == 1) {
            // The user cancelled the purchase flow.
        } else if (responseCode.responseCode == -1) {
            // The listener receives the Play services message together with the raw code -1.
            val error = App.getApp().getString(R.string.GOOGLE_PLAY_SERVICE_ERROR)
            listener.onError(responseCode.responseCode, error)
        }
    }

    /**
     * Called from init and again on every disconnect; it does not reset connectionState, so the
     * previous setup code stays in place until the new setup reports.
     */
    fun startConnection() {
        DebugLog.logError(tag, "billingClient.startConnection")
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult?) {
                val responseCode = billingResult?.responseCode
                DebugLog.logDebug(tag, "billingClient onBillingSetupFinished code = $responseCode")
                // Setting this ends the polling loop in querySkuDetails.
                connectionState = responseCode ?: -1
            }

            override fun onBillingServiceDisconnected() {
                DebugLog.logError(tag, "billingClient onBillingServiceDisconnected")
                //Try to restart the connection on the next request to
                //Google Play by calling the startConnection() method.
                startConnection()
            }
        })
    }


    /**
     * The listener is stored first, so both the early error below and later onPurchasesUpdated
     * callbacks reach it.
     */
    fun launchPurchaseFlow(sku: String, activity: AppCompatActivity, listener: BillingListener) {
        this.listener = listener
        val skuDetails = findSkuPrice(sku)?.skuDetails
        if (skuDetails == null) {
            // Code 4 with an empty message is reported when the SKU is not in the cache, for
            // example if querySkuDetails has not filled it yet.
            listener.onError(4, "")
            return
        }
        // replace auto renewal subscription if exists
        val lastSubscriptionSku = storage.getString("LAST_PURCHASED_SKU")
        val lastSubscriptionToken = storage.getString("LAST_PURCHASED_SKU_TOKEN")
        // When both the stored SKU and token are non-empty, the flow replaces that earlier
        // subscription through setOldSku; otherwise it is a plain new purchase.
        val cycleFlowParams = if (lastSubscriptionSku.isNotEmpty() && lastSubscriptionToken.isNotEmpty()) {
            BillingFlowParams.newBuilder().run {
                setOldSku(lastSubscriptionSku, lastSubscriptionToken)
                setSkuDetails(skuDetails)
                build()
            }
        } else {
            BillingFlowParams.newBuilder().run {
                setSkuDetails(skuDetails)
                build()
            }
        }
        billingClient.launchBillingFlow(activity, cycleFlowParams)
    }

    private class NoOpBillingListener : BillingListener {
        override fun onError(errorCode: Int, errorMessage: String) {}
        override fun onPurchaseToken(token: String) {}
    }

    companion object LogTag {
    }

    /**
     * onError gets a numeric code and message; onPurchaseToken gets the token of each purchase
     * reported with code 0.
     */
    interface BillingListener {
        fun onError(errorCode: Int, errorMessage: String)
        fun onPurchaseToken(token: String)
    }
}
