/*
 * Wraps the account server calls. Each blocking method builds a request through the transport's
 * request builder and sends it on the calling thread. It then parses the JSON reply into SDK
 * entities and rethrows any JSONException as a KSException with code 1000. getDevices joins two
 * server device lists on their ids, and getStatus adds a localized remaining-time string that
 * formatTimeLeft builds from app resources. Every *Async method only wraps its blocking
 * counterpart in a Callable and submits it, with the caller's ResponseCallback, to an
 * AsyncExecutor that this instance owns.
 */
package app.account.service;

import android.content.res.Resources;
import android.text.TextUtils;

import sdk.res.R;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSAccountManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequestBuilder;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSTransport;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountDevice;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountDeviceStatistic;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountStatus;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.DateComponents;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.rentarex.AsyncExecutor;
import net.rentarex.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManagerImpl implements KSAccountManager {

    /**
     * Log tag used by every log call in this class.
     */
    private static final String TAG = "e";

    // Transport
    private KSTransport transport;
    /**
     * Taken from the transport once, in the constructor. Every request here is built through it,
     * with either buildAuthRequest or buildAPIRequest.
     */
    private final KSRequestBuilder requestBuilder;
    /**
     * Built around a single-thread executor created per instance, and that executor runs at most
     * one submitted task at a time.
     */
    private AsyncExecutor asyncExecutor;

    /**
     * The transport must be non-null, because getRequestBuilder is called on it right away.
     */
    public AccountManagerImpl(KSTransport transport) {
        this.transport = transport;
        this.requestBuilder = transport.getRequestBuilder();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        asyncExecutor = new AsyncExecutor(executor);
    }

    // ---------------------------------------------------------------------------------------------
    //
    // Utils
    //
    // ---------------------------------------------------------------------------------------------


    private static JSONObject mergeJson(JSONObject source, JSONObject target) throws JSONException {
        // Copies every key of source into target and returns target. A key is overwritten when
        // target lacks it or when the source value is not an object. When both sides hold the key
        // and the source value is an object, the two nested objects are merged the same way.
        // Example: merging source {a:1,b:{c:2}} into target {a:0,b:{d:3}} gives {a:1,b:{c:2,d:3}}.
        // If target holds a non-object under a key whose source value is an object, getJSONObject
        // throws JSONException.
        JSONArray names = source.names();
        for (int i = 0; i < names.length(); ++i) {
            String name = (String) names.get(i);
            Object value = source.get(name);
            if (!target.has(name) || !(value instanceof JSONObject)) {
                target.put(name, value);
            } else {
                mergeJson((JSONObject) value, target.getJSONObject(name));
            }
        }
        return target;
    }


    /**
     * Turns getSecondsLeft into display text. A value of -1 gives the unknown string, and zero or
     * below gives the suspended string. Any other value shows the largest non-zero unit from
     * DateComponents, together with the next smaller part. Example: years() 2 with yearMonthPart()
     * 4 gives "2 <S_YEAR> 4 <S_MONTHS>", followed by the S_VPN_LEFT suffix.
     */
    private String formatTimeLeft(KSAccountStatus accountStatus) {
        String formattedString;
        long secondsLeft = accountStatus.getSecondsLeft();
        boolean appendVpnLeft = false;
        // Strings come from the transport's Context resources, so they follow the device's current
        // configuration.
        Resources res = transport.getContext().getResources();
        // -1 skips all formatting, including the S_VPN_LEFT suffix.
        if (secondsLeft != -1) {
            if (secondsLeft > 0) {
                DateComponents dateComponents = new DateComponents(secondsLeft);
                String remainingDetails;
                long secondFigure;
                if (dateComponents.years() > 0) {
                    // More than 50 years shows the unlimited-plan string alone, because
                    // appendVpnLeft stays false on this branch.
                    if (dateComponents.years() > 50) {
                        remainingDetails = res.getString(R.string.S_INIFINITE_PLAN);
                    } else {
                        appendVpnLeft = true;
                        // When the month part within the year is zero, the days part is shown in
                        // its place, so the output never shows a zero month count.
                        if (dateComponents.yearMonthPart() > 0) {
                            secondFigure = dateComponents.yearMonthPart();
                            remainingDetails = String.format("%d %s %d %s", dateComponents.years(), res.getString(R.string.S_YEAR), secondFigure, res.getString(R.string.S_MONTHS));
                        } else {
                            secondFigure = dateComponents.monthsDayPart();
                            remainingDetails = String.format("%d %s %d %s", dateComponents.years(), res.getString(R.string.S_YEAR), secondFigure, res.getString(R.string.S_DAYS));
                        }
                    }
                } else if (dateComponents.months() > 0) {
                    appendVpnLeft = true;
                    secondFigure = dateComponents.monthsDayPart();
                    remainingDetails = String.format("%d %s %d %s", dateComponents.months(), res.getString(R.string.S_MONTHS), secondFigure, res.getString(R.string.S_DAYS));
                } else if (dateComponents.days() > 0) {
                    appendVpnLeft = true;
                    secondFigure = dateComponents.daysHourPart();
                    remainingDetails = String.format("%d %s %d %s", dateComponents.days(), res.getString(R.string.S_DAYS), secondFigure, res.getString(R.string.S_HOURS));
                } else if (dateComponents.hours() > 0) {
                    appendVpnLeft = true;
                    secondFigure = dateComponents.hourMinutePart();
                    remainingDetails = String.format("%d %s %d %s", dateComponents.hours(), res.getString(R.string.S_HOURS), secondFigure, res.getString(R.string.S_MINUTES));
                } else if (dateComponents.minutes() > 0) {
                    appendVpnLeft = true;
                    // This branch shows a single figure, taken from hourMinutePart(), and no
                    // second unit.
                    remainingDetails = String.format("%d %s", dateComponents.hourMinutePart(), res.getString(R.string.S_MINUTES));
                } else {
                    // Positive seconds that add up to less than a minute reach this branch. They
                    // show the suspended text with no suffix.
                    remainingDetails = res.getString(R.string.S_SUSPENDED);
                }

                Log.d(TAG, "remainingDetails = " + remainingDetails);
                formattedString = remainingDetails;
            } else {
                // Any non-positive value other than -1 is also shown as suspended.
                formattedString = res.getString(R.string.S_SUSPENDED);
            }

            if (appendVpnLeft) {
                // Simplified Chinese puts the suffix before the figure, and every other locale
                // appends it. Locale.equals needs both language and country to match, so other
                // Chinese variants append the suffix.
                if (res.getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                    formattedString = res.getString(R.string.S_VPN_LEFT) + " " + formattedString;
                } else {
                    formattedString = formattedString + " " + res.getString(R.string.S_VPN_LEFT);
                }
            }
        } else {
            formattedString = res.getString(R.string.S_ANY_UNKNOWN);
        }
        return formattedString;
    }

    // ---------------------------------------------------------------------------------------------
    //
    // KSAccountManager interface implementation
    //
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean changeUserName(String firstName, String lastName) throws KSException {

        Log.v(TAG, "changeUserFirstLastName");
        KSRequest request = requestBuilder.buildAuthRequest("changeuserflname");
        // Sent with session use on. Only the server's success flag is returned, and the reply body
        // is logged but not parsed.
        request.setUseSession(true);
        request.putParameterObject("firstname", firstName);
        request.putParameterObject("lastname", lastName);

        KSResponse response = transport.sendRequest(request);
        Log.v(TAG, "response = " + LogUtils.prepareJson(response.getResponseMessage()));

        return response.isResultSuccessful();
    }

    @Override
    public List<KSAccountDevice> getDevices() throws KSException {

        Log.v(TAG, "getDevices");
        // Two lists are fetched one after the other on the calling thread, an auth-side list and
        // an API-side list. Both requests are sent before either reply is parsed.
        KSRequest itemListRequest = requestBuilder.buildAuthRequest("userdevicelist");
        KSRequest deviceListRequest = requestBuilder.buildAPIRequest("vpn_devices_list");

        KSResponse itemListResponse = transport.sendRequest(itemListRequest);
        KSResponse deviceListResponse = transport.sendRequest(deviceListRequest);

        Log.v(TAG, "responseUserDevices = " + LogUtils.prepareJson(itemListResponse.getResponseMessage()));
        Log.v(TAG, "responseVpnDevices = " + LogUtils.prepareJson(deviceListResponse.getResponseMessage()));

        try {

            JSONObject itemListJson = new JSONObject(itemListResponse.getResponseMessage());
            JSONObject deviceListJson = new JSONObject(deviceListResponse.getResponseMessage());

            JSONArray itemListArray = itemListJson.getJSONArray("devices");
            JSONArray deviceListJsonArray = deviceListJson.getJSONArray("devices");

            // merge devices list
            List<KSAccountDevice> deviceList = new ArrayList<>();
            // The nested loop is an inner join. A device is returned only when its uuid equals
            // some deviceid, ignoring case. Entries found in only one list are dropped, and a uuid
            // that matches two API entries yields two devices. For example, 3 user devices and 4
            // API devices take 12 comparisons.
            for (int i = 0; i < itemListArray.length(); ++i) {
                for (int j = 0; j < deviceListJsonArray.length(); ++j) {
                    JSONObject userDevice = itemListArray.getJSONObject(i);
                    JSONObject vpnDevice = deviceListJsonArray.getJSONObject(j);

                    if (userDevice.getString("uuid").toUpperCase().equals(vpnDevice.getString("deviceid").toUpperCase())) {
                        // VPN device fields override same-named fields from the user device entry.
                        // The merge writes into userDevice, so the parsed item list itself is
                        // altered.
                        JSONObject mergedJSON = mergeJson(vpnDevice, userDevice);
                        KSAccountDevice device = new KSAccountDevice(mergedJSON);
                        deviceList.add(device);
                    }
                }
            }

            return deviceList;

        } catch (JSONException e) {

            // A malformed body or a missing "devices" array ends here. Any devices already built
            // are discarded, and code 1000 is thrown.
            Log.e(TAG, "Can not parse server response! " + e.getMessage());

            e.printStackTrace();
            throw new KSException(new KSDefaultResponse(e, 1000));
        }
    }

    @Override
    public Future<List<KSAccountDevice>> getDevicesAsync(ResponseCallback<List<KSAccountDevice>> responseCallback) {
        // The Callable only delegates to getDevices, so both requests run on the executor thread.
        // Results and errors reach the caller through the AsyncExecutor and the callback.
        return asyncExecutor.submit(new Callable<List<KSAccountDevice>>() {
            public List<KSAccountDevice> call() throws Exception {
                return getDevices();
            }
        }, responseCallback);
    }

    @Override
    public List<KSAccountDeviceStatistic> getStatisticsForDevice(final KSAccountDevice device) throws KSException {

        // A null device or an empty identifier is rejected before any network call, with the
        // transport's localized exception for code 502.
        if (device == null || TextUtils.isEmpty(device.getIdentifier())) {

            throw transport.getLocalizedException(502);
        }

        // setUseSession is not called here, so the request keeps whatever the builder sets by
        // default.
        KSRequest request = requestBuilder.buildAPIRequest("vpn_session_history_by_device");
        request.putParameterObject("deviceid", device.getIdentifier());

        KSResponse response = transport.sendRequest(request);

        try {

            JSONObject statisticsJson = new JSONObject(response.getResponseMessage());
            JSONArray statisticsArray = statisticsJson.getJSONArray("sessions");

            List<KSAccountDeviceStatistic> statisticsList = new ArrayList<>();
            // Each session object becomes one statistic, in server order. An empty "sessions"
            // array gives an empty list.
            for (int i = 0; i < statisticsArray.length(); ++i) {

                JSONObject statisticsJSONObject = statisticsArray.getJSONObject(i);
                KSAccountDeviceStatistic statistic = new KSAccountDeviceStatistic(statisticsJSONObject);
                statisticsList.add(statistic);
            }

            return statisticsList;

        } catch (JSONException e) {

            Log.e(TAG, "Can not parse server response! " + e.getMessage());

            e.printStackTrace();
            throw new KSException(new KSDefaultResponse(e, 1000));
        }
    }

    @Override
    public Future<List<KSAccountDeviceStatistic>> getStatisticsForDeviceAsync(final KSAccountDevice device, ResponseCallback<List<KSAccountDeviceStatistic>> responseCallback) {
        return asyncExecutor.submit(new Callable<List<KSAccountDeviceStatistic>>() {
            public List<KSAccountDeviceStatistic> call() throws Exception {
                // The device is captured as a final local, and it is validated only when the task
                // runs.
                return getStatisticsForDevice(device);
            }
        }, responseCallback);
    }

    @Override
    public KSAccountStatus getStatus() throws KSException {

        Log.v(TAG, "checkServiceStatus");
        KSRequest request = requestBuilder.buildAPIRequest("account_status_v2_full");

        KSResponse response = transport.sendRequest(request);
        Log.v(TAG, "response = " + LogUtils.prepareJson(response.getResponseMessage()));

        try {
            // The status object is nested under "data". A reply without that key throws
            // JSONException and ends as a code 1000 KSException.
            JSONObject accountStatusJson = new JSONObject(response.getResponseMessage())
                .getJSONObject("data");
            KSAccountStatus accountStatus = new KSAccountStatus(accountStatusJson);

            // The localized time text is computed after parsing and stored on the status object,
            // so callers read it ready-made.
            String timeLeftString = formatTimeLeft(accountStatus);
            accountStatus.setTimeLeftString(timeLeftString);

            return accountStatus;

        } catch (JSONException e) {

            Log.e(TAG, "Can not parse server response! " + e.getMessage());

            e.printStackTrace();
            throw new KSException(new KSDefaultResponse(e, 1000));
        }
    }

    @Override
    public Future<KSAccountStatus> getStatusAsync(ResponseCallback<KSAccountStatus> responseCallback) {
        return asyncExecutor.submit(new Callable<KSAccountStatus>() {
            public KSAccountStatus call() throws Exception {
                return getStatus();
            }
        }, responseCallback);
    }

    @Override
    public KSAccountUserInfo getUserInfo() throws KSException {

        Log.v(TAG, "getUserInfo");
        KSRequest request = requestBuilder.buildAuthRequest("userinfo");

        KSResponse response = transport.sendRequest(request);
        Log.v(TAG, "response = " + LogUtils.prepareJson(response.getResponseMessage()));

        try {
            // The user fields sit under "userinfo". The whole reply must parse for the method to
            // return.
            JSONObject userInfoJson = new JSONObject(response.getResponseMessage())
                .getJSONObject("userinfo");
            KSAccountUserInfo userInfo = new KSAccountUserInfo(userInfoJson);

            return userInfo;

        } catch (JSONException e) {

            Log.e(TAG, "Can not parse server response! " + e.getMessage());

            e.printStackTrace();
            throw new KSException(new KSDefaultResponse(e, 1000));
        }
    }

    @Override
    public Future<KSAccountUserInfo> getUserInfoAsync(ResponseCallback<KSAccountUserInfo> responseCallback) {
        return asyncExecutor.submit(new Callable<KSAccountUserInfo>() {
            public KSAccountUserInfo call() throws Exception {
                return getUserInfo();
            }
        }, responseCallback);
    }
}
