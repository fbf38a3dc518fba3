/*
 * Add button handler for the cheat entry dialog: it passes the name and code fields to
 * activity.addCheat and closes the dialog only when that returns true.
 */
package com.valranex;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.matsuemulator.psx.R;

class CheatAddClickListener implements View.OnClickListener {
	final CheatActivity activity;
	final EditText nameField;
	final EditText codeField;
	final AlertDialog dialog;
	
	CheatAddClickListener(CheatActivity activity, EditText nameField, EditText codeField, AlertDialog dialog) {
		this.activity = activity;
		this.nameField = nameField;
		this.codeField = codeField;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		String name = nameField.getText().toString();
		String code = codeField.getText().toString();
		boolean result = activity.addCheat(name, code);
		// On failure the dialog stays open with the typed text kept, and an error toast is shown
		// so the user can correct the entry.
		if (!result) {
			Toast.makeText(activity.getApplicationContext(), R.string.action_cheat_add_error, Toast.LENGTH_LONG).show();
		} else {
			dialog.dismiss();
		}
	}
}
