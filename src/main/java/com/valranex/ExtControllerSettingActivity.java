/*
 * Settings are read whole with ControllerConfig.loadAll and written whole with saveAll, with
 * configs as the working copy. The editor receives only a mode and a list position, then loads and
 * saves the list on its own. So after any return onActivityResult rereads storage and builds a new
 * adapter rather than patching single rows. A row position in the ListView is used directly as an
 * index into configs and as the editor's INDEX extra.
 */
package com.valranex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valranex.controller.ControllerConfig;
import com.matsuemulator.psx.R;

import java.util.List;

/**
 * Lists the external controller settings. A tap switches one on or off, the long-press menu opens
 * it in ExtControllerSettingEditActivity, and the add item opens a new one there.
 */
public class ExtControllerSettingActivity extends AppCompatActivity {
    // アドオンメニュー
    final int menuEditId = Menu.NONE;

    // 外部コントローラ設定
    private List<ControllerConfig> configs;
    /**
     * Replaced on every refresh; it wraps the current configs list, which is why
     * setControllerEnabled notifies this instance after changing that list.
     */
    private ControllerListAdapter adapter;

    // ツールバー
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.settings_ext_controller_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // 設定一覧を更新
    private void refreshControllerList() {
        // Rereads storage so that changes saved by the editor, which works on its own loaded copy,
        // appear here.
        configs = ControllerConfig.loadAll(this);
        adapter = new ControllerListAdapter(this, this, R.layout.activity_ext_controller_setting_list_item, configs);
        ListView listView = findViewById(R.id.lv_ext_controller);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ControllerItemClickListener(this));
        registerForContextMenu(listView);
    }

    // 編集画面を開く
    private void startEdit(EditMode mode, int index) {
        Intent intent = new Intent(this, ExtControllerSettingEditActivity.class);
        // EditMode travels as a Serializable extra; in UPDATE mode INDEX must be a valid position
        // in the stored list, since the editor reads configs.get(index).
        intent.putExtra("EDIT_MODE", mode);
        intent.putExtra("INDEX", index);
        // The request code is not checked, and the list is refreshed after any result.
        startActivityForResult(intent, 0);
    }

    /**
     * Stores the new state of the setting at position and redraws its row.
     */
    final void setControllerEnabled(int position, boolean enabled) {
        // The whole list is saved, not only this entry; position comes straight from the list view
        // row.
        configs.get(position).setEnabled(enabled);
        ControllerConfig.saveAll(this, configs);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ext_controller_setting);
        setupToolbar();
        refreshControllerList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshControllerList();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // menuEditId is Menu.NONE and is the only item added, so onContextItemSelected does not
        // check which item was chosen.
        menu.add(Menu.NONE, menuEditId, Menu.NONE, R.string.string_edit);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast holds because the context menu is registered only for the ListView, whose menu
        // info carries the long-pressed row position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        startEdit(EditMode.UPDATE, info.position);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ext_controller_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_ext_controller_add:
                // A new setting has no position yet, so -1 is passed; the editor appends it.
                startEdit(EditMode.ADD, -1);
                break;
            case android.R.id.home:
                // Toggles are saved as they happen, so leaving needs no extra save.
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
