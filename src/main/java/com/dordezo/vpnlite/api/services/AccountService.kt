/*
 * Declares the Retrofit calls for account status, optimal protocols, per-region VPN configs,
 * servers, subscription, statistics, sales banners and like/dislike feedback. Every method sends
 * the same fixed authorization header from @Headers plus a caller-supplied session value in
 * x-ks-lite-session. Each returns an unexecuted Call, so no request goes out until the caller runs
 * execute or enqueue. Responses are decoded by whichever converter the Retrofit instance was built
 * with.
 */
package com.dordezo.vpnlite.api.services

import com.dordezo.vpnlite.api.body.LikeDislikeBody
import com.dordezo.vpnlite.api.body.RegisterStatistic
import com.dordezo.vpnlite.api.response.AccountStatusResponse
import com.dordezo.vpnlite.api.response.BaseResponse
import com.dordezo.vpnlite.api.response.Ikev2ConfigResponse
import com.dordezo.vpnlite.api.response.LikeDislikeResponse
import com.dordezo.vpnlite.api.response.OpenvpnConfigResponse
import com.dordezo.vpnlite.api.response.OptimalProtocolsResponse
import com.dordezo.vpnlite.api.response.RegisterStatisticResponse
import com.dordezo.vpnlite.api.response.SalesBannerResponse
import com.dordezo.vpnlite.api.response.ServersResponse
import com.dordezo.vpnlite.api.response.SubscribeResponse
import com.dordezo.vpnlite.api.response.Wise2ConfigResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface AccountService {

  @Headers("X-DordeZo-Authorization: YOUR_AUTHORIZATION_KEY")
  @GET("/api/vpn/account-status")
  fun getAccountStatus(@Header("x-ks-lite-session") session: String): Call<AccountStatusResponse>

  @Headers("X-DordeZo-Authorization: YOUR_AUTHORIZATION_KEY")
  @GET("/api/vpn/optimal-protocols")
  fun getOptimalProtocols(@Header("x-ks-lite-session") session: String): Call<OptimalProtocolsResponse>

  /**
   * Retrofit URL-encodes the region argument and puts it in place of {region}. The three config
   * methods differ only in the protocol segment and the response type.
   */
  @Headers("X-DordeZo-Authorization: YOUR_AUTHORIZATION_KEY")
  @GET("/api/vpn/config/ikev2/regions/{region}")
  fun getIkev2Config(@Header("x-ks-lite-session") session: String,
                        @Path("region") region:String): Call<Ikev2ConfigResponse>

  @Headers("X-DordeZo-Authorization: YOUR_AUTHORIZATION_KEY")
  @GET("/api/vpn/config/openvpn/regions/{region}")
  fun getOpenvpnConfig(@Header("x-ks-lite-session") session: String,
                     @Path("region") region:String): Call<OpenvpnConfigResponse>

  /**
   * Both region and protocol fill path segments, so the protocol is part of the URL rather than a
   * query or body field.
   */
  @Headers("X-DordeZo-Authorization: YOUR_AUTHORIZATION_KEY")
  @GET("/api/vpn/config/wise2/regions/{region}/proto/{protocol}")
  fun getWise2Config(@Header("x-ks-lite-session") session: String,
                     @Path("region") region:String,
                     @Path("protocol") protocol:String): Call<Wise2ConfigResponse>

  @Headers("X-DordeZo-Authorization: YOUR_AUTHORIZATION_KEY")
  @POST("/api/subscribe-us")
  @FormUrlEncoded
  fun subscribeUs(@Header("x-ks-lite-session") session: String,
                  @Field("email") email:String): Call<SubscribeResponse>

  @Headers("X-DordeZo-Authorization: YOUR_AUTHORIZATION_KEY")
  @POST("/api/registrationStatistic")
  fun registerStatistic(@Header("x-ks-lite-session") session: String,
                        @Body body: RegisterStatistic) : Call<RegisterStatisticResponse>


  /**
   * This path has no leading slash, so Retrofit resolves it against the base URL's path, while the
   * slashed paths resolve from the host root. The two kinds agree only when the base URL has no
   * path.
   */
  @Headers("X-DordeZo-Authorization: YOUR_AUTHORIZATION_KEY")
  @GET("api/sales-banner")
  fun getBanner(@Header("x-ks-lite-session") session: String): Call<SalesBannerResponse>

  @Headers("X-DordeZo-Authorization: YOUR_AUTHORIZATION_KEY")
  @POST("/api/sales-banner/{bannerId}/action/{bannerAction}")
  fun bannerAction(@Header("x-ks-lite-session") session: String,
                   @Path("bannerId") bannerId: Int,
                   @Path("bannerAction") bannerAction: Int): Call<BaseResponse>


  @Headers("X-DordeZo-Authorization: YOUR_AUTHORIZATION_KEY")
  @GET("api/likes/show")
  fun needShowLikeDislike(@Header("x-ks-lite-session") session: String): Call<LikeDislikeResponse>

  @Headers("X-DordeZo-Authorization: YOUR_AUTHORIZATION_KEY")
  @POST("api/likes/save")
  fun sendLikeDislike(@Header("x-ks-lite-session") session: String,
                           @Body body: LikeDislikeBody): Call<BaseResponse>

  @Headers("X-DordeZo-Authorization: YOUR_AUTHORIZATION_KEY")
  @GET("/api/vpn/servers")
  fun getServers(@Header("x-ks-lite-session") session: String): Call<ServersResponse>

}
