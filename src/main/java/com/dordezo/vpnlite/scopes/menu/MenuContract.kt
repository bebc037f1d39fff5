package com.dordezo.vpnlite.scopes.menu

import app.async.BasePresenter

interface MenuContract {

    /**
     * The view is delivered through BasePresenter.attachView, not a constructor.
     */
    interface Presenter: BasePresenter<MenuView> {
        var isLikeDislikeVisible: Boolean
    }
}
