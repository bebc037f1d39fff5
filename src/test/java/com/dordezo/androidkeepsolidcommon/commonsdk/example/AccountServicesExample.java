/*
 * Runs every account call of the SDK facade against a local KS API replacement and prints each
 * answer or error code; it is a runnable example and asserts nothing. run starts the server on a
 * free port, hands its URL to the SDK through a system property, prepares the facade, and then
 * issues the calls in an order that depends on server state: register before login, login before
 * the account calls, a temporary account before its migration, and sign-out last. Asynchronous
 * calls return Futures that show passes to await, which pumps Robolectric's main looper until each
 * answer is delivered. Blocking calls go to a single worker thread so the test thread stays free
 * to pump that looper.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSAccountManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSAuthorizer;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountDevice;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountDeviceStatistic;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSPurchaseItem;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.ksapi.KsApiServer;

/**
 * Example: prepares the SDK's facade against the KS API replacement on loopback and calls each
 * account service, printing what comes back. It runs under Robolectric (the SDK uses Android's
 * classes), through surefire: mvn -B -o test -Dtest=AccountServicesExample
 * -Dsurefire.failIfNoSpecifiedTests=false (it is not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountServicesExample {
    public static void main(String[] args) {
        JUnitCore.main(AccountServicesExample.class.getName());
    }

    /** Waits for a call's answer, running the main looper, where Volley delivers. */
    private static <T> T await(Future<T> future) throws InterruptedException, ExecutionException {
        // The loop polls isDone instead of blocking in get, because the answer arrives through a
        // main-looper task that this same thread has to run; calling get first would block the
        // thread that must run that task.
        while (!future.isDone()) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            // The short sleep gives network and worker threads time to post their result, so the
            // loop does not spin at full speed.
            Thread.sleep(2);
        }
        // Once the future is done, get returns at once, or it throws the ExecutionException that
        // show catches.
        return future.get();
    }

    /** Prints the call's answer, or its error code and message. */
    private static <T> void show(final String what, Future<T> future, Printer<T> printer) throws InterruptedException {
        try {
            System.out.println(what + " -> " + printer.print(await(future)));
        } catch (ExecutionException e) {
            // The cause is read as a KSException, whose response supplies the numeric code printed
            // before the message.
            KSException error = (KSException) e.getCause();
            System.out.println(what + " -> error " + error.getResponse().getResponseCode() + ": " + error.getMessage());
        }
    }

    /**
     * Turns a call's typed answer into one line of text; method references such as user and
     * String::valueOf fit it.
     */
    interface Printer<T> {
        String print(T answer);
    }

    /**
     * Formats a user as the login followed by the first and last name in parentheses, which is the
     * shape every register, login and user-info line prints.
     */
    private static String user(KSAccountUserInfo info) {
        return info.getLogin() + " (" + info.getFirstName() + " " + info.getLastName() + ")";
    }

    @Test
    public void run() throws Exception {
        KsApiServer server = new KsApiServer();
        // Port 0 lets the server pick a free port, so the base URL is read back after start and
        // handed to the SDK through the rotator property before the facade is prepared.
        server.start(0);
        System.setProperty("vpnlite.rotator.url", server.getBaseUrl());
        System.out.println("KS API replacement at " + server.getBaseUrl());

        KSFacade facade = new KSFacade();
        facade.prepare(RuntimeEnvironment.getApplication(), "vpnlite-example", "example-secret", "1.10");
        final KSAuthorizer authorizer = facade.getAuthorizer();
        final KSAccountManager accounts = facade.getAccountManager();
        // Runs the SDK's blocking methods (changeUserName, getDevices, getUserTeams), so the test
        // thread stays free to pump the main looper through await while they wait.
        ExecutorService worker = Executors.newSingleThreadExecutor();

        show("register ann@mail.example", authorizer.registerAsync("ann@mail.example", "secret1", true, null), AccountServicesExample::user);
        // The same login is registered a second time, so this line prints the server's answer to a
        // duplicate registration, most likely as an error code.
        show("register ann@mail.example again", authorizer.registerAsync("ann@mail.example", "secret1", true, null), AccountServicesExample::user);
        // The three logins go from an empty password, to a wrong one, to the registered one, so
        // each rejection is printed before the session that the account calls below use.
        show("login with an empty password", authorizer.authorizeAsync("ann@mail.example", "", null), AccountServicesExample::user);
        show("login with a wrong password", authorizer.authorizeAsync("ann@mail.example", "secret2", null), AccountServicesExample::user);
        show("login", authorizer.authorizeAsync("ann@mail.example", "secret1", null), AccountServicesExample::user);
        show("change name to Ann Lee", worker.submit(() -> accounts.changeUserName("Ann", "Lee")), String::valueOf);
        show("user info", accounts.getUserInfoAsync(null), AccountServicesExample::user);
        show("account status", accounts.getStatusAsync(null), status -> status.getSecondsLeft() + " s left: " + status.getTimeLeftString());
        // The device list is fetched once through the blocking call so that its first entry can be
        // passed to getStatisticsForDeviceAsync below; if the list is empty, get(0) throws and
        // ends the run.
        final List<KSAccountDevice> devices = await(worker.submit(accounts::getDevices));
        show("devices", accounts.getDevicesAsync(null), list -> {
            StringBuilder text = new StringBuilder(list.size() + " device(s)");
            for (KSAccountDevice device : list)
                text.append("; ").append(device.getIdentifier()).append(' ').append(device.getName()).append(' ').append(device.getPlatform());
            return text.toString();
        });
        show("sessions of the first device", accounts.getStatisticsForDeviceAsync(devices.get(0), null), list -> {
            StringBuilder text = new StringBuilder(list.size() + " session(s)");
            for (KSAccountDeviceStatistic statistic : list)
                text.append("; started ").append(statistic.getStartTime()).append(", ended ").append(statistic.getEndTime());
            return text.toString();
        });
        // getUserTeams blocks, so it runs on the worker, and only the size of the list is printed.
        show("teams", worker.submit(authorizer::getUserTeams), list -> list.size() + " team(s)");
        show("validate a Google Play purchase", facade.getPurchaseManager().validatePurchaseItemAsync(new KSPurchaseItem("vpn_month", "receipt-1", "signature-1"), null), String::valueOf);
        // The avatar URL is derived from the API base: the /api/v1 path is replaced by
        // /images/avatar/ followed by the login, on the same host and port.
        show("avatar image", facade.getImageLoader().loadImageAsync(server.getBaseUrl().replace("/api/v1", "/images/avatar/ann@mail.example"), null), (Bitmap bitmap) -> bitmap.getWidth() + "x" + bitmap.getHeight() + " bitmap");
        show("resend confirmation email", authorizer.resendConfirmationEmailForLoginAsync("ann@mail.example", null), String::valueOf);
        show("recover password of an unknown login", authorizer.recoverPasswordAsync("nobody@mail.example", null), String::valueOf);
        // The temporary account is created, then migrated to a real login with a password, and
        // that login then signs in, so these three lines depend on their order.
        show("register a temporary account", authorizer.registerWithTemporaryLoginAsync("vpn.example", null), AccountServicesExample::user);
        show("migrate it to bob@mail.example", authorizer.migrateFromTemporaryLoginAsync("vpn.example", "bob@mail.example", "secret3", false, null), AccountServicesExample::user);
        show("login as bob", authorizer.authorizeAsync("bob@mail.example", "secret3", null), AccountServicesExample::user);
        // Signing out before the last user-info call shows what the service answers when there is
        // no session.
        show("sign out", authorizer.signOutAsync(null), String::valueOf);
        show("user info after sign out", accounts.getUserInfoAsync(null), AccountServicesExample::user);
        // The worker and the server are released only after every call has been shown.
        worker.shutdown();
        server.stop();
    }
}
