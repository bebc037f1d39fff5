/*
 * Runs one account through the prepared facade: register, rename, read user info and status, then
 * load its avatar with the image loader from the same local server.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSAccountManager;

import org.junit.Test;

public class KSFacadeTest extends KSApiTestBase {
    @Test
    public void preparedServicesRunAnAccountAgainstTheServer() throws Exception {
        final KSAccountManager accounts = facade.getAccountManager();
        assertEquals("ann@mail.example", call(() -> facade.getAuthorizer().registerWithLogin("ann@mail.example", "pw1", true)).getLogin());
        assertEquals(true, call(() -> accounts.changeUserName("Ann", "Lee")));
        assertEquals("Lee", call(accounts::getUserInfo).getLastName());
        assertEquals("Suspended", call(accounts::getStatus).getTimeLeftString());
        // The avatar url replaces the "/api/v1" part of the base url with "/images/avatar/"
        // followed by the login.
        assertNotNull(call(() -> facade.getImageLoader().loadImage(server.getBaseUrl().replace("/api/v1", "/images/avatar/ann@mail.example"))));
    }
}
