/*
 * Turns failed server responses into user-readable messages. A single instance is created lazily
 * by getInstance. init stores the application context and builds a static map from response codes
 * to messages once. getLocalizedResponse returns successful responses untouched. For a failure it
 * picks a message in this order: the map entry for the code, then the response's own message, then
 * the generic unknown-error string. It writes that message into the response and returns the same
 * object.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.transport;

import android.content.Context;
import android.text.TextUtils;

import sdk.res.R;

import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class KSDefaultLocalizedResponseProvider implements LocalizedResponseProvider {
    private static final String LOG_TAG = "KSDefaultLocalizedResponseProvider";

    /**
     * Created on first call to the synchronized getInstance, so concurrent first calls still yield
     * one instance.
     */
    private static KSDefaultLocalizedResponseProvider mInstance;

    /**
     * Static and filled once by initMap; it stays null until init runs, so init must come before
     * any failed response is localized, or the lookup below throws NullPointerException.
     */
    static Map<Integer, String> responses;

    /**
     * Holds only the application context, so this long-lived instance does not keep an activity or
     * other short-lived context alive.
     */
    private Context mContext;

    private KSDefaultLocalizedResponseProvider() {
    }

    public static synchronized KSDefaultLocalizedResponseProvider getInstance() {
        if (mInstance == null)
            mInstance = new KSDefaultLocalizedResponseProvider();
        return mInstance;
    }

    @Override
    public KSResponse getLocalizedResponse(KSResponse response) {
        // A null response is replaced by a new KSDefaultResponse with code -1 and localized
        // instead; the map holds the unknown-error string under -1.
        if (response == null)
            return getLocalizedResponse(new KSDefaultResponse(-1));
        if (response.isResultSuccessful())
            return response;
        // A mapped code overrides whatever text the server sent. For example, a failed response
        // with code 302 gets the invalid-credentials string. A code missing from the map, such as
        // 999, keeps its own non-empty message, or else gets the unknown-error string.
        String message = responses.get(response.getResponseCode());
        if (TextUtils.isEmpty(message))
            if (!TextUtils.isEmpty(response.getResponseMessage())) {
                message = response.getResponseMessage();
            } else {
                message = StringUtils.getStringById(this.mContext, R.string.VPNU_ERROR_UNKNOWN);
            }
        // The message is written into the caller's response object, so callers see the change on
        // the instance they passed in.
        response.setResponseMessage(message);
        return response;
    }

    public void init(Context context) {
        this.mContext = context.getApplicationContext();
        // Must follow the context assignment, because initMap reads every string through mContext.
        initMap();
    }

    public Map<Integer, String> initMap() {
        // The null check builds the map once per process. A later init with another context does
        // not rebuild it, so messages stay in the language that was active at the first init.
        if (responses == null) {
            responses = new HashMap<>();
            responses.put(200, "S_SUCCESS_SERV");
            // For these error codes the code number is passed to String.format, so the resource
            // template can include it. The entries below use their resource strings unchanged.
            responses.put(500, String.format(StringUtils.getStringById(this.mContext, R.string.S_GENERAL_ERROR), Integer.valueOf(500)));
            responses.put(501, String.format(StringUtils.getStringById(this.mContext, R.string.S_INVALID_REQUEST_SERV), Integer.valueOf(501)));
            responses.put(502, String.format(StringUtils.getStringById(this.mContext, R.string.S_INVALID_PARAMS), Integer.valueOf(502)));
            responses.put(505, String.format(StringUtils.getStringById(this.mContext, R.string.S_INVALID_DB_CONNECTION_SERV), Integer.valueOf(505)));
            responses.put(305, String.format(StringUtils.getStringById(this.mContext, R.string.S_ENCRYPTYON_FAILURE_SERV), Integer.valueOf(305)));
            responses.put(306, String.format(StringUtils.getStringById(this.mContext, R.string.S_INVALID_URL_SERV), Integer.valueOf(306)));
            responses.put(343, String.format(StringUtils.getStringById(this.mContext, R.string.S_INVALID_PURCHASE_SERV), Integer.valueOf(343)));
            responses.put(504, StringUtils.getStringById(this.mContext, R.string.S_INVALID_USERNAME_SERV));
            responses.put(301, StringUtils.getStringById(this.mContext, R.string.S_ALREADY_CONFIRMED_SERV));
            responses.put(303, StringUtils.getStringById(this.mContext, R.string.S_LOGIN_ATTEMPTS_EXCEEDED_SERV));
            responses.put(308, StringUtils.getStringById(this.mContext, R.string.S_TOO_MUCH_REGS));
            responses.put(361, StringUtils.getStringById(this.mContext, R.string.S_TOO_MUCH_MAIL));
            responses.put(309, StringUtils.getStringById(this.mContext, R.string.S_TOO_MANY_DEVICES));
            responses.put(310, StringUtils.getStringById(this.mContext, R.string.S_USER_ALREADY_EXIST));
            responses.put(311, StringUtils.getStringById(this.mContext, R.string.S_NEED_CONFIRM_EMAIL));
            responses.put(323, StringUtils.getStringById(this.mContext, R.string.S_ACCOUNT_CANT_BE_USED));
            responses.put(313, StringUtils.getStringById(this.mContext, R.string.S_USER_BANNED));
            responses.put(314, StringUtils.getStringById(this.mContext, R.string.S_USER_DELETED));
            responses.put(327, StringUtils.getStringById(this.mContext, R.string.S_PROFILE_IS_INCORRECT));
            responses.put(-1, StringUtils.getStringById(this.mContext, R.string.VPNU_ERROR_UNKNOWN));
            responses.put(1000, StringUtils.getStringById(this.mContext, R.string.VPNU_UNEXPECTED_SERVER_RESPONSE));
            responses.put(1500, StringUtils.getStringById(this.mContext, R.string.VPNU_NOT_SUPPORTED));
            responses.put(302, StringUtils.getStringById(this.mContext, R.string.VPNU_ERROR_INVALID_CREDENTIALS));
            responses.put(2003, StringUtils.getStringById(this.mContext, R.string.VPNU_SERVER_ITEM_REGION_EMPTY));
            responses.put(2500, StringUtils.getStringById(this.mContext, R.string.VPNU_SESSION_DEATH_CANT_RECOVER));
            responses.put(3001, StringUtils.getStringById(this.mContext, R.string.VPNU_LOGINPASS_EMPTY));
            responses.put(407, StringUtils.getStringById(this.mContext, R.string.S_VPNU_PROXY_AUTHENTICATION_REQUIRED_CODE));
        }
        return responses;
    }
}
