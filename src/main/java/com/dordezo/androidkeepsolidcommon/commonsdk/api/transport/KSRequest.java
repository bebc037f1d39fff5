/*
 * The contract between request builders and the transport: the builder fixes the endpoint type and
 * the action, callers add string parameters, and setUseSession decides whether the request goes
 * with the current session.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.transport;

/**
 * A request built by a KSRequestBuilder: an endpoint type, an action and its parameters.
 */
public interface KSRequest {
    /**
     * Which base url the transport sends to: the auth url, the simplex url, the service API url,
     * the bvpn auth url, or the request's own custom url.
     */
    enum VPNURequestEndpointType {
        VPNURequestEndpointTypeDordeZoAuth,
        VPNURequestEndpointTypeDordeZoAPI,
        VPNURequestEndpointTypeServiceAPI,
        BVPNURequestEndpointTypeAPI,
        VPNURequestEndpointTypeCustom
    }

    /**
     * Values are Volley's Request.Method numbers.
     */
    enum RequestMethod {
        GET(0), POST(1);

        private final int value;

        RequestMethod(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    void putParameterObject(String key, String value);

    /**
     * Set to false for the login request, which opens a session itself.
     */
    void setUseSession(boolean useSession);
}
