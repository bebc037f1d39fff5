/*
 * A rounded single-line input built in code from an EditText with a clear button placed over its
 * end. setupViews creates and places both during construction. Callers set IME options, input type
 * and hint through configure, then pass one InputListener to setInputTextListener. That call
 * routes the field's edits, its editor actions and presses on the field or its frame to the
 * listener. Once a listener is set, each edit shows the clear button when the text is non-empty
 * and hides it when empty, and clicking the button empties the field through the same watcher.
 */
package com.dordezo.vpnlite.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.utils.setTextAppearanceCompat

class InputTextView : RelativeLayout {

    private val editText = EditText(context)
    private val clearButton = ImageView(context)

    /**
     * Setting it also puts the cursor after the last character. Once a listener is set, the change
     * passes through the text watcher like a typed edit.
     */
    var text: String
    get() = editText.text.toString()
    set(value) {
        editText.setText(value)
        editText.setSelection(value.length)
    }

    interface InputListener {
        fun onTouched()
        fun onEditorAction()
        fun onTextChanged(text: String)
    }

    /**
     * Editor-action and touch handlers replace any earlier ones, but the text watcher is added, so
     * calling this twice leaves both listeners receiving text changes.
     */
    fun setInputTextListener(listener: InputListener) {
        editText.setOnEditorActionListener(EditorActionAdapter(listener))
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {

            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                clearButton.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
                listener.onTextChanged(text.toString())
            }
        })
        // The frame and the field both go through handleTouch, so a press on the padding around
        // the text acts like a press on the text.
        setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean = handleTouch(event!!.action, listener)
        })
        editText.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean = handleTouch(event!!.action, listener)
        })
    }

    /**
     * Only ACTION_DOWN is handled and consumed: the listener hears of it at once, and 400 ms
     * later, on the UI thread, the field takes focus and the keyboard opens. Every other action
     * returns false and goes on to the view's own touch handling.
     */
    private fun handleTouch(action: Int, listener: InputListener): Boolean {
        if (action == MotionEvent.ACTION_DOWN) {
            listener.onTouched()
            postDelayed(object : Runnable {
                override fun run() {
                    editText.requestFocus()
                    showKeyboard()
                }
            }, 400L)
            return true
        }
        return false
    }

    private fun showKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this.editText, 0)
    }

    private fun setupViews() {
        setBackgroundResource(R.drawable.edit_text_rounded_bg)
        val paramRoot = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(44))
        layoutParams = paramRoot

        val paramCloseButton = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        paramCloseButton.addRule(RelativeLayout.CENTER_VERTICAL)
        paramCloseButton.addRule(RelativeLayout.ALIGN_PARENT_END)
        paramCloseButton.marginEnd = dpToPx(10)
        clearButton.layoutParams = paramCloseButton
        clearButton.id = R.id.edit_text_close_btn
        clearButton.visibility = View.GONE
        clearButton.setImageResource(R.drawable.ic_cancel_small)
        clearButton.alpha = 0.3f
        clearButton.setOnClickListener {
            editText.setText("")
        }
        addView(clearButton)

        val paramEditText = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        paramEditText.marginStart = dpToPx(10)
        // The 40 dp end margin keeps the text clear of the clear button, which sits 10 dp from the
        // end.
        paramEditText.marginEnd = dpToPx(40)
        paramEditText.addRule(RelativeLayout.CENTER_VERTICAL)
        // With no padding and no background, the EditText loses its own underline and insets, so
        // only the frame's rounded background shows.
        editText.setPadding(0, 0, 0, 0)
        editText.layoutParams = paramEditText
        editText.background = null
        editText.setSingleLine()
        editText.setHintTextColor(ContextCompat.getColor(context, R.color.slate_alpha))
        addView(editText)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(context, attr, defStyleAttr)

    /**
     * Runs after the property initializers above it, so editText and clearButton already exist
     * when setupViews adds them.
     */
    init {
        setupViews()
    }

    fun configure(imeOptions: Int, inputType: Int, hint: String) {
        this.editText.imeOptions = imeOptions
        this.editText.hint = hint;
        this.editText.inputType = inputType;
        // The color is set after the text appearance, so it wins over any color the style brings.
        setTextAppearanceCompat(this.editText, context, R.style.TextViewRobotoMedium);
        this.editText.setTextColor(ContextCompat.getColor(context, R.color.dark_grey_blue));
    }

    /**
     * Scales by densityDpi / 160 and truncates the result. For example, densityDpi 420 gives
     * 2.625, so 10 dp becomes 26 px.
     */
    private fun dpToPx(dp: Int): Int {
        val displayMetrics = context.getResources().getDisplayMetrics();
        return (dp * (displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())).toInt();
    }

}
