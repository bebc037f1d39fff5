package net.rentarex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.entities.UrlType;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.jni.UrlRotator;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides methods to send data to the server.
 */
public class ApiRequestManager {
    static final String TAG = "i";
    private  static ApiRequestManager instance;
    Context appContext;
    public enum RequestBodyType {
        PARAMS, BODY
    }

    private ApiRequestManager() {
    }
    /**
     * The first match wins, checked as API, then SIMPLEX, then AUTH. A url matches by fixed base
     * url, host prefix, or the rotator's current url for that type; anything else stays
     * UNRESOLVED. A null url is logged and also gives UNRESOLVED.
     */
    UrlType resolveUrlType(final String url) {  //method for detection of url type
        UrlType urlRotatorType = UrlType.UNRESOLVED;
         try {
             if (url.equals("https://api.primary-host.example/api/v1")
                     || url.equals("https://dev-api.primary-host.example/api/v1") || hasPrefix(url, "https://api-vp")
                     || hasPrefix(url, "https://dev-api-vp") || url.equals(UrlRotator.getCurrentUrls().getApiUrl())) {
                 urlRotatorType = UrlType.API;
             } else if (url.equals("https://api.secondary-host.example/api/v1")
                     || url.equals("https://dev-api.secondary-host.example/api/v1") || hasPrefix(url, "https://api-sx")
                     || hasPrefix(url, "https://dev-api-sx")|| url.equals(UrlRotator.getCurrentUrls().getSimplexUrl())) {
                 urlRotatorType = UrlType.SIMPLEX;
             } else if (url.equals("https://auth.secondary-host.example/api/v1")
                     || url.equals("https://dev-auth.secondary-host.example/api/v1") || hasPrefix(url, "https://auth-sx")
                     || hasPrefix(url, "https://dev-auth-sx")|| url.equals(UrlRotator.getCurrentUrls().getAuthUrl())) {
                 urlRotatorType = UrlType.AUTH;
             }
         }catch (NullPointerException e){
             Log.e( TAG,"Error while getting UrlRotator type! Url is null." + e.getMessage());
             e.printStackTrace();
         }
        return urlRotatorType;
    }

    private boolean hasPrefix(String url, String prefix) {
        return url.startsWith(prefix);
    }

    private static String buildAuthBvpnUrl(String oldAuthUrl) throws KSException {
        String newUrl;
        try {
            URL url = new URL(oldAuthUrl);
            // Keeps protocol, host and port, so the old path and query are dropped.
            newUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(), "/auth-bvpn/api/v1").toString();
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error while building Url " + e.getMessage());
            e.printStackTrace();
            // A malformed url is turned into a KSException built from KSDefaultResponse(-1).
            throw new KSException(new KSDefaultResponse(-1));
        }

