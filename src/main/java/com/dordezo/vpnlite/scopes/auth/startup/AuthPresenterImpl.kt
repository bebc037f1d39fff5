/*
 * Drives the startup authorization screen: skip() asks the API for free authorization, and a true
 * result runs SDK init through subscriptionRestorer and then registers first-launch device
 * statistics. buy() runs the billing purchase flow, sends the purchase token as a JSON receipt for
 * paid authorization, and joins the same sync path on a true result. A failed SDK init, or a
 * failed registration when the client is not on its default URL, still leads to
 * view.finishWithSuccess(). loadData() shows prices and then the last subscription. Every request
 * goes into one CompositeDisposable that release() clears, and attachView must come before any
 * other call.
 */
package com.dordezo.vpnlite.scopes.auth.startup

import android.content.DialogInterface
import app.network.VpnApiClient
import com.google.gson.Gson
import com.dordezo.vpnlite.api.body.RegisterStatistic
import com.dordezo.vpnlite.model.Receipt
import com.dordezo.vpnlite.sdk.BillingManager
import com.dordezo.vpnlite.sdk.VpnController
import com.dordezo.vpnlite.utils.DeviceInfo
import com.dordezo.vpnlite.utils.NetworkUtils
import com.dordezo.vpnlite.utils.PrefsStore
import com.dordezo.vpnlite.utils.RxSchedulers
import com.dordezo.vpnlite.utils.analytics.AmplitudeTracker
import com.dordezo.vpnlite.utils.analytics.FirebaseEventLogger as FabricHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import javax.net.ssl.SSLHandshakeException

