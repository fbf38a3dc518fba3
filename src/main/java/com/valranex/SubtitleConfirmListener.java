/*
 * Confirm handler for a text-entry dialog: it copies the EditText's current text into the "sub"
 * entry of the row map at the stored index, writes the map back and redraws the list.
 */
package com.valranex;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Map;

class SubtitleConfirmListener implements DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialog, int which) {

        // index must be a valid position in activity.items, or get throws
        // IndexOutOfBoundsException.
        Map item = activity.items.get(index);
        item.put("sub", input.getText().toString());
        activity.items.set(index, item);
        activity.listView.invalidateViews();
    }

    final ExtControllerSettingEditActivity activity;
    final int index;
    final EditText input;

    SubtitleConfirmListener(final ExtControllerSettingEditActivity controllerSettingEditActivity, final int position, final EditText editText) {
        activity = controllerSettingEditActivity;
        index = position;
        input = editText;
    }
}
