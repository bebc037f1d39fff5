package com.dordezo.vpnlite.scopes.menu.support

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.resources.ids.ViewIds
import com.dordezo.vpnlite.TestHost
import com.dordezo.vpnlite.ui.servers.ServerAdapter
import com.dordezo.vpnlite.ui.servers.item.SupportTicketItem
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SupportActivityTest {

    @After
    fun tearDown() = TestHost.finish()

    @Test
    fun noTicketsOpensTheFormAndASentTicketIsListedWithTheDevice() {
        TestHost.online()
        val screen = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        val message = TestHost.runUntil { screen.findViewById<EditText>(ViewIds.etMessage) }!!
        message.setText("The VPN drops")
        screen.findViewById<android.view.View>(ViewIds.btnSendTicket).performClick()

        val success = TestHost.runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val tickets = TestHost.runUntil { screen.findViewById<RecyclerView>(ViewIds.rvTickets)?.adapter as ServerAdapter? }!!
        val ticket = (tickets.getItem(0) as SupportTicketItem).ticket
        assertTrue(ticket.description, ticket.description.startsWith("The VPN drops\n\n--\nDevice: "))
    }
}
