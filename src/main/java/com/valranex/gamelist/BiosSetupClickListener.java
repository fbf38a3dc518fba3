package com.valranex.gamelist;

import android.content.DialogInterface;
import android.content.Intent;

import com.valranex.PsxFileSelectActivity;

//BIOS設定画面を表示
class BiosSetupClickListener implements DialogInterface.OnClickListener {
    final GameListAdapter adapter;

    BiosSetupClickListener(GameListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        Intent i = new Intent(adapter.context, PsxFileSelectActivity.class);
        // The request code 1 is handled by the activity's result handler after the BIOS is
        // selected.
        adapter.activity.startActivityForResult(i, 1);

    }
}
