/*
 * Shows and hides one shared loading fragment, and builds alert dialogs for messages, purchase
 * prompts and streaming-server hints. The loading fragment is a single instance, added under a
 * fixed tag over android.R.id.content and found again by identity in the FragmentManager. Each
 * dialog builder stores its result in alertDialog, so the field always holds the dialog built most
 * recently. Most methods print and swallow exceptions; showPurchaseNeededDialog and
 * showStreamConnectedDialog have no try block.
 */
package com.dordezo.vpnlite.utils

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.app.Navigator
import com.dordezo.vpnlite.sdk.VpnController
import com.dordezo.vpnlite.ui.LoadingDialogFragment

class LoadingAndDialogs(private val preferences: PrefsStore, private val serverManager: VpnController) {

    private val LOADING_DIALOG_TAG = "loading_dialog"

    /**
     * One instance is reused for every show and hide, so isLoadingDialogShown can compare by
     * identity.
     */
    private val loadingDialog = LoadingDialogFragment()
    /**
     * Holds only the most recent dialog; click handlers read it when they run, so a handler whose
     * own dialog was replaced acts on the newer one.
     */
    private lateinit var alertDialog: AlertDialog

    /**
     * Closes the dialog on any button press; showOkDialog uses it so that OK needs no caller
     * callback.
     */
    private class DismissOnClickListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    fun showLoadingDialog(fragmentManager: FragmentManager) {
        try {
            fragmentManager.run {
                // Any other fragment already holding the tag is removed first, so only one fragment
                // keeps that tag; this instance's own dialog stays.
                findFragmentByTag(LOADING_DIALOG_TAG)?.takeIf { it !== loadingDialog }?.run {
                    val fragmentTransaction = beginTransaction()
                    fragmentTransaction.remove(this)
                    fragmentTransaction.commit()
                }

                // Skips everything when our fragment is already among the manager's fragments, so
                // repeated calls do not add it twice.
                if (!fragments.contains(loadingDialog)) {
                    val fragmentTransaction = beginTransaction()
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    if (loadingDialog.isAdded) {
                        fragmentTransaction.show(loadingDialog)
                    } else {
                        // Adds the fragment over the activity's root content view under
                        // LOADING_DIALOG_TAG, which the lookup above relies on.
                        fragmentTransaction.add(android.R.id.content, loadingDialog, LOADING_DIALOG_TAG)
                        fragmentTransaction.commit()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideLoadingDialog(fragmentManager: FragmentManager) {
        try {
            val fragmentTransaction = fragmentManager.beginTransaction()
            // The remove is committed whether or not the fragment is present.
            fragmentTransaction.remove(loadingDialog)
            fragmentTransaction.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isLoadingDialogShown(fragmentManager: FragmentManager): Boolean {
        return try {
            // Reports the fragment as shown only while the manager currently lists this exact
            // instance; an exception counts as not shown.
            fragmentManager.fragments.contains(loadingDialog)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Creates a dialog with positive and neutral buttons and no cancel or dismiss listeners.
     */
    fun showDialogWithButtons(title: String?, message: String?, context: Context, positive: String, positiveCallback: DialogInterface.OnClickListener, neutral: String, neutralCallback: DialogInterface.OnClickListener) {
        try {
            alertDialog = AlertDialog.Builder(context).apply {
                setTitle(title)
                setMessage(message)
                setPositiveButton(positive, positiveCallback)
                setNeutralButton(neutral, neutralCallback)
            }.create()
            alertDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both listeners default to null, so callers can pass only the positive button.
     */
    fun showDialogWithListeners(title: String?, message: String?, context: Context, positive: String, positiveCallback: DialogInterface.OnClickListener, cancelListener: DialogInterface.OnCancelListener? = null, dismissListener: DialogInterface.OnDismissListener? = null) {
        try {
            alertDialog = AlertDialog.Builder(context).apply {
                setTitle(title)
                setMessage(message)
                setPositiveButton(positive, positiveCallback)
                setOnCancelListener(cancelListener)
                setOnDismissListener(dismissListener)
            }.create()
            alertDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showOkDialog(title: String?, message: String?, context: Context) {
        showDialogWithListeners(title, message, context, "OK", DismissOnClickListener())
    }

    fun showPurchaseNeededDialog(context: Context, freeServersAvailable: Boolean, upgradeListener: DialogInterface.OnClickListener, freeListener: DialogInterface.OnClickListener) {
        // The layout is inflated with no parent because it becomes the dialog's own content view.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_purchase_needed, null)
        alertDialog = AlertDialog.Builder(context).apply {
            setView(view)
        }.create()
        view.findViewById<View>(R.id.closeIV).setOnClickListener {
            alertDialog.dismiss()
        }
        view.findViewById<View>(R.id.upgradeTV).setOnClickListener {
            // The upgrade and free-server callbacks receive the dialog and 0 as the button value;
            // the dialog is not dismissed for them.
            upgradeListener.onClick(alertDialog, 0)
        }
        val connectToFreeTv = view.findViewById<View>(R.id.useFreeServerTV)
        // The safe call keeps this step from failing if the layout has no useFreeServerTV view.
        connectToFreeTv?.apply {
            visibility = if (freeServersAvailable) View.GONE else View.VISIBLE
            setOnClickListener {
                freeListener.onClick(alertDialog, 0)
            }
        }
        alertDialog.show()
    }

    fun showStreamConnectedDialog(context: Context) {
        // The dialog appears only when the user has not opted out, the controller is initialized
        // and a server is set.
        if (!preferences.getBoolean("DONT_SHOW_STREAMING_CONNECTED_DIALOG") && serverManager.isInitialized && serverManager.server != null) {
            val androidLink = serverManager.server?.linkAndroid
            val site = serverManager.server?.linkWeb
            // At least one of the two links must be non-empty, or nothing is shown.
            if (!androidLink.isNullOrEmpty() || !site.isNullOrEmpty()) {
                val view = LayoutInflater.from(context).inflate(R.layout.dialog_stream_server_connected, null)
                alertDialog = AlertDialog.Builder(context).apply {
                    setView(view)
                }.create()
                // The title string is formatted with the current server's name.
                view.findViewById<TextView>(R.id.titleTV).text = context.getString(R.string.OPEN_SERVICE_ANDROID, serverManager.server?.name)


                view.findViewById<View>(R.id.closeIV).setOnClickListener {
                    alertDialog.dismiss()
                }

                // Each toggle writes the preference at once, so unchecking the box turns the
                // dialog back on.
                view.findViewById<CheckBox>(R.id.dontShowAgainCB).setOnCheckedChangeListener { _, isChecked -> preferences.putBoolean("DONT_SHOW_STREAMING_CONNECTED_DIALOG", isChecked) }

                view.findViewById<View>(R.id.proceedTV).setOnClickListener {

                    // The app link wins. For example, with androidLink empty and site non-empty,
                    // the site opens; if launchApp returns false, the site is the fallback. Either
                    // way the dialog is dismissed afterwards.
                    if (androidLink.isNullOrEmpty()) {
                        if (!site.isNullOrEmpty()) {
                            Navigator.openUri(context, Uri.parse(site))
                        }
                    } else {
                        if (!Navigator.launchApp(context, androidLink)) {
                            if (!site.isNullOrEmpty()) {
                                Navigator.openUri(context, Uri.parse(site))
                            }
                        }
                    }

                    alertDialog.dismiss()
                }
                alertDialog.show()
            }
        }
    }
}
