package com.fenrevo.wunderroom.dialog;

import android.app.Dialog;
import android.content.Context;

import com.fenrevo.wunderroom.R;

/**
 * Modal busy indicator: a spinner the user cannot cancel.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context, R.style.Theme_CustomProgressDialog);
        setContentView(R.layout.layout_dialog_progress);
        // Back and outside touches do not dismiss it. The owner must call dismiss.
        setCancelable(false);
    }
}
