/*
 * Gives the menu screen its view type, tied to MenuContract.Presenter.
 */
package com.dordezo.vpnlite.scopes.menu

import app.async.BaseView

interface MenuView: BaseView<MenuContract.Presenter>
