/*
 * Lets the user set the console BIOS file, either by an automatic storage scan or by browsing with
 * a file dialog, and shows the BIOS path currently saved. The auto search creates a fresh
 * biosCandidates list, shows a progress dialog that cannot be cancelled, and starts
 * BiosFileScanThread. scanForBios walks a directory tree and appends every file that isBiosName
 * accepts to that shared list. The manual path opens FileDialog, and BiosFileSelectListener
 * receives the file picked there. A saved value of "none" means no BIOS is set.
 */
package com.valranex;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valranex.dialog.FileDialog;
import com.valranex.util.EmuUtils;
import com.matsuemulator.psx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PsxFileSelectActivity extends AppCompatActivity
        implements View.OnClickListener{

    final String tag = PsxFileSelectActivity.class.getSimpleName();

    Handler handler;
    TextView biosPathView;
    /**
     * Shared between startAutoSearch, which replaces it, and scanForBios, which appends to it. It
     * must exist before a scan runs, or add throws NullPointerException.
     */
    List<File> biosCandidates;

    private void setupToolbar() {
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings_core_bios_select_file);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Depth-first recursion: each directory is logged and followed by a 10 ms sleep. Directories
     * for which listFiles returns null are not descended, and only plain files reach the name
     * test.
     */
    void scanForBios(File directory) {
        if(directory.isDirectory()) {
            File[] contents = directory.listFiles();
            Log.d(tag, "search directory = " + directory.getAbsolutePath());

            try {
                Thread.sleep(10);
            }
            catch(InterruptedException e) {
                // The interrupt is only logged, so the walk continues.
                e.printStackTrace();
            }

            if(contents != null) {
                for (File item : contents) {
                    scanForBios(item);
                }
            }
        }
        else{
            // file
            String fileName = directory.getName();
            if(isBiosName(fileName)){
                biosCandidates.add(directory);
            }
        }
    }

    /**
     * Case-insensitive test for extension bin and a base name starting with scph. For a file whose
     * extension is BIN and whose remaining name is SCPH1001, the head is SCPH and the test returns
     * true; a base of bios gives head bios and false. A base shorter than four characters fails
     * the length check before substring, which would otherwise throw.
     */
    private boolean isBiosName(String fileName){
        boolean ret = false;

        String extension = EmuUtils.getExtension(fileName);
        if(extension.equalsIgnoreCase("bin")) {
            fileName = EmuUtils.removeExtension(fileName);
            if (fileName.length() >= 4) {
                String head = fileName.substring(0, 4);
                if (head.equalsIgnoreCase("scph")) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    private void setupButtons() {
        Button button = (Button)findViewById(R.id.button_auto_search);
        if(button != null) {
            button.setOnClickListener(this);
        }

        button = (Button)findViewById(R.id.button_user_select);
        if(button != null) {
            button.setOnClickListener(this);
        }
    }

    private void openFileChooser() {
        SaveDataManager saveDataManager = new SaveDataManager(this);
        String biosFile = saveDataManager.getBiosFile();
        String topDirectory;
        // "none" means no BIOS is saved, so browsing starts at the root; otherwise it starts in
        // the saved file's parent folder, with a trailing slash added.
        if(biosFile.equals("none")){
            topDirectory = "/";
        }
        else {
            File file = new File(biosFile);
            topDirectory = file.getParent() + "/";
        }
        // The extension filter passes several case spellings of bin.
        FileDialog dialog = new FileDialog(this, new BiosFileSelectListener(this, saveDataManager), topDirectory, "bin,Bin,BIN,bIn,biN");
        dialog.show();
    }

    private void startAutoSearch() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.settings_core_bios_searching);
        builder.content(R.string.settings_core_bios_searching_message);
        builder.progress(true, 0);
        // Cannot be cancelled, so the user cannot dismiss it while the scan runs; the dialog
        // object is handed to the scan thread.
        builder.cancelable(false);
        MaterialDialog dialog = builder.build();
        dialog.show();

        // Replaced before the thread starts, so results from an earlier search are not mixed in.
        biosCandidates = new ArrayList<File>();
        BiosFileScanThread thread = new BiosFileScanThread(this, dialog);
        thread.start();
    }
    @Override
    public void onClick(View v) {
        // Only the two buttons wired in setupButtons send clicks here; any other id does nothing.
        switch(v.getId()) {
            case R.id.button_auto_search: {
                startAutoSearch();
            } break;
            case R.id.button_user_select: {
                openFileChooser();
            } break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psx_file_select);

        handler = new Handler();

        setupToolbar();

        biosPathView = (TextView) findViewById(R.id.tv_bios_file );
        SaveDataManager saveDataManager = new SaveDataManager(this);
        String biosName = saveDataManager.getBiosFile();
        // With "none", the view keeps the text from the layout.
        if(!biosName.equals("none"))
            biosPathView.setText(biosName);

        setupButtons();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        switch (keyCode) {
            // Back finishes the screen and returns false so the system also handles the key. Every
            // other key goes to super.onKeyDown.
            case KeyEvent.KEYCODE_BACK: {
                finish();
                handled = false;
            }
            break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            // ActionBar up icon
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }
}
