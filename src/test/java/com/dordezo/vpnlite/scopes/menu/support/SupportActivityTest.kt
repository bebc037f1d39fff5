/*
 * Drives SupportActivity against the Zendesk Support SDK as the test runtime provides it. The
 * helpDesk calls add agent comments and switch reachability, so the tests can script answers and
 * failures. The first test follows one ticket from the empty form to the list, its chat, replies,
 * failed sends, back navigation, a refresh, a failed chat load and a close while loading. The
 * second covers a blank message, send failures, no network and a list that cannot load. Async
 * results are awaited with TestHost.runUntil, or by idling the main looper when the work is posted
 * there.
 */
package com.dordezo.vpnlite.scopes.menu.support

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.resources.ids.ViewIds
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.TestHost
import com.dordezo.vpnlite.ui.servers.ServerAdapter
import com.dordezo.vpnlite.ui.servers.item.SupportTicketItem
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import com.zendesk.service.ZendeskCallback
import zendesk.support.CreateRequest
import zendesk.support.Request
import zendesk.support.Support

@RunWith(RobolectricTestRunner::class)
class SupportActivityTest {

    @After
    fun tearDown() = TestHost.finish()

    /**
     * Returns the latest AlertDialog only while it is showing, so a dismissed one reads as null.
     */
    private fun shownDialog() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    /**
     * Reads the dialog's message view, and throws if the dialog has none.
     */
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** The bubble at [position]: "user: " or "agent: " by the container shown, then its text. */
    private fun RecyclerView.bubble(position: Int): String? = findViewHolderForAdapterPosition(position)?.itemView?.run {
        // The user side is chosen when the question container is visible; otherwise the row is
        // read as the agent's answer.
        val user = findViewById<View>(R.id.support_bubble_question_container_rly).visibility == View.VISIBLE
        (if (user) "user: " else "agent: ") +
            findViewById<TextView>(if (user) R.id.support_bubble_question_tv else R.id.support_bubble_answer_tv).text
    }