class AuthPresenterImpl(private val networkMonitor: NetworkUtils,
                        private val preferences: PrefsStore,
                        private val api: VpnApiClient,
                        private val subscriptionRestorer: VpnController,
                        private val fabricHelper: FabricHelper,
                        private val amplitudeEventLogger: AmplitudeTracker,
                        private val billingManager: BillingManager,
                        private val deviceInfo: DeviceInfo): AuthPresenter {

    /**
     * Set only by attachView, and read by every callback, so calling skip(), loadData() or buy()
     * first makes Kotlin throw UninitializedPropertyAccessException.
     */
    lateinit var view: AuthView

    override fun attachView(view: AuthView) {
        this.view = view
    }

    /**
     * Every request is added here, so release() cancels whatever is still in flight.
     */
    private val disposables = CompositeDisposable()

    /**
     * Starts the startup chain; in this class hideLoading() is called only on the failure path of
     * checkAuthorization and in buy's onError.
     */
    override fun skip() {
        view.showLoading()
        checkAuthorization()
    }

    override fun release() {
        // clear() rather than dispose() keeps the composite usable, so skip() after release() can
        // subscribe again.
        disposables.clear()
    }

    private fun checkAuthorization() {
        // The request runs on the io scheduler and results arrive on the main thread, so both
        // consumers may touch the view directly.
        disposables.add(api.observeAuthFree()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Boolean> {
                @Throws(Exception::class)
                override fun accept(apiResult: Boolean) {
                    // Only a true result goes on to syncPurchases; false ends the chain here
                    // without a view call.
                    if (apiResult) {
                        syncPurchases()
                    }
                }
            }, object : Consumer<Throwable> {
                @Throws(Exception::class)
                override fun accept(throwable: Throwable) {
                    throwable.printStackTrace()

                        // While the client is on its default URL, a failure re-issues the request
                        // at once, and the return skips both the dialogs and hideLoading().
                        if (api.isUsingDefaultUrl()) {
                            checkAuthorization()
                            return
                        }

                    // The retry action shows loading again and restarts from the free-auth
                    // request.
                    val listener = object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            view.showLoading()
                            checkAuthorization()
                        }
                    }
                    // SSL handshake failures get their own message; other errors split on
                    // connectivity, blaming the server when a network exists and otherwise showing
                    // the no-internet dialog with the same retry.
                    when (throwable) {
                        is SSLHandshakeException -> view.showErrorWithRetry("SSL Handshake failed", listener)
                        else -> if (networkMonitor.isNetworkAvailable()) {
                            view.showErrorWithRetry("Server not respond", listener)
                        } else {
                            view.showNoInternetDialog(object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    view.showLoading()
                                    checkAuthorization()
                                }
                            })
                        }
                    }
                    // Runs after whichever dialog was shown, so loading is off while the user
                    // decides whether to retry.
                    view.hideLoading()
                }
            }))
    }

    private fun syncPurchases() {
        // Reached from both free and paid authorization, each time only after the API returned
        // true.
        disposables.add(subscriptionRestorer.initSdk()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action {
                @Throws(Exception::class)
                override fun run() {
                    // Registration starts only after SDK init completes.
                    registerFirstLaunch()
                }
            }, object : Consumer<Throwable> {
                @Throws(Exception::class)
                override fun accept(throwable: Throwable) {
                    // An SDK failure still routes onward, without registration.
                    throwable.printStackTrace()
                    view.finishWithSuccess()
                }
            }))
    }

    /**
     * Method responsible for collecting and sending app first launch state info.
     */
    private fun registerFirstLaunch(){
        // The device fields are read on each call, so every retry through the error handler below
        // builds a fresh body.
        val registerStatistic = RegisterStatistic(deviceInfo.androidId, deviceInfo.appVersion,
            deviceInfo.osName, deviceInfo.osVersion, deviceInfo.locale)
        disposables.add(api.observeRegisterStatistic(registerStatistic)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Boolean> {
                @Throws(Exception::class)
                override fun accept(apiResult: Boolean) {
                    if(apiResult){
                        //We are sure that backend has got our first launch
                        preferences.putBoolean("app_first_launch", true)
                    }
                    // Runs for both true and false, so a rejected registration still leaves the
                    // screen, just without the flag.
                    view.finishWithSuccess()
                }
            }, object : Consumer<Throwable> {
                @Throws(Exception::class)
                override fun accept(throwable: Throwable) {
                    // Same default-URL rule as in checkAuthorization: retry immediately, otherwise
                    // finish without writing app_first_launch.
                    if(api.isUsingDefaultUrl()){
                        registerFirstLaunch()
                        return
                    }
                    view.finishWithSuccess()
                }
            }))
    }

    /**
     * Products are shown before the subscription query. If that query fails, showNoGoogleAccountError()
     * follows products already on screen, and any error ends the stream.
     */
    override fun loadData() {
        // 1. Try to load products
        disposables.add(billingManager.querySkuDetails()
            .compose(RxSchedulers.getSingleTransformer())
            .doOnSuccess { skuPrices ->
                // 2. If products loaded successfully, show them
                view.updatePrices(skuPrices)
            }
            .flatMap { 
                // 3. Then try to load subscription
                billingManager.queryLastSubscription()
            }
            .compose(RxSchedulers.getSingleTransformer())
            .subscribe(
                { receiptHolder ->
                    // 4. Show subscription state
                    view.updatePlan(receiptHolder.value)
                },
                { error ->
                    // 5. If there was an error, show the load error
                    view.showNoGoogleAccountError()
                }
            )
        )
    }

    /**
     * Loading is shown only once a purchase token arrives, and onError hides it and shows the
     * billing message.
     */
    override fun buy(sku: String) {
        billingManager.launchPurchaseFlow(sku, view.activity(), object : BillingManager.BillingListener {
            override fun onPurchaseToken(purchaseToken: String) {
                view.showLoading()
                // The receipt holds the package name, the chosen sku and the token, and Gson
                // serialises it into the string passed to observeAuthPaid.
                val receipt = Receipt("com.dordezo.vpnlite", sku, purchaseToken)
                amplitudeEventLogger.trackSubscription()
                // Both analytics events fire before the backend answers; logPurchase gets the
                // price looked up by sku and true, while onError logs the same price with false.
                fabricHelper.logPurchase(billingManager.findSkuPrice(sku), true)
                disposables.add(api.observeAuthPaid(Gson().toJson(receipt))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Boolean> {
                        @Throws(Exception::class)
                        override fun accept(apiResult: Boolean) {
                            // True joins syncPurchases, so a paid start goes through the same SDK
                            // init and first-launch registration as a free one.
                            if (apiResult) {
                                syncPurchases()
                            }
                        }
                    }, object : Consumer<Throwable> {
                        @Throws(Exception::class)
                        override fun accept(throwable: Throwable) {
                            throwable.printStackTrace()
                            // Only an SSL handshake failure reaches the view here; any other error
                            // is printed to the stack trace only.
                            when (throwable) {
                                is SSLHandshakeException -> {
                                    view.showError("SSL Handshake failed")
                                }
                            }
                        }
                    }))
            }

            // resultCode is not used, and debugMessage is shown to the user as it is.
            override fun onError(resultCode: Int, debugMessage: String) {
                view.hideLoading()
                fabricHelper.logPurchase(billingManager.findSkuPrice(sku), false)
                view.showError(debugMessage)
            }
        })
    }
}
