/*
 * Declares the two login requests, both form-encoded POSTs that carry the fixed authorization
 * header and no session header. The paid variant sends the same device, platform and version
 * fields plus a receipt field.
 */
package com.dordezo.vpnlite.api.services

import com.dordezo.vpnlite.api.response.AuthResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface AuthService {
  @Headers("X-DordeZo-Authorization: YOUR_AUTHORIZATION_KEY")
  @POST("/api/auth/login/free")
  @FormUrlEncoded
  fun authFree(@Field("device_uuid") deviceUuid: String,
               @Field("platform") platform: String,
               @Field("platform_version") platformVersion: String,
               @Field("app_version") appVersion: String): Call<AuthResponse>

  @Headers("X-DordeZo-Authorization: YOUR_AUTHORIZATION_KEY")
  @FormUrlEncoded
  @POST("/api/auth/login/paid")
  fun authPaid(@Field("device_uuid") deviceUuid: String,
               @Field("platform") platform: String,
               @Field("platform_version") platformVersion: String,
               @Field("app_version") appVersion: String,
               @Field("receipt") receipt: String): Call<AuthResponse>
}
