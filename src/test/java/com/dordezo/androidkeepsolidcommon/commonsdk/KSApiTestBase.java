/*
 * Each test gets a new KsApiServer and a newly prepared KSFacade whose URL rotator reads the
 * system property vpnlite.rotator.url, which tests redirect through pointRotatorAt to fixture
 * servers or dead urls. call and failure run the facade's blocking methods on a worker while this
 * thread pumps the main looper. startServer and stopServer pair every server that was started with
 * a stop.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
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
    /**
     * These are the fixture servers started during a test, and stopServer stops them all.
     */
    private final List<HttpServer> fixtures = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new KsApiServer();
        server.start(0);
        // Set before prepare so that the facade starts out with the local server, while
        // pointRotatorAt changes the same property during a test.
        System.setProperty("vpnlite.rotator.url", server.getBaseUrl());
        facade = new KSFacade();
        facade.prepare(RuntimeEnvironment.getApplication(), "vpnlite-test", "test-secret", "1.10");
    }

    @After
    public void stopServer() {
        // Cleared so the url does not carry over to later tests that run in the same JVM.
        System.clearProperty("vpnlite.rotator.url");
        server.stop();
        for (HttpServer fixture : fixtures)
            fixture.stop(0);
    }

    /**
     * The value may list several urls separated by commas, as in a dead url followed by a live
     * one.
     */
    protected static void pointRotatorAt(String urls) {
        System.setProperty("vpnlite.rotator.url", urls);
    }

    /** A loopback server that gives every request the same status and body; returns its base url. */
    protected String fixture(final int status, final String body) throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        HttpServer fixture = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The context "/" matches every path, so every request gets the same status and body.
        fixture.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 body, but for an empty body
            // HttpServer reads 0 as chunked.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        fixture.start();
        fixtures.add(fixture);
        // The port is read after binding, and the "/api/v1" suffix matches the shape of the main
        // server's base url.
        return "http://127.0.0.1:" + fixture.getAddress().getPort() + "/api/v1";
    }

    /** A loopback url nothing listens on. */
    protected static String deadUrl() throws IOException {
        // The socket is bound only to learn a free port and is closed on return, so nothing
        // listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/api/v1";
        }
    }

    protected static <T> T call(Callable<T> callable) throws Exception {
        Future<T> future = Executors.newSingleThreadExecutor().submit(callable);
        // Polls every 2 ms, running all main looper tasks, delayed ones included, until the
        // worker's call finishes.
        while (!future.isDone()) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            Thread.sleep(2);
        }
        try {
            return future.get();
        } catch (ExecutionException e) {
            // Unwraps the worker's exception so that callers see the KSException itself rather
            // than ExecutionException.
            throw (Exception) e.getCause();
        }
    }

    /** The KSException the call ends in. */
    protected static KSException failure(Callable<?> callable) throws Exception {
        try {
            // Any other exception type propagates unchanged, and a normal return falls through to
            // fail.
            call(callable);
        } catch (KSException e) {
            return e;
        }
        fail("no KSException");
        // This line is never reached, because fail throws, and it exists only to satisfy the
        // compiler.
        return null;
    }
}
