/*
 * Validates a subscription request and sends it. submit checks connectivity, then email format,
 * then terms acceptance, and stops at the first failure with the matching view error. Only after
 * all three pass does it show progress and call observeSubscribe on the io scheduler, delivering
 * the result on the Android main thread. Each subscription goes into one CompositeDisposable, so
 * dispose() cancels any request still in flight.
 */
package com.dordezo.vpnlite.scopes.menu.subscribe

import app.network.VpnApiClient
import com.dordezo.vpnlite.utils.NetworkUtils
import io.reactivex.functions.Consumer
import java.util.regex.Pattern

class SubscribePresenterImpl(
    private val repository: VpnApiClient,
    private val networkChecker: NetworkUtils
) : SubscribePresenter {

    private val emailPattern = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,255}$", Pattern.CASE_INSENSITIVE)

    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Must be set by attachView before submit. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var view: SubscribeView

    override fun attachView(view: SubscribeView) {
        this.view = view
    }

    override fun dispose() {
        // A disposed CompositeDisposable immediately disposes anything added later, so a submit
        // after this starts no lasting request.
        disposables.dispose()
    }

    override fun submit(email: String, termsAccepted: Boolean) {
        if(!networkChecker.isNetworkAvailable()) {
            view.showNoInternetError()
            return
        }
        if(rejectInvalidEmail(email))
            return
        if(!termsAccepted) {
            view.showAgreeTermsError()
            return
        }
        view.showProgress()

        disposables.add(repository
            .observeSubscribe(email)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<Boolean> { success: Boolean ->
                    view.hideProgress()
                    // A false result only hides progress; no message is shown.
                    if (success)
                        view.showSubscribeSuccess()
                },
                Consumer<Throwable> {
                    // The request did not reach the server or got no answer.
                    view.hideProgress()
                    view.showNoInternetError()
                }
            )
        )
    }
    /**
     * Returns true when the email is rejected, after already showing the error, so the caller only
     * has to return.
     */
    private fun rejectInvalidEmail(email: String) =
            if(email.isEmpty() || !isValidEmail(email)) {
                view.showInvalidEmailError()
                true
            } else false

    private fun isValidEmail(target: CharSequence) =
            emailPattern.matcher(target).matches()
}
