package com.dordezo.vpnlite.api.body

/**
 * Request body for the register statistic call with platform info.
 */
class RegisterStatistic(
    var deviceId: String,
    var appVersion: String,
    var platform: String,
    var platformVersion: String,
    var locale: String
)
