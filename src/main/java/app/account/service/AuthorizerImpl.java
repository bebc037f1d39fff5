/*
 * Handles sign-in, registration, temporary device-based accounts, migration off a temporary
 * account, password recovery, confirmation email, team lookup and sign-out through a KSTransport.
 * Blocking methods check their inputs, build requests, send them and map the JSON reply to
 * KSAccountUserInfo, a Team list or the server's success flag. A JSONException becomes a
 * KSException with code 1000. Registration methods finish with a normal login and return its user
 * info. A temporary account's login and password both derive from the device id, which lets later
 * calls rebuild them. Async variants delegate to the blocking ones through a per-instance
 * AsyncExecutor.
 */
package app.account.service;

import android.text.TextUtils;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSAuthorizer;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequestBuilder;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSTransport;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.Team;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.LogUtils;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.SXDevAppInfoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.rentarex.AsyncExecutor;
import net.rentarex.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizerImpl implements KSAuthorizer {

    /**
     * Log tag used by every log call in this class.
     */
    private static final String TAG = "n";

    // Transport
    private KSTransport transport;
    private final KSRequestBuilder requestBuilder;
    /**
     * Wraps a single-thread executor owned by this instance. That executor runs one submitted task
     * at a time, in the order the tasks were queued.
     */
    private AsyncExecutor asyncExecutor;

    public AuthorizerImpl(KSTransport transport) {
        this.transport = transport;
        this.requestBuilder = transport.getRequestBuilder();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The constructor needs a non-null transport, because the request builder is read from it
        // immediately.
        asyncExecutor = new AsyncExecutor(executor);
    }

    // ---------------------------------------------------------------------------------------------
    //
    // KSAuthorizer interface implementation
    //
    // ---------------------------------------------------------------------------------------------

    @Override
    public Future<KSAccountUserInfo> authorizeAsync(final String login, final String password, ResponseCallback<KSAccountUserInfo> responseCallback) {

        // Defaults isOldLogin to false, so the "login" endpoint and the nested "userinfo" layout
        // are used.
        return authorizeAsync(login, password, false, responseCallback);
    }


    @Override
    public Future<KSAccountUserInfo> authorizeAsync(final String login, final String password, final boolean isOldLogin, ResponseCallback<KSAccountUserInfo> responseCallback) {

        return asyncExecutor.submit(new Callable<KSAccountUserInfo>() {
            public KSAccountUserInfo call() throws Exception {
                // Runs on the executor thread, and input checks happen there too, so validation
                // failures surface through the async path.
                return authorizeWithLogin(login, password, isOldLogin);
            }
        }, responseCallback);
    }

    @Override
    public KSAccountUserInfo authorizeWithLogin(String login, String password) throws KSException {

        return authorizeWithLogin(login, password, false);
    }

    @Override
    public KSAccountUserInfo authorizeWithLogin(String login, String password, boolean isOldLogin) throws KSException {

        Log.v(TAG, "authorizeWithLogin " + login + "full request: " + !isOldLogin);

        // A null or empty login or password fails before any request, with the transport's
        // localized exception for code 302.
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {

            // throw exception
            throw transport.getLocalizedException(302);
        }

        // isOldLogin picks the "login_v2" endpoint and also changes how the reply is parsed below.
        KSRequest request = requestBuilder.buildAuthRequest(isOldLogin ? "login_v2" : "login");
        request.putParameterObject("login", login);
        request.putParameterObject("password", password);

        // The login is sent with session use off, like the other pre-sign-in requests in this
        // class.
        request.setUseSession(false);

        KSResponse response = transport.sendRequest(request);
        Log.v(TAG, "response = " + LogUtils.prepareJson(response.getResponseMessage()));

        try {

            JSONObject accountInfoJson = null;
            KSAccountUserInfo userInfo = null;
            // For "login_v2" the whole reply body is handed to the entity, with the extra true
            // argument. For "login" only the "userinfo" object is used.
            if (isOldLogin) {
                accountInfoJson = new JSONObject(response.getResponseMessage());
                userInfo = new KSAccountUserInfo(accountInfoJson, true);
            } else {
                accountInfoJson = new JSONObject(response.getResponseMessage()).getJSONObject("userinfo");
                userInfo = new KSAccountUserInfo(accountInfoJson);
            }

            return userInfo;

        } catch (JSONException e) {

            Log.e(TAG, "Can not parse server response! " + e.getMessage());

            e.printStackTrace();
            throw new KSException(new KSDefaultResponse(e, 1000));
        }
    }

    @Override
    public KSAccountUserInfo authorizeWithTemporaryLogin(String domain) throws KSException {

        // The domain needs at least one dot. "example.com" splits into 2 parts and passes, while
        // "localhost" gives 1 part and fails with code -999. split drops trailing empty strings,
        // so "abc." also gives 1 part and fails.
        String[] temp = domain.split("\\.");
        if (temp.length <= 1) {

            throw new KSException(new KSDefaultResponse(-999, "Wrong domain for temporary login!"));
        }

        String deviceId = SXDevAppInfoManager.deviceID();
        String tempLogin = "newapple" + deviceId + "@" + domain;

        return authorizeWithLogin(tempLogin, deviceId);
    }

    @Override
    public Future<KSAccountUserInfo> authorizeWithTemporaryLoginAsync(final String domain, ResponseCallback<KSAccountUserInfo> responseCallback) {
        return asyncExecutor.submit(new Callable<KSAccountUserInfo>() {
            public KSAccountUserInfo call() throws Exception {
                return authorizeWithTemporaryLogin(domain);
            }
        }, responseCallback);
    }


    @Override
    public List<Team> getUserTeams() throws KSException {


        Log.v(TAG, "getUserTeams");
        // Built with the custom request builder method and session use on, unlike the login and
        // registration requests here.
        KSRequest request = requestBuilder.buildBvpnCustomRequest("bvpn_get_teams_with_servers");
        request.setUseSession(true);

        KSResponse response = transport.sendRequest(request);
        Log.v(TAG, "response = " + LogUtils.prepareJson(response.getResponseMessage()));

        List<Team> teamList = new ArrayList<>();

        try {
            JSONObject bvpnUserTeamsJson = new JSONObject(response.getResponseMessage());
            // Each element of "bvpn_user_teams" becomes one Team, in server order. A missing array
            // ends as a code 1000 KSException.
            JSONArray jsonArray = bvpnUserTeamsJson.getJSONArray("bvpn_user_teams");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject teamJson = jsonArray.getJSONObject(i);
                Team team = new Team(teamJson);
                teamList.add(team);
            }
        } catch (JSONException e) {

            Log.e(TAG, "Can not parse server response! " + e.getMessage());

            e.printStackTrace();
            throw new KSException(new KSDefaultResponse(e, 1000));
        }

        return teamList;
    }


    @Override
    public KSAccountUserInfo migrateFromTemporaryLogin(String domain, final String login, final String password, boolean isReceiveEmails) throws KSException {

        // The old temporary credentials are rebuilt from the device id, exactly as
        // registerWithTemporaryLogin created them. This happens before the login check, so both
        // log lines appear even when validation then fails.
        String deviceId = SXDevAppInfoManager.deviceID();
        String tempLogin = "newapple" + deviceId + "@" + domain;

        Log.v(TAG, "migrateFromTemporaryLogin FROM:" + tempLogin);
        Log.v(TAG, "migrateFromTemporaryLogin TO:" + login);

        // Only the new credentials are checked here. The domain gets no dot check in this method.
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {

            // throw exception
            throw transport.getLocalizedException(302);
        }

        KSRequest request = requestBuilder.buildAuthRequest("existapple");
        request.putParameterObject("login", login);
        request.putParameterObject("password", password);
        request.putParameterObject("loginold", tempLogin);
        request.putParameterObject("passwordold", deviceId);
        // The flag is inverted on the wire: isReceiveEmails true sends "0" for
        // do_not_receive_marketing_emails, and false sends "1". Terms acceptance is always sent as
        // "1".
        request.putParameterObject("do_not_receive_marketing_emails", isReceiveEmails ? "0" : "1");
        request.putParameterObject("i_agree_terms_and_conditions", "1");
        request.setUseSession(false);

        KSResponse response = transport.sendRequest(request);
        Log.v(TAG, "response = " + LogUtils.prepareJson(response.getResponseMessage()));

        try {

            // The merged account's user info is read from "userinfo". A missing key becomes a code
            // 1000 KSException.
            JSONObject accountInfoJson = new JSONObject(response.getResponseMessage())
                .getJSONObject("userinfo");
            KSAccountUserInfo userInfo = new KSAccountUserInfo(accountInfoJson);

            return userInfo;

        } catch (JSONException e) {

            Log.e(TAG, "Can not parse server response! " + e.getMessage());

            e.printStackTrace();
            throw new KSException(new KSDefaultResponse(e, 1000));
        }

    }

    @Override
    public Future<KSAccountUserInfo> migrateFromTemporaryLoginAsync(final String domain, final String login, final String password, final boolean isReceiveEmails, ResponseCallback<KSAccountUserInfo> responseCallback) {

        return asyncExecutor.submit(new Callable<KSAccountUserInfo>() {
            public KSAccountUserInfo call() throws Exception {
                return migrateFromTemporaryLogin(domain, login, password, isReceiveEmails);
            }
        }, responseCallback);
    }

    @Override
    public boolean recoverPassword(final String login) throws KSException {

        // An empty login fails locally with code 302, and no request is sent.
        if (TextUtils.isEmpty(login)) {

            // throw exception
            throw transport.getLocalizedException(302);
        }
        KSRequest request = requestBuilder.buildAuthRequest("recoveryaccountpasswordmailsend");
        request.putParameterObject("login", login);
        request.setUseSession(false);

        KSResponse response = transport.sendRequest(request);

        // Only the server's success flag is returned, and the reply body is neither logged nor
        // parsed.
        return response.isResultSuccessful();
    }

    @Override
    public Future<Boolean> recoverPasswordAsync(final String login, ResponseCallback<Boolean> responseCallback) {

        return asyncExecutor.submit(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return recoverPassword(login);
            }
        }, responseCallback);
    }

    @Override
    public Future<KSAccountUserInfo> registerAsync(final String login, final String password, boolean isReceiveEmails, ResponseCallback<KSAccountUserInfo> responseCallback) {

        // Passes a null utmCampaign, so no affiliate_click parameter is sent.
        return registerAsync(login, password, isReceiveEmails, null, responseCallback);
    }

    @Override
    public Future<KSAccountUserInfo> registerAsync(final String login, final String password, final boolean isReceiveEmails, final String utmCampaign, ResponseCallback<KSAccountUserInfo> responseCallback) {

        return asyncExecutor.submit(new Callable<KSAccountUserInfo>() {
            public KSAccountUserInfo call() throws Exception {
                return registerWithLogin(login, password, isReceiveEmails, utmCampaign);
            }
        }, responseCallback);
    }

    @Override
    public KSAccountUserInfo registerWithLogin(String login, String password, boolean isReceiveEmails) throws KSException {

        // Same as the four-argument form, with no campaign.
        return registerWithLogin(login, password, isReceiveEmails, null);
    }

    @Override
    public KSAccountUserInfo registerWithLogin(String login, String password, boolean isReceiveEmails, String utmCampaign) throws KSException {

        Log.v(TAG, "registerWithLogin " + login);

        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {

            // throw exception
            throw transport.getLocalizedException(302);
        }

        KSRequest request = requestBuilder.buildAuthRequest("register");
        request.putParameterObject("login", login);
        request.putParameterObject("password", password);
        request.putParameterObject("do_not_receive_marketing_emails", isReceiveEmails ? "0" : "1");
        request.putParameterObject("i_agree_terms_and_conditions", "1");
        // A null or empty campaign leaves affiliate_click out of the request entirely.
        if (utmCampaign != null && !utmCampaign.equals("")) {
            request.putParameterObject("affiliate_click", utmCampaign);
        }
        request.setUseSession(false);

        KSResponse response = transport.sendRequest(request);
        Log.v(TAG, "response = " + LogUtils.prepareJson(response.getResponseMessage()));

        // The register reply is logged but not inspected. The returned user info, or the
        // exception, comes from the login that follows with the same credentials.
        return authorizeWithLogin(login, password);
    }

    @Override
    public KSAccountUserInfo registerWithTemporaryLogin(String domain) throws KSException {

        // The same domain check as authorizeWithTemporaryLogin, done before any request is built.
        String[] temp = domain.split("\\.");
        if (temp.length <= 1) {

            throw new KSException(new KSDefaultResponse(-999, "Wrong domain for temporary login!"));
        }

        KSRequest request = requestBuilder.buildAuthRequest("newapple");
        String deviceId = SXDevAppInfoManager.deviceID();
        String tempLogin = "newapple" + deviceId + "@" + domain;

        Log.v(TAG, "registerWithTemporaryLogin " + tempLogin);

        request.putParameterObject("login", tempLogin);
        request.putParameterObject("password", deviceId);
        request.setUseSession(false);

        KSResponse response = transport.sendRequest(request);
        Log.v(TAG, "response = " + LogUtils.prepareJson(response.getResponseMessage()));

        // Logs in with the temporary credentials just sent to "newapple" and returns that login's
        // user info.
        return authorizeWithLogin(tempLogin, deviceId);
    }

    @Override
    public Future<KSAccountUserInfo> registerWithTemporaryLoginAsync(final String domain, ResponseCallback<KSAccountUserInfo> responseCallback) {

        return asyncExecutor.submit(new Callable<KSAccountUserInfo>() {
            public KSAccountUserInfo call() throws Exception {
                return registerWithTemporaryLogin(domain);
            }
        }, responseCallback);
    }

    @Override
    public boolean resendConfirmationEmailForLogin(final String login) throws KSException {

        // An empty login fails locally with code 302 before any request is built.
        if (TextUtils.isEmpty(login)) {

            // throw exception
            throw transport.getLocalizedException(302);
        }

        KSRequest request = requestBuilder.buildAuthRequest("confirmaccountmailsend");
        request.putParameterObject("login", login);
        request.setUseSession(false);

        KSResponse response = transport.sendRequest(request);

        return response.isResultSuccessful();
    }

    @Override
    public Future<Boolean> resendConfirmationEmailForLoginAsync(final String login, ResponseCallback<Boolean> responseCallback) {

        return asyncExecutor.submit(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return resendConfirmationEmailForLogin(login);
            }
        }, responseCallback);
    }


    @Override
    public boolean signOut() throws KSException {

        // Pending requests are cancelled before logout is sent. After that the local session is
        // cleared, whatever the reply's success flag says. If sendRequest throws, cleanSession is
        // not reached.
        transport.cancelAllRequests();
        KSRequest request = requestBuilder.buildAuthRequest("logout");

        KSResponse response = transport.sendRequest(request);

        transport.cleanSession();


        return response.isResultSuccessful();
    }

    @Override
    public Future<Boolean> signOutAsync(ResponseCallback<Boolean> responseCallback) {

        // Runs signOut on the executor thread, so its cancelAllRequests call happens there rather
        // than on the caller's thread.
        return asyncExecutor.submit(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return signOut();
            }
        }, responseCallback);
    }
}
