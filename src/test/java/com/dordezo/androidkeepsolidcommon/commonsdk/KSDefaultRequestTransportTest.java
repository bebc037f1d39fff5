/*
 * Checks how the request transport turns failed answers into KSException codes and localized
 * messages, how it requires, renews and drops the session, and how it moves to the next url after
 * a failure, using the main server, fixture servers and a dead url.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk;

import static org.junit.Assert.assertEquals;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSAccountManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSAuthorizer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import sdk.res.R;

public class KSDefaultRequestTransportTest extends KSApiTestBase {
    @Test
    public void failedResponsesCarryTheServerCodeWithItsLocalizedText() throws Exception {
        final KSAuthorizer authorizer = facade.getAuthorizer();
        // An unknown login gets code 302, and the message is the app string
        // VPNU_ERROR_INVALID_CREDENTIALS rather than any server text.
        KSException unknownUser = failure(() -> authorizer.authorizeWithLogin("nobody@mail.example", "pw"));
        assertEquals(302, unknownUser.getResponse().getResponseCode());
        assertEquals(text(R.string.VPNU_ERROR_INVALID_CREDENTIALS), unknownUser.getMessage());

        // For a 400 answer with an errors array, the code comes from the first error (361) and the
        // message from S_TOO_MUCH_MAIL, not from long_desc.
        pointRotatorAt(fixture(400, "{\"errors\":[{\"code\":361,\"long_desc\":\"slow down\"}],\"meta\":{}}"));
        KSException errorBody = failure(() -> authorizer.recoverPassword("ann@mail.example"));
        assertEquals(361, errorBody.getResponse().getResponseCode());
        assertEquals(text(R.string.S_TOO_MUCH_MAIL), errorBody.getMessage());

        pointRotatorAt(fixture(500, "Server error"));
        // A 500 answer whose body is not JSON gives S_GENERAL_ERROR formatted with the HTTP
        // status.
        assertEquals(String.format(text(R.string.S_GENERAL_ERROR), 500), failure(() -> authorizer.recoverPassword("ann@mail.example")).getMessage());

        pointRotatorAt(fixture(200, "not json"));
        // A 200 answer that fails to parse becomes code 1000.
        assertEquals(1000, failure(() -> authorizer.recoverPassword("ann@mail.example")).getResponse().getResponseCode());
    }

    @Test
    public void sessionIsRequiredRenewedWhenGoneAndDroppedOnSignOut() throws Exception {
        final KSAccountManager accounts = facade.getAccountManager();
        // With no session yet, a call that needs one fails with 3001.
        assertEquals(3001, failure(accounts::getUserInfo).getResponse().getResponseCode());

        call(() -> facade.getAuthorizer().registerWithLogin("ann@mail.example", "pw1", false));
        // expireSessions drops the server's sessions, yet getUserInfo still succeeds, so the
        // transport has to renew the session and repeat the call.
        server.expireSessions();
        assertEquals("ann@mail.example", call(accounts::getUserInfo).getLogin());

        call(() -> facade.getAuthorizer().signOut());
        // After signOut no session remains, and 3001 comes back.
        assertEquals(3001, failure(accounts::getUserInfo).getResponse().getResponseCode());
    }

    @Test
    public void failedRequestRotatesToAnUrlThatAnswers() throws Exception {
        pointRotatorAt(deadUrl() + "," + server.getBaseUrl());
        final KSAuthorizer authorizer = facade.getAuthorizer();
        // The first attempt hits the dead url and fails with 500; the next call succeeds, so the
        // rotator moved on to the second url after the failure.
        assertEquals(500, failure(() -> authorizer.registerWithLogin("ann@mail.example", "pw1", false)).getResponse().getResponseCode());
        assertEquals("ann@mail.example", call(() -> authorizer.registerWithLogin("ann@mail.example", "pw1", false)).getLogin());
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
