/*
 * Handles taps on the controller edit list by recording the tapped row as the activity's selected
 * position and then asking the activity to edit it.
 */
package com.valranex;

import android.view.View;
import android.widget.AdapterView;

class EditItemClickListener implements AdapterView.OnItemClickListener {

    final ExtControllerSettingEditActivity activity;

    EditItemClickListener(final ExtControllerSettingEditActivity controllerSettingEditActivity) {
        activity = controllerSettingEditActivity;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Stored before editItem runs, so the field already holds the new row during that call.
        activity.selectedPosition = position;
        activity.editItem(position);
    }
}
