/*
 * Declares the sign-in and account-lifecycle operations. They cover login with credentials,
 * temporary logins identified by a domain, moving a temporary login to a login and password,
 * registration, password recovery, resending the confirmation email, listing the user's teams and
 * signing out. Most blocking methods return KSAccountUserInfo or a boolean and throw KSException.
 * Each has an Async form returning a Future and taking a ResponseCallback, except getUserTeams,
 * which has no async form.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services;

import net.rentarex.ResponseCallback;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.Team;

import java.util.List;
import java.util.concurrent.Future;

public interface KSAuthorizer {
    Future<KSAccountUserInfo> authorizeAsync(String login, String password, ResponseCallback<KSAccountUserInfo> callback);

    /**
     * Same as the shorter overload plus an isOldLogin flag; the blocking authorizeWithLogin pair
     * below follows the same pattern.
     */
    Future<KSAccountUserInfo> authorizeAsync(String login, String password, boolean isOldLogin, ResponseCallback<KSAccountUserInfo> callback);

    KSAccountUserInfo authorizeWithLogin(String login, String password) throws KSException;

    KSAccountUserInfo authorizeWithLogin(String login, String password, boolean isOldLogin) throws KSException;

    KSAccountUserInfo authorizeWithTemporaryLogin(String domain) throws KSException;

    Future<KSAccountUserInfo> authorizeWithTemporaryLoginAsync(String domain, ResponseCallback<KSAccountUserInfo> callback);

    List<Team> getUserTeams() throws KSException;

    /**
     * Takes the domain of the temporary login together with the new login, password and
     * email-consent flag, and returns the resulting user info.
     */
    KSAccountUserInfo migrateFromTemporaryLogin(String domain, String login, String password, boolean isReceiveEmails) throws KSException;

    Future<KSAccountUserInfo> migrateFromTemporaryLoginAsync(String domain, String login, String password, boolean isReceiveEmails, ResponseCallback<KSAccountUserInfo> callback);

    boolean recoverPassword(String login) throws KSException;

    Future<Boolean> recoverPasswordAsync(String login, ResponseCallback<Boolean> callback);

    Future<KSAccountUserInfo> registerAsync(String login, String password, boolean isReceiveEmails, ResponseCallback<KSAccountUserInfo> callback);

    /**
     * Adds a utmCampaign string to the registration arguments; registerWithLogin has the matching
     * pair of overloads.
     */
    Future<KSAccountUserInfo> registerAsync(String login, String password, boolean isReceiveEmails, String utmCampaign, ResponseCallback<KSAccountUserInfo> callback);

    KSAccountUserInfo registerWithLogin(String login, String password, boolean isReceiveEmails) throws KSException;

    KSAccountUserInfo registerWithLogin(String login, String password, boolean isReceiveEmails, String utmCampaign) throws KSException;

    KSAccountUserInfo registerWithTemporaryLogin(String domain) throws KSException;

    Future<KSAccountUserInfo> registerWithTemporaryLoginAsync(String domain, ResponseCallback<KSAccountUserInfo> callback);

    boolean resendConfirmationEmailForLogin(String login) throws KSException;

    Future<Boolean> resendConfirmationEmailForLoginAsync(String login, ResponseCallback<Boolean> callback);

    boolean signOut() throws KSException;

    Future<Boolean> signOutAsync(ResponseCallback<Boolean> callback);
}
