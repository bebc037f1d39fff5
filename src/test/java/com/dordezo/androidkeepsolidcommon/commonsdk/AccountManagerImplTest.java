/*
 * Runs KSAccountManager against the KS API replacement from KSApiTestBase. One test builds an
 * account with two device identifiers and checks the device list and each device's statistics. The
 * other signs in through a fixture whose fixed answer lacks fields, and expects code 1000 from
 * later calls.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSAccountManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountDevice;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.SXDevAppInfoManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountManagerImplTest extends KSApiTestBase {
    @Test
    public void devicesOfBothListsAreMergedWithTheirSessions() throws Exception {
        // This is read before registering, so it is the first device's identifier.
        String firstDevice = SXDevAppInfoManager.deviceID();
        call(() -> facade.getAuthorizer().registerWithLogin("ann@mail.example", "pw1", false));
        // The same account signed in from a second installation.
        RuntimeEnvironment.getApplication().getSharedPreferences("SXDevAppInfo", Context.MODE_PRIVATE).edit().clear().commit();
        call(() -> facade.getAuthorizer().authorizeWithLogin("ann@mail.example", "pw1"));
        // Two sign-ins from the second device give it two sessions, against the first device's one
        // session from registration, hence the statistics sizes 2 and 1 below.
        call(() -> facade.getAuthorizer().authorizeWithLogin("ann@mail.example", "pw1"));

        final KSAccountManager accounts = facade.getAccountManager();
        final List<KSAccountDevice> devices = call(accounts::getDevices);
        assertEquals(2, devices.size());
        // The first device listed is expected to be the one that registered.
        assertEquals(firstDevice, devices.get(0).getIdentifier());
        assertEquals("android", devices.get(1).getPlatform());
        assertEquals(1, call(() -> accounts.getStatisticsForDevice(devices.get(0))).size());
        assertEquals(2, call(() -> accounts.getStatisticsForDevice(devices.get(1))).size());
        // A null device must end in a KSException with code 502, since failure lets any other
        // exception type through.
        assertEquals(502, failure(() -> accounts.getStatisticsForDevice(null)).getResponse().getResponseCode());
    }

    @Test
    public void answersWithoutTheExpectedFieldsFailWithCode1000() throws Exception {
        // The fixture gives every request this same answer, carrying only a session and a login,
        // so sign-in succeeds but the later answers lack the fields that getStatus and getDevices
        // need.
        pointRotatorAt(fixture(200, "{\"response\":200,\"session\":\"s1\",\"userinfo\":{\"login\":\"ann@mail.example\"}}"));
        call(() -> facade.getAuthorizer().authorizeWithLogin("ann@mail.example", "pw1"));
        final KSAccountManager accounts = facade.getAccountManager();
        assertEquals(1000, failure(accounts::getStatus).getResponse().getResponseCode());
        assertEquals(1000, failure(accounts::getDevices).getResponse().getResponseCode());
    }
}
