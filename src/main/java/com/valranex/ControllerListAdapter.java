/*
 * Builds the rows of the controller list, with one row per ControllerConfig showing its name and a
 * checkbox for its enabled flag. getView reuses the recycled row view when one is passed in and
 * inflates a new one otherwise.
 */
package com.valranex;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valranex.controller.ControllerConfig;
import com.matsuemulator.psx.R;

import java.util.List;

class ControllerListAdapter extends ArrayAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ControllerConfig item = (ControllerConfig) getItem(position);

        View view = convertView;

        if (view == null) {
            // Inflated without a parent, so the row is not attached here; the list attaches the
            // returned view itself.
            view = inflater.inflate(R.layout.activity_ext_controller_setting_list_item, null);
        }

        // Rows the adapter reports as disabled are painted black, and their name and checkbox are
        // not set, so a reused view keeps whatever it showed before.
        if (!isEnabled(position)) {
            // Change background color.
            view.setBackgroundColor(Color.BLACK);
        } else {
            TextView tvName = view.findViewById(R.id.tv_ext_controller_name);
            CheckBox cbEnabled = view.findViewById(R.id.cb_ext_controller_active);

            tvName.setText(item.getName());
            cbEnabled.setChecked(item.getEnabled());
        }

        return view;
    }

    final ExtControllerSettingActivity activity;
    /**
     * Fetched from the context in the constructor; getView needs it whenever no recycled view is
     * supplied.
     */
    private LayoutInflater inflater;

    public ControllerListAdapter(final ExtControllerSettingActivity controllerSettingActivity, Context context, int resource, List objects) {
        super(context, resource, objects);
        activity = controllerSettingActivity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
