/*
 * Builds every request through one helper that adds the same six parameters; the three public
 * methods differ only in endpoint type. Auth goes to the auth type, API to the service API type,
 * and bvpn to the bvpn type. None of them uses VPNURequestEndpointTypeDordeZoAPI or the custom
 * type.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.protocol;

import android.os.Build;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequestBuilder;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.SXDevAppInfoManager;

/**
 * Every request carries the application id ("service"), its secret and version, and this device:
 * its id ("uuid"), model and platform.
 */
public class KSDefaultRequestBuilder implements KSRequestBuilder {
    private final String applicationId;
    private final String applicationSecret;
    private final String applicationVersion;

    public KSDefaultRequestBuilder(String applicationId, String applicationSecret, String applicationVersion) {
        this.applicationId = applicationId;
        this.applicationSecret = applicationSecret;
        this.applicationVersion = applicationVersion;
    }

    /**
     * These parameters go in after the constructor has added "action". A caller's later
     * putParameterObject with one of these keys overwrites the value set here.
     */
    private KSDefaultRequest buildRequest(KSRequest.VPNURequestEndpointType endpointType, String action) {
        KSDefaultRequest request = new KSDefaultRequest(endpointType, action);
        request.putParameterObject("service", applicationId);
        request.putParameterObject("secret", applicationSecret);
        request.putParameterObject("appversion", applicationVersion);
        // deviceID reads SXDevAppInfoManager's context, so that manager must be initialised before
        // any request is built.
        request.putParameterObject("uuid", SXDevAppInfoManager.deviceID());
        request.putParameterObject("device", Build.MODEL);
        request.putParameterObject("platform", "android");
        return request;
    }

    @Override
    public KSRequest buildAuthRequest(String action) {
        return buildRequest(KSRequest.VPNURequestEndpointType.VPNURequestEndpointTypeDordeZoAuth, action);
    }

    @Override
    public KSRequest buildAPIRequest(String action) {
        // The API request maps to the service API endpoint type, not to
        // VPNURequestEndpointTypeDordeZoAPI.
        return buildRequest(KSRequest.VPNURequestEndpointType.VPNURequestEndpointTypeServiceAPI, action);
    }

    @Override
    public KSRequest buildBvpnCustomRequest(String action) {
        return buildRequest(KSRequest.VPNURequestEndpointType.BVPNURequestEndpointTypeAPI, action);
    }
}
