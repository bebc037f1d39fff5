/*
 * Defines the two sides of the support screen: the presenter loads and sends ticket data and
 * passes results to callbacks the caller supplies, while the view shows progress and error or
 * success dialogs.
 */
package com.dordezo.vpnlite.scopes.menu.support

import app.async.BaseView
import app.async.BasePresenter
import com.zendesk.service.ZendeskCallback
import zendesk.support.Comment
import zendesk.support.CommentsResponse
import zendesk.support.Request

interface SupportContract {

    interface View : BaseView<Presenter> {
        fun showTicketError()
        fun showTicketSuccess()
        fun showProgress()
        fun hideProgress()
        fun showNoInternetError()
    }

    interface Presenter : BasePresenter<View> {
        /**
         * Of the four presenter calls, this is the only one that takes no callback.
         */
        fun createTicket(text: String)
        fun loadRequests(callback: ZendeskCallback<List<Request>>)
        fun sendComment(text: String, ticketId: String, callback: ZendeskCallback<Comment>)
        fun getComments(ticketId: String, callback: ZendeskCallback<CommentsResponse>)
    }
}
