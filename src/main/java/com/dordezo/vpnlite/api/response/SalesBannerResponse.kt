/*
 * Banner reply whose data, link and id may all be null.
 */
package com.dordezo.vpnlite.api.response

class SalesBannerResponse : BaseResponse() {

    var data: Data? = null

    class Data {
        var link: String? = null

        var id: Int? = null
    }
}
