/*
 * Builds a login dialog on the shared styled dialog layout and passes the typed user name and
 * password to a caller's listener when the positive button is pressed.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import sdk.res.R;

public class AuthDialogBuilder extends DialogBuilder {
    private EditText userName;
    private EditText passInput;

    public AuthDialogBuilder(Context context) {
        super(context);
    }

    @Override
    protected View getView(Context context) {
        return View.inflate(context, R.layout.auth_dialog_layout, null);
    }
    /**
     * The base constructor calls this before this class's constructor body runs. The two fields
     * have no initializers, so the values assigned here survive; adding an initializer such as "=
     * null" would wipe them afterwards. The super call must come first, because the base lookups
     * and colors depend on it.
     */
    @Override
    protected void initView(Context context) {
        super.initView(context);
        userName = mDialogView.findViewById(R.id.username_input);
        passInput = mDialogView.findViewById(R.id.pass_input);
    }

    /**
     * This overloads the base method and does not override it. Both fields are read when the
     * button is tapped, so the listener gets whatever the user has typed by then.
     */
    public AlertDialog.Builder setPositiveButton(final String text, final AuthDialogClickListener listener) {
        return super.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, which, userName.getText().toString(), passInput.getText().toString());
            }
        });
    }

    public interface AuthDialogClickListener {
        void onClick(DialogInterface dialog, int which, String userName, String pass);
    }
}
