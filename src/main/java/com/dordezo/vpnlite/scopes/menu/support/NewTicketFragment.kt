/*
 * Runs the form for writing a new support ticket. onCreateView inflates the layout and keeps the
 * message field. The send button passes the trimmed text to the presenter's createTicket. The
 * presenter must be assigned before the button is tapped, and clearMessage works only once
 * onCreateView has set the field.
 */
package com.dordezo.vpnlite.scopes.menu.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.resources.ids.ViewIds
import com.dordezo.vpnlite.R

class NewTicketFragment : Fragment() {

    private lateinit var messageInput: EditText
    lateinit var presenter: SupportContract.Presenter

    fun clearMessage() {
        // The text is emptied in place in the field's Editable.
        messageInput.text.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_support_new, container, false)

        messageInput = view.findViewById(ViewIds.etMessage)

        view.findViewById<Button>(ViewIds.btnSendTicket).setOnClickListener {
            val message = view.findViewById<EditText>(ViewIds.etMessage)
            // Trimming turns a whitespace-only message into an empty string, which createTicket
            // drops without sending.
            presenter.createTicket(message.text.toString().trim())
        }

        return view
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
