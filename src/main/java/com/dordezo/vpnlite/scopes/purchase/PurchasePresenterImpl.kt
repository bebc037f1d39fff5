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
import f.b.y.d_2
import f.b.y.e_2

class PurchasePresenterImpl(
    prefs: PrefsStore,
    private val billing: BillingManager,
    private val api: VpnApiClient,
    private val preferences: FirebaseEventLogger,
    private val storage: AmplitudeTracker,
    private val network: NetworkUtils,
    private val productCatalog: VpnController
) : PurchasePresenter {

    private val disposables = f.b.w.a_2()

    /**
     * Set by onResult. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var view: PurchaseView

    override fun onResult(view: PurchaseView) {
        this.view = view
    }

    /**
     * Runs after the server accepts the receipt and opens the main screen once initSdk2 completes.
     * Errors from initSdk2 are dropped, so the user stays on this screen.
     */
    private fun waitForSubscription() {
        disposables.c(productCatalog.initSdk2()
            .b(f.b.c0.b_2.b())
            .a(f.b.v.b.a_2.a())
            .a(f.b.y.a_2 { view.navigateToMain() }, IgnoreErrorConsumer))
    }

    override fun dispose() = disposables.a()

    override fun loadProducts() {
        // With no network, Try Again calls loadProducts again, which repeats this check.
        if (!network.isNetworkAvailable()) {
            view.showNoInternetError(DialogInterface.OnClickListener { dialog, which ->
                loadProducts()
            })
            return
        }
        // Products are shown first, then the last subscription is queried. A failure in either
        // step shows the no-Google-account dialog.
        disposables.c(billing.querySkuDetails().a(RxSchedulers.observableTransformer)
            .b(d_2 { list -> view.showProducts(list) })
            .a(e_2 { list -> billing.queryLastSubscription() })
            .a(RxSchedulers.observableTransformer)
            .a(
                d_2 { m -> view.updatePlanState(m.value) },
                d_2 { e ->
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
                    view.showLoading()
                    // The receipt holds the package name, the chosen SKU and the billing token,
                    // and it is sent as JSON.
                    val receipt = Receipt("com.dordezo.vpnlite", sku, token)
                    storage.trackSubscription()
                    // The purchase is logged as successful before the server has confirmed the
                    // receipt.
                    preferences.logPurchase(
                        billing.findSkuPrice(sku),
                        true
                    )
                    disposables.c(api.observeAuthPaid(Gson().toJson(receipt))
                        .b(f.b.c0.b_2.b())
                        .a(f.b.v.b.a_2.a())
                        .a(
                            d_2 { authenticated ->
                                if (authenticated) {
                                    // Only a true result moves on. A false result leaves the
                                    // screen as it is.
                                    waitForSubscription()
                                }
                            },
                            d_2 { e ->
                                view.showError("Subscription error. Check your network connection and try again later.")
                                e.toString()
                            }))
                }

                override fun onError(errorCode: Int, message: String) {
                    view.showError(message)
                    // A failed or cancelled flow is logged with false.
                    preferences.logPurchase(billing.findSkuPrice(sku), false)
                }
            })
    }

    /**
     * Error handler that discards the throwable.
     */
    private object IgnoreErrorConsumer : d_2<Throwable> {
        override fun a(e: Throwable) {
            // no op
        }
    }
}
