/*
 * Screen that shows the activity_unit_preference layout under a toolbar whose Up button closes it.
 * The Back key also closes it.
 */
package com.valranex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.matsuemulator.psx.R;

public class UnitPreferenceActivity extends AppCompatActivity {
    private void setupToolbar() {
        // Toolbarのセットアップ
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.action_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_preference);

        setupToolbar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns false. Every other key goes to super.onKeyDown,
        // so volume and the other default keys work.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back key
            finish();
            return(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // ホーム画面
            case android.R.id.home:
                // The toolbar Up button closes the screen; other menu items go to the superclass.
                finish();
                return(true);
            default:
                return(super.onOptionsItemSelected(item));
        }
    }
}
