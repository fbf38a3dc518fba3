package com.valranex;

import android.content.DialogInterface;

import java.util.Map;

/**
 * which is both the stored port and the index of the option text shown; it must be an index into
 * options.
 */
class ChoiceConfirmListener implements DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialog, int which) {

        activity.currentSetting.setPort(which);
        Map item = activity.items.get(index);
        item.put("sub", options[which]);
        activity.items.set(index, item);
        // Redraws the visible rows at once so the new choice shows immediately.
        activity.listView.invalidateViews();
    }

    final ExtControllerSettingEditActivity activity;
    final int index;
    final String options[];

    ChoiceConfirmListener(final ExtControllerSettingEditActivity controllerSettingEditActivity, final int position, final String ports[]) {
        activity = controllerSettingEditActivity;
        index = position;
        options = ports;
    }

}
