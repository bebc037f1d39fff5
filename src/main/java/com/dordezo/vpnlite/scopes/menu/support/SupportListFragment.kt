/*
 * Shows the user's support tickets as a list and hands user actions back to the hosting
 * SupportActivity. showRequests rebuilds the item list from Zendesk Request objects. Each request
 * is wrapped as a SupportTicketItem whose click opens the chat for that request's id. The adapter
 * is built once over the same list, so notifyDataSetChanged is enough to redraw it.
 * Pull-to-refresh and the new-ticket button call into the activity, and showRefreshing and
 * hideRefreshing drive the spinner.
 */
package com.dordezo.vpnlite.scopes.menu.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.resources.ids.ViewIds
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.ui.servers.ServerAdapter
import com.dordezo.vpnlite.ui.servers.base.ListItem
import com.dordezo.vpnlite.ui.servers.item.SupportTicketItem
import zendesk.support.Request

class SupportListFragment : Fragment() {

    private val items = ArrayList<ListItem>()
    /**
     * The adapter holds this exact ArrayList, so items must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private val adapter = ServerAdapter(items)

    /**
     * This is null until onCreateView runs, so the refresh toggles before then do nothing.
     */
    private var refreshLayout: SwipeRefreshLayout? = null

    fun showRequests(requests: List<Request>) {
        items.clear()
        requests.forEach { request ->
            val item = SupportTicketItem(request)
            // The cast assumes the host activity is a SupportActivity; any other host throws
            // ClassCastException when the item is tapped.
            item.onClickListener = View.OnClickListener {
                // A request with a null id gets a listener that does nothing.
                request.id?.let {
                    (activity as SupportActivity).showChatScreen(it)
                }
            }
            items.add(item)
        }
        adapter.notifyDataSetChanged()
    }

    fun hideRefreshing() {
        refreshLayout?.isRefreshing = false
    }

    fun showRefreshing() {
        refreshLayout?.isRefreshing = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_support_list, container, false)

        val rvTickets = view.findViewById<RecyclerView>(ViewIds.rvTickets)
        rvTickets.adapter = adapter
        // showRequests may have filled items before this view existed, so the new RecyclerView is
        // told to draw whatever is already there.
        adapter.notifyDataSetChanged()

        view.findViewById<Button>(ViewIds.btnNewTicket).setOnClickListener {
            (activity as SupportActivity).showNewTicketScreen()
        }

        refreshLayout = view.findViewById(ViewIds.swipeRefresh)
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)
            .setColorSchemeResources(R.color.azure)
        // SwipeRefreshLayout shows its spinner as soon as the user swipes. The spinner stays until
        // hideRefreshing is called after loadTickets has run.
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)
            .setOnRefreshListener {
                (activity as SupportActivity).loadTickets()
            }

        return view
    }

    fun setPresenter(presenter: SupportContract.Presenter) {
    }

    private var viewCache: HashMap<Int, View>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

}
