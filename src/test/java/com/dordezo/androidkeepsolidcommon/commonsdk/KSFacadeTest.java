package com.dordezo.androidkeepsolidcommon.commonsdk;

import static org.junit.Assert.assertEquals;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSAccountManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountDevice;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSPurchaseItem;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.SXDevAppInfoManager;

import java.util.List;

import org.junit.Test;

public class KSFacadeTest extends KSApiTestBase {
    @Test
    public void preparedServicesRunAnAccountAgainstTheServer() throws Exception {
        final KSAccountManager accounts = facade.getAccountManager();
        assertEquals("ann@mail.example", call(() -> facade.getAuthorizer().registerWithLogin("ann@mail.example", "pw1", true)).getLogin());
        assertEquals(true, call(() -> accounts.changeUserName("Ann", "Lee")));
        assertEquals("Lee", call(accounts::getUserInfo).getLastName());
        assertEquals("Suspended", call(accounts::getStatus).getTimeLeftString());

        List<KSAccountDevice> devices = call(accounts::getDevices);
        assertEquals(1, devices.size());
        assertEquals(SXDevAppInfoManager.deviceID(), devices.get(0).getIdentifier());
        assertEquals(1, call(() -> accounts.getStatisticsForDevice(devices.get(0))).size());

        assertEquals(343, failure(() -> facade.getPurchaseManager().validatePurchaseItem(new KSPurchaseItem("month", "receipt", "sig"))).getResponse().getResponseCode());
        assertEquals(64, call(() -> facade.getImageLoader().loadImage(server.getBaseUrl().replace("/api/v1", "/images/avatar/ann@mail.example"))).getWidth());

        assertEquals(true, call(() -> facade.getAuthorizer().signOut()));
        assertEquals(3001, failure(accounts::getUserInfo).getResponse().getResponseCode());
    }
}
