/*
 * Contract for the presenter behind the auth screen: start, analytics setup, teardown and the
 * authorization flag.
 */
package com.dordezo.vpnlite.scopes.auth

import android.app.Application
import android.content.Context
import app.async.BasePresenter

interface AuthPresenter : BasePresenter<AuthView> {

    fun onDestroyView()

    /**
     * Read by the view when the user skips, to choose what the next screen shows.
     */
    val isAuthorized: Boolean

    fun onStart()

    fun initAnalytics(context: Context, ampltd_api_key: String, application: Application)
}
