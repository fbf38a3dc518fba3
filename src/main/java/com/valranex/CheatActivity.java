/*
 * Screen that lists the cheat codes of one game and lets the user add, edit and delete them.
 * onCreate builds a CheatManager from the ROM_FILE_PATH intent extra and loads it. Each change
 * goes through that manager, after which refreshCheatList rebuilds the list from it. The menu
 * handlers set selectedIndex and mode before opening the edit dialog, and addCheat reads both
 * later, so they must be set before it runs. Back and Up both set RESULT_OK and finish.
 */
package com.valranex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valranex.cheat.CheatManager;
import com.valranex.cheat.CheatOperation;
import com.valranex.util.PlatformConfig;
import com.matsuemulator.psx.R;

import java.util.ArrayList;
import java.util.List;

public class CheatActivity extends AppCompatActivity {
    // アドオンメニュー
    final int menuEditId = Menu.NONE;
    /**
     * Menu.NONE is 0 and Menu.FIRST is 1, so the two context items get distinct ids. As final ints
     * set from constants, both are compile-time constants, which their use as case labels in
     * onContextItemSelected requires.
     */
    final int menuDeleteId = Menu.FIRST;

    // 現在選択中のアイテムのインデックス
    private int selectedIndex;
    // チートコードの編集モード (追加・編集・削除)
    private CheatOperation mode;
    // チート情報
    private CheatManager cheats;

    // チート編集ダイアログ
    private void showCheatDialog(String cheatName, String cheatCode) {
        // Builds the dialog body in code as name label, name field, code label, code field,
        // stacked vertically.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        EditText nameEditText = new EditText(this);
        EditText codeEditText = new EditText(this);
        TextView nameLabel = new TextView(this);
        TextView codeLabel = new TextView(this);

        nameEditText.setText(cheatName);
        nameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        // A null code (a new cheat) leaves the field empty, so only the sample hint shows.
        if (cheatCode != null) {
            codeEditText.setText(cheatCode);
        }
        codeEditText.setHint(PlatformConfig.getCheatSampleResource());
        codeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        nameLabel.setText(R.string.action_cheat_name);
        codeLabel.setText(R.string.action_cheat_code);

        layout.addView(nameLabel);
        layout.addView(nameEditText);
        layout.addView(codeLabel);
        layout.addView(codeEditText);

        AlertDialog.Builder cheatDialogBuilder = new AlertDialog.Builder(this);

        cheatDialogBuilder.setTitle(R.string.string_edit);
        cheatDialogBuilder.setPositiveButton(android.R.string.ok, null);
        cheatDialogBuilder.setView(layout);
        cheatDialogBuilder.setNeutralButton(R.string.action_help, new CheatDialogConfirmListener(this));
        cheatDialogBuilder.setNegativeButton(R.string.string_cancel, new CheatSkipClickListener(this));
        cheatDialogBuilder.setPositiveButton(R.string.string_ok, null);

        // getButton returns null until the dialog is shown, so the listener is attached after
        // show(). Replacing the button's click handler this way also stops the built-in
        // dismiss-on-click from running.
        final AlertDialog cheatDialog = cheatDialogBuilder.show();
        final Button positiveButton = cheatDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        positiveButton.setOnClickListener(new CheatAddClickListener(this, nameEditText, codeEditText, cheatDialog));
    }

