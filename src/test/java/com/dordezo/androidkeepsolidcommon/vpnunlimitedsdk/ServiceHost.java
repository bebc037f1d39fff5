package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service.VPNUService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Plays Android's part for the SDK's blocking calls: runs a call off the main thread while the
 * main thread creates, starts, binds and destroys VPNUService as the call asks, and delivers
 * broadcasts.
 */
public class ServiceHost
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	ServiceController<VPNUService> service;
	private final Set<ServiceConnection> bindings = new HashSet<>();

	private ServiceConnection newBinding()
	{
		for (ServiceConnection connection : shadowApp.getBoundServiceConnections())
		{
			if (!bindings.contains(connection)) return connection;
		}
		return null;
	}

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
		long deadline = System.currentTimeMillis() + 20000;
		while (!future.isDone() && System.currentTimeMillis() < deadline)
		{
			Intent started = shadowApp.getNextStartedService();
			// Robolectric records a bindService intent as started too: a new binding is no start
			ServiceConnection binding = newBinding();
			if (started != null && binding != null)
			{
				bindings.add(binding);
			}
			else if (started != null)
			{
				if (service == null)
				{
					service = Robolectric.buildService(VPNUService.class, started).create();
					shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, VPNUService.class), service.get().onBind(new Intent()));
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
