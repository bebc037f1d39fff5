/*
 * Turns the asynchronous ApiRequestManager into a blocking transport: the single shared instance
 * clones each built request, adds the stored session when the request needs one, resolves the
 * endpoint URL, sends it, and parks the calling thread on a semaphore until a callback handler
 * stores the result. Successful JSON bodies are then parsed for a result code, any returned
 * session is captured into the auth data source, and credential fields are stripped. Failures go
 * through the optional localized response provider. A 503 result code triggers a session refresh
 * request, then the original request is sent again. Any result that is not successful reaches the
 * caller as a KSException carrying that response, and init must run first so the manager is
 * initialized and the state is reset.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSImageRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSImageResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequestBuilder;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSTransport;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.LocalizedResponseProvider;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.LogUtils;

import net.rentarex.ApiRequestManager;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are mutable state held by the one shared instance and seen by every caller of
 * getInstance.
 */
@SuppressWarnings({"WeakerAccess", "unused", "ConstantConditions"})
public class KSDefaultRequestTransport implements KSTransport {

    private final static String LOG_TAG = KSDefaultRequestTransport.class.getSimpleName();

    // The same key is used to add the session ID to outgoing requests and to read a new session
    // from server replies.
    private final static String SESSION_PARAMETER = "session";
    private static KSDefaultRequestTransport mInstance;

    private Context context;

    private KSRequestBuilder requestBuilder;

    // Holds the login, password and session ID. It is null until a reply carries a session, and
    // again after init or cleanSession; while it is null, any request that needs a session fails
    // with code 3001.
    private KSAuthDataSource authDataSource;

    // When true, a newly received session is persisted through KSAuthDataSource.saveInstance; init
    // resets it to false.
    private boolean saveCredentialsEnabled;

    private LocalizedResponseProvider localizedResponseProvider;

    // Synchronized so that concurrent first calls still create a single instance.
    public static synchronized KSDefaultRequestTransport getInstance() {
        if(mInstance == null) {
            mInstance = new KSDefaultRequestTransport();
        }

        return mInstance;
    }

    private KSDefaultRequestTransport() {
        //for pure singletone
    }

