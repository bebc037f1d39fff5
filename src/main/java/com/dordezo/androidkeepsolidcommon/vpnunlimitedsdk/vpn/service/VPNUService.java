/*
 * Runs the VPN of the selected protocol as a foreground service. It picks a protocol-specific
 * VpnManager singleton and attaches its status and thread listeners to it. It rebroadcasts every
 * status change and keeps one notification, with toggle and cancel buttons, in step with the
 * current status. Clients either bind and call serviceBinder, which returns 4000 on success or the
 * KSException response code on failure, or use startServiceAndWait and stopServiceAndWait, which
 * block until the service broadcasts that it has started or been destroyed. initService must run,
 * from onStartCommand or lazily from enableVPN, before the calls that go through vpnController.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils.StringUtils;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.dialogs.AsyncDialogsManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.dialogs.DialogActivity;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUReconnectMode;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnActionConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.controllers.VpnController;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.ikev2.Ikev2VpnController;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnService;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnThreadListener;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.wireguard.WireGuardVpnManager;
import sdk.res.R;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

/**
 * VpnService that runs the VPN manager of the selected protocol as a foreground service
 */
public class VPNUService extends VpnService implements OpenVpnService, VpnController.VpnControllerListener
{
	public static final String LOG_TAG = VPNUService.class.getSimpleName();
	/**
	 * Each action string is read once, when the class loads, from the VpnActionConfig singleton;
	 * the same strings are used for registering receivers and for building the notification
	 * intents.
	 */
	public final static String ACTION_NOTIFICATION_OPEN = VpnActionConfig.getInstance().notificationOpenAction;

	private static final String ACTION_SERVICE_STARTED = VpnActionConfig.getInstance().serviceStartedAction;
	private static final String ACTION_SERVICE_DESTROYED = VpnActionConfig.getInstance().serviceDestroyedAction;
	private static final String ACTION_TOGGLE_VPN = VpnActionConfig.getInstance().toggleVpnAction;
	private static final String ACTION_CANCEL_SERVICE = VpnActionConfig.getInstance().cancelServiceAction;
	/**
	 * Assigned only in initService, so it stays null until the service has been initialised.
	 */
	private VpnController vpnController;
	/**
	 * Swapped only by setVpnManager. getVpnStatus checks it for null, but isVpnEnabled,
	 * isConfigurationSetupCompleted and the other delegating methods call it directly, so they
	 * need setVpnManager to have run first.
	 */
	private VpnManager vpnManager;
	/**
	 * Cleared in onCreate and set at the end of initService; while it is false, getVpnStatus
	 * reports status 1 whatever the manager holds.
	 */
	private boolean initialized = false;
	/**
	 * Set by the notification's cancel button; once true, updateNotification returns early for the
	 * rest of this service instance's life.
	 */
	private boolean notificationsDisabled = false;

	/**
	 * VPNUService interface realization
	 */
	private final VpnServiceInterface.VpnServiceStub serviceBinder = new VpnServiceInterface.VpnServiceStub()
	{
		@Override
		public int setupConfiguration(VpnConfiguration configuration)
		{
			try
			{
				VPNUService.this.setupConfiguration(configuration);

				// 4000 is the success code every int-returning method of this stub uses.
				return 4000;
			}
			catch (KSException e)
			{
				e.printStackTrace();
				Log.e(LOG_TAG, "Unable to setup vpn  " + e.getResponse().getResponseMessage());

				// Passes the failure code through to the caller, for example 4001 when enableVPN
				// finds no completed configuration.
				return e.getResponse().getResponseCode();
			}
		}

		@Override
		public String getManagerName()
		{
			return VPNUService.this.getManagerName();
		}

		@Override
		public void clearConfiguration()
		{
			VPNUService.this.clearConfiguration();
		}

		@Override
		public int disableVPN()
		{
			VPNUService.this.disableVPN();

			return 4000;
		}

		@Override
		public int enableVPN()
		{
			try
			{
				VPNUService.this.enableVPN();

				return 4000;
			}
			catch (KSException e)
			{
				e.printStackTrace();
				Log.e(LOG_TAG, "Unable to start vpn " + e.getResponse().getResponseMessage());

				return e.getResponse().getResponseCode();
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, "Unable to start exception due to error: " + e.getMessage());
				// Any other exception maps to -1, which keeps it distinct from the codes carried
				// by KSException.
				return -1;
			}
		}

		@Override
		public int getStatus()
		{
			// Reports 1 until the service is initialised, because getVpnStatus substitutes
			// VpnStatus(1).
			return VPNUService.this.getVpnStatus().getStatusCode();
		}

		@Override
		public boolean isConfigurationSetupCompleted()
		{
			Log.v(LOG_TAG, "isConfigurationSetupCompleted");

			return VPNUService.this.isConfigurationSetupCompleted();
		}

