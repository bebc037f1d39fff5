package com.dordezo.vpnlite.scopes.purchase

import app.async.ResultCallback

/**
 * onResult must be called before loadProducts or purchase, because both read the view.
 */
interface PurchasePresenter : ResultCallback<PurchaseView> {
    fun dispose()
    fun loadProducts()
    fun purchase(sku: String)
}
