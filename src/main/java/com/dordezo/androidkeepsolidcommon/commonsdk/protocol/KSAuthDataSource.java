/*
 * Keeps the signed-in account's credentials in memory and in KSPreferencesManager, and builds from
 * them the login request that renews the session. getInstance and saveInstance move the login,
 * password and session between the object and three preference keys. getInstance takes its request
 * builder from KSDefaultRequestTransport, so that transport must have a builder set before a saved
 * instance is loaded.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.protocol;

import android.text.TextUtils;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequestBuilder;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;

/**
 * The login, password and session of the signed-in account, which the transport uses to open a
 * new session when the server reports the old one gone.
 */
public class KSAuthDataSource {
    private static final String LOGIN_KEY = "KS_AUTH_LOGIN";
    private static final String PASSWORD_KEY = "KS_AUTH_PASSWORD";
    private static final String SESSION_KEY = "KS_AUTH_SESSION";

    /**
     * Fixed at construction; every renewal request comes from this builder's auth endpoint.
     */
    private final KSRequestBuilder requestBuilder;
    private String login;
    private String password;
    private String sessionID;
    private KSAuthDelegate authDelegate;

    public KSAuthDataSource(KSRequestBuilder requestBuilder, String login, String password) {
        this.requestBuilder = requestBuilder;
        this.login = login;
        this.password = password;
    }

    /**
     * The saved data source, built on the transport's request builder; null when none was saved.
     */
    public static KSAuthDataSource getInstance() {
        KSPreferencesManager preferences = KSPreferencesManager.getInstance();
        String login = preferences.getStringPreference(LOGIN_KEY);
        // An empty login counts as nothing saved, so the password and session are not read at all.
        if (TextUtils.isEmpty(login)) {
            return null;
        }
        KSAuthDataSource dataSource = new KSAuthDataSource(KSDefaultRequestTransport.getInstance().getRequestBuilder(),
                login, preferences.getStringPreference(PASSWORD_KEY));
        // The session comes from preferences and is null if none was saved.
        dataSource.setSessionID(preferences.getStringPreference(SESSION_KEY));
        return dataSource;
    }

    public static void saveInstance(KSAuthDataSource dataSource) {
        KSPreferencesManager preferences = KSPreferencesManager.getInstance();
        // Each key is written with apply, which updates the in-memory values at once, so
        // getInstance sees them right away. A null field removes its key, since SharedPreferences
        // treats putString with null as a remove.
        preferences.saveStringPreference(LOGIN_KEY, dataSource.login);
        preferences.saveStringPreference(PASSWORD_KEY, dataSource.password);
        preferences.saveStringPreference(SESSION_KEY, dataSource.sessionID);
    }

    /**
     * A full login with the stored credentials, sent without a session.
     */
    public KSRequest buildUpdateSessionRequest() {
        KSRequest request = requestBuilder.buildAuthRequest("login");
        request.putParameterObject("login", login);
        request.putParameterObject("password", password);
        request.setUseSession(false);
        return request;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAuthDelegate(KSAuthDelegate authDelegate) {
        this.authDelegate = authDelegate;
    }
}
