/*
 * Dialog-button handler for the controller edit screen whose click does nothing, so pressing it
 * just closes the dialog.
 */
package com.valranex;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final ExtControllerSettingEditActivity activity;

    DismissClickListener(final ExtControllerSettingEditActivity controllerSettingEditActivity) {
        activity = controllerSettingEditActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
