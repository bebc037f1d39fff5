/*
 * Renders a support chat message as either a user question bubble or an answer bubble, picked by
 * isFromUser on a ChatSupportItem. It also attaches the item's click listener to the whole row.
 */
package com.dordezo.vpnlite.ui.servers.holder

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.ui.servers.base.ListItem
import com.dordezo.vpnlite.ui.servers.base.ListItemViewHolder
import com.dordezo.vpnlite.ui.servers.item.ChatSupportItem

class SupportBubbleViewHolder(itemView: View): ListItemViewHolder(itemView)  {

    private val questionContainer = itemView.findViewById<RelativeLayout>(R.id.support_bubble_question_container_rly)
    private val answerContainer = itemView.findViewById<RelativeLayout>(R.id.support_bubble_answer_container_rly)

    private val question = itemView.findViewById<TextView>(R.id.support_bubble_question_tv)
    private val answer = itemView.findViewById<TextView>(R.id.support_bubble_answer_tv)

    override fun bind(item: ListItem) {
        // Any ListItem other than ChatSupportItem fails this cast with ClassCastException.
        val chatSupportItem = item as ChatSupportItem

        // Exactly one container is visible per bind, and the message goes into the shown one. The
        // hidden view keeps text from an earlier bind.
        if(chatSupportItem.isFromUser){
            questionContainer.visibility = View.VISIBLE
            answerContainer.visibility = View.GONE

            question.text = chatSupportItem.message
        }else{
            questionContainer.visibility = View.GONE
            answerContainer.visibility = View.VISIBLE

            answer.text = chatSupportItem.message
        }

        // The listener is replaced on every bind, so a recycled row never keeps the previous
        // item's handler. A null listener leaves the row with none.
        itemView.setOnClickListener(chatSupportItem.onClickListener)
    }
}
