/*
 * Checks the authorizer's input checks, the life of a temporary account up to its migration to a
 * real login, and the mail and team calls for a registered account, all against the KSApiTestBase
 * server or a dead url.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSAuthorizer;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.SXDevAppInfoManager;

import org.junit.Test;

public class AuthorizerImplTest extends KSApiTestBase {
    @Test
    public void emptyCredentialsAndBadDomainsFailBeforeAnyRequest() throws Exception {
        // Nothing listens at the dead url, so any request sent would fail to connect, and the
        // codes below must come from checks made before sending.
        pointRotatorAt(deadUrl());
        final KSAuthorizer authorizer = facade.getAuthorizer();
        assertEquals(302, failure(() -> authorizer.authorizeWithLogin("ann@mail.example", "")).getResponse().getResponseCode());
        assertEquals(302, failure(() -> authorizer.registerWithLogin("", "pw", true)).getResponse().getResponseCode());
        // A null email gets the same code, 302, as an empty login or password.
        assertEquals(302, failure(() -> authorizer.recoverPassword(null)).getResponse().getResponseCode());
        // The domain "localhost" is refused with -999, while "vpn.example" is accepted in the next
        // test.
        assertEquals(-999, failure(() -> authorizer.registerWithTemporaryLogin("localhost")).getResponse().getResponseCode());
    }

    @Test
    public void temporaryAccountMigratesToARealLogin() throws Exception {
        final KSAuthorizer authorizer = facade.getAuthorizer();
        // The temporary login is "newapple" followed by the device identifier, "@" and the domain.
        String tempLogin = "newapple" + SXDevAppInfoManager.deviceID() + "@vpn.example";
        assertEquals(tempLogin, call(() -> authorizer.registerWithTemporaryLogin("vpn.example")).getLogin());
        assertEquals(tempLogin, call(() -> authorizer.authorizeWithTemporaryLogin("vpn.example")).getLogin());
        // After migration the call returns the real login instead of the temporary one.
        assertEquals("ann@mail.example", call(() -> authorizer.migrateFromTemporaryLogin("vpn.example", "ann@mail.example", "pw1", true)).getLogin());
        // Once migrated, the temporary login no longer signs in and fails with 302.
        assertEquals(302, failure(() -> authorizer.authorizeWithTemporaryLogin("vpn.example")).getResponse().getResponseCode());
        assertEquals("ann@mail.example", call(() -> authorizer.authorizeWithLogin("ann@mail.example", "pw1", true)).getLogin());
    }

    @Test
    public void mailsAndTeamsAreAskedForAnAccount() throws Exception {
        final KSAuthorizer authorizer = facade.getAuthorizer();
        call(() -> authorizer.registerWithLogin("ann@mail.example", "pw1", false));
        assertTrue(call(() -> authorizer.resendConfirmationEmailForLogin("ann@mail.example")));
        assertTrue(call(() -> authorizer.recoverPassword("ann@mail.example")));
        // A newly registered account belongs to no teams.
        assertEquals(0, call(authorizer::getUserTeams).size());
    }
}
