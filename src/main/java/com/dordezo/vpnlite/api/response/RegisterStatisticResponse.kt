/*
 * Reply type with no fields, so returned JSON content is not kept.
 */
package com.dordezo.vpnlite.api.response

class RegisterStatisticResponse
