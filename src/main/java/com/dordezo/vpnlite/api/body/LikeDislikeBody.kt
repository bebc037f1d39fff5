/*
 * Rating request body; dislike_choice and comment default to empty strings.
 */
package com.dordezo.vpnlite.api.body

class LikeDislikeBody(
    val like: Boolean,
    val origin_ip: String,
    val node_ip: String,
    val dislike_choice: String = "",
    val comment: String = "",
    val region_alias: String,
    val protocol: String
)
