package com.soltavo.Tools;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.soltavo.R;

/**
 * Shows R.layout.custom_progress_dialog until the code dismisses it; the user cannot cancel it.
 */
public class CustomProgressDialog extends Dialog {
    public CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_progress_dialog);
        setCancelable(false);
    }
}