    // ========================================================================================================= //
    // ********************************************* Private Methods ********************************************* //
    // ========================================================================================================= //
    private int getRespCode(JSONObject respJsonObj, KSResponse response) {
        // Finds the numeric result code in a reply. It checks a top-level "response" or "responce"
        // field first, then the "code" of the first entry in "errors". It returns -1 when no key
        // matches, when the first error has no code, or when getInt fails. An empty "errors" array
        // falls back to the HTTP status already in the response. Example:
        // {"errors":[{"code":404}]} yields 404.
        int respCodeValue = -1;
        try {
            String codeKey;
            if (respJsonObj.has("response")) {
                codeKey = "response";
            } else if (respJsonObj.has("responce")) {
                codeKey = "responce";
            } else if(respJsonObj.has("errors")) {
                JSONArray errorsJson = respJsonObj.getJSONArray("errors");
                if(errorsJson.length() > 0) {
                    JSONObject errorJson = errorsJson.getJSONObject(0);
                    if(errorJson.has("code")) {
                        codeKey = "code";
                        // Points the lookup at the first error object so the shared getInt below
                        // reads the code from that object.
                        respJsonObj = errorJson;
                    } else {
                        return -1;
                    }
                } else {
                    return response.getResponseCode();
                }
            } else {
                return -1;
            }
            respCodeValue = respJsonObj.getInt(codeKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return respCodeValue;
    }

    // ========================================================================================================= //
    // ********************************************** KSTransport ************************************************ //
    // ========================================================================================================= //

    public void init(Context context) {
        // Clears the auth data source, the save flag and the provider, so state from an earlier
        // init does not carry over.
        this.context = context;

        authDataSource = null;
        saveCredentialsEnabled = false;

        localizedResponseProvider = null;

        // The manager must be initialized here before sendRequest or sendImageRequest can hand it
        // any work.
        ApiRequestManager.getInstance().initialize(context);
    }

    @Override
    public void cancelAllRequests() {
        ApiRequestManager.getInstance().cancelAllRequests();
    }

    @Override
    public KSException getLocalizedException(int responseCode) {
        // Builds a response from the bare code and passes it through the provider, so the message
        // comes from the provider when one is set.
        KSResponse defaultResponse = new KSDefaultResponse(responseCode);
        defaultResponse = localizeRequestError(defaultResponse);

        return new KSException(defaultResponse);
    }

    @Override
    public void setRequestBuilder(KSRequestBuilder builder) {
        requestBuilder = builder;
    }

    @Override
    public KSRequestBuilder getRequestBuilder() {
        return requestBuilder;
    }

    @Override
    public KSResponse sendRequest(final KSRequest ksRequest) throws KSException {
        KSResponse resultResponse = null;

        try {
            // Only KSDefaultRequest can be sent. This exception is caught below and becomes a
            // failed response with code -1.
            if(!(ksRequest instanceof KSDefaultRequest)) throw new IllegalArgumentException("Request must be generated by Request Builder!");

            // The session parameter and every later change are applied to the clone returned here,
            // not to ksRequest directly.
            final KSDefaultRequest requestCopy = ((KSDefaultRequest)ksRequest).clone();

            if(!requestCopy.isValidRequest()) throw new IllegalArgumentException("Request must contain endpoint type and action!");

            Log.v(LOG_TAG, "sendRequest " + requestCopy.getEndpointType());

            // A request that needs a session but has none fails with the localized 3001 response.
            // That exception is caught below and its response is thrown again.
            if(requestCopy.isUseSession()) {
                if(authDataSource != null && !TextUtils.isEmpty(authDataSource.getSessionID())) {
                    Log.v(LOG_TAG, "put session");
                    requestCopy.putParameterObject(SESSION_PARAMETER, authDataSource.getSessionID());
                } else {
                    throw getLocalizedException(3001);
                }
            }

            final int method = requestCopy.getRequestMethod().value();
            final String url = getURLString(requestCopy);
            final HashMap<String, String> params = requestCopy.getParams();
            final HashMap<String, String> headerParams = requestCopy.getHeaders();
            final String tag = requestCopy.getTag();

            // getURLString already rejects null, and this check also rejects an empty custom URL.
            if (TextUtils.isEmpty(url)) throw new IllegalArgumentException("Endpoint type was not recognized!");
            Log.v(LOG_TAG, "method = " + method);
            Log.v(LOG_TAG, "url = " + url);
            Log.v(LOG_TAG, "tag = " + tag);
            Log.v(LOG_TAG, "params : " + params.keySet());
            Log.v(LOG_TAG, "headerParams : " + LogUtils.prepareJson(headerParams.toString()));

            // The permit is taken up front so the second acquire below blocks until
            // onResponseReceived releases it. The callback must therefore be delivered on a thread
            // other than the caller's.
            final Semaphore semaphore = new Semaphore(1);
            semaphore.acquire();
            ResponseHandler simpleResponseHandler = new ResponseHandler() {
                @Override
                public void onResponseReceived() {
                    Log.v(LOG_TAG, "onResponseReceived");
                    // Only transport-level successes are parsed as JSON. A failed transport
                    // response stays as the error callback built it.
                    KSResponse currentResponse = (isSuccessful()) ? prepareServerResponse(requestCopy, getResponse()) : getResponse();

                    // Any failure, including one produced by prepareServerResponse, gets a
                    // localized message when a provider is set.
                    if(!currentResponse.isResultSuccessful()) {
                        currentResponse = localizeRequestError(currentResponse);
                    }

                    setResponse(currentResponse);

                    semaphore.release();
                }
            };

            // Custom endpoints send their parameters as PARAMS; every other endpoint type uses
            // BODY.
            ApiRequestManager.RequestBodyType bodyType = (requestCopy.getEndpointType() == KSRequest.VPNURequestEndpointType.VPNURequestEndpointTypeCustom) ? ApiRequestManager.RequestBodyType.PARAMS : ApiRequestManager.RequestBodyType.BODY;
            ApiRequestManager.getInstance().sendRequest(method, url, tag, params, headerParams, bodyType, simpleResponseHandler, simpleResponseHandler, true);

            // Blocks until the handler has stored its final response and released the permit.
            semaphore.acquire();
            resultResponse = simpleResponseHandler.getResponse();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "Unknown error while processing VPNURequest" + e.getMessage());

            if (e instanceof KSException) {
                resultResponse = ((KSException)e).getResponse();
            } else {
                resultResponse = new KSDefaultResponse(e, -1);
            }
        }

        // Every path that is not successful ends here in a new KSException wrapping the response.
        if (resultResponse.isResultSuccessful()) {
            return resultResponse;
        }

        throw new KSException(resultResponse);
    }

    @Override
    public KSImageResponse sendImageRequest(KSImageRequest ksRequest) throws KSException {
        KSResponse resultResponse = null;
        try {
            // Same blocking pattern as sendRequest, but with no session, JSON parsing or retry.
            if(!ksRequest.isValidRequest()) throw new IllegalArgumentException("Request must contain url");

            String url = ksRequest.getUrl();
            int maxWidth = ksRequest.getMaxWidth();
            int maxHeight = ksRequest.getMaxHeight();

            Log.v(LOG_TAG, "sendImageRequest = " + url);
            Log.v(LOG_TAG, "maxWidth : " + maxWidth);
            Log.v(LOG_TAG, "maxHeight : " + maxHeight);

            final Semaphore semaphore = new Semaphore(1);
            semaphore.acquire();
            ImageResponseHandler simpleResponseHandler = new ImageResponseHandler() {
                @Override
                public void onResponseReceived() {
                    Log.v(LOG_TAG, "onResponseReceived");

                    // Only failures go through the localized provider; a success keeps the
                    // response built by onResponse.
                    KSResponse currentResponse = (isSuccessful()) ? getResponse() : localizeRequestError(getResponse());

                    setResponse(currentResponse);

                    semaphore.release();
                }
            };

            // The maximum width and height are passed on so the manager can scale the image it
            // loads.
            ApiRequestManager.getInstance().sendSimpleRequest(url, simpleResponseHandler, maxWidth, maxHeight);

            semaphore.acquire();
            resultResponse = simpleResponseHandler.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "Unknown error while processing VPNURequest" + e.getMessage());

            if (e instanceof KSException) {
                resultResponse = ((KSException)e).getResponse();
            } else {
                resultResponse = new KSDefaultResponse(e, -1);
            }
        }

        // Only a successful KSDefaultImageResponse is returned. The error callbacks build plain
        // KSDefaultResponse objects, so those paths always throw.
        if(resultResponse.isResultSuccessful() && (resultResponse instanceof KSDefaultImageResponse)) {
            return (KSDefaultImageResponse)resultResponse;
        } else {
            throw new KSException(resultResponse);
        }
    }

