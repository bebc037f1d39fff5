package com.dordezo.vpnlite.scopes.purchase

import app.async.BasePresenter

/**
 * attachView must be called before loadProducts or purchase, because both read the view.
 */
interface PurchasePresenter : BasePresenter<PurchaseView> {
    fun dispose()
    fun loadProducts()
    fun purchase(sku: String)
}
