/*
 * Hosts the dialog named by the intent extra, either the unsupported-tunnel message or the system
 * VPN consent, and reports a single boolean to AsyncDialogsManager before finishing.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.utils.DialogBuilder;

import sdk.res.R;

/**
 * The activity the SDK's dialogs are shown in: the TUN error message, and the system VPN consent
 * asked for the service. Reports its answer to AsyncDialogsManager once and finishes.
 */
public class DialogActivity extends Activity
{
	static final String EXTRA_DIALOG = "DIALOG";

	public enum DIALOG
	{
		TUN_ERROR,
		VPN_PERMISSION
	}

	/**
	 * Guards that only one result is reported, since finishWith and onDestroy can both run for the
	 * same activity.
	 */
	private boolean reported;

	private void finishWith(boolean confirmed)
	{
		if (!reported)
		{
			reported = true;
			AsyncDialogsManager.onDialogResult(confirmed);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// valueOf throws for a missing or unknown extra; the extra must be the enum name that
		// AsyncDialogsManager puts in.
		DIALOG dialog = DIALOG.valueOf(getIntent().getStringExtra(EXTRA_DIALOG));

		if (dialog == DIALOG.TUN_ERROR)
		{
			DialogBuilder builder = new DialogBuilder(this);
			builder.setMessage(R.string.VPNU_NOT_SUPPORTED);
			builder.setPositiveButton(android.R.string.ok, null);
			AlertDialog alert = builder.create();
			alert.setOnDismissListener(d -> finishWith(true));
			alert.show();
		}
		else
		{
			// VpnService.prepare returns null when consent is already granted, so the answer is
			// true at once without a system screen.
			Intent consent = VpnService.prepare(this);
			if (consent == null)
			{
				finishWith(true);
			}
			else
			{
				startActivityForResult(consent, 1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		finishWith(resultCode == RESULT_OK);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Reports false if the activity goes away unanswered, so the caller waiting in
		// AsyncDialogsManager is released.
		if (!reported)
		{
			reported = true;
			AsyncDialogsManager.onDialogResult(false);
		}
	}
}