    @Override
    public void setLocalizedResponseProvider(LocalizedResponseProvider localizedResponseProvider) {
        this.localizedResponseProvider = localizedResponseProvider;
    }

    @Override
    public void setAuthDelegate(KSAuthDelegate delegate) {
        // When no auth data source exists yet, the delegate is ignored and is not kept for later.
        if(authDataSource != null) {
            authDataSource.setAuthDelegate(delegate);
        }
    }

    @Override
    public String getSession() {
        String sessionId = null;

        if(authDataSource != null) {
            sessionId = authDataSource.getSessionID();
        }

        return sessionId;
    }

    @Override
    public void cleanSession() {
        // Only the in-memory reference is dropped. Requests that need a session fail with 3001
        // until a reply carries a new session.
        authDataSource = null;
    }

    // Returns the input unchanged when no provider is set.
    private KSResponse localizeRequestError(KSResponse resultResponse) {
        if(localizedResponseProvider != null) {
            resultResponse = localizedResponseProvider.getLocalizedResponse(resultResponse);
        }

        return resultResponse;
    }

    private KSResponse prepareServerResponse(KSDefaultRequest request, KSResponse response) {
        try {
            // A body that is not a JSON object throws here and is turned into a response with code
            // 1000 at the end.
            JSONObject mainResponseJson = new JSONObject(response.getResponseMessage());

            int respCode = getRespCode(mainResponseJson, response);

            if (respCode != -1) {
                respCode = getRespCode(mainResponseJson, response);
            }

            // Any code other than 200 counts as a failure, including -1 when no code key was
            // found.
            if(respCode != HttpURLConnection.HTTP_OK) {
                // 503 is treated as an expired session. The code sends the refresh request built
                // by the auth data source and, if that succeeds, returns the result of sending the
                // original request again.
                if(respCode == 503) {
                    try {
                        //try to get session and retry request again
                        if(authDataSource != null) {
                            KSRequest keepAliveRequest = authDataSource.buildUpdateSessionRequest();
                            KSResponse keepAliveResponse = sendRequest(keepAliveRequest);
                            if(keepAliveResponse.isResultSuccessful()) {
                                // The resend goes through the full path, so it picks up the
                                // refreshed session, and its result replaces this one.
                                return sendRequest(request);
                            }
                        }
                    } catch (KSException e) {
                        // A failed refresh or resend returns that failure's response instead of
                        // code 2500.
                        return e.getResponse();
                    }

                    // Reached when there is no auth data source or the refresh did not succeed.
                    return new KSDefaultResponse(2500);
                } else {
                    // Example: {"errors":[{"code":401,"long_desc":"Bad login"}]} gives code 401
                    // and message "Bad login".
                    response.setResponseCode(respCode);
                    String errorMessage = parseErrorResponseFromServer(mainResponseJson);
                    response.setResponseMessage(errorMessage);
                }
            } else {
                // A successful reply with a session is treated as a login. The credentials are
                // taken from the request's own parameters and stored with the new session.
                if (mainResponseJson.has(SESSION_PARAMETER)) {
                    String sessionId = mainResponseJson.getString(SESSION_PARAMETER);
                    String login = request.getParameterObject("login");
                    String password = request.getParameterObject("password");

                    if(authDataSource != null) {
                        authDataSource.setLogin(login);
                        authDataSource.setPassword(password);
                    } else {
                        // The new data source is built with the current request builder, which it
                        // uses later to build its session refresh request.
                        authDataSource = new KSAuthDataSource(requestBuilder, login, password);
                    }

                    authDataSource.setSessionID(sessionId);

                    if(isSaveCredentialsEnabled()) {
                        KSAuthDataSource.saveInstance(authDataSource);
                    }

                    // These fields are removed so the message returned to the caller no longer
                    // carries session or key material.
                    mainResponseJson.remove(SESSION_PARAMETER);
                    mainResponseJson.remove("ws_session");
                    mainResponseJson.remove("ssi_saved_native_pass");
                    mainResponseJson.remove("cryptokeys");
                    mainResponseJson.remove("eventsession");
                }

                // The message is rewritten even when nothing was removed, so it becomes the
                // re-serialized JSON.
                response.setResponseMessage(mainResponseJson.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "KS_ERROR_UNEXPECTED_SERVER_RESPONSE!");
            response = new KSDefaultResponse(e, 1000);
        }

        return response;
    }

    // Reads the text of the first entry in "errors" from "long_desc", otherwise the top-level
    // "error". It returns null when "errors" is empty or its first entry has no long_desc, "" when
    // neither key exists, and null when the value cannot be read.
    private String parseErrorResponseFromServer(JSONObject serverAnswer) {
        String errorText = null;
        try {
            String errorKey = "";
            if (serverAnswer.has("errors")) {
                JSONArray errorsArray = serverAnswer.getJSONArray("errors");
                if (errorsArray.length() > 0) {
                    JSONObject errorJson = errorsArray.getJSONObject(0);
                    if (errorJson.has("long_desc")) {
                        errorKey = "long_desc";
                        serverAnswer = errorJson;
                    }
                    else return null;

                }
                else return null;
            } else if (serverAnswer.has("error")) {
                errorKey = "error";
            } else {
                return "";
            }

            errorText = serverAnswer.getString(errorKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return errorText;
    }

    // Maps the endpoint type to a base URL from ApiRequestManager, or to the request's own custom
    // URL.
    private String getURLString(KSDefaultRequest ksRequest) throws KSException {
        String urlStr = null;

        Log.v(LOG_TAG, "getURLString " + ksRequest.getEndpointType().toString());
        switch (ksRequest.getEndpointType()) {
            case VPNURequestEndpointTypeDordeZoAuth:
                urlStr = ApiRequestManager.getAuthBaseUrl();
                break;
            case VPNURequestEndpointTypeDordeZoAPI:
                urlStr = ApiRequestManager.getSecondaryBaseUrl();
                break;
            case VPNURequestEndpointTypeServiceAPI:
                urlStr = ApiRequestManager.getApiBaseUrl();
                break;
            case BVPNURequestEndpointTypeAPI:
                urlStr = ApiRequestManager.getBvpnAuthUrl();
                break;
            case VPNURequestEndpointTypeCustom:
                urlStr = ksRequest.getCustomUrl();
                break;
            default:
                break;
        }

        // An unmatched type or a null custom URL gives a KSException with code -1, which
        // sendRequest turns into its failure response.
        if (urlStr == null) {
            Log.e(LOG_TAG, "can not recognize endpoint type!");

            throw new KSException(new KSDefaultResponse(-1));
        }

        return urlStr;
    }

    // Turning saving on also loads KSAuthDataSource.getInstance when no data source is held yet.
    private void setSaveCredentialsEnabled(boolean saveCredentialsEnabled) {
        this.saveCredentialsEnabled = saveCredentialsEnabled;

        if(saveCredentialsEnabled && authDataSource == null) {
            authDataSource = KSAuthDataSource.getInstance();
        }
    }

    private boolean isSaveCredentialsEnabled() {
        return saveCredentialsEnabled;
    }

    @Override
    public Context getContext() {
        return context;
    }

    // Stores the response built by the loader's image callbacks; subclasses decide in
    // onResponseReceived what happens next.
    private abstract class ImageResponseHandler implements ImageLoader.ImageListener {

        private KSResponse response;

        public KSResponse getResponse() {
            return response;
        }

        public void setResponse(KSResponse response) {
            this.response = response;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isCached) {
            // The bitmap is taken from the container as delivered and stored with code 200.
            response = new KSDefaultImageResponse(HttpURLConnection.HTTP_OK, imageContainer.getBitmap());

            onResponseReceived();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // With a network response, the HTTP status and the error message are kept. Otherwise
            // code 500 is used.
            if (error != null && error.networkResponse != null) {
                Log.v(LOG_TAG, "VolleyResponseHandler onErrorResponse " + error.networkResponse.statusCode + " " + error.getMessage());
                response = new KSDefaultResponse(error.networkResponse.statusCode, error.getMessage());
            } else {
                response = new KSDefaultResponse(HttpURLConnection.HTTP_INTERNAL_ERROR);
            }

            onResponseReceived();
        }

        public boolean isSuccessful() {
            return response.isResultSuccessful();
        }

        public abstract void onResponseReceived();
    }

    // Converts Volley callbacks into a KSResponse and hands control to onResponseReceived, which
    // sendRequest uses to finish the result and release its semaphore.
    private abstract class ResponseHandler implements Response.Listener, Response.ErrorListener {

        private KSResponse response;

        public KSResponse getResponse() {
            return response;
        }

        public void setResponse(KSResponse response) {
            this.response = response;
        }

        @Override
        public void onResponse(Object o) {
            // The listener is expected to receive the body as a String; any other type fails this
            // cast.
            handleResponseBody((String) o);
        }

        /**
         * A body is an error body only if it parses as a JSON object with both "errors" and
         * "meta". Parse failures count as false.
         */
        protected boolean isErrorBody(String body) {
            boolean result = false;

            try {
                JSONObject bodyJson = new JSONObject(body);
                if (bodyJson.has("errors") && bodyJson.has("meta")) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        protected void handleResponseBody(String body) {

            Log.v(LOG_TAG, "VolleyResponseHandler onResponse");
            // The raw body is stored with code 200; the real result code is read later by
            // prepareServerResponse.
            response = new KSDefaultResponse(HttpURLConnection.HTTP_OK, body);

            onResponseReceived();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null && error.networkResponse != null) {
                NetworkResponse networkResponse = error.networkResponse;
                // The bytes are decoded with the platform's default charset.
                String message = new String(networkResponse.data);
                Log.v(LOG_TAG, "VolleyResponseHandler onErrorResponse " + error.networkResponse.statusCode + " " + error.getMessage() + "\nBody: " + message);
                // Structured error bodies are passed on as 200 so prepareServerResponse reads the
                // code and message from the JSON instead of using the HTTP status.
                if(isErrorBody(message)) {
                    response = new KSDefaultResponse(HttpURLConnection.HTTP_OK, message);
                } else {
                    response = new KSDefaultResponse(error.networkResponse.statusCode, error.getMessage());
                }
            } else {
                // Used when no network response exists, such as when the connection fails.
                response = new KSDefaultResponse(HttpURLConnection.HTTP_INTERNAL_ERROR);
            }

            onResponseReceived();
        }

        /**
         * Valid only after a callback has set the response.
         */
        public boolean isSuccessful() {
            return response.isResultSuccessful();
        }

        public abstract void onResponseReceived();
    }

}
