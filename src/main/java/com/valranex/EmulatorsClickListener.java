package com.valranex;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valranex.util.PlatformConfig;

// button callbacks (store page)
class EmulatorsClickListener implements View.OnClickListener {
	final TopActivity activity;
	EmulatorsClickListener(TopActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		// Opens the store page of the emulators; this activity stays on the back stack.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PlatformConfig.getStoreUrl()));
		activity.startActivity(intent);
	}
}
