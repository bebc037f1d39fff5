package com.dordezo.vpnlite.api.response

/**
 * Response for the subscribe call; only the status is read.
 */
class SubscribeResponse : BaseResponse()
