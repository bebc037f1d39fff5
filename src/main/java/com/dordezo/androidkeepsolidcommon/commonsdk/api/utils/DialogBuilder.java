/*
 * Extends the platform alert dialog builder so that the title, message, icon and divider are drawn
 * in an inflated custom layout, and the dialog buttons get backgrounds that depend on their
 * position once the dialog is shown. The constructor inflates the layout through getView, installs
 * it with setView, and then calls initView to find and color its child views. Subclasses can
 * therefore swap the layout and look up extra views. Each setter writes straight into those views
 * and returns this for chaining.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import sdk.res.R;

import java.util.ArrayList;
import java.util.List;

public class DialogBuilder extends AlertDialog.Builder {
    private static final String LOG_TAG = "DialogBuilder";

    /**
     * Root view returned by getView. Subclasses look up their own child views in it, so it must be
     * set before initView runs.
     */
    protected View         mDialogView;
    private TextView       mTitle;
    private TextView       mMessage;
    private ImageView      mIcon;
    private View           mDivider;

    /**
     * The order is required. initView searches mDialogView, so the view must be inflated first.
     * Both getView and initView can be overridden, and they run here, before any subclass
     * constructor body.
     */
    public DialogBuilder(Context context) {
        super(context);
        mDialogView = getView(context);
        setView(mDialogView);
        initView(context);
    }

    /**
     * A null button is ignored. Otherwise the button gets the given background and the shared
     * selector for text color.
     */
    private void setButtonStyle(Button button, int drawRes) {
        if(button != null) {
            button.setBackgroundResource(drawRes);
            button.setTextColor(getContext().getResources().getColorStateList(R.color.dialog_btn_text_selector));
        }
    }

    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        // Styling is deferred to the moment the dialog is shown. Then each button can be fetched
        // from the built dialog and its visibility checked, and buttons that are not shown are
        // left out of the count.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {

                List<Button> buttons = new ArrayList<Button>();
                Button buttonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                Button buttonNeutral  = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if(buttonNegative != null && buttonNegative.isShown()) {
                    buttons.add(buttonNegative);
                }

                if(buttonNeutral != null && buttonNeutral.isShown()) {
                    buttons.add(buttonNeutral);
                }

                if(buttonPositive != null && buttonPositive.isShown()) {
                    buttons.add(buttonPositive);
                }

                // Buttons are collected in the order negative, neutral, positive. A single button
                // gets the single-button background. With no visible buttons, nothing is styled.
                if (buttons.size() == 1) {
                    setButtonStyle(buttons.get(0), R.drawable.alert_dialog_single_button_selector);
                }else if(buttons.size() == 2) {
                    // In the two-button case, negative plus positive gives negative on the right
                    // and positive on the left. Negative plus neutral gives negative on the right
                    // and neutral on the left. Without a negative button, neutral goes on the
                    // right and positive on the left.
                    if (buttons.contains(buttonNegative)) {
                        setButtonStyle(buttonNegative, R.drawable.alert_dialog_right_button_selector);
                        setButtonStyle((buttons.contains(buttonPositive) ? buttonPositive : buttonNeutral),
                                R.drawable.alert_dialog_left_button_selector);
                    } else {
                        setButtonStyle(buttonNeutral, R.drawable.alert_dialog_right_button_selector);
                        setButtonStyle(buttonPositive, R.drawable.alert_dialog_left_button_selector);
                    }
                } else if(buttons.size() == 3) {
                    // With all three buttons, negative is on the right, neutral in the center and
                    // positive on the left.
                    setButtonStyle(buttonNegative, R.drawable.alert_dialog_right_button_selector);
                    setButtonStyle(buttonNeutral, R.drawable.alert_dialog_center_button_selector);
                    setButtonStyle(buttonPositive, R.drawable.alert_dialog_left_button_selector);
                }
            }
        });

        return dialog;
    }

    protected View getView(Context context) {
        return View.inflate(context, R.layout.custom_dialog_layout, null);
    }

    protected void initView(Context context) {
        mTitle = mDialogView.findViewById(R.id.alertTitle);
        mMessage = mDialogView.findViewById(R.id.message);
        // Lets a long message scroll inside its own text view.
        mMessage.setMovementMethod(new ScrollingMovementMethod());

        mIcon = mDialogView.findViewById(R.id.icon);
        mDivider = mDialogView.findViewById(R.id.titleDivider);
        // Sets the default colors. The color setters called after construction replace them.
        setTitleColor(context.getResources().getColor(R.color.vpnu_sdk_dialog_title_color));
        setDividerColor(context.getResources().getColor(R.color.vpnu_sdk_divider));
        setMessageColor(Color.BLACK);
    }

    /**
     * Applies one color to the message text, the title text and the divider background together.
     */
    public DialogBuilder setColor(int color) {
        mMessage.setTextColor(color);
        mTitle.setTextColor(color);
        mDivider.setBackgroundColor(color);
        return this;
    }

    /**
     * Each call inflates a new layout and appends it to the custom panel, so repeated calls stack
     * several children rather than replacing one.
     */
    public DialogBuilder setCustomView(int layoutResId, Context context) {
        View customView = View.inflate(context, layoutResId, null);
        FrameLayout customPanel = mDialogView.findViewById(R.id.customPanel);

        customPanel.addView(customView);

        return this;
    }

    public DialogBuilder setDividerColor(int color) {
        mDivider.setBackgroundColor(color);
        return this;
    }
    /**
     * Color.parseColor accepts strings such as "#RRGGBB" and throws IllegalArgumentException on a
     * string it cannot parse. The same holds for the other String color setters.
     */
    public DialogBuilder setDividerColor(String color) {
        mDivider.setBackgroundColor(Color.parseColor(color));
        return this;
    }

    /**
     * Overridden so the icon appears in the custom layout's image view and not in the builder's
     * own icon slot. The title and message setters below follow the same pattern.
     */
    @Override
    public DialogBuilder setIcon(int drawableResId) {
        mIcon.setImageResource(drawableResId);
        return this;
    }

    @Override
    public DialogBuilder setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        return this;
    }

    @Override
    public DialogBuilder setMessage(int messageId) {
        mMessage.setText(messageId);
        return this;
    }

    @Override
    public DialogBuilder setMessage(CharSequence message) {
        mMessage.setText(message);
        return this;
    }

    public DialogBuilder setMessageColor(int color) {
        mMessage.setTextColor(color);
        return this;
    }
    public DialogBuilder setMessageColor(String color) {
        mMessage.setTextColor(Color.parseColor(color));
        return this;
    }

    @Override
    public DialogBuilder setTitle(int titleId) {
        mTitle.setText(titleId);
        return this;
    }

    @Override
    public DialogBuilder setTitle(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    public DialogBuilder setTitleColor(int color) {
        mTitle.setTextColor(color);
        return this;
    }
    public DialogBuilder setTitleColor(String color) {
        mTitle.setTextColor(Color.parseColor(color));
        return this;
    }
}
