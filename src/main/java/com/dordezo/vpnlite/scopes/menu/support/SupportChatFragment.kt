/*
 * Shows the comment thread of one ticket and lets the user add to it. Each time its view is
 * created it empties the list, shows the host's progress dialog and asks the presenter for the
 * ticket's comments, which renderComments turns into chat items. The send icon posts the typed
 * text and puts the returned comment at the top. The presenter and ticketId must be set by the
 * host before the view is created, and all results arrive through callbacks that report progress
 * and errors to SupportActivity.
 */
package com.dordezo.vpnlite.scopes.menu.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.resources.ids.ViewIds
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.ui.servers.ServerAdapter
import com.dordezo.vpnlite.ui.servers.base.ListItem
import com.dordezo.vpnlite.ui.servers.item.ChatSupportItem
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import zendesk.support.Comment
import zendesk.support.CommentsResponse

class SupportChatFragment : Fragment() {
    lateinit var presenter: SupportContract.Presenter
    /**
     * The adapter reads this list directly, so every change here must be followed by a notify call
     * for the list to redraw.
     */
    private val messages = arrayListOf<ListItem>()
    private val adapter = ServerAdapter(messages)
    var ticketId: String = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_support_chat, container, false)
        val recycler = view.findViewById<androidx.recyclerview.widget.RecyclerView>(ViewIds.rvChat)
        recycler.adapter = adapter
        messages.clear()
        adapter.notifyDataSetChanged()

        // The callbacks may come after Back has taken this fragment off its activity: the progress
        // is taken down on the activity that showed it, and an error is shown only while attached.
        val host = activity as SupportActivity
        host.showProgress()
        presenter.getComments(ticketId, object : ZendeskCallback<CommentsResponse>() {
            override fun onSuccess(result: CommentsResponse?) {
                host.hideProgress()
                if (result != null) {
                    renderComments(result)
                }
            }

            override fun onError(error: ErrorResponse?) {
                host.hideProgress()
                (activity as? SupportActivity)?.showLoadError()
            }
        })

        view.findViewById<ImageView>(ViewIds.ivSend).setOnClickListener {
            host.showProgress()
            presenter.sendComment(view.findViewById<EditText>(ViewIds.etMessage).text.toString(), ticketId, object : ZendeskCallback<Comment>() {
                override fun onSuccess(result: Comment?) {
                    host.hideProgress()
                    view.findViewById<EditText>(ViewIds.etMessage).text.clear()
                    // The new comment is flagged as the user's own and inserted at index 0, while
                    // loaded comments are appended in response order.
                    val item = ChatSupportItem(result!!.body!!, true, result.createdAt!!)
                    item.onClickListener = View.OnClickListener {  }
                    messages.add(0, item)
                    adapter.notifyDataSetChanged()
                }

                override fun onError(error: ErrorResponse?) {
                    host.hideProgress()
                    (activity as? SupportActivity)?.showTicketError()
                }
            })
        }
        return view
    }

    private fun renderComments(result: CommentsResponse) {
        messages.clear()
        result.comments.forEach { comment ->
            if (comment != null) {
                // Each comment is matched against every user by authorId; a comment whose author
                // is not among the users is left out, and the item is marked as the user's own
                // when that author is not an agent.
                result.users.forEach {
                    if (it.id == comment.authorId && it.id != null) {
                        val item = ChatSupportItem(comment.body!!, !it.isAgent, comment.createdAt!!)
                        item.onClickListener =  View.OnClickListener {  }
                        messages.add(item)
                    }
                }
            }
        }
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
