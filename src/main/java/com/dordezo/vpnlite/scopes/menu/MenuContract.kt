package com.dordezo.vpnlite.scopes.menu

import app.async.ResultCallback

interface MenuContract {

    /**
     * The view is delivered through ResultCallback.onResult, not a constructor.
     */
    interface Presenter: ResultCallback<MenuView> {
        var isLikeDislikeVisible: Boolean
    }
}
