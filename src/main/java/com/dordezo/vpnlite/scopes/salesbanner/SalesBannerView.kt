/*
 * Lets the presenter set the screen state, load a banner page and get the activity used for
 * navigation.
 */
package com.dordezo.vpnlite.scopes.salesbanner

import androidx.appcompat.app.AppCompatActivity
import app.async.BaseView
import com.dordezo.vpnlite.model.SalesBanner

interface SalesBannerView: BaseView<SalesBannerPresenter> {

    fun showState(state: SalesBannerActivity.Companion.ViewState)

    fun showBanner(banner: SalesBanner)

    fun getAppDelegate(): AppCompatActivity
}
