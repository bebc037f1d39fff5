package com.dordezo.androidkeepsolidcommon.commonsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.ksapi.KsApiServer;

/**
 * Starts the KS API replacement on loopback, points the URL rotator at it and prepares the facade.
 * The SDK's blocking calls wait for Volley's answers on the main looper, so they run on a worker
 * while this thread runs the looper (to its delayed tasks too: Volley batches image answers).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class KSApiTestBase {
    protected KsApiServer server;
    protected KSFacade facade;

    @Before
    public void startServer() throws Exception {
        server = new KsApiServer();
        server.start(0);
        System.setProperty("vpnlite.rotator.url", server.getBaseUrl());
        facade = new KSFacade();
        facade.prepare(RuntimeEnvironment.getApplication(), "vpnlite-test", "test-secret", "1.10");
    }

    @After
    public void stopServer() {
        System.clearProperty("vpnlite.rotator.url");
        server.stop();
    }

    protected static <T> T call(Callable<T> callable) throws Exception {
        Future<T> future = Executors.newSingleThreadExecutor().submit(callable);
        while (!future.isDone()) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            Thread.sleep(2);
        }
        try {
            return future.get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /** The KSException the call ends in. */
    protected static KSException failure(Callable<?> callable) throws Exception {
        try {
            call(callable);
        } catch (KSException e) {
            return e;
        }
        fail("no KSException");
        return null;
    }
}