        return newUrl;
    }
    public static String getBvpnAuthUrl() throws KSException {
        return buildAuthBvpnUrl(UrlRotator.getCurrentUrls().getAuthUrl());
    }

    private static String toApiBaseUrl(String oldBaseUrl) throws KSException {
        String newUrl;
        try {
            URL url = new URL(oldBaseUrl);
            newUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(), "/api/v1").toString();
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error while building Url " + e.getMessage());
            e.printStackTrace();
            throw new KSException(new KSDefaultResponse(-1));
        }
        return newUrl;

    }

    /**
     * Created lazily; synchronized so concurrent first calls share one instance.
     */
    public static synchronized ApiRequestManager getInstance() {
        if (instance == null) {
            instance = new ApiRequestManager();
        }
        return instance;
    }

    /**
     * Unresolved urls pass through unchanged. A resolved url is replaced by the rotator's current
     * url for its type, cut down to host and port plus /api/v1, so any path in the caller's url is lost.
     */
    final String prepareUrl(final String url) throws KSException {  //method for preparing url for particular urlType
        String newUrl = url;

        Log.i( TAG, "prepareUrl " + url);

            final UrlType urlRotatorType = resolveUrlType(newUrl);
            if (urlRotatorType != UrlType.UNRESOLVED) {
                newUrl = resolveUrlForType(urlRotatorType);
                Log.i( TAG,"preparedUrl " + newUrl);
            }

        return newUrl;
    }

    public static String getApiBaseUrl() throws KSException {
        return toApiBaseUrl(UrlRotator.getCurrentUrls().getApiUrl());
    }

    public static String getSecondaryBaseUrl() throws KSException {
        return toApiBaseUrl(UrlRotator.getCurrentUrls().getSimplexUrl());
    }

    public static String getAuthBaseUrl() throws KSException {
        return toApiBaseUrl(UrlRotator.getCurrentUrls().getAuthUrl());
    }

    public String resolveUrlForType(UrlType type) throws KSException {
        String newUrl;
        newUrl = UrlRotator.getCurrentUrls().getUrlByType(type);
        newUrl = toApiBaseUrl(newUrl);
        return newUrl;
    }

    public void cancelAllRequests() {
        RequestQueueManager.getInstance().cancelAll();
    }

    /**
     * Send data to the server
     *
     * @param method - request method
     * @param url - request url, replaced by the rotator's current url when its type is resolved
     * @param tag - just tag fot request
     * @param body - request params, sent as form params or as a JSON body
     * @param headers - request headers
     * @param type PARAMS or BODY
     * @param listener - response listener
     * @param errorListener - error listener
     * @param isRotation - whether to retry through the url rotator on error
     * @throws KSException if the url can't be prepared
     */
    public void sendRequest(int method, final String url, String tag,
                            final HashMap<String, String> body, final Map<String, String> headers, RequestBodyType type,
                            final Response.Listener<String> listener,
                            final Response.ErrorListener errorListener,
                            final boolean isRotation) throws KSException {

        Log.v(TAG, "url = " + url);
        // Preparing first means the logs, the request and any rotation retry all use the rewritten
        // url, not the caller's.
        final String preparedUrl = prepareUrl(url);

        Log.v(TAG, "--------buildKSRequest--------");
        Log.v(TAG, "method = " + method);
        Log.v(TAG, "preparedUrl = " + preparedUrl);
        Log.i( TAG,"tag = " + tag);
        // body and headers must be non-null, because toString is called on both.
        Log.v(TAG, "params : " + LogUtils.prepareJson(body.toString()));
        Log.v(TAG, "headers : " + LogUtils.prepareMap(headers.toString()));

        LoggingResponseListener loggingResponseListener = new LoggingResponseListener(this, tag, listener);

        // Captures everything needed to resend the same request through the rotator if it fails.
        Response.ErrorListener rotatingErrorListener = new RotatingErrorListener( this, tag, errorListener, isRotation, preparedUrl, method, body, headers, type, listener);

        Request<String> stringRequest;
        // BODY serialises body into a JSON object of string values. Otherwise the body map is
        // returned as it is.
        if (type == RequestBodyType.BODY) {
            stringRequest = new StringRequest(method, preparedUrl,
                    loggingResponseListener, rotatingErrorListener) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return headers;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    JSONObject jsonObject = new JSONObject();
                    for (String key : body.keySet()) {
                        try {
                            // A key that can't be put is left out; the other keys are still sent.
                            jsonObject.put(key, body.get(key));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // getBytes() uses the platform default charset, which is UTF-8 on Android.
                    return jsonObject.toString().getBytes();
                }
            };
        } else {
            stringRequest = new StringRequest(method, preparedUrl,
                    loggingResponseListener, rotatingErrorListener) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return body;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return headers;
                }
            };
        }

        // Milliseconds: 30000 is 30 seconds.
        int socketTimeout = 30000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0, 0.0f);

        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        // Adding request to request queue
        RequestQueueManager.getInstance().addToRequestQueue(stringRequest, tag);
    }

    public void initialize(final Context context) {

        RequestQueueManager.getInstance().initialize(context);
        // Keeps the application context rather than the caller's, so an Activity passed in isn't
        // held. The rotator later reads appContext.
        appContext = context.getApplicationContext();

        X509HostnameVerifier verifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        SchemeRegistry registry = new SchemeRegistry();
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        socketFactory.setHostnameVerifier(verifier);
        registry.register(new Scheme("https", socketFactory, 443));
        SingleClientConnManager mgr = new SingleClientConnManager(httpClient.getParams(), registry);
        new DefaultHttpClient(mgr, httpClient.getParams());
        // Set verifier
        HttpsURLConnection.setDefaultHostnameVerifier(verifier);
    }

    /**
     * Requests the image at the given URL through the shared image loader.
     *
     * @param url
     *            URL to fetch the image at.
     * @param listener
     *            Listener to receive the image response events.
     * @param maxWidth
     *            Maximum width of the image.
     * @param maxHeight
     *            Maximum height of the image.
     */
    public void sendSimpleRequest(final String url, ImageLoader.ImageListener listener,
                                  final int maxWidth, final int maxHeight) {

        // Wraps the listener so errors arrive on a new thread and results whose bitmap is
        // null are dropped.
        final ImageLoader.ImageListener forwarder = new ErrorForwarder(this, listener);
        final ImageLoader imageLoader = RequestQueueManager.getInstance()
                .getImageLoader();
        // Volley's ImageLoader takes requests on the main thread only.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                imageLoader.get(url, forwarder, maxWidth, maxHeight);
            }
        });
    }

}
