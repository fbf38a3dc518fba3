/*
 * Runnable that focuses a MaterialDialog's input field, then asks the input method service from
 * the builder's context to show the soft keyboard for it. When that service is unavailable, the
 * field still gets focus but no keyboard is requested.
 */
package com.afollestad.materialdialogs.theme;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.MaterialDialog;

final class FocusInputRunnable implements Runnable {

    final MaterialDialog dialog;
    final MaterialDialog.Builder host;

    FocusInputRunnable(MaterialDialog dialog, MaterialDialog.Builder host) {
        this.dialog = dialog;
        this.host = host;
    }

    @Override
    public void run() {
        dialog.getInputEditText().requestFocus();
        InputMethodManager imm = (InputMethodManager) host.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(dialog.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
    }
}