    // チート一覧を更新
    private void refreshCheatList() {
        List<CheatItem> cheatList = new ArrayList<>();
        CheatItem tmpCheat;
        // names, codes and enabledFlags are read as parallel lists indexed by the same position,
        // so codes and enabledFlags must be at least as long as names.
        for (int i = 0; i < cheats.names.size(); i++) {
            tmpCheat = new CheatItem(this);
            tmpCheat.setName(cheats.names.get(i));
            tmpCheat.setCode(cheats.codes.get(i));
            tmpCheat.setActive(cheats.enabledFlags.get(i));
            cheatList.add(tmpCheat);
        }
        // A new adapter is built on every refresh, so list rows always mirror the manager's
        // current order.
        CheatListAdapter adapter = new CheatListAdapter(this, this, R.layout.activity_cheat_list_item, cheatList);
        ListView listview = findViewById(R.id.lv_cheat);
        if (listview != null) {
            listview.setFastScrollEnabled(true);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new CheatItemClickListener(this));
            registerForContextMenu(listview);
        }
    }

    // チートコードを追加・更新
    final Boolean addCheat(String name, String code) {
        Boolean result = false;
        // A new cheat starts enabled, while an update keeps the existing flag. For example,
        // editing the cheat at index 2 whose flag is false saves it still disabled.
        Boolean enabled = (mode == CheatOperation.USER_ADD) ? Boolean.TRUE : cheats.enabledFlags.get(selectedIndex);
        // The list is refreshed only when the manager reports success; otherwise false is returned
        // and the list is left as it was.
        if (cheats.addCheat(name, code, enabled, selectedIndex, mode)) {
            result = true;
            refreshCheatList();
        }
        return result;
    }

    // ヘルプダイアログ
    final void showHelpDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // ダイアログの設定
        alertDialogBuilder.setTitle(R.string.action_help);
        alertDialogBuilder.setMessage(PlatformConfig.getCheatHelpMessage());        // メッセージ
        alertDialogBuilder.setPositiveButton("OK", new CheatIgnoreClickListener(this));

        // ダイアログの作成と表示
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    // ツールバー
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.action_cheat);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheat);
        setupToolbar();
        // If the extra is missing, gamePath is null and is passed to CheatManager as is.
        String gamePath = getIntent().getStringExtra("ROM_FILE_PATH");
        // インデックスを初期化
        selectedIndex = 0;
        mode = CheatOperation.USER_ADD;
        cheats = new CheatManager(this, gamePath);
        cheats.load(true);
        refreshCheatList();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(Menu.NONE, menuEditId, Menu.NONE, R.string.string_edit);
        menu.add(Menu.NONE, menuDeleteId, Menu.NONE, R.string.string_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The long-pressed row's position equals the manager index because refreshCheatList adds
        // rows in the manager's order.
        selectedIndex = info.position;
        String name = cheats.names.get(selectedIndex);
        String code = cheats.codes.get(selectedIndex);

        switch (item.getItemId()) {
            case menuEditId:
                mode = CheatOperation.USER_UPDATE;
                showCheatDialog(name, code);
                break;
            case menuDeleteId:
                mode = CheatOperation.USER_DELETE;
                // Deletion runs at once, with no confirmation, and refreshes the list.
                deleteCheat(selectedIndex);
                break;
        }
        // The superclass result is returned even when an item was handled here.
        return super.onContextItemSelected(item);
    }

    private void deleteCheat(int index) {
        cheats.removeCheat(index);
        refreshCheatList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cheat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // タイトルバーのアイテム処理
        switch (item.getItemId()) {
            case R.id.action_add:
                mode = CheatOperation.USER_ADD;
                // A new cheat opens with the default new-cheat name prefilled and an empty code.
                showCheatDialog(getString(R.string.action_cheat_name_new), null);
                break;
            case R.id.action_help:
                showHelpDialog();
                break;
            case android.R.id.home:
                // Up behaves exactly like the Back key.
                finishWithResult();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    final void setCheatEnabled(int index, Boolean value) {
        cheats.setCheatEnabled(index, value);
    }

    // チート一覧を保存
    final void saveCheats() {
        cheats.save();
    }

    /**
     * Back finishes with a result. Every other key goes to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                // After finishing, false is returned and super.onKeyDown is not called for Back.
                result = false;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    private void finishWithResult() {
        // The intent names SecondActivity but serves only as result data. setResult must run
        // before finish for the caller to receive RESULT_OK.
        Intent data = new Intent(getApplicationContext(), SecondActivity.class);
        setResult(RESULT_OK, data);
        finish();
    }

}
