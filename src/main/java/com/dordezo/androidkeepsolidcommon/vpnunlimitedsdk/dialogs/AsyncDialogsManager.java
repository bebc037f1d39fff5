/*
 * Lets a caller without an activity show a DialogActivity dialog and block until DialogActivity
 * reports the answer through onDialogResult; a semaphore carries the hand-off and a volatile field
 * carries the answer.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.dialogs;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Semaphore;

/**
 * Shows a DialogActivity dialog from code that has no activity (the VPN service) and waits for
 * the user's answer. One dialog at a time; not on the main thread.
 */
public class AsyncDialogsManager
{
	private static final Semaphore answered = new Semaphore(0);
	private static volatile boolean result;

	/**
	 * true when the user confirmed (or, for a message, closed) the dialog.
	 */
	public static synchronized boolean showDialog(Context context, DialogActivity.DIALOG dialog) throws InterruptedException
	{
		// Drops any permit left by an earlier late report, so acquire waits for this dialog's own
		// answer.
		answered.drainPermits();
		Intent intent = new Intent(context, DialogActivity.class);
		intent.putExtra(DialogActivity.EXTRA_DIALOG, dialog.name());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// Blocks until onDialogResult releases; synchronized keeps a second caller from starting
		// its dialog meanwhile.
		answered.acquire();
		return result;
	}

	static void onDialogResult(boolean confirmed)
	{
		result = confirmed;
		answered.release();
	}
}
