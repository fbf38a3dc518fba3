/*
 * The edit state lives in two places: currentSetting holds the port, device name and key codes,
 * while items holds the display strings. The name reaches currentSetting from row 0 only when
 * leaving. configs is a fresh load of the whole list, and finishWithSave appends or replaces the
 * edited entry, saves the list and returns RESULT_OK so the list screen reloads. selectedPosition
 * must hold the button row before the key search returns, because editItem does not set it.
 */
package com.valranex;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valranex.controller.ControllerConfig;
import com.matsuemulator.psx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits one external controller setting. Row 0 is its name (text), row 1 its port (choice), and
 * each further row the key of one PlayStation button, in ControllerConfig.BUTTON_MASKS order.
 * Leaving saves the setting, added or updated according to the EDIT_MODE extra.
 */
public class ExtControllerSettingEditActivity extends AppCompatActivity {
    // 行の種類
    private static final int rowName = 0;
    /**
     * Button row r maps to key index r - rowFirstButton, e.g. row 2 is key 0 and row 5 is key 3.
     */
    private static final int rowPort = 1;
    private static final int rowFirstButton = 2;

    // Rows of "main"/"sub" maps; the listeners write into "sub".
    List<Map<String, String>> items;
    ListView listView;
    int selectedPosition;
    /**
     * In UPDATE mode this is the same object as configs.get(index), so edits change the loaded
     * list before it is saved.
     */
    ControllerConfig currentSetting;

    private EditMode mode;
    private int index;
    private List<ControllerConfig> configs;

    // ツールバー
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.settings_ext_controller_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void addItem(String main, String sub) {
        Map<String, String> item = new HashMap<>();
        item.put("main", main);
        item.put("sub", sub);
        items.add(item);
    }

    private void loadItems() {
        // The length of the label array sets how many button rows appear, one getKeyCode call per
        // label.
        String[] buttons = getResources().getStringArray(R.array.ext_controller_buttons);
        String[] ports = getResources().getStringArray(R.array.ext_controller_ports);
        items = new ArrayList<>();
        addItem(getString(R.string.action_ext_controller_name), currentSetting.getName());
        // getPort() is used directly as an index into the ports array, so it must lie within that
        // array.
        addItem(getString(R.string.action_ext_controller_port), ports[currentSetting.getPort()]);
        for (int i = 0; i < buttons.length; i++) {
            int keyCode = currentSetting.getKeyCode(i);
            // An unset key (KEYCODE_UNKNOWN) shows an empty subtitle instead of a KEYCODE_ name.
            addItem(buttons[i], (keyCode != KeyEvent.KEYCODE_UNKNOWN) ? KeyEvent.keyCodeToString(keyCode) : "");
        }

        // The adapter keeps the items list itself, so changing a map's "sub" and invalidating the
        // views is enough to redraw a row.
        SimpleAdapter adapter = new SimpleAdapter(this, items,
                android.R.layout.simple_list_item_2,
                new String[]{"main", "sub"},
                new int[]{android.R.id.text1, android.R.id.text2});
        listView = findViewById(R.id.lv_ext_controller_edit);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new EditItemClickListener(this));
    }

    /**
     * Opens the editor of the row at position: a text dialog, a choice dialog, or the key search.
     */
    final void editItem(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(items.get(position).get("main"));
        // The name row uses a text field prefilled with the current subtitle; the confirm listener
        // receives the field to read it back.
        if (position == rowName) {
            EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setText(items.get(position).get("sub"));
            builder.setView(input);
            builder.setPositiveButton(R.string.string_ok, new SubtitleConfirmListener(this, position, input));
            builder.setNegativeButton(R.string.string_cancel, new DismissClickListener(this));
            builder.show();
        } else if (position == rowPort) {
            String[] ports = getResources().getStringArray(R.array.ext_controller_ports);
            builder.setItems(ports, new ChoiceConfirmListener(this, position, ports));
            builder.show();
        } else {
            // Any row after rowPort is a button row; the captured key comes back through
            // onActivityResult.
            startActivityForResult(new Intent(this, ExtControllerSettingEditSearchActivity.class), 0);
        }
    }

    /**
     * Puts the key pressed in ExtControllerSettingEditSearchActivity into the selected button row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel, both the row and the setting stay unchanged.
        if (resultCode == RESULT_OK) {
            // Every captured key overwrites the device name, so the setting follows the device of
            // the last key captured.
            currentSetting.setDeviceName(data.getStringExtra("DEVICE_NAME"));
            // A missing key code extra gives 0; for example, row 4 stores key index 2.
            currentSetting.setKeyCode(selectedPosition - rowFirstButton, data.getIntExtra("DEVICE_KEY_CODE", 0));
            items.get(selectedPosition).put("sub", data.getStringExtra("DEVICE_KEY_CODE_NAME"));
            listView.invalidateViews();
        }
    }

    // 設定を保存して終了
    private void finishWithSave() {
        // Until now the edited name existed only in the row map.
        currentSetting.setName(items.get(rowName).get("sub"));
        if (mode == EditMode.ADD) {
            // ADD appends at the end; UPDATE puts back at index the object that configs already
            // holds there.
            configs.add(currentSetting);
        } else {
            configs.set(index, currentSetting);
        }
        ControllerConfig.saveAll(this, configs);
        // RESULT_OK is set on every exit, whether by home or back, so changes are never discarded.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ext_controller_setting_edit);
        setupToolbar();
        mode = (EditMode) getIntent().getSerializableExtra("EDIT_MODE");
        index = getIntent().getIntExtra("INDEX", -1);
        configs = ControllerConfig.loadAll(this);
        // Any mode other than UPDATE starts a new setting with the default name string, and index
        // stays -1.
        currentSetting = (mode == EditMode.UPDATE) ? configs.get(index)
                : new ControllerConfig(getString(R.string.action_ext_controller_name_new));
        loadItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithSave();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finishWithSave saves and then closes the screen
        // itself.
        finishWithSave();
    }
}
