/*
 * A search bar with two modes: collapsed, it shows a centered search icon and a hint label;
 * expanded, it shows an EditText with a close button. A click on the bar calls expand, which
 * empties and focuses the field and opens the keyboard. The close button calls collapse and then
 * onClose. Each edit and the done action report the current text through onQueryChanged, so
 * searchCallback has to be set before the bar is expanded, typed in or closed. setupViews ends
 * with collapse, so every instance starts collapsed.
 */
package com.dordezo.vpnlite.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.utils.setTextAppearanceCompat

class SearchView : RelativeLayout {

    /**
     * Holds the icon and the hint; expand and collapse toggle it against the field and close
     * button, so only one of the two groups shows at a time.
     */
    private var container = LinearLayout(context)
    private val editText = EditText(context)
    private val clearButton = ImageView(context)
    /**
     * Read by the click, editor-action and text listeners; reaching any of them before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var searchCallback: SearchCallback

    interface SearchCallback {
        fun onQueryChanged(query: String)
        fun onClose()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(context, attr, defStyleAttr) {
    }

    /**
     * Runs after the property initializers above it, so container, editText and clearButton exist
     * when setupViews lays them out.
     */
    init {
        setupViews()
    }

    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the root view's window token, so the keyboard closes for the whole window, whatever
        // view holds focus.
        imm.hideSoftInputFromWindow(this.rootView.getWindowToken(), 0)
    }

    private fun setupViews() {
        setBackgroundResource(R.drawable.search_bg)
        container.orientation = LinearLayout.HORIZONTAL
        val containerLayoutParams = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        containerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        container.layoutParams = containerLayoutParams
        container.gravity = Gravity.CENTER_VERTICAL
        addView(container)

        val searchIcon = ImageView(context)
        searchIcon.setImageResource(R.drawable.ic_search)
        container.addView(searchIcon)

        val searchHint = TextView(context)
        val searchHintLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        searchHint.layoutParams = searchHintLayoutParams
        searchHint.gravity = Gravity.CENTER_VERTICAL
        searchHint.text = resources.getString(R.string.TYPE_TO_SEARCH)
        setTextAppearanceCompat(searchHint, context, R.style.TextViewRobotoMedium)
        searchHint.alpha = 0.5f
        searchHint.setTextColor(ContextCompat.getColor(context, R.color.dark_grey_blue))
        searchHint.textSize = 16f
        container.addView(searchHint)

        val paramCloseButton = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        paramCloseButton.addRule(RelativeLayout.CENTER_VERTICAL)
        paramCloseButton.addRule(RelativeLayout.ALIGN_PARENT_END)
        paramCloseButton.marginEnd = dpToPx(10)
        clearButton.layoutParams = paramCloseButton
        clearButton.id = R.id.edit_text_close_btn
        clearButton.setImageResource(R.drawable.ic_cancel_small)
        clearButton.alpha = 0.3f
        clearButton.setOnClickListener {
            collapse()
            searchCallback.onClose()
        }
        addView(clearButton)

        // LayoutParams resolves to RelativeLayout.LayoutParams here because this class extends
        // RelativeLayout. The 40 dp end margin leaves room for the close button.
        val editTextLayoutParams = LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        editTextLayoutParams.marginStart = dpToPx(10)
        editTextLayoutParams.marginEnd = dpToPx(40)
        editTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)

        editText.layoutParams = editTextLayoutParams
        editText.id = R.id.edit_text_search
        editText.setPadding(0, 0, 0, 0)
        setTextAppearanceCompat(editText, context, R.style.TextViewRobotoMedium)
        editText.setTextColor(ContextCompat.getColor(context, R.color.dark_grey_blue))
        editText.background = null
        editText.setSingleLine()
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        // Done reports the text once more and then hides the keyboard; returning true marks the
        // action as handled.
        editText.setOnEditorActionListener { textView: TextView, actionId: Int, keyEvent: KeyEvent? ->
            searchCallback.onQueryChanged(editText.text.toString())
            hideKeyboard()
            true
        }

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {

            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                // Fires on each keystroke and on setText, so expand emptying the field also
                // reports an empty query.
                searchCallback.onQueryChanged(text.toString())
            }
        })
        addView(editText)

        setOnClickListener { expand() }

        collapse()
    }

    private fun showKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this.editText, 0)
    }

    fun expand() {
        container.visibility = View.GONE
        editText.visibility = View.VISIBLE
        clearButton.visibility = View.VISIBLE

        // The field is emptied before it takes focus, so a reopened bar starts with no leftover
        // query.
        editText.setText("")
        editText.requestFocus()
        showKeyboard()
    }

    fun collapse() {
        container.visibility = View.VISIBLE
        editText.visibility = View.GONE
        clearButton.visibility = View.GONE

        hideKeyboard()
    }

    /**
     * The density ratio is cut to an Int before multiplying, so densityDpi 420 gives a factor of 2
     * and 10 dp becomes 20 px.
     */
    fun dpToPx(dp: Int): Int {
        val displayMetrics = context.getResources().getDisplayMetrics()
        return dp * (displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat()).toInt()
    }

}
