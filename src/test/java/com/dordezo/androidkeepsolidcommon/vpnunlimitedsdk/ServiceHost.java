/*
 * Runs one blocking SDK call on a background thread while the test thread plays Android's part. On
 * each poll it takes the next service start recorded by Robolectric, creates VPNUService for the
 * first start and delivers a start command for every start, destroys the service when a stop is
 * recorded, and idles the main looper so that broadcasts arrive. The service controller is kept
 * between run calls, so a later call reaches the same service instance until a stop is recorded.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service.VPNUService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Plays Android's part for the SDK's blocking calls: runs a call off the main thread while the
 * main thread creates, starts and destroys VPNUService as the call asks, and delivers
 * broadcasts.
 */
public class ServiceHost
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	ServiceController<VPNUService> service;

	public interface Call
	{
		void run() throws Exception;
	}

	public void run(Call call) throws Exception
	{
		Future<Object> future = executor.submit((Callable<Object>) () -> {
			call.run();
			return null;
		});
		// The call gets 20 seconds. If it is still running when the loop ends, the one-second get
		// throws TimeoutException and the test fails; an exception from the call itself comes back
		// wrapped in an ExecutionException.
		long deadline = System.currentTimeMillis() + 20000;
		while (!future.isDone() && System.currentTimeMillis() < deadline)
		{
			Intent started = shadowApp.getNextStartedService();
			if (started != null)
			{
				if (service == null)
				{
					service = Robolectric.buildService(VPNUService.class, started).create();
				}
				service.withIntent(started).startCommand(0, 1);
			}
			if (shadowApp.getNextStoppedService() != null && service != null)
			{
				service.destroy();
				service = null;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
		future.get(1, TimeUnit.SECONDS);
	}
}
