/*
 * The concrete request: an endpoint type and action set once, a parameter map seeded with the
 * action, and a header map. KSDefaultRequestBuilder adds the app and device parameters, callers
 * add their own, and the getters hand out the maps themselves. clone gives a copy whose maps
 * change independently of the original.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.protocol;

import android.text.TextUtils;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest;

import java.util.HashMap;

/**
 * The request KSDefaultRequestBuilder builds. The action travels as the "action" parameter; the
 * action is also the request's tag. Requests use the session unless told otherwise.
 */
public class KSDefaultRequest implements KSRequest, Cloneable {
    private final VPNURequestEndpointType endpointType;
    private final String action;
    /**
     * Seeded in the constructor with the action. putParameterObject with the same key replaces the
     * old value, so putting "action" later changes the parameter but not getTag.
     */
    private HashMap<String, String> params = new HashMap<>();
    private HashMap<String, String> headers = new HashMap<>();
    private boolean useSession = true;
    /**
     * Final and always POST; there is no setter, so getRequestMethod never returns GET.
     */
    private final RequestMethod requestMethod = RequestMethod.POST;
    private String customUrl;

    public KSDefaultRequest(VPNURequestEndpointType endpointType, String action) {
        this.endpointType = endpointType;
        this.action = action;
        params.put("action", action);
    }

    /**
     * Copies the parameter and header maps, so changes to the copy leave this request as it is.
     */
    @Override
    public KSDefaultRequest clone() {
        try {
            // super.clone copies the fields shallowly, so the maps are replaced next; the enum,
            // the strings and the flag are shared or copied by value.
            KSDefaultRequest copy = (KSDefaultRequest) super.clone();
            copy.params = new HashMap<>(params);
            copy.headers = new HashMap<>(headers);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public boolean isValidRequest() {
        return endpointType != null && !TextUtils.isEmpty(action);
    }

    @Override
    public void putParameterObject(String key, String value) {
        params.put(key, value);
    }

    public String getParameterObject(String key) {
        return params.get(key);
    }

    @Override
    public void setUseSession(boolean useSession) {
        this.useSession = useSession;
    }

    public boolean isUseSession() {
        return useSession;
    }

    public VPNURequestEndpointType getEndpointType() {
        return endpointType;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    /**
     * Returns the live map, so a caller's edits change this request.
     */
    public HashMap<String, String> getParams() {
        return params;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public String getTag() {
        return action;
    }

    public String getCustomUrl() {
        return customUrl;
    }
}
