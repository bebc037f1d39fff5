/*
 * Error listener that can retry a failed request once through the URL rotator. Volley calls
 * onErrorResponse, which logs the error and moves the work onto a new thread. There,
 * logErrorAndRotate checks whether the failed URL belongs to a known rotator type. If a new URL is
 * available, it resends the same request through ApiRequestManager.sendRequest with rotation
 * turned off. Otherwise the error reaches the caller's listener.
 */
package net.rentarex;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.entities.UrlType;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.jni.UrlRotator;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log;

import java.util.HashMap;
import java.util.Map;

class RotatingErrorListener implements Response.ErrorListener {
    final ApiRequestManager apiManager;
    final ApiRequestManager.RequestBodyType bodyType;
    final Response.ErrorListener errorListener;
    final Map headers;
    final boolean isRotation;
    final int method;
    final HashMap params;
    final Response.Listener responseListener;
    final String tag;
    /**
     * The prepared URL the request was actually sent to, not the URL the caller passed in.
     */
    final String url;

    RotatingErrorListener(ApiRequestManager apiManager, String tag, Response.ErrorListener errorListener, boolean isRotation, String url, int method, HashMap params, Map headers, ApiRequestManager.RequestBodyType requestBodyType, Response.Listener responseListener) {
        this.apiManager = apiManager;
        this.tag = tag;
        this.errorListener = errorListener;
        this.isRotation = isRotation;
        this.url = url;
        this.method = method;
        this.params = params;
        this.headers = headers;
        this.bodyType = requestBodyType;
        this.responseListener = responseListener;
    }

    final void logErrorAndRotate(VolleyError error) {
        Log.v(ApiRequestManager.TAG, "onErrorResponse " + error.getMessage());
        if (this.isRotation ) {
            Log.v(ApiRequestManager.TAG, "try URL rotator");
            try {
                Log.v(ApiRequestManager.TAG, "prepared URL " + this.url);
                UrlType urlRotatorType = this.apiManager.resolveUrlType(this.url);
                Log.v(ApiRequestManager.TAG, "urlRotatorType " + urlRotatorType);
                if (urlRotatorType != UrlType.UNRESOLVED) {
                    boolean isRotated;
                    String preparedUrl = "";
                    try {
                        // Gets the rotator's current base URL for this type; if it differs from
                        // the failed URL, the rotator has already moved on.
                        preparedUrl = this.apiManager.prepareUrl(this.url);
                    } catch (KSException e) {
                        e.printStackTrace();
                    }
                    if (preparedUrl.equals(this.url) ) {
                        // The URL is unchanged, so the rotator is asked to find available URLs,
                        // and its answer decides whether to resend.
                        isRotated = UrlRotator.findAvailibleURLs(this.apiManager.appContext);
                    } else {
                        isRotated = true;
                        Log.v(ApiRequestManager.TAG, "Rotator already generated new URL, we will use it");
                    }
                    Log.v(ApiRequestManager.TAG, "isRotated " + isRotated);
                    if (isRotated) {
                        try {
                            // Resends with isRotation false, so a second failure skips rotation
                            // and goes straight to the error listener. sendRequest prepares
                            // this.url again and so picks up the rotated URL.
                            this.apiManager.sendRequest(this.method,  this.url, this.tag, this.params, this.headers, this.bodyType, this.responseListener, this.errorListener, false);
                            return;
                        } catch (KSException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reached when rotation is off, the URL type is unresolved, no new URL was found, the
        // search was interrupted, or the resend threw.
        Log.v(ApiRequestManager.TAG, "return error " + error.getMessage());
        this.errorListener.onErrorResponse(error);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v(ApiRequestManager.TAG, "onErrorResponse " + this.tag + "  " + error.toString() + "  " + error.getMessage());
        new Thread(new RetryErrorDispatch(this, error)).start();
    }
}
