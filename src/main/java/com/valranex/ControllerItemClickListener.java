/*
 * Toggles the enabled flag of the tapped ControllerConfig and passes the row position and new
 * value to the settings activity.
 */
package com.valranex;

import android.view.View;
import android.widget.AdapterView;

import com.valranex.controller.ControllerConfig;

class ControllerItemClickListener implements AdapterView.OnItemClickListener {

    final ExtControllerSettingActivity activity;

    ControllerItemClickListener(final ExtControllerSettingActivity controllerSettingActivity) {
        activity = controllerSettingActivity;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {

        ControllerConfig item = (ControllerConfig) adapterView.getItemAtPosition(position);
        // The item is flipped in place first, so the value read back on the next line is already
        // the new state.
        item.setEnabled(!item.getEnabled());
        activity.setControllerEnabled(position, item.getEnabled());
    }
}
