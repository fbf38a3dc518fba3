/*
 * Starts a game when a row's title or image is tapped. It records the row as the adapter's
 * selectedPosition and takes the ROM path from the item's subtitle. It then launches the game,
 * asks about the missing BIOS, or shows a toast when the file is gone.
 */
package com.valranex.gamelist;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.matsuemulator.psx.R;

import java.io.File;

class GameClickListener implements View.OnClickListener {
    final GameListAdapter adapter;
    final int position;

    GameClickListener(GameListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        //選択された位置を保持
        adapter.selectedPosition = position;

        //選択されたカードに記述されたパスからファイルを読み込む
        String path = ((MediaItem) adapter.items.get(adapter.selectedPosition)).getSubtitle();

        //読み込まれたファイルのパスが存在する場合とそうでない場合の処理
        if (new File(path).exists()) {

            String platName = "PSX";

            if ("PSX".equals(platName)) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(adapter.context);
                // Only the value "on" skips the BIOS check: with the default "auto" and no file at
                // getBiosFile(), showBiosError opens the dialog instead of launching.
                String key = preferences.getString("list_bios_hle_key", "auto");

                String biospath = adapter.saveDataManager.getBiosFile();
                File biosfile = new File(biospath);
                if (!key.equals("on") &&
                        !biosfile.exists() ) {
                    adapter.showBiosError(path);
                } else {
                    adapter.launchGame(path);
                }

            } else {
                adapter.launchGame(path);
            }

        } else {
            String message = path + adapter.context.getString(R.string.string_file_no_exist);
            Toast.makeText(adapter.context, message, Toast.LENGTH_LONG).show();

        }

    }
}
