/*
 * Rating reply inheriting status; data.show starts false until set.
 */
package com.dordezo.vpnlite.api.response

class LikeDislikeResponse : BaseResponse() {
    var data = Data()

    class Data {
        var show = false
    }
}
