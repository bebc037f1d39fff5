/*
 * Hosts the support screens: one container swaps between a new-ticket form, a list of the user's
 * tickets and a chat for a single ticket, all three created once and reused. On create, the
 * injected presenter is attached to this activity and handed to each fragment. Then loadTickets
 * asks the presenter for the ticket list and picks the first screen from the result. The presenter
 * reports back through the SupportContract.View methods, while the fragments call the public show
 * methods directly, and every screen switch first checks isStateSaved.
 */
package com.dordezo.vpnlite.scopes.menu.support

import android.content.DialogInterface
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.FragmentTransaction
import app.resources.ids.ViewIds
import app.ui.PendingActionActivity
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.utils.LoadingAndDialogs as DialogProvider
import com.dordezo.vpnlite.utils.analytics.FirebaseEventLogger as FabricHelper
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import org.koin.android.ext.android.inject
import zendesk.support.Request

class SupportActivity : PendingActionActivity(), SupportContract.View {
    private val presenter: SupportContract.Presenter by inject()
    private val dialogProvider: DialogProvider by inject()
    private val fabricHelper: FabricHelper by inject()

    /**
     * Each fragment is a single instance kept for the activity's life, so every replace re-adds
     * the same object and its fields, such as the chat's ticketId, carry over between visits.
     */
    private val ticketFragment = NewTicketFragment()
    private val ticketsListFragment = SupportListFragment()
    private val chatFragment = SupportChatFragment()

    override fun showTicketError() {
        dialogProvider.showOkDialog(getString(R.string.ERROR), getString(R.string.SUPPORT_TICKET_ERROR), this)
    }

    fun loadTickets() {
        ticketsListFragment.showRefreshing()
        presenter.loadRequests(object : ZendeskCallback<List<Request>>() {
            override fun onSuccess(result: List<Request>?) {
                ticketsListFragment.hideRefreshing()
                ticketsListFragment.showRequests(result!!)

                // An empty list opens the form and any ticket at all opens the list: 0 tickets
                // gives the form, 3 give the list.
                if (result.isEmpty()) showNewTicketScreen() else showTicketsListScreen()
            }

            override fun onError(error: ErrorResponse?) {
                // A failed load ends in a dialog whose OK closes the activity.
                showLoadError()
            }
        })
    }

    fun showNewTicketScreen() {
        // Committing after the state is saved throws IllegalStateException, so the same call is
        // handed to enqueue instead of committing now.
        if (isStateSaved) {
            enqueue(Runnable { showNewTicketScreen() })
        } else {
            supportFragmentManager.beginTransaction().apply {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                replace(R.id.flContainer, ticketFragment)
                commit()
            }
        }
    }

    override fun hideProgress() {
        dialogProvider.hideLoadingDialog(supportFragmentManager)
    }

    fun showLoadError() {
        dialogProvider.showDialogWithListeners(
                getString(R.string.ERROR), getString(R.string.SUPPORT_TICKETS_LIST_ERROR), this,
                getString(R.string.S_OK), DialogInterface.OnClickListener { _, _ -> this.finish() }
        )
    }

    fun showTicketsListScreen() {
        if (isStateSaved) {
            enqueue(Runnable { showTicketsListScreen() })
        } else {
            supportFragmentManager.beginTransaction().apply {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                replace(R.id.flContainer, ticketsListFragment)
                commit()
            }
        }
    }

    fun showChatScreen(ticketId: String) {
        if (isStateSaved) {
            enqueue(Runnable { showChatScreen(ticketId) })
        } else {
            // Set before the transaction so the fragment's onCreateView, which loads the comments,
            // reads this ticket's id.
            chatFragment.ticketId = ticketId
            supportFragmentManager.beginTransaction().apply {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                replace(R.id.flContainer, chatFragment)
                commit()
            }
        }
    }


    override fun showTicketSuccess() {
        fabricHelper.logSupportTicket()
        ticketFragment.clearMessage()
        // OK reloads the tickets, so the screen is chosen again from the fresh result rather than
        // staying on the form.
        dialogProvider.showDialogWithListeners(
                getString(R.string.SUCCESS), getString(R.string.SUPPORT_TICKET_SUCCES), this,
                getString(R.string.S_OK), DialogInterface.OnClickListener { _, _ -> loadTickets() }
        )
    }

    override fun onBackPressed() {
        // From the chat, go back to the tickets list instead of closing the screen
        if (supportFragmentManager.fragments.contains(chatFragment)) {
            showTicketsListScreen()
        } else {
            super.onBackPressed()
            overridePendingTransition(R.anim.enter_left, R.anim.exit_right)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(com.dordezo.vpnlite.R.layout.activity_support)
        // The presenter is attached and given to the fragments before loadTickets runs; the chat
        // fragment's presenter is lateinit, so showing it earlier would throw.
        presenter.attachView(this)
        ticketFragment.presenter = presenter
        ticketsListFragment.setPresenter(presenter)
        chatFragment.presenter = presenter
        // The close icon goes through onBackPressed, so from the chat it returns to the list
        // instead of finishing.
        findViewById<ImageView>(ViewIds.ivClose).setOnClickListener { onBackPressed() }
        loadTickets()
    }

    override fun showProgress() {
        dialogProvider.showLoadingDialog(supportFragmentManager)
    }

    override fun showNoInternetError() {
        dialogProvider.showOkDialog(getString(R.string.ERROR), getString(R.string.NO_INTERNET_CONNECTION), this)
    }
}
