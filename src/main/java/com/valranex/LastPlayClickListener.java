/*
 * Resumes the last game on click. It reads LAST_PLAY_GAME from the default SharedPreferences and,
 * if the value is non-empty, starts SecondActivity for a result with that value as the ROM_FILE
 * extra.
 */
package com.valranex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

class LastPlayClickListener implements View.OnClickListener {
    final MainActivity activity;

    LastPlayClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 前回終了時起動している場合はゲーム再開
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.activity);
        String lastPlayRom = sp.getString("LAST_PLAY_GAME", "");
        Log.d(activity.tag, "last play file: " + lastPlayRom);

        // The "" default means nothing was stored, and in that case the click does nothing.
        if (!lastPlayRom.equals("")) {
            Intent intent = new Intent(activity, SecondActivity.class);
            intent.putExtra("ROM_FILE", lastPlayRom);
            // GAME_REQUEST_CODE identifies this launch in the result callback.
            activity.startActivityForResult(intent, MainActivity.GAME_REQUEST_CODE);
        }
    }
}
