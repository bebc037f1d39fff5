/*
 * Coordinates start-up authentication as a chain of RxJava calls, all added to one
 * CompositeDisposable. The network calls run on the io scheduler and deliver on the main thread.
 * The receipt lookup picks paid or free verification, and both end in loadInitialData, which
 * initialises the SDK and registers the device until a registration succeeds. Most branches finish
 * in openNextScreen, which reads preferences to pick the view callback. attachView must come
 * before onStart, since view is lateinit and every branch touches it.
 */
package com.dordezo.vpnlite.scopes.auth

import android.app.Application
import android.content.Context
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
import com.dordezo.vpnlite.utils.ValueHolder
import com.dordezo.vpnlite.utils.analytics.AmplitudeTracker
import com.dordezo.vpnlite.utils.analytics.FirebaseEventLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask
import javax.net.ssl.SSLHandshakeException

/**
 * Runs the start-up auth flow: look up the last receipt, verify it as a paid token or fall back to
 * free access, initialise the SDK, register the device on first launch, then route to the next
 * screen.
 */
class AuthPresenterImpl(
    private val connectivity: NetworkUtils,
    private val preferences: PrefsStore,
    private val authApi: VpnApiClient,
    private val syncManager: VpnController,
    firebaseEventLogger: FirebaseEventLogger,
    private val analyticsTracker: AmplitudeTracker,
    private val receiptProvider: BillingManager,
    private val deviceInfo: DeviceInfo
) : AuthPresenter {
    /**
     * Holds every subscription, so onDestroyView cancels all pending calls at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * Reading view before attachView throws UninitializedPropertyAccessException.
     */
    lateinit var view: AuthView
        private set
    /**
     * Set only after SDK initialisation succeeds, or after the registration attempt that follows
     * it; isAuthorized reports this flag.
     */
    private var loaded: Boolean = false
    /**
     * The timer task, and so the subscribe call, runs on the Timer's background thread after this
     * many milliseconds.
     */
    private val receiptDelayMs = 1000L

    override val isAuthorized: Boolean get() {
        return loaded
    }

    override fun onStart() {
        if (!connectivity.isNetworkAvailable()) {
            view.hideProgress()
            // Clicking the error dialog re-runs onStart, so the receipt lookup starts only once a
            // network is available.
            view.showNetworkError(DialogInterface.OnClickListener { _, _ -> onStart() })
            return
        }

        // Looks up the last stored receipt after a short delay
        Timer().schedule( object: TimerTask() {
            // Each onStart, including a retry from the network dialog, schedules its own lookup on
            // a new Timer.
            override fun run() {
                // Added to disposables so onDestroyView cancels it; a disposed CompositeDisposable
                // disposes anything added later, so a late timer tick does nothing.
                disposables.add(receiptProvider.queryLastSubscription()
                    .compose(RxSchedulers.getSingleTransformer())
                    .subscribe(Consumer { holder: ValueHolder<out Receipt?> ->
                        if (holder.value != null) {
                            // The receipt is sent to observeAuthPaid as its JSON form, and that
                            // same string is reused on every retry.
                            val json: String = Gson().toJson(holder.value)
                            verifyToken(json)
                        } else {
                            // A missing receipt and a failed lookup both fall back to
                            // refreshSubscription.
                            refreshSubscription()
                        }
                    }, Consumer { refreshSubscription() }))
            }
        }, receiptDelayMs)
    }

    override fun onDestroyView() {
        // The container is disposed, not cleared, so this presenter cannot start new calls
        // afterwards.
        disposables.dispose()
    }

    override fun attachView(view: AuthView) {
        this.view = view
    }

    private fun refreshSubscription() {
        // A user marked paid but without a stored receipt is checked through free access, not
        // through the paid call.
        if (preferences.getBoolean("is_user_paid")) {
            verifyAccess(false)
        } else {
            preferences.putBoolean("is_user_paid", false)

            // Users not marked free go on without a server call; free users verify access first.
            if (preferences.getBoolean("is_user_paid") || !preferences.getBoolean("is_user_free")) {
                view.hideProgress()
                openNextScreen()
            } else {
                verifyAccess(false)
            }
        }
    }

    private fun verifyAccess(retry: Boolean) {
        // Once loaded, only the routing is repeated, with no second server call.
        if (isAuthorized) {
            openNextScreen()
        } else {
            disposables.add(
                authApi.observeAuthFree()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { success: Boolean ->
                        success.toString()
                        // A false result ends the chain here without hiding progress or routing
                        // onward.
                        if (success) {
                            loadInitialData()
                        }
                    }, AuthErrorHandler(retry))
            )
        }
    }

    private fun verifyToken(token: String) {
        disposables.add(
            authApi.observeAuthPaid(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { success: Boolean ->
                    success.toString()
                    if (success) {
                        loadInitialData()
                    } else {
                        // A rejected paid token falls back to free-access verification.
                        verifyAccess(false)
                    }
                }, ActivationErrorHandler(token))
        )
    }


    /**
     * Runs after either verification succeeds. initSdk completes without a value, so its success
     * handler is an Action.
     */
    private fun loadInitialData() {
        disposables.add(
            syncManager.initSdk()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action {
                    // app_first_launch is written only after a successful registration, so
                    // registration runs again on every start until one succeeds.
                    if (!preferences.getBoolean("app_first_launch")) {
                        registerDevice()
                    } else {
                        // On later starts loaded is set before routing, so isAuthorized is already
                        // true when the next screen opens.
                        loaded = true
                        openNextScreen()
                    }
                }, Consumer {
                    // SDK failure still routes onward but leaves loaded false.
                    view.hideProgress()
                    openNextScreen()
                })
        )
    }

    private fun registerDevice() {
        // The device statistics are rebuilt on every call, including the immediate retries from
        // the error branch.
        val androidId = deviceInfo.androidId
        val appVersion = deviceInfo.appVersion
        val osName = deviceInfo.osName
        val osVersion = deviceInfo.osVersion
        val phoneLocale = deviceInfo.locale

        val registerStatistic = RegisterStatistic(
            androidId,
            appVersion,
            osName,
            osVersion,
            phoneLocale
        )

        disposables.add(
            authApi.observeRegisterStatistic(registerStatistic)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { registered: Boolean ->
                    if (registered) {
                        // A false result still sets loaded and routes onward, but leaves the flag
                        // unwritten, so the next start registers again.
                        preferences.putBoolean("app_first_launch", true)
                    }
                    loaded = true
                    view.hideProgress()
                    openNextScreen()
                    registered.toString()
                }, Consumer { error: Throwable ->
                    error.message.toString()
                    // On the default URL the request is repeated at once with no delay. Otherwise
                    // the app continues as loaded without registering.
                    if (authApi.isUsingDefaultUrl()) {
                        registerDevice()
                    } else {
                        loaded = true
                        view.hideProgress()
                        openNextScreen()
                    }
                })
        )
    }

    /**
     * Unpaid users who have not seen the WHY_TURBO screen go to onSkipAuth; everyone else goes to
     * onAuthSuccess.
     */
    private fun openNextScreen() {
        // Example: is_user_paid false and WHY_TURBO_SCREEN_SHOWED false gives onSkipAuth; setting
        // either to true gives onAuthSuccess.
        if (preferences.getBoolean("is_user_paid")) {
            view.onAuthSuccess()
        } else if (!preferences.getBoolean("WHY_TURBO_SCREEN_SHOWED")) {
            view.onSkipAuth()
        } else {
            view.onAuthSuccess()
        }
    }

    override fun initAnalytics(context: Context, apiKey: String, application: Application) {
        // init runs on every call; only the first-launch event is guarded by the flag.
        analyticsTracker.init(context, apiKey, application)
        if (!preferences.getBoolean("analytics_first_launch")) {
            // The flag is written before tracking, so trackFirstLaunch fires once for as long as
            // the preferences persist.
            preferences.putBoolean("analytics_first_launch", true)
            analyticsTracker.trackFirstLaunch()
        }
    }

    /**
     * retry only decides whether progress is shown again before verifyAccess is repeated.
     */
    private inner class AuthErrorHandler(private val retry: Boolean) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            e.printStackTrace();
            e.toString()
            // Progress is hidden first, and the default-URL branch shows it again only when retry
            // is true.
            view.hideProgress()

            // On the default URL the request is retried at once, with no dialog.
            if (authApi.isUsingDefaultUrl()) {
                if (retry) {
                    view.showProgress()
                }
                verifyAccess(retry)
                return
            }

            // One listener per failure, and it repeats verifyAccess with the same retry value.
            val retryListener = AuthRetryListener()

            // The SSL check comes first, so a handshake failure shows its dialog even with no
            // network.
            if (e is SSLHandshakeException) {
                view.showError("SSL Handshake failed", retryListener)
            } else if (connectivity.isNetworkAvailable()) {
                view.showError("Server not respond", retryListener)
            } else {
                // With no network, auth is abandoned and the user is routed on.
                view.hideProgress()
                openNextScreen()
            }
        }

        /**
         * Nested inside the handler, so it reads retry from the handler and view from the
         * presenter.
         */
        inner class AuthRetryListener : DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                if (retry) {
                    view.showProgress()
                }
                verifyAccess(retry)
            }
        }
    }

    /**
     * Unlike AuthErrorHandler, losing the network here only hides progress and does not route
     * onward.
     */
    private inner class ActivationErrorHandler(private val token: String) : Consumer<Throwable>{
        override fun accept(e: Throwable) {
            e.printStackTrace()
            e.toString()

            // On the default URL the paid check is repeated immediately with the same token, and
            // progress is left as it is.
            if (authApi.isUsingDefaultUrl()) {
                verifyToken(token)
                return
            }
            val retryListener = ActivationRetryListener()
            if (e is SSLHandshakeException) {
                view.showError("SSL Handshake failed", retryListener)
            } else if (connectivity.isNetworkAvailable()) {
                view.showError("Server not respond", retryListener)
            } else {
                view.hideProgress()
            }
        }

        inner class ActivationRetryListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // Retries only the paid check; this path does not fall back to free access.
                verifyToken(token)
            }
        }
    }
}
