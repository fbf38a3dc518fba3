/*
 * Lists the saved ROMs as two-line rows of title and subtitle so the user can pick a disk to swap
 * to, then returns the choice to the activity that started this one. finishWithSwap sets RESULT_OK
 * with a SWAP_FILE extra and finishes. Back and the Up icon call it with an empty string, and row
 * clicks go to DiskSwapItemClickListener.
 */
package com.valranex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valranex.gamelist.MediaItem;
import com.matsuemulator.psx.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PsxDiskSwapActivity extends AppCompatActivity {

    private void setupToolbar() {
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.item_playing_menu_change_disk);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The result code here is always RESULT_OK, and an empty swapFile is how a cancel is reported.
     * The result Intent goes to whichever activity started this one; the SecondActivity component
     * set on it does not change where it is delivered.
     */
    final void finishWithSwap(String swapFile) {

        Intent intent= new Intent(getApplicationContext(),
                SecondActivity.class);
        intent.putExtra("SWAP_FILE", swapFile);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void loadDiskList() {
        // Reads the list with the same getRomList call that MainActivity.loadList uses.
        SaveDataManager saveDataManager = new SaveDataManager(this);
        List list;
        try {
            list = saveDataManager.getRomList();
        }
        catch (IOException e) {
            e. printStackTrace();
            // On a read failure the list view is left without an adapter, so the screen shows no
            // rows.
            return;
        }

        String[] titles = new String[list.size()];
        String[] sub = new String[list.size()];
        for(int i=0; i<list.size(); i++) {
            // Each entry is cast to MediaItem; an element of any other type would throw
            // ClassCastException.
            titles[i] = ((MediaItem)list.get(i)).getTitle();
            sub[i] = ((MediaItem)list.get(i)).getSubtitle();
        }

        // Row i holds index i of the saved list, so a clicked position maps directly back to the
        // same entry.
        List<Map<String, String>> psxDiskList = new ArrayList<>();
        for(int i=0; i<titles.length; i++){
            Map<String, String> item = new HashMap<>();
            item.put("main", titles[i] );
            item.put("sub", sub[i]);
            psxDiskList.add(item);
        }

        // Key to display in TextView
        SimpleAdapter adapter = new SimpleAdapter(this, psxDiskList,
                android.R.layout.simple_list_item_2,
                new String[]{"main", "sub"},
                new int[]{android.R.id.text1, android.R.id.text2 });

        ListView listView = (ListView) findViewById(R.id.lv_list);
        if(listView != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new DiskSwapItemClickListener(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psx_disk_swap);
        setupToolbar();

        loadDiskList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            // ActionBar up icon
            case android.R.id.home:
                // Same empty result as Back, so the caller sees no disk chosen.
                finishWithSwap("");
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Back sets the cancel result and finishes, but returns false so the system still handles
        // the key. Every other key goes to super.onKeyDown, so volume and the other default keys
        // work.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            {
                finishWithSwap("");
                handled = false;
            }
            break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
}
