package app.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dordezo.vpnlite.utils.PrefsStore as Storage
import java.util.concurrent.LinkedBlockingQueue
import org.koin.android.ext.android.inject

/**
 * Base class for activities that mirror whether instance state has been saved and keep
 * a queue of actions to run on the next resume.
 */
open class PendingActionActivity : AppCompatActivity() {
    /**
     * Holds the runtime subclass name, not this base class name.
     */
    private val tag = javaClass.simpleName
    private val storage: Storage by inject()
    /**
     * Set in onSaveInstanceState and cleared at the start of onResume.
     */
    private var stateSaved = false
    /**
     * Thread-safe queue, so enqueue may be called from any thread.
     */
    private val pendingActions = LinkedBlockingQueue<Runnable>()
    val isQueueEmpty: Boolean
        get() = pendingActions.isEmpty()
    val isStateSaved: Boolean
        get() = stateSaved
    // Set when the "don't show selector" broadcast arrives, cleared on resume
    var isSuppressed = false
        /**
         * Only the receiver and onResume change this flag.
         */
        private set

    private val dontShowReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            isSuppressed = true
        }
    }

    /**
     * Registers the receiver for the "don't show selector" broadcast.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(dontShowReceiver, IntentFilter(DONT_SHOW_BROADCAST))
    }

    override fun onDestroy() {
        // Dropped actions never run once the activity is destroyed.
        clearPending()
        unregisterReceiver(dontShowReceiver)
        super.onDestroy()
    }

    /**
     * Clear pending actions queue.
     */
    fun clearPending() {
        pendingActions.clear()
    }

    override fun onResume() {
        super.onResume()
        // Cleared before draining so queued actions see isStateSaved as false.
        stateSaved = false
        // The queue is re-checked after each action, so actions enqueued while draining also run
        // in this pass.
        var action = pendingActions.peek()
        while (action != null) {
            action = pendingActions.poll()
            action?.run()
            action = pendingActions.peek()
        }
        // Cleared only after the queued actions ran, so they still see a suppression set while
        // paused.
        isSuppressed = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Set before super so the flag is already true during the framework's saving.
        stateSaved = true
        super.onSaveInstanceState(outState)
    }

    /**
     * Puts an action in the queue; queued actions are run on the next onResume.
     */
    fun enqueue(action: Runnable) {
        pendingActions.add(action)
    }

    companion object {
        private const val DONT_SHOW_BROADCAST = "dont_show_selector_broadcast"
    }
}
