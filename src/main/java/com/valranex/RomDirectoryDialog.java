/*
 * Shows a folder browser as an AlertDialog. showDirectory lists the subfolders of a path, and
 * tapping a row reopens the dialog one level up or down. The confirm and default buttons call the
 * DirectoryListener directly, so setDirectoryListener must be called before either is pressed.
 * Every path it builds ends in a slash, and the parent-folder step depends on this.
 */
package com.valranex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.matsuemulator.psx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RomDirectoryDialog extends Activity implements DialogInterface.OnClickListener {

    private Activity activity = null;
    DirectoryListener listener = null;
    /**
     * The folder last shown; the confirm button reports it.
     */
    File currentDir = null;
    /**
     * Holds the File behind each dialog row, in row order; row 0, the parent row, maps to null.
     */
    private List entries = null;
    private String currentPath = "/";

    /**
     * コンストラクタ
     */
    public RomDirectoryDialog(Activity a) {
        activity = a;
    }

    /**
     * リスナーを設定
     */
    public void setDirectoryListener(DirectoryListener directoryListener) {
        listener = directoryListener;
    }

    /**
     * フォルダ選択ダイアログを表示
     */
    public void showDirectory(String rootpath) {
        currentDir = new File(rootpath);
        currentPath = rootpath;

        //カレントディレクトリ内のフォルダ一覧を取得
        File[] files = currentDir.listFiles();
        List items = new ArrayList();
        // listFiles gives null for a path that cannot be listed; the dialog then shows no rows,
        // and entries keeps the previous folder's list.
        if (files != null) {

            Map stringMap = new HashMap();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    items.add(files[i].getName() + "/");
                    // Before the put, stringMap.size() equals the index of the name just added, so
                    // each slash-suffixed name is keyed to its File before sorting reorders items.
                    stringMap.put(items.get(stringMap.size()), files[i]);
                }
            }

            //フォルダをソート
            Collections.sort(items);

            //"upto parent"を追加
            items.add(0, activity.getString(R.string.action_rom_directory_upon));

            //配列を作り直して順番をあわせる
            entries = new ArrayList();
            for (int i = 0; i < items.size(); i++) {
                // Rebuilds entries by looking each sorted name up in the map, so
                // entries.get(which) matches the tapped row.
                entries.add(stringMap.get(items.get(i)));
            }
        }

        //ダイアログ作成
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(rootpath);
        dialog.setItems((String[]) items.toArray(new String[0]), this);
        dialog.setPositiveButton(activity.getString(R.string.action_rom_directory_decision), new ConfirmClickListener(this));
        dialog.setNeutralButton(activity.getString(R.string.action_rom_directory_default), new DefaultClickListener(this));
        dialog.setNegativeButton(activity.getString(R.string.action_rom_directory_cancel), new CancelClickListener(this));
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            //一つ上のフォルダ
            if (!"/".equals(currentPath)) {
                // Drops the trailing slash and cuts after the last remaining one: "/sdcard/roms/"
                // becomes "/sdcard/roms", then "/sdcard/". At "/" the same folder is shown again.
                String parentPath = currentPath.substring(0, currentPath.length() - 1);
                parentPath = parentPath.substring(0, parentPath.lastIndexOf("/") + 1);
                showDirectory(parentPath);
            } else {
                showDirectory(currentPath);
            }
        } else {
            //選択したフォルダ直下
            String directoryName = ((File) entries.get(which)).getAbsolutePath();
            directoryName += "/";
            showDirectory(directoryName);
        }
    }

}
