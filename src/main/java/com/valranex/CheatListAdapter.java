/*
 * Binds CheatItem objects to rows of activity_cheat_list_item. It reuses a recycled row view when
 * the list offers one and otherwise inflates a new one with the inflater fetched in the
 * constructor.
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

import com.matsuemulator.psx.R;

import java.util.List;

class CheatListAdapter extends ArrayAdapter {
	final CheatActivity activity;
	private LayoutInflater inflater;
	
	public CheatListAdapter(CheatActivity activity, Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		this.activity = activity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheatItem item = (CheatItem) getItem(position);
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.activity_cheat_list_item, null);
		}
		// A disabled position only gets a black background, and its text and checkbox are left as
		// they were. An enabled row is filled from its item.
		if (! isEnabled(position)) {
			convertView.setBackgroundColor(Color.BLACK);
		} else {
			TextView tvName = convertView.findViewById(R.id.tv_cheat_name);
			TextView tvCode = convertView.findViewById(R.id.tv_cheat_code);
			CheckBox cbActive = convertView.findViewById(R.id.cb_cheat_active);
			
			tvName.setText(item.getName());
			tvCode.setText(item.getCode());
			// getActive must not be null here, because unboxing a null Boolean throws
			// NullPointerException.
			cbActive.setChecked(item.getActive().booleanValue());
		}
		return convertView;
	}
}
