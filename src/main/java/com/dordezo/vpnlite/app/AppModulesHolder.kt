/*
 * Declares the Koin dependency graph, with shared services as singletons and screen presenters as
 * factories. Each get() is resolved by type when its definition runs, so every requested type must
 * be registered somewhere in the loaded modules, or that lookup fails.
 */
package com.dordezo.vpnlite.app

import app.network.VpnApiClient
import com.dordezo.vpnlite.scopes.auth.AuthPresenter
import com.dordezo.vpnlite.scopes.auth.AuthPresenterImpl
import com.dordezo.vpnlite.scopes.auth.startup.AuthPresenterImpl as WhyTurboPresenterImpl
import com.dordezo.vpnlite.scopes.auth.startup.AuthPresenter as WhyTurboPresenter
import com.dordezo.vpnlite.scopes.menu.MenuContract.Presenter as MenuPresenter
import com.dordezo.vpnlite.scopes.menu.MenuPresenterImpl
import com.dordezo.vpnlite.scopes.menu.about.AboutPresenter
import com.dordezo.vpnlite.scopes.menu.about.AboutPresenterImpl
import com.dordezo.vpnlite.scopes.menu.subscribe.SubscribePresenter
import com.dordezo.vpnlite.scopes.menu.subscribe.SubscribePresenterImpl
import com.dordezo.vpnlite.scopes.menu.support.SupportContract.Presenter as SupportPresenter
import com.dordezo.vpnlite.scopes.menu.support.ZendeskSupportPresenter
import com.dordezo.vpnlite.scopes.purchase.PurchasePresenter
import com.dordezo.vpnlite.scopes.purchase.PurchasePresenterImpl
import com.dordezo.vpnlite.scopes.salesbanner.SalesBannerPresenter
import com.dordezo.vpnlite.scopes.salesbanner.SalesBannerPresenterImpl
import com.dordezo.vpnlite.scopes.servers.ServerListPresenter
import com.dordezo.vpnlite.scopes.servers.ServersPresenter
import com.dordezo.vpnlite.scopes.vpn.VpnPresenter
import com.dordezo.vpnlite.scopes.vpn.VpnPresenterImpl
import com.dordezo.vpnlite.scopes.werecommend.WeRecommendPresenter
import com.dordezo.vpnlite.scopes.werecommend.WeRecommendPresenterImpl
import com.dordezo.vpnlite.sdk.BillingManager
import com.dordezo.vpnlite.sdk.VpnController
import com.dordezo.vpnlite.utils.BannerManager
import com.dordezo.vpnlite.utils.DeviceInfo
import com.dordezo.vpnlite.utils.LoadingAndDialogs
import com.dordezo.vpnlite.utils.NetworkUtils
import com.dordezo.vpnlite.utils.PrefsStore
import com.dordezo.vpnlite.utils.analytics.AmplitudeTracker
import com.dordezo.vpnlite.utils.analytics.FirebaseEventLogger
import org.koin.dsl.module

/**
 * The order of definitions in this block doesn't matter, because lookups happen only when an
 * instance is built.
 */
val appModule = module {

    // Built on first request, not when the container starts, and then reused.
    single(createdAtStart = false) {
        PrefsStore(get())
    }

    // Each single is built at most once per container, and that same instance goes to every
    // consumer, so any state it holds is shared across screens.
    single {
        BillingManager(get(), get())
    }

    single {
        DeviceInfo(get())
    }

    single {
        VpnApiClient(get(), get())
    }

    single {
        VpnController()
    }

    single {
        BannerManager(get(), get())
    }

    single {
        FirebaseEventLogger()
    }

    single {
        AmplitudeTracker()
    }

    single {
        NetworkUtils()
    }

    // A factory gives each injection a new instance.
    factory {
        LoadingAndDialogs(get(), get())
    }

    // Each screen gets its own presenter. The number of get() calls must match the constructor's
    // parameters, and each is filled by its parameter type.
    factory<AuthPresenter> {
        AuthPresenterImpl(get(), get(), get(), get(), get(), get(), get(), get())
    }

    factory<VpnPresenter> {
        VpnPresenterImpl(get(), get(), get(), get(), get())
    }

    factory<ServersPresenter> {
        ServerListPresenter(get(), get(), get(), get())
    }

    factory<MenuPresenter> {
        MenuPresenterImpl(get())
    }

    factory<PurchasePresenter> {
        PurchasePresenterImpl(get(), get(), get(), get(), get(), get(), get())
    }

    factory<SubscribePresenter> {
        SubscribePresenterImpl(get(), get())
    }

    factory<SupportPresenter> {
        ZendeskSupportPresenter(get(), get(), get(), get(), get())
    }

    // This binds the startup-package presenter type, which the imports alias to avoid a name
    // clash. Each interface resolves to its own implementation.
    factory<WhyTurboPresenter> {
        WhyTurboPresenterImpl(get(), get(), get(), get(), get(), get(), get(), get())
    }

    factory<AboutPresenter> {
        AboutPresenterImpl(get())
    }

    // Takes nothing from the graph.
    factory<WeRecommendPresenter> {
        WeRecommendPresenterImpl()
    }

    factory<SalesBannerPresenter> {
        SalesBannerPresenterImpl(get(), get(), get())
    }
}
