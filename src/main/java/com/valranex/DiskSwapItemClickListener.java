/*
 * Disk swap list handler: the tapped row's text2 view holds the swap file, and its text is handed
 * to activity.finishWithSwap.
 */
package com.valranex;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class DiskSwapItemClickListener implements AdapterView.OnItemClickListener {
	final PsxDiskSwapActivity activity;
	DiskSwapItemClickListener(PsxDiskSwapActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		// pos and id are ignored; the file comes only from the row's displayed text.
		TextView tv = (TextView) view.findViewById(android.R.id.text2);
        String swapFile = tv.getText().toString();
        
        activity.finishWithSwap(swapFile);
   }
}
