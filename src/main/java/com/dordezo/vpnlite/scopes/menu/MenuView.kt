package com.dordezo.vpnlite.scopes.menu

import app.async.Marker

/**
 * Adds no members; it only ties the view to MenuContract.Presenter.
 */
interface MenuView: Marker<MenuContract.Presenter>
