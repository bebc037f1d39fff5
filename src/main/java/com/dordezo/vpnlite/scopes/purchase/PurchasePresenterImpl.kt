/*
 * Drives the purchase screen. It loads product prices and the last subscription from the billing
 * manager, then runs the purchase flow. A successful flow's token goes to the server, then the VPN
 * SDK is initialised and the main screen opens. Every Rx subscription goes into one composite
 * disposable that dispose ends for good. Every view call goes through the view field, so
 * attachView must come first.
 */
package com.dordezo.vpnlite.scopes.purchase

import android.content.DialogInterface
import app.network.VpnApiClient
import com.google.gson.Gson
import com.dordezo.vpnlite.model.Receipt
import com.dordezo.vpnlite.sdk.BillingManager
import com.dordezo.vpnlite.sdk.VpnController
import com.dordezo.vpnlite.utils.NetworkUtils
import com.dordezo.vpnlite.utils.PrefsStore
import com.dordezo.vpnlite.utils.RxSchedulers
import com.dordezo.vpnlite.utils.analytics.AmplitudeTracker
import com.dordezo.vpnlite.utils.analytics.FirebaseEventLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class PurchasePresenterImpl(
    prefs: PrefsStore,
    private val billing: BillingManager,
    private val api: VpnApiClient,
    private val preferences: FirebaseEventLogger,
    private val storage: AmplitudeTracker,
    private val network: NetworkUtils,
    private val productCatalog: VpnController
) : PurchasePresenter {

    /**
     * Holds every subscription this presenter starts; once it is disposed, anything added later is
     * disposed immediately.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set by attachView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var view: PurchaseView

    override fun attachView(view: PurchaseView) {
        this.view = view
    }

    /**
     * Runs after the server accepts the receipt and opens the main screen once initSdk completes.
     * Errors from initSdk are dropped, so the user stays on this screen.
     */
    private fun waitForSubscription() {
        disposables.add(productCatalog.initSdk()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action { view.navigateToMain() }, IgnoreErrorConsumer))
    }

    override fun dispose() = disposables.dispose()

    override fun loadProducts() {
        // With no network the queries are skipped; the dialog's button calls loadProducts again,
        // which repeats this check, so the user can keep retrying.
        if (!network.isNetworkAvailable()) {
            view.showNoInternetError(DialogInterface.OnClickListener { dialog, which ->
                loadProducts()
            })
            return
        }
        // Prices reach the view through doOnSuccess before the last subscription is queried, so
        // they stay shown if that second query fails. An error from either query shows the Google
        // account dialog, and a null m.value is shown as the free plan.
        disposables.add(billing.querySkuDetails().compose(RxSchedulers.getSingleTransformer())
            .doOnSuccess(Consumer { list -> view.showProducts(list) })
            .flatMap(Function { list -> billing.queryLastSubscription() })
            .compose(RxSchedulers.getSingleTransformer())
            .subscribe(
                Consumer { m -> view.updatePlanState(m.value) },
                Consumer { e ->
                    view.showNoGoogleAccountError()
                    e.printStackTrace()
                })
            )
    }

    override fun purchase(sku: String) {
        billing.launchPurchaseFlow(sku,
            view.getActivityContext(),
            object : BillingManager.BillingListener {
                override fun onPurchaseToken(token: String) {
                    // Shown as soon as a token arrives and kept through the server call, so back
                    // presses are ignored during it.
                    view.showLoading()
                    // Holds the fixed package name, the purchased SKU and the billing token, and
                    // is serialised with Gson as the request body.
                    val receipt = Receipt("com.dordezo.vpnlite", sku, token)
                    storage.trackSubscription()
                    // The true argument marks success; onError logs the same SKU price with false.
                    preferences.logPurchase(
                        billing.findSkuPrice(sku),
                        true
                    )
                    disposables.add(api.observeAuthPaid(Gson().toJson(receipt))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            Consumer { authenticated ->
                                if (authenticated) {
                                    // Only a true result goes on to SDK initialisation and then to
                                    // the main screen.
                                    waitForSubscription()
                                }
                            },
                            Consumer { e ->
                                view.showError("Subscription error. Check your network connection and try again later.")
                                e.toString()
                            }))
                }

                override fun onError(errorCode: Int, message: String) {
                    view.showError(message)
                    preferences.logPurchase(billing.findSkuPrice(sku), false)
                }
            })
    }

    /**
     * Stateless, so a single instance serves every subscription that passes it.
     */
    private object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // no op
        }
    }
}
