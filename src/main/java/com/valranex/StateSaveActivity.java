/*
 * Builds the save-state slot screen for one ROM and shows it as a grid of cards. It reads the ROM
 * path from the launching Intent and makes sixteen MediaItem entries, slots 0 to 15. For each slot
 * it asks SaveDataManager for the save path and for a state file, which is decoded into the card
 * thumbnail, with the bundled noimage drawable as the fallback. The subtitle shows either the save
 * path or a "no data" string, and the date line is parsed from the end of the save file name. The
 * finished list goes to a GameListAdapter on a RecyclerView, and the toolbar Up button just
 * finishes the activity.
 */
package com.valranex;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valranex.gamelist.MediaItem;
import com.valranex.gamelist2.GameListAdapter;
import com.matsuemulator.psx.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class StateSaveActivity extends AppCompatActivity {
    /**
     * Keeps only the last path component, so "/sdcard/roms/game.bin" gives "game.bin". onCreate
     * passes this bare name to findStateFile and passes the full path to getSaveFilePath.
     */
    private static String getFileName(String filePath)
    {
        File f = new File(filePath);
        return f.getName();
    }

    private void setupToolbar() {
        // Toolbarのセットアップ
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This only works because setSupportActionBar ran on the line before. The Up arrow enabled
        // here is handled in onOptionsItemSelected.
        getSupportActionBar().setTitle(R.string.action_state_save);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupRecyclerView(List dataset) {
        // スクリーン向きを取得し、RecyclerView (が表示する Card 群) のレイアウトを決める
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = null;

        // Portrait gets 2 columns. Every other orientation value, including landscape, gets 4.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 縦向き
            layoutManager = new GridLayoutManager(this, 2); // 2列
        } else {
            // 横向き
            layoutManager = new GridLayoutManager(this, 4); // 4列
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true); // 各 card は同じサイズ
        // ArrayList をもとにアダプターを作成
        GameListAdapter adapter = new GameListAdapter(this, dataset);
        // アダプターを RecyclerView にセット
        recyclerView.setAdapter(adapter);
    }

    /**
     * Cuts the text at the last dot. For example, "a.b.c" becomes "a.b", while ".hidden" and
     * "name" come back unchanged because pos is 0 or -1.
     */
    private String stripExtension (String str) {
        // Get position of last '.'.

        int pos = str.lastIndexOf(".");

        // If there wasn't any '.', or the name starts with it, just return the string as is.

        if (pos == -1 || pos == 0) return str;

        // Otherwise return the string, up to the dot.

        return str.substring(0, pos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_save);

        setupToolbar();

        SaveDataManager data = new SaveDataManager(this);

        Intent intent = getIntent();
        // The launching Intent must carry ROM_FILE_PATH. The same value is used for the save
        // paths and, through getFileName, for the state-file search.
        String romPath = intent.getStringExtra("ROM_FILE_PATH");

        List dataset = new ArrayList();
        // Every branch below assigns this value before setThumbnail, so no slot inherits the
        // previous slot's bitmap.
        Bitmap thumbnail;

        String romFileName = getFileName(romPath);
        // There are exactly sixteen slots, 0 through 15. Slot 0 is labelled as the quick save and
        // never gets a date line.
        for (int i = 0; i < 16; i++) {
            String path = data.getSaveFilePath(romPath, SaveDataType.KEY_STATE_SAVE_DATA, i);
            MediaItem item = new MediaItem();

            // Title 設定
            if (i == 0) {
                item.setTitle("Slot0(Quick save)");
            } else {
                item.setTitle("Slot" + i);
            }

            // Thumbnail 設定
            String stateFileName = data.findStateFile(romFileName, i);
            // A null result means no state file exists for this slot, so the card shows the
            // noimage placeholder.
            if(stateFileName != null) {
                File thumbnailFile = new File(stateFileName);
                // Any exception while opening or decoding the file falls back to the same noimage
                // placeholder used for missing files.
                try {
                    FileInputStream fis = new FileInputStream(thumbnailFile);
                    thumbnail = BitmapFactory.decodeStream(fis);
                    fis.close();
                }catch (Exception e) {
                    e.printStackTrace();
                    Resources res = getApplicationContext().getResources();
                    thumbnail = BitmapFactory.decodeResource(res, R.drawable.noimage);
                }
            } else {
                // 作成されていない
                Resources res = getApplicationContext().getResources();
                thumbnail = BitmapFactory.decodeResource(res, R.drawable.noimage);
            }
            item.setThumbnail(thumbnail);

            // Subtitle 設定
            File file = new File(path);
            String subStr = "";
            // The existence result is kept so the date step below can reuse it without checking
            // the disk again.
            boolean isExist = file.exists();
            if (!isExist) {
                subStr = getString(R.string.string_save_no_exist);
            } else {
                subStr = path;
            }
            item.setSubtitle(subStr);

            // Date 設定
            String date_str = "";
            // Slot 0 and slots with no file keep the empty date string.
            if( (i == 0) || !isExist) {
                // Quick save または、データが存在しない場合、日付無し
            } else {
                // ファイル名末尾の "日付_時刻" から表示文字列を作る
                String fName = stripExtension(file.getName());
                try {
                    // Takes the last two underscore-separated parts as date and time. For example,
                    // "name_D1-D2-D3_T1-T2-T3" gives "D1/D2/D3 T1:T2:T3".
                    String date_split[] = fName.split("_");
                    String time = date_split[date_split.length - 1];
                    String date = date_split[date_split.length - 2];
                    time = time.replaceAll("-", ":");
                    date = date.replaceAll("-", "/");
                    date_str = date + " " + time;
                }catch (java.lang.IndexOutOfBoundsException e) {
                    date_str = "";
                }
            }
            item.setDate(date_str);

            // datasetにアイテムを追加
            dataset.add(item);
        }

        setupRecyclerView(dataset); // アダプター設定
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar Up button is handled here; it closes the screen. All other items go to
        // the superclass.
        switch (item.getItemId()) {
            // ホーム画面
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
