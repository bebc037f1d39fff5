/*
 * Declares the account operations: renaming the user, listing devices and per-device statistics,
 * and reading account status and user info. Each operation comes in two forms. The blocking form
 * returns the result or throws KSException. The Async form takes a ResponseCallback for the same
 * result type and returns a Future of it.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services;

import net.rentarex.ResponseCallback;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountDevice;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountDeviceStatistic;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountStatus;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo;

import java.util.List;
import java.util.concurrent.Future;

public interface KSAccountManager {
    boolean changeUserName(String firstName, String lastName) throws KSException;

    List<KSAccountDevice> getDevices() throws KSException;

    Future<List<KSAccountDevice>> getDevicesAsync(ResponseCallback<List<KSAccountDevice>> callback);

    /**
     * Takes a device object, such as one returned by getDevices, and returns statistics for it.
     */
    List<KSAccountDeviceStatistic> getStatisticsForDevice(KSAccountDevice device) throws KSException;

    Future<List<KSAccountDeviceStatistic>> getStatisticsForDeviceAsync(KSAccountDevice device, ResponseCallback<List<KSAccountDeviceStatistic>> callback);

    KSAccountStatus getStatus() throws KSException;

    Future<KSAccountStatus> getStatusAsync(ResponseCallback<KSAccountStatus> callback);

    KSAccountUserInfo getUserInfo() throws KSException;

    Future<KSAccountUserInfo> getUserInfoAsync(ResponseCallback<KSAccountUserInfo> callback);
}
