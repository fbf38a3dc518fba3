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
        // MainActivity's result handler has no case for request code 1, so coming back from the
        // BIOS screen changes nothing there.
        adapter.activity.startActivityForResult(i, 1);

    }
}