    @Test
    fun noTicketsOpensTheFormAndASentTicketIsListedWithTheDeviceAndOpensItsChat() {
        TestHost.online()
        val controller = Robolectric.buildActivity(SupportActivity::class.java).setup()
        val screen = controller.get()
        // With no tickets the screen opens the form, so the test waits for its message field to
        // exist.
        val message = TestHost.runUntil { screen.findViewById<EditText>(ViewIds.etMessage) }!!
        message.setText("The VPN drops")
        screen.findViewById<android.view.View>(ViewIds.btnSendTicket).performClick()

        val success = TestHost.runUntil { shownDialog() }!!
        // OK on the success dialog goes on to the ticket list.
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val tickets = TestHost.runUntil { screen.findViewById<RecyclerView>(ViewIds.rvTickets) }!!
        val ticket = ((tickets.adapter as ServerAdapter).getItem(0) as SupportTicketItem).ticket
        // The description sent is the message, a blank line, "--", then a "Device: " line.
        assertTrue(ticket.description, ticket.description.startsWith("The VPN drops\n\n--\nDevice: "))
        val row = TestHost.runUntil { tickets.findViewHolderForAdapterPosition(0)?.itemView }!!
        // The row's date is createdAt formatted as "dd MMM yyyy" in the default locale.
        assertEquals(SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(ticket.createdAt),
            row.findViewById<TextView>(R.id.tvDate).text.toString())

        // The agent answers; the ticket's chat shows both sides, newest first.
        Support.INSTANCE.helpDesk().addAgentComment(ticket.id, "Ann", "Try another server")
        row.performClick()
        // The chat loads asynchronously, so the test polls until a second bubble exists.
        val chat = TestHost.runUntil { screen.findViewById<RecyclerView>(ViewIds.rvChat)?.takeIf { it.bubble(1) != null } }!!
        assertEquals("agent: Try another server", chat.bubble(0))
        assertEquals("user: ${ticket.description}", chat.bubble(1))

        screen.findViewById<EditText>(ViewIds.etMessage).setText("Still drops")
        screen.findViewById<View>(ViewIds.ivSend).performClick()
        // The reply is listed first, and the test waits for the count to reach 3: the agent's
        // answer, the original question and the new message.
        assertEquals("user: Still drops", TestHost.runUntil { chat.bubble(0)?.takeIf { chat.adapter!!.itemCount == 3 } })
        // Shown again while it shows, the progress stays.
        repeat(2) { screen.showProgress(); shadowOf(Looper.getMainLooper()).idle() }
        assertNotNull(screen.supportFragmentManager.findFragmentByTag("loading_dialog"))
        // The progress is hidden here so that the next check starts with no loading dialog.
        screen.hideProgress()

        // A failed send takes the progress down and adds nothing.
        Support.INSTANCE.helpDesk().setReachable(false)
        screen.findViewById<EditText>(ViewIds.etMessage).setText("Hello?")
        screen.findViewById<View>(ViewIds.ivSend).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(screen.supportFragmentManager.findFragmentByTag("loading_dialog"))
        // Still 3 items: the failed message was not added.
        assertEquals(3, chat.adapter!!.itemCount)
        assertEquals(screen.getString(R.string.SUPPORT_TICKET_ERROR), shownDialog()!!.message())
        shownDialog()!!.dismiss()

        Support.INSTANCE.helpDesk().setReachable(true)
        // Back from a chat returns to the ticket list and does not close the screen.
        screen.onBackPressed()
        assertEquals(ticket, ((TestHost.runUntil { screen.findViewById<RecyclerView>(ViewIds.rvTickets) }!!
            .adapter as ServerAdapter).getItem(0) as SupportTicketItem).ticket)
        assertNull(screen.findViewById(ViewIds.rvChat))
        assertFalse(screen.isFinishing)

        // Refreshed with a ticket filed elsewhere: the list shows both.
        Support.INSTANCE.provider()!!.requestProvider().createRequest(CreateRequest().apply { description = "Sent from the web" },
            object : ZendeskCallback<Request>() { override fun onSuccess(result: Request?) {} })
        screen.loadTickets()
        val list = screen.findViewById<RecyclerView>(ViewIds.rvTickets)
        // A second row appears once the refreshed list is bound.
        assertNotNull(TestHost.runUntil { list.findViewHolderForAdapterPosition(1) })

        // A chat whose comments can't be loaded says so.
        Support.INSTANCE.helpDesk().setReachable(false)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A failed comment load shows the list error dialog.
        assertEquals(screen.getString(R.string.SUPPORT_TICKETS_LIST_ERROR), TestHost.runUntil { shownDialog() }!!.message())
        shownDialog()!!.dismiss()

        // The screen closed while a chat's comments load: their answer doesn't reach it.
        screen.onBackPressed()
        TestHost.runUntil { screen.findViewById<RecyclerView>(ViewIds.rvTickets)?.findViewHolderForAdapterPosition(0)?.itemView }!!.performClick()
        // The pending fragment transaction is run at once, so the chat is showing while its
        // comments are still loading.
        screen.supportFragmentManager.executePendingTransactions()
        controller.pause().stop().destroy()
        // Idling after destroy delivers the pending answer; it must not reach the destroyed screen
        // or throw.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anEmptyMessageSendsNothingAndFailuresShowTheirDialogs() {
        TestHost.online()
        val screen = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        val message = TestHost.runUntil { screen.findViewById<EditText>(ViewIds.etMessage) }!!
        val send = screen.findViewById<View>(ViewIds.btnSendTicket)
        message.setText("  ")
        // A message of only spaces is ignored: no request is sent and no dialog is shown.
        send.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())

        Support.INSTANCE.helpDesk().setReachable(false)
        message.setText("The VPN drops")
        send.performClick()
        val failed = TestHost.runUntil { shownDialog() }!!
        assertEquals(screen.getString(R.string.SUPPORT_TICKET_ERROR), failed.message())
        failed.dismiss()

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        connectivity.allNetworks.forEach { shadowOf(connectivity).setNetworkCapabilities(it, ShadowNetworkCapabilities.newInstance()) }
        // Offline, the no-internet dialog is shown at once, with no wait.
        send.performClick()
        assertEquals(screen.getString(R.string.NO_INTERNET_CONNECTION), shownDialog()!!.message())

        // Tickets that can't be loaded: the error's OK closes the screen.
        val again = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        val loadFailed = TestHost.runUntil { shownDialog()?.takeIf { it.message() == again.getString(R.string.SUPPORT_TICKETS_LIST_ERROR) } }!!
        loadFailed.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // OK on that error finishes the activity.
        assertTrue(again.isFinishing)
    }
}