		@Override
		public boolean isVpnEnabled()
		{
			return VPNUService.this.isVpnEnabled();
		}

		@Override
		public void notifyTrustedNetworksListChanged()
		{
			VPNUService.this.notifyTrustedNetworksListChanged();
		}

		@Override
		public void setReconnectMode(VPNUReconnectMode reconnectMode)
		{
			VPNUService.this.setReconnectMode(reconnectMode);
		}
	};
	/**
	 * The manager reports every status change here. It is broadcast first, recovery is then tried
	 * outside the waiting state, the notification is redrawn, and finally the controller is told.
	 */
	private VpnStatusChangedListener statusListener = new VpnStatusChangedListener()
	{
		@Override
		public void onStatusChanged(VpnStatus status)
		{
			VPNUService.this.broadcastStatus(status);

			// 11: waiting for connection
			if (status.getStatusCode() != 11)
			{
				// This only acts when the manager still counts as enabled while the status is 1,
				// which is the unexpected-drop case handled in recoverConnection.
				VPNUService.this.recoverConnection();
			}

			VPNUService.this.updateNotification();

			vpnController.notifyStatusChanged(status);
		}
	};
	/**
	 * A thread error only triggers a connectivity-check broadcast; a normal finish needs no
	 * action.
	 */
	private OpenVpnThreadListener threadListener = new OpenVpnThreadListener()
	{
		@Override
		public void onError(Exception e)
		{
			VPNUService.this.sendConnectivityCheckBroadcast();
		}

		@Override
		public void onFinished()
		{
		}
	};
	/**
	 * One timer serves every ignore window; onDestroy cancels it, which also drops any window that
	 * is still pending.
	 */
	private final Timer timer = new Timer();
	/**
	 * Handles the toggle and cancel PendingIntents built in createNotification. It is registered
	 * in initService and unregistered in onDestroy.
	 */
	private BroadcastReceiver notificationButtonReceiver = new BroadcastReceiver()
	{
		// Debounce flag, set on the broadcast thread and cleared on the timer thread.
		private boolean ignoring = false;

		// Ignores further notification button presses for a second
		private void startIgnoreWindow()
		{
			ignoring = true;

			// A press at time 0 makes every press until about 1000 ms later be dropped without
			// being queued.
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					ignoring = false;
				}
			}, 1000L);
		}

		private void disconnectAndStop()
		{
			// isVpnActive is also true in the waiting state 11, so a waiting connection goes
			// through disableVPN too, and that resets its waiting state.
			if (isVpnActive())
			{
				disableVpnAsync();
			}

			// The cancel branch removed the manager's listeners before calling this, so the
			// controller is told about status 1 directly.
			vpnController.notifyStatusChanged(new VpnStatus(1));
			// Stopping the service leads to onDestroy, which unregisters this receiver and
			// broadcasts that the service was destroyed.
			stopThisService();
		}

		private void sendDisabledBroadcast()
		{
			Intent disabledIntent = new Intent(VpnBroadcastActions.ACTION_VPN_DISABLED);
			disabledIntent.setPackage(VPNUService.this.getApplicationContext().getPackageName());
			VPNUService.this.getApplicationContext().sendBroadcast(disabledIntent);
		}

		private void disableVpnAsync()
		{
			// Runs disableVPN on its own thread instead of the thread that delivers the broadcast.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					VPNUService.this.disableVPN();
				}
			}).start();
		}

		private void enableVpnAsync()
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Like disableVpnAsync, this keeps the permission check and the manager
						// start off the broadcast thread; a failure is only logged because there
						// is no caller to return it to.
						VPNUService.this.enableVPN();
					}
					catch (KSException e)
					{
						Log.e(LOG_TAG, "can not start vpn from notification!");
						e.printStackTrace();
					}
				}
			}).start();
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (ignoring) return;

			// Both values are only logged and do not change what happens next.
			boolean mainProcessAlive = VPNUService.this.isMainProcessAlive();
			boolean isArtDevice = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
			Log.v(LOG_TAG, "mainProcessAlive " + mainProcessAlive);
			Log.v(LOG_TAG, "isArtDevice " + isArtDevice);
			// The window opens before the action is handled, so a double tap cannot start both an
			// enable and a disable.
			startIgnoreWindow();

			//noinspection ResourceType
			if (intent.getAction().equals(ACTION_TOGGLE_VPN))
			{
				Log.v(LOG_TAG, "On vpn toggled from notification button");

				if (VPNUService.this.isVpnActive())
				{
					// The connectivity check is broadcast before the disable thread starts.
					VPNUService.this.sendConnectivityCheckBroadcast();
					disableVpnAsync();
				}
				else
				{
					enableVpnAsync();
				}
			}
			else if (intent.getAction().equals(ACTION_CANCEL_SERVICE))
			{
				Log.v(LOG_TAG, "On service cancelled notification button");
				// Listeners are removed first so that the status changes caused by the disable
				// below do not broadcast, redraw the notification or start a recovery.
				VPNUService.this.vpnManager.setThreadListener(null);
				VPNUService.this.vpnManager.setStatusListener(null);
				VPNUService.this.broadcastStatus(new VpnStatus(1));
				// Set before disconnectAndStop so that no later path can post the notification
				// again after the user has dismissed the service.
				notificationsDisabled = true;
				disconnectAndStop();
				sendDisabledBroadcast();
			}
		}
	};

	/**
	 * Builds the notification from the current status alone. Request codes 0, 1 and 2 keep the
	 * three PendingIntents apart, so that FLAG_UPDATE_CURRENT does not let one replace another.
	 */
	private Notification createNotification(NotificationManager notificationManager)
	{

		Intent notificationIntent = new Intent(ACTION_NOTIFICATION_OPEN);
		notificationIntent.setPackage(VPNUFacade.getInstance().getPackageName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		VpnStatus vpnStatus = getVpnStatus();
		// The status text is the default; it is replaced only when the VPN is enabled and a
		// location name is known.
		String locationString = vpnStatus.toString();
		// 7: vpn enabled
		if (vpnStatus.getStatusCode() == 7 && vpnManager.getLocationName() != null)
		{
			String connected = vpnManager.getLocationName() + " " + vpnManager.getLocationDescription();
			String statusString = getResources().getString(R.string.S_VPN_SERVICE_NOTIFICATION_CONNECTED_TO);

			// A resource holding a placeholder is formatted, so "Connected to %s" with "Paris FR"
			// gives "Connected to Paris FR"; a resource without one gets the location appended
			// after a space.
			if (statusString.contains("%s"))
			{
				locationString = String.format(statusString, connected);
			}
			else
			{
				locationString = statusString + " " + connected;
			}
		}

		Intent toggleIntent = new Intent(ACTION_TOGGLE_VPN);
		toggleIntent.setPackage(getApplicationContext().getPackageName());
		Intent cancelIntent = new Intent(ACTION_CANCEL_SERVICE);
		cancelIntent.setPackage(getApplicationContext().getPackageName());
		PendingIntent buttonAction = PendingIntent.getBroadcast(getApplicationContext(), 1,
				toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		PendingIntent closePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 2, cancelIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Notification button config
		int notificationButton = R.drawable.notification_button_off;
		String startStop = getString(R.string.S_CONNECT);
		boolean vpnActive = false;
		// onCreate builds the notification before initService has set vpnManager, so these calls
		// can throw a NullPointerException there; catching it keeps the disconnected defaults.
		try
		{
			vpnActive = isVpnActive();
		}
		catch (RuntimeException ignored)
		{

		}
		if (vpnActive)
		{
			notificationButton = R.drawable.notification_button_on;
			startStop = getString(R.string.S_DISCONNECT);
		}

		Log.v(LOG_TAG, "update notification: " + startStop);

		int iconId = 0;
		try
		{
			// Lets the host app supply its own drawable under this name; getIdentifier returns 0
			// when there is none, and the code below then falls back to the bundled icon.
			iconId = getApplicationContext().getResources().getIdentifier("ic_vpnu_sdk_notification", "drawable", getPackageName());
		}
		catch (Exception e)
		{
			Log.d(LOG_TAG, "Can't load icon for service!");
		}

		if (iconId == 0)
		{
			iconId = R.drawable.notification_vpn_icon;
		}


		// Channel id "1" must match the channel created further down for Android O and later.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1");
		builder.setSmallIcon(iconId);
		builder.setContentTitle(StringUtils.getStringById(this, R.string.S_VPN_SERVICE_NOTIFICATION_TITLE));
		builder.setContentIntent(pendingIntent);
		builder.setContentText(locationString);
		// -1 is the low priority that pre-O devices use in place of channel importance.
		builder.setPriority(-1);

		boolean configurationCompleted = false;

		try
		{
			configurationCompleted = isConfigurationSetupCompleted();
		}
		catch (RuntimeException ignored)
		{

		}

		// The toggle button is added only when a configuration is ready, because enableVPN would
		// otherwise fail with 4001; the cancel button is always added.
		if (configurationCompleted)
		{
			builder.addAction(notificationButton, startStop, buttonAction);
		}

		builder.addAction(R.drawable.notification_close_btn, getString(R.string.S_CANCEL), closePendingIntent);

		if (vpnStatus.isIntermediateState())
		{
			// Shows a determinate bar, out of 100, while a connection is in an intermediate state.
			builder.setProgress(100, vpnStatus.getConnectionProgress(), false);
			builder.setContentText(locationString);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			int importance = NotificationManager.IMPORTANCE_LOW; //Set the importance level
			NotificationChannel notificationChannel = new NotificationChannel("1", "Main", importance);
			notificationChannel.enableLights(false);
			notificationChannel.enableVibration(false);
			notificationChannel.setShowBadge(false);
			// Calling this on every update is harmless, because creating a channel whose id
			// already exists does not create a second one.
			notificationManager.createNotificationChannel(notificationChannel);
			builder.setChannelId("1");
		}

		return builder.build();

	}

	/**
	 * The receiver's semaphore starts with one permit. The first acquire takes it, and the second
	 * blocks until onStartCommand broadcasts ACTION_SERVICE_STARTED. The receiver is delivered on
	 * the main thread, so this method must be called from another thread.
	 */
	public static void startServiceAndWait(Context context) throws KSException
	{
		Context appContext = context.getApplicationContext();
		Log.i(LOG_TAG, "startService");

		try
		{
			AwaitedBroadcastReceiver startCommandReceiver = new AwaitedBroadcastReceiver();
			// Registering before the launch means a fast onStartCommand cannot send its broadcast
			// before anyone is listening.
			registerNotExported(appContext, startCommandReceiver, new IntentFilter(ACTION_SERVICE_STARTED));
			startCommandReceiver.getSemaphore().acquire();
			Log.v(LOG_TAG, "starting service...");
			launchService(appContext);
			startCommandReceiver.getSemaphore().acquire();
			Log.v(LOG_TAG, "service started...");
			appContext.unregisterReceiver(startCommandReceiver);
		}
		catch (InterruptedException e)
		{
			Log.e(LOG_TAG, "Unexpected error while starting service! " + e.getMessage());
			e.printStackTrace();
			// An interrupted wait is turned into a KSException with code -1.
			throw new KSException(new KSDefaultResponse(-1, "Unexpected error while starting service! " + e.getMessage()));
		}
	}

	/**
	 * A NullPointerException from the preferences call is swallowed, so setupConfiguration still
	 * completes even when the protocol cannot be saved.
	 */
	private void saveProtocolPreference(VPNUProtoConfig.ProtocolType protocolType)
	{
		try
		{
			KSPreferencesManager.getInstance().saveIntPreference(VpnBroadcastActions.KEY_PROTOCOL_TYPE, protocolType.value());
		}
		catch (NullPointerException ignored)
		{

		}
	}

	/**
	 * The broadcast goes only to the facade's package and carries nothing but the status code.
	 */
	private void broadcastStatus(VpnStatus status)
	{
		Log.v(LOG_TAG, "send status to client: " + status.toString());
		Intent statusIntent = new Intent(VpnBroadcastActions.ACTION_STATUS_CHANGED);
		statusIntent.setPackage(VPNUFacade.getInstance().getPackageName());
		statusIntent.putExtra(VpnBroadcastActions.EXTRA_STATUS_CODE, status.getStatusCode());
		getApplicationContext().sendBroadcast(statusIntent);
	}

	/**
	 * Code 4004 shows the TUN error dialog and disables the VPN. The method returns false in every
	 * case, so enableVPN always goes on to disable the VPN and rethrow.
	 */
	private boolean handleEnableError(KSException e)
	{
		if (e.getResponse().getResponseCode() == 4004)
		{
			showTunErrorDialog();
			disableVPN();
		}

		return false;
	}

	/**
	 * On Android O and later, startForegroundService obliges the service to call startForeground
	 * soon after, which onCreate does.
	 */
	public static void launchService(Context context)
	{
		Intent intent = new Intent(context.getApplicationContext(), VPNUService.class);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			context.startForegroundService(intent);
		}
		else
		{
			context.startService(intent);
		}
	}

	/**
	 * Keeps the current manager when it supports the protocol. Otherwise it stops any running
	 * connection, detaches the listeners and switches to the singleton for that protocol. OVPN and
	 * WISE share OpenVpnManager, and an unlisted type leaves the current manager in place.
	 */
	private void setVpnManager(VPNUProtoConfig.ProtocolType protocolType)
	{
		if (vpnManager != null)
		{
			if (vpnManager.supportsProtocol(protocolType))
			{
				Log.d(LOG_TAG, "setVpnManager: VPN Manager already set and supports current proto.");
				return;
			}
			else
			{
				Log.d(LOG_TAG, "setVpnManager: VPN Manager already set but does not support current proto. Changing it.");
			}

			// The old connection is stopped while its listeners are still attached, so its final
			// status still reaches this service.
			if (isVpnEnabled())
			{
				VPNUService.this.disableVPN();
			}

			vpnManager.setStatusListener(null);
			vpnManager.setThreadListener(null);
		}

		VpnManager manager = vpnManager;
		switch (protocolType)
		{
			case OVPN:
			case WISE:
				manager = OpenVpnManager.getInstance();
				break;
			case IKEV2:
				manager = Ikev2VpnController.getInstance();
				break;
			case WIREGUARD:
				manager = WireGuardVpnManager.getInstance();
				break;
			default:
				break;
		}

		Log.d(LOG_TAG, "setVpnManager: " + manager.getTypeName() + " is set. Initiating...");

		// Set only once initialised: the notification reads its status from the main thread.
		manager.init(getApplicationContext());
		// The field is assigned only after init has returned.
		vpnManager = manager;
		vpnManager.setStatusListener(statusListener);
		vpnManager.setThreadListener(threadListener);
		// Redraws the notification from the new manager's status.
		updateNotification();
	}

	/**
	 * Uses the same two-acquire semaphore scheme as startServiceAndWait, this time waiting for the
	 * ACTION_SERVICE_DESTROYED broadcast from onDestroy.
	 */
	public static void stopServiceAndWait(Context context) throws KSException
	{
		Log.i(LOG_TAG, "stopService");

		try
		{
			AwaitedBroadcastReceiver stopCommandReceiver = new AwaitedBroadcastReceiver();
			registerNotExported(context, stopCommandReceiver, new IntentFilter(ACTION_SERVICE_DESTROYED));
			stopCommandReceiver.getSemaphore().acquire();
			Log.v(LOG_TAG, "destroying service...");
			// A service that is not running is not destroyed, so no broadcast would come.
			if (stopService(context))
			{
				stopCommandReceiver.getSemaphore().acquire();
			}
			Log.v(LOG_TAG, "service destroyed...");
			context.unregisterReceiver(stopCommandReceiver);
		}
		catch (InterruptedException e)
		{
			Log.e(LOG_TAG, "Unexpected error while destroying service! " + e.getMessage());
			e.printStackTrace();
			throw new KSException(new KSDefaultResponse(-1, "Unexpected error while starting service! " + e.getMessage()));
		}
	}

	/**
	 * Returns what Context.stopService returns: true only when a running service was asked to
	 * stop.
	 */
	public static boolean stopService(Context context)
	{
		Log.v(LOG_TAG, "stopServiceAsync");

		Intent intent = new Intent(context, VPNUService.class);
		return context.stopService(intent);
	}

	// Android 14 refuses a receiver registered without saying whether other apps may reach it.
	private static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Returns null before any manager has been chosen.
	 */
	private String getManagerName()
	{
		if (vpnManager == null)
		{
			return null;
		}

		return vpnManager.getManagerName();
	}

	/**
	 * Maps the stored int back to a protocol type and falls back to OVPN when the preferences call
	 * throws a NullPointerException.
	 */
	private VPNUProtoConfig.ProtocolType getSavedProtocol()
	{
		try
		{
			int protoIntValue = KSPreferencesManager.getInstance().getIntPreference(VpnBroadcastActions.KEY_PROTOCOL_TYPE);
			return VPNUProtoConfig.ProtocolType.valueOf(protoIntValue);
		}
		catch (NullPointerException e)
		{
			return VPNUProtoConfig.ProtocolType.OVPN;
		}
	}

	/**
	 * Runs only once per service instance. It selects the manager from the saved protocol,
	 * initialises the controller with this service as its listener, gives it the binder, and
	 * registers the notification button receiver.
	 */
	private void initService()
	{
		Log.v(LOG_TAG, "init");

		if (initialized)
		{
			return;
		}

		setVpnManager(getSavedProtocol());

		vpnController = VpnController.getInstance();
		vpnController.init(getApplicationContext(), this);
		vpnController.setService(serviceBinder);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_TOGGLE_VPN);
		intentFilter.addAction(ACTION_CANCEL_SERVICE);

		registerNotExported(getApplicationContext(), notificationButtonReceiver, intentFilter);
		initialized = true;
	}

	private boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Looks for a running process whose name equals the package name; the result is only logged by
	 * the button receiver.
	 */
	private boolean isMainProcessAlive()
	{
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

		for (int i = 0; i < procInfos.size(); i++)
		{
			if (procInfos.get(i).processName.equals(getApplicationContext().getPackageName()))
			{
				return true;
			}
		}

		return false;
	}

	private boolean isVpnActive()
	{
		// && binds tighter than ||, so this reads as "enabled, or status known and waiting (11)".
		return isVpnEnabled() || getVpnStatus() != null && getVpnStatus().getStatusCode() == 11;
	}

	/**
	 * If the reconnect fails, disableVPN leaves the manager disabled, so recoverConnection will
	 * not try again with the same state.
	 */
	private void reconnectVpn()
	{
		try
		{
			enableVPN();
		}

		catch (KSException e)
		{
			Log.e(LOG_TAG, "Vpn connection failed to recover! Reason: " + e.getResponse().getResponseMessage());
			e.printStackTrace();
			disableVPN();
		}
	}

	/**
	 * An enabled manager whose status is 1 means the connection dropped without disableVPN being
	 * called. The reconnect runs on a new thread because this method is called from the status
	 * listener and from onStartCommand.
	 */
	private void recoverConnection()
	{
		if (isVpnEnabled() && getVpnStatus().getStatusCode() == 1)
		{
			Log.e(LOG_TAG, "Recovering vpn connection from unexpected shutdown...");
			new Thread(this::reconnectVpn).start();
		}
	}

	private void sendConnectivityCheckBroadcast()
	{
		Log.v(LOG_TAG, "sendConnectivityCheckNotification");
		Intent checkConnectivityNotificationIntent = new Intent(VpnBroadcastActions.ACTION_CHECK_CONNECTIVITY);
		checkConnectivityNotificationIntent.setPackage(getApplicationContext().getPackageName());
		getApplicationContext().sendBroadcast(checkConnectivityNotificationIntent);
	}

	/**
	 * Failures are logged and swallowed, so disableVPN still goes on to broadcast and stop the
	 * manager.
	 */
	private void disableConfiguration()
	{
		try
		{
			vpnManager.disableConfiguration();
		}
		catch (KSException e)
		{
			Log.e(LOG_TAG, "Can not disable configuration, reason: " + e.getResponse().getResponseMessage());
			e.printStackTrace();
		}
	}

	private void enableConfiguration() throws KSException
	{
		vpnManager.enableConfiguration();
	}

	/**
	 * Only the waiting state 11 is reset; any other status is left alone.
	 */
	private void resetWaitingState()
	{
		if (getVpnStatus().getStatusCode() == 11) vpnManager.resetWaitingState();
	}

	private void stopThisService()
	{
		stopService(getApplicationContext());
	}

	/**
	 * Unregistering throws IllegalArgumentException when the receiver was never registered, for
	 * example when the service is destroyed before initService runs.
	 */
	private void unregisterNotificationButtonReceiver()
	{
		Log.v(LOG_TAG, "stopTaskThread");

		try
		{
			getApplicationContext().unregisterReceiver(notificationButtonReceiver);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			Log.v(LOG_TAG, "Receiver not registered. Skipping that step.");
		}
	}

	private void updateNotification()
	{
		if (notificationsDisabled)
		{
			Log.v(LOG_TAG, "notifications disabled!");

			return;
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = createNotification(notificationManager);

		//noinspection ResourceType
		notificationManager.notify(3000, notification);
	}

	/**
	 * Reports status 1 until initService has completed and a manager exists.
	 */
	public VpnStatus getVpnStatus()
	{
		return isInitialized() && vpnManager != null ? vpnManager.getVpnStatus() : new VpnStatus(1);
	}

	/**
	 * Stops a running connection, switches the manager to the configuration's protocol, and stores
	 * the configuration. It then saves the protocol so that the next initService picks the same
	 * manager.
	 */
	public void setupConfiguration(VpnConfiguration configuration) throws KSException
	{
		Log.v(LOG_TAG, "setup with configuration");

		if (isVpnEnabled())
		{
			Log.v(LOG_TAG, "can't setup, while vpn connection is running, disabling vpn connection...");
			VPNUService.this.disableVPN();
		}

		setVpnManager(configuration.getVpnuProtoConfig().getProtocolType());

		vpnManager.setConfiguration(configuration);
		saveProtocolPreference(configuration.getVpnuProtoConfig().getProtocolType());
		updateNotification();

		Log.v(LOG_TAG, "setup with configuration finished!");
	}

	@Override
	public void setTrustedNetworkEnabled(boolean trustedNetworkEnabled)
	{
		vpnManager.setTrustedNetworkEnabled(trustedNetworkEnabled);
	}

	/**
	 * enableVPN calls this when the controller refuses the connection: the manager is reset and
	 * the VPN disabled.
	 */
	@Override
	public void resetVpn()
	{
		vpnManager.reset();
		VPNUService.this.disableVPN();
	}

	protected void showTunErrorDialog()
	{
		Log.v(LOG_TAG, "showUseSystemProxyDialog");

		try
		{
			AsyncDialogsManager.showDialog(getApplicationContext(), DialogActivity.DIALOG.TUN_ERROR);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when no configuration is set up, so the notification is not redrawn either.
	 */
	@Override
	public void clearConfiguration()
	{
		if (isConfigurationSetupCompleted())
		{
			vpnManager.clearConfiguration();
			VPNUService.this.updateNotification();
		}
	}

	/**
	 * Order of steps: disable the configuration, redraw, broadcast ACTION_VPN_DISABLED, stop the
	 * manager, and redraw again so that the notification reflects the stopped state.
	 */
	@Override
	public void disableVPN()
	{
		Log.v(LOG_TAG, "disableVPN");

		if (!isVpnEnabled())
		{
			Log.v(LOG_TAG, "vpn is already disabled");

			// A manager that is not enabled can still be waiting in state 11, so that state is
			// reset to move the status to disabled.
			if (getVpnStatus() != null && getVpnStatus().getStatusCode() == 11)
			{
				Log.d(LOG_TAG, "VPN already disabled, but in Waiting mode. So just update state to DISABLED");
				VPNUService.this.resetWaitingState();
			}

			return;
		}

		Log.v(LOG_TAG, "disabling configuration...");

		VPNUService.this.disableConfiguration();
		VPNUService.this.updateNotification();

		Intent disabledIntent = new Intent(VpnBroadcastActions.ACTION_VPN_DISABLED);
		disabledIntent.setPackage(getApplicationContext().getPackageName());
		getApplicationContext().sendBroadcast(disabledIntent);

		vpnManager.stopVpn();
		VPNUService.this.updateNotification();
	}

	/**
	 * Each failure has its own code: no completed configuration gives 4001, an unreachable VPN
	 * permission component gives -999, and a refused permission gives 4002. The configuration is
	 * enabled and announced before the manager is started, unless the controller forbids the
	 * connection.
	 */
	@Override
	public void enableVPN() throws KSException
	{
		Log.v(LOG_TAG, "enableVPN");

		// Lets enableVPN work even when it is called before onStartCommand has initialised the
		// service.
		if (!isInitialized()) initService();

		if (!isConfigurationSetupCompleted())
		{
			throw new KSException(new KSDefaultResponse(4001, "You should setup with valid configuration first!"));
		}

		boolean permissionObtained;

		try
		{
			permissionObtained = VpnPermissionHelper.hasPermission(getApplicationContext());
			Log.v(LOG_TAG, "permission obtained: " + permissionObtained);
		}
		catch (NullPointerException e)
		{
			Log.e(LOG_TAG, "Exception with checking VPN Permission. Is device rooted? " + e.getMessage());
			throw new KSException(new KSDefaultResponse(-999, "Can't access system VPN component!"));
		}

		if (!permissionObtained)
		{
			Log.v(LOG_TAG, "show system permission request dialog...");

			boolean permissionGranted = VpnPermissionHelper.requestPermission(getApplicationContext());

			if (permissionGranted)
			{
				Log.v(LOG_TAG, "system permission obtained!");
			}
			else
			{
				Log.e(LOG_TAG, "User refused to grant permission!");
				throw new KSException(new KSDefaultResponse(4002, "User refused to grant permission!"));
			}
		}

		Log.v(LOG_TAG, "enabling configuration...");

		enableConfiguration();
		VPNUService.this.updateNotification();
		// This broadcast is sent before startVpn, so ACTION_VPN_ENABLED does not mean the tunnel
		// is up.
		Intent enabledIntent = new Intent(VpnBroadcastActions.ACTION_VPN_ENABLED);
		enabledIntent.setPackage(getApplicationContext().getPackageName());
		getApplicationContext().sendBroadcast(enabledIntent);

		try
		{
			if (vpnController.isConnectionAllowed())
			{
				vpnManager.startVpn(this);
			}
			else
			{
				resetVpn();
			}
		}
		catch (KSException e)
		{
			Log.e(LOG_TAG, "Exception while starting open vpn service! " + e.getMessage());

			if (!handleEnableError(e))
			{
				Log.e(LOG_TAG, "Exception was not handled! Stop vpn service " + e.getMessage());
				VPNUService.this.disableVPN();

				// Rethrows with the same response, so the binder stub returns that response code
				// to the client.
				throw new KSException(e.getResponse());
			}

		}
		finally
		{
			// Runs on every path, so the notification matches the final state even after a
			// failure.
			VPNUService.this.updateNotification();
		}

	}

	/**
	 * Builds the tunnel Builder and, when the toggle is on, excludes the stored packages. A
	 * package that is not installed is skipped. Builder throws UnsupportedOperationException when
	 * allowed applications were already added, so each package then fails and is only logged.
	 */
	@Override
	public Builder getVpnBuilder()
	{
		Builder builder = new Builder();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// Getting list of to-be-excluded packages from Shared Prefs.
			Set<String> pkgList = KSPreferencesManager.getInstance().getStringSetPreferenceMultiProcess("EXCLUDED_APPS_LIST_KEY");

			// Excluded apps are applied only when their toggle is on
			if (pkgList != null && !pkgList.isEmpty()
					&& KSPreferencesManager.getInstance().getBooleanPreference("EXCLUDED_APPS_ENABLED_KEY"))
			{
				for (String pkgName : pkgList)
				{
					try
					{
						Log.d(LOG_TAG, "Package Disallowed: " + pkgName);
						builder.addDisallowedApplication(pkgName);
					}

					catch (PackageManager.NameNotFoundException e)
					{
						Log.e(LOG_TAG, "error! No such app installed.");
					}
					catch (UnsupportedOperationException e)
					{
						Log.e(LOG_TAG, "error! Seems like Allowed list already exist!");
					}
				}
			}
		}

		return builder;
	}

	@Override
	public boolean isConfigurationSetupCompleted()
	{
		return vpnManager.isConfigurationSetupCompleted();
	}

	@Override
	public boolean isVpnEnabled()
	{
		return vpnManager.isVpnEnabled();
	}

	@Override
	public void notifyTrustedNetworksListChanged()
	{
		vpnController.onTrustedNetworksListChanged();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.v(LOG_TAG, "onBind with action: " + intent.getAction());

		IBinder superIBinder = super.onBind(intent);

		// VpnService.onBind returns its own binder only for the platform's VPN service action;
		// every other intent gets serviceBinder.
		if (superIBinder != null)
		{
			Log.v(LOG_TAG, "return IBinder");

			return superIBinder;
		}
		else
		{
			Log.v(LOG_TAG, "return Service binder");

			return serviceBinder;
		}
	}


	@Override
	public void onCreate()
	{
		Log.v(LOG_TAG, "onCreate");
		super.onCreate();
		// A recreated service must run initService again, because the manager listeners and the
		// button receiver were detached in onDestroy.
		initialized = false;
		// Built before initService, so it shows the disconnected defaults; startForeground then
		// satisfies the startForegroundService call made in launchService.
		Notification notification = createNotification((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
		startForeground(3000, notification);
		Log.v(LOG_TAG, "startForeground called");
	}

	@Override
	public void onDestroy()
	{
		Log.v(LOG_TAG, "onDestroy");
		super.onDestroy();
		// Detaching the binder from the controller comes first, so the controller stops calling
		// into this instance.
		VpnController.getInstance().setService(null);
		VPNUService.this.unregisterNotificationButtonReceiver();
		timer.cancel();
		// The managers are singletons: they must not keep reporting to this destroyed service.
		if (vpnManager != null)
		{
			vpnManager.setThreadListener(null);
			vpnManager.setStatusListener(null);
		}
		Intent destroyedIntent = new Intent(ACTION_SERVICE_DESTROYED);
		// This broadcast releases the second acquire in stopServiceAndWait.
		getApplicationContext().sendBroadcast(destroyedIntent);
	}

	@Override
	public void onLowMemory()
	{
		Log.v(LOG_TAG, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onRevoke()
	{
		Log.v(LOG_TAG, "onRevoke");
		VPNUService.this.disableVPN();
		super.onRevoke();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		Log.v(LOG_TAG, "onStartCommand " + startId);
		// Preferences are initialised before initService, because getSavedProtocol reads them.
		KSPreferencesManager.getInstance().init(getApplicationContext());
		VPNUService.this.initService();
		VPNUService.this.updateNotification();
		// Covers a restart by the system while the manager still counts as enabled.
		VPNUService.this.recoverConnection();

		Intent startedIntent = new Intent(ACTION_SERVICE_STARTED);
		getApplicationContext().sendBroadcast(startedIntent);

		Log.v(LOG_TAG, "onStartCommand finished!");

		// START_REDELIVER_INTENT makes the system restart the service and pass the last intent
		// again if the process is killed.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		Log.v(LOG_TAG, "onTaskRemoved");
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public boolean protect(int socket)
	{
		// VpnService.protect lets the given socket bypass the tunnel; it is exposed here through
		// the OpenVpnService interface.
		return super.protect(socket);
	}

	@Override
	public void setReconnectMode(VPNUReconnectMode reconnectMode)
	{
		// Passed straight to the controller, which must already be set by initService.
		vpnController.setReconnectMode(reconnectMode);
	}

	/**
	 * Releases its semaphore each time the awaited broadcast arrives
	 */
	static class AwaitedBroadcastReceiver extends BroadcastReceiver
	{
		/**
		 * With one initial permit, the caller's first acquire succeeds at once, and each received
		 * broadcast then adds the permit that the second acquire waits for.
		 */
		private Semaphore semaphore = new Semaphore(1);

		public Semaphore getSemaphore()
		{
			return semaphore;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.v(LOG_TAG, "AwaitedBroadcastReceiver onReceive");
			semaphore.release();
		}
	}
}
