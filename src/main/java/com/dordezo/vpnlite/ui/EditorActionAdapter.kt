/*
 * Forwards every editor action, whatever its id or key event, to the listener and always reports
 * it as handled.
 */
package com.dordezo.vpnlite.ui

import android.view.KeyEvent
import android.widget.TextView

class EditorActionAdapter(val listener: InputTextView.InputListener) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        listener.onEditorAction()
        return true
    }
}
