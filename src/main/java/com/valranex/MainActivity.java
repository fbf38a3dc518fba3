/*
 * Shows the saved ROM list in a view pager and lets the user rescan storage for ROM files. A
 * rescan starts from the menu or after a directory is picked in RomDirectoryDialog. startRomSearch
 * shows a spinner dialog and starts RomSearchThread with the chosen directory, or null for the
 * default search. searchRoms walks that directory, or internal storage plus the first removable
 * volume, and collects matching files into romList while posting per-directory progress through
 * handler. loadList reads the saved list back into the pager, and onDestroy stores the scroll
 * position it restores. onCreate must run first, because handler, saveDataManager and pagerAdapter
 * are set there and used by every later call.
 */
package com.valranex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.valranex.gamelist.MainPagerAdapter;
import com.valranex.util.EmuUtils;
import com.valranex.util.PlatformConfig;
import com.matsuemulator.psx.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements DirectoryListener {

    final String tag = MainActivity.class.getSimpleName();
    /**
     * Filled by scanDirectory and replaced with a new list on each searchRoms call, so a caller
     * holding an earlier result keeps the old list.
     */
    List romList;
    /**
     * Created in onCreate on the thread running it, so runnables posted from the scan run on the
     * UI thread.
     */
    Handler handler;
    MainPagerAdapter pagerAdapter;
    /**
     * Created on the first search and reused afterwards; each search sets its title, message and
     * cancel button again.
     */
    ProgressDialog progressDialog;
    static final int GAME_REQUEST_CODE = 123;

    SaveDataManager saveDataManager;

    /**
     * Makes onResume schedule the init timer only once per activity instance; only onCreate resets
     * it.
     */
    private boolean timerStarted;

    /**
     * Null selects the default search: the internal storage root, then the first removable storage
     * path if there is one. Only paths[0] is searched, so any further removable volume is not
     * scanned. The return value is the same romList object that scanDirectory filled.
     */
    List searchRoms(File directory) {
        romList = new ArrayList();
        if(directory == null) {
            File dir;
            // 内部ストレージ直下を検索
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            scanDirectory(dir);
            String[] paths = EmuUtils.getRemovableStoragePaths(this);
            if (paths.length != 0) {
                // 外部ストレージを検索
                dir = new File(paths[0]);
                scanDirectory(dir);
            }
        }
        else {
            scanDirectory(directory);
        }
        return romList;
    }

    private void setupToolbar() {
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.rom_select);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Returns true when the item was handled here, so onOptionsItemSelected skips the superclass.
     */
    private boolean handleMenuItem(MenuItem menuItem){
        switch (menuItem.getItemId()) {
            // ActionBar up icon
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_rom_search:
                startRomSearch();
                return true;

            case R.id.menu_rom_directory:
                // ROMのあるディレクトリを選択
                String romDir = saveDataManager.getRomDirectory();
                // "default" marks that no directory was chosen, and startRomSearch then searches
                // all storage; in that case the picker opens at the filesystem root.
                if(romDir.equals("default"))
                    romDir = "/";
                RomDirectoryDialog dialog = new RomDirectoryDialog(this);
                dialog.setDirectoryListener(this);
                dialog.showDirectory(romDir);
                return true;

            case R.id.menu_help:
                openHelp();
                return true;
        }
        return false;
    }

    private void scheduleRateDialog() {
        handler.postDelayed(new ImageLoaderInitRunnable(this), 1000);
    }

    /**
     * Recursive depth-first walk: directories are descended, and files are tested and appended to
     * romList on a match. Each directory visited costs one progress post and a 10 ms sleep, so a
     * tree of 500 directories spends at least 5 s sleeping.
     */
    private void scanDirectory(File directory) {
        if(directory.isDirectory()){
            // listFiles can return null for an unreadable directory; the null check below then
            // skips recursion into it.
            File[] contents = directory.listFiles();

            // ROM検索中のディレクトリ名を表示
            handler.post(
                    new RomSearchProgressRunnable(this, directory)
            );

            // 少し待機
            try {
                Thread.sleep(10);
            }
            catch(InterruptedException e) {
                // An interrupt is only logged and the walk carries on, so interrupting the
                // scanning thread does not stop the search.
                e.printStackTrace();
            }

            // file exists ?
            if (contents != null) {
                for (File item : contents) {
                    scanDirectory(item);
                }
            }
        }
        else{
            String romTitle;
            // Check ROM name
            if(PlatformConfig.isValidRomFile(directory.getAbsolutePath())) {
                // The whole File is stored, not just its name.
                romList.add(directory);
            }
            // Check Zip file
            else if (EmuUtils.isZipFile(directory.getAbsolutePath()) && !"PSX".equals("PSX")) {
                romTitle = EmuUtils.findFirstZipEntryName(directory);
                // ROM item found
                if(romTitle != null) {
                    romList.add(directory);
                }
            }
        }
    }

    private void setupLastPlayButton() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_last_play);
        if(fab != null) {
            fab.setOnClickListener(new LastPlayClickListener(this));
        }
    }

    private void setupViewPager(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        if(viewPager != null) {
            pagerAdapter = new MainPagerAdapter(fragmentManager, this);
            viewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Discards the count that loadList returns.
     */
    final void refreshList(){
        loadList();
    }

    /**
     * The stored directory string sets the scope. "default" gives a null directory, which means
     * the full default search in searchRoms; any other value is used as a path as it is.
     */
    private void startRomSearch(){
        final String romDirString = saveDataManager.getRomDirectory();
        File romDir;
        if(romDirString.equals("default")){
            // Search all directories
            romDir = null;
        }
        else{
            // Search only specified directory
            romDir = new File(romDirString);
        }
        final RomSearchThread thread = new RomSearchThread(this, romDir);
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setTitle(R.string.action_rom_search);
        progressDialog.setMessage(getString(R.string.action_rom_search_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        // The cancel button is bound again on every search, so it refers to the thread created in
        // this call and not an earlier one.
        progressDialog.setButton(getString(R.string.string_cancel), new CancelSearchListener(this, thread));

        // Shown before the thread starts, so the spinner is visible for the whole search.
        progressDialog.show();
        thread.start();
    }

    final void openHelp(){
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    /***
     * Loads the saved ROM list into the pager and restores the scroll position.
     * @return number of ROMs in the list.
     */
    final int loadList(){

        // Stays 0 if getRomList throws; the pager then keeps its previous items and scroll
        // position.
        int numRoms = 0;

        try{
            List romList = saveDataManager.getRomList();
            pagerAdapter.setItems(this, romList);
            numRoms = romList.size();
            // The scroll position read here is the one onDestroy saves under the same key.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            pagerAdapter.scrollFragmentTo(settings.getInt("ALL_LIST_VIEW_POSITION", 0));
        }
        catch(IOException e){
            e.printStackTrace();
        }

        return numRoms;
    }

    /**
     * selectDefault takes precedence over dir: clearPreferences is called and no path is stored. A
     * null dir without selectDefault leaves the stored directory unchanged, but a search still
     * starts with the current setting.
     */
    @Override
    public void onDirectorySelected(File dir, boolean selectDefault) {
        // ROMディレクトリ選択結果を受信
        if(selectDefault){
            saveDataManager.clearPreferences();
        }
        else if(dir != null){
            saveDataManager.setRomDirectory(dir.getPath());
        }
        startRomSearch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The game is started for this code elsewhere. After a successful result the played
            // game's picture is reloaded at once, and after 1000 ms the rating dialog shows if its
            // conditions are met.
            case GAME_REQUEST_CODE :
                if (resultCode == Activity.RESULT_OK) {
                    pagerAdapter.refreshCurrent();
                    scheduleRateDialog();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if(handleMenuItem(menuItem)){
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must be created before anything posts to it; scanDirectory and scheduleRateDialog both
        // use this handler.
        handler = new Handler();

        setupToolbar();

        // Key volume changes volume level of content type music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        saveDataManager = new SaveDataManager(this);
        // readAgain is true, so the defaults from the XML are applied on every creation, while
        // values the user has already set are kept.
        PreferenceManager.setDefaultValues(this, PlatformConfig.getPreferenceXml(), true);

        // pagerAdapter stays null if the layout has no viewPager, which is why onDestroy checks
        // it.
        setupViewPager();
        setupLastPlayButton();

        timerStarted = false;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(pagerAdapter != null) {
            int pos = pagerAdapter.getFirstVisiblePosition();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // apply writes asynchronously, so saving the position does not block destruction.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("ALL_LIST_VIEW_POSITION", pos);
            editor.apply();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs only on the first resume of this instance. The Timer runs InitDbWaitTask on its own
        // background thread, first 100 ms after resume and then every 100 ms.
        if(!timerStarted) {
            timerStarted = true;
            TimerTask initTask = new InitDbWaitTask(this);
            Timer timer = new Timer(true);

            timer.schedule(initTask, 100, 100);
        }
    }

}
