/*
 * Central store for the emulator's persistent data. It keeps a SQLite list of ROM paths with
 * bookmark flags, and it keeps state images, box art, screenshots and save files under a data
 * folder on external storage. Virtual-button layout is passed on to VirtualInputSettings, and a
 * few user settings live in a private preferences file. Each database method opens its own helper
 * and closes the database before it returns. File paths join the storage root, baseDir and a
 * subfolder with no separators added, so baseDir must supply its own leading and trailing slashes.
 */
package com.valranex;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.valranex.gamelist.MediaItem;
import com.valranex.input.ButtonBounds;
import com.valranex.input.InputKey;
import com.valranex.input.Orientation;
import com.valranex.input.VirtualInputSettings;
import com.valranex.util.EmuUtils;
import com.valranex.util.PlatformConfig;
import com.matsuemulator.psx.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SaveDataManager {

    /**
     * Data path from PlatformConfig, placed between the storage root and each subfolder name.
     */
    private String baseDir;
    /**
     * Private preferences file for the ROM folder, BIOS file and warning level; column counts and
     * memory card mode are read from the default preferences instead.
     */
    private final String prefsName = "prefs_user_settings";
    private VirtualInputSettings virtualInputSettings;
    /**
     * getColumnCount, setRomDirectory, getBiosFile, setBiosFile and setAdWarningLevel check it for
     * null and skip their work; the other methods require it.
     */
    private Context context = null;

    public SaveDataManager(Context context) {
        this.context = context;
        virtualInputSettings = new VirtualInputSettings(this.context);
        this.baseDir = PlatformConfig.getDataPath();
    }

    /**
     * Opens its own readable connection and looks for a row with exactly this path. It returns
     * false when db is null, and it closes the connection before returning.
     */
    private boolean isRomInDatabase(String romPath) {
        RomDatabaseHelper helper = new RomDatabaseHelper(this, this.context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String query = "select * from rom_list where rom_path=?;";

        boolean result = false;

        if (db != null) {
            Cursor cursor = db.rawQuery(query, new String[]{romPath});
            if (cursor.moveToFirst()) {
                result = true;
            }
            cursor.close();
            db.close();
        }

        return result;
    }

    /**
     * The query must return rom_path and then bookmark as its first two columns. Each row becomes
     * a MediaItem whose title is the file name and whose subtitle is the full path. The thumbnail
     * is the slot-0 state image when one exists and the bundled noimage bitmap otherwise.
     */
    private List queryRomList(String query) throws FileNotFoundException {

        List romList = new ArrayList();

        RomDatabaseHelper helper = new RomDatabaseHelper(this, this.context);
        SQLiteDatabase db = helper.getReadableDatabase();

        Resources res = this.context.getResources();
        // Decoded once and shared by every item that lacks a state image.
        Bitmap defaultBitmap = BitmapFactory.decodeResource(res, R.drawable.noimage);

        if (db != null) {
            Cursor cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {
                MediaItem item = new MediaItem();
                String fullPath = cursor.getString(0);
                File file = new File(fullPath);
                item.setSubtitle(fullPath);
                item.setTitle(file.getName());

                // Searches slot 0 by the title, which is the file name including its extension.
                String stateImagePath = this.findStateFile(item.getTitle(), 0);
                if (stateImagePath == null) {
                    item.setThumbnail(defaultBitmap);
                    // noStateImage is true exactly when no auto-state image was found.
                    item.setNoStateImage(true);
                } else {
                    // stateImagePath exists.
                    FileInputStream fis = new FileInputStream(stateImagePath);
                    item.setThumbnail(BitmapFactory.decodeStream(fis));
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    item.setNoStateImage(false);
                }

                int bookmarkFlag = cursor.getInt(1);
                // Any positive bookmark value counts as bookmarked; zero or negative does not.
                if (bookmarkFlag > 0) {
                    item.setBookmarked(true);

                } else {
                    item.setBookmarked(false);
                }
                romList.add(item);
            }
            cursor.close();
            db.close();
        }

        return romList;
    }

    /**
     * orientation - Configuration.ORIENTATION_PORTRAIT / landscape otherwise
     */
    public int getColumnCount(int orientation) {

        // -1 tells the caller that no context is available.
        if (this.context == null) {
            return -1;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        int value;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The counts are stored as strings and parsed here, so a non-numeric value throws
            // NumberFormatException. The defaults are 2 columns in portrait and 4 in any other
            // orientation.
            value = Integer.parseInt(settings.getString("settings_display_layout_num_portrait", "2"));
        } else {
            value = Integer.parseInt(settings.getString("settings_display_layout_num_landscape", "4"));
        }

        return value;
    }

    /**
     * Stores the canonical path, so different spellings of one file map to one row. It returns the
     * new row id, or -1 when the path is already listed, the insert fails or db is null.
     */
    public long addRom(File romFile) throws IOException {
        RomDatabaseHelper helper = new RomDatabaseHelper(this, this.context);

        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        String fullPath = romFile.getCanonicalPath();
        values.put("rom_path", fullPath);
        // SQLite stores this as 0, which queryRomList reads back as not bookmarked.
        values.put("bookmark", Boolean.valueOf(false));

        long result = -1;
        if (db != null) {
            if (!isRomInDatabase(fullPath)) {
                result = db.insert("rom_list", null, values);
            }
            db.close();
        }

        return result;
    }

    public void saveButtonBounds(InputKey key, Orientation orientation, boolean visible, int viewSize, int left, int top, int right, int bottom, float scale) {
        // The button layout methods pass straight through to the VirtualInputSettings built in the
        // constructor with the same context.
        virtualInputSettings.save(key, orientation, visible, viewSize, left, top, right, bottom, scale);
    }

    public ButtonBounds loadButtonBounds(InputKey key, Orientation orientation) {
        return virtualInputSettings.load(key, orientation);
    }

    public void clearButtonBounds() {
        virtualInputSettings.clear();
    }

    /**
     * Returns the state-image path for a slot only if the file exists, and null otherwise. Slot 0
     * lives in autostate/ and any other slot in state/, and the slot number ends the name: romName
     * "Game.bin" with slot 3 gives storage root + baseDir + "state/Game.bin.jpg.state3".
     */
    public String findStateFile(final String romName, int saveDataId) {
        // Save data directory.
        String saveDataRootDir = this.baseDir + "autostate/";
        if (saveDataId != 0) {
            saveDataRootDir = this.baseDir + "state/";
        }

        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + saveDataRootDir + romName + ".jpg.state" + saveDataId;

        final File saveFile = new File(filePath);

        if (!saveFile.exists()) {
            filePath = null;
        }

        return filePath;
    }

    /**
     * Box art always sits in autostate/, named by EmuUtils.removeExtension(romName) plus
     * ".jpg.boxart"; returns null when no such file exists.
     */
    public String findBoxArt(final String romName) {
        // Save data directory.
        String saveDataRootDir = this.baseDir + "autostate/";

        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + saveDataRootDir + EmuUtils.removeExtension(romName) + ".jpg.boxart";

        final File saveFile = new File(filePath);

        if (!saveFile.exists()) {
            filePath = null;
        }

        return filePath;
    }

    /**
     * Returns true only when the file existed and File.delete succeeded; a missing file gives
     * false.
     */
    public boolean deleteFile(String filePath)
    {
        File file = new File(filePath);
        if(file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Lists every ROM row sorted by path in ascending order.
     */
    public List getRomList() throws FileNotFoundException {
        return queryRomList("select * from rom_list ORDER BY rom_path ASC;");
    }

    /**
     * Deletes by canonical path, the same form addRom stores. Returns the number of rows removed,
     * which the primary key limits to 0 or 1, or -1 when db is null.
     */
    public long removeRom(File romFile) throws IOException {

        RomDatabaseHelper helper = new RomDatabaseHelper(this, this.context);

        SQLiteDatabase db = helper.getWritableDatabase();

        String fullPath = romFile.getCanonicalPath();
        long result = -1;
        if (db != null) {
            String strFilter = "rom_path=?";
            result = db.delete("rom_list", strFilter, new String[]{fullPath});
            db.close();
        }

        return result;
    }

    /**
     * Removes the whole database file rather than emptying the table; the next helper use
     * recreates it through onCreate.
     */
    public void clearRomDatabase() {
        RomDatabaseHelper helper = new RomDatabaseHelper(this, this.context);
        this.context.deleteDatabase(helper.getDatabaseName());
    }

    /**
     * Writes the bitmap into others/ as romName-N with the first unused N and returns that path.
     */
    public String saveScreenshot(String romName, Bitmap bitmap, ImageFormat imageFormat) {
        // Save data directory.
        String saveDataRootDir = this.baseDir + "others/";

        File rootDir = null;
        try {
            rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + saveDataRootDir);

            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }

        } catch (SecurityException ex) {
            ex.printStackTrace();
        }

        Bitmap.CompressFormat compressFormat;
        String suffix;
        if (imageFormat == ImageFormat.PNG) {
            compressFormat = Bitmap.CompressFormat.PNG;
            suffix = ".png";
        } else {
            compressFormat = Bitmap.CompressFormat.JPEG;
            suffix = ".jpg";
        }

        String fileName = rootDir.getAbsolutePath() + "/" + romName;
        final String SEPARATOR = "-";

        int count = 0;
        // If names 0 through 999 all exist, the loop ends with count 1000 and that name is
        // written, for example Game-1000.png.
        while (count < 1000) {
            final File file = new File(fileName + SEPARATOR + Integer.toString(count) + suffix);

            if (!file.exists()) {
                break;
            }

            count++;
        }

        fileName = fileName + SEPARATOR + Integer.toString(count) + suffix;

        try {
            FileOutputStream outputStream = new FileOutputStream(fileName);
            // Quality 100 matters only for JPEG, since PNG is lossless and ignores it.
            bitmap.compress(compressFormat, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileName;
    }

    /**
     * Writes a full-quality JPEG named romName + ".jpg.state" + slot into autostate/ for slot 0 or
     * state/ otherwise. This is the name findStateFile looks for, and it replaces any earlier
     * image for that slot.
     */
    public String saveStateImage(String romName, Bitmap bitmap, int saveDataId) {

        // Save data directory.
        String saveDataRootDir = this.baseDir + "autostate/";
        if (saveDataId != 0) {
            saveDataRootDir = this.baseDir + "state/";
        }

        File rootDir = null;
        try {
            rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + saveDataRootDir);

            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }

        } catch (SecurityException ex) {
            ex.printStackTrace();
        }

        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

        String fileName = rootDir.getAbsolutePath() + "/" + romName + ".jpg.state" + saveDataId;

        try {
            FileOutputStream outputStream = new FileOutputStream(fileName);
            bitmap.compress(compressFormat, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileName;
    }

    /**
     * Writes box art into autostate/ under the same removeExtension-based name that findBoxArt
     * searches for, replacing any earlier file.
     */
    public String saveBoxArt(String romName, Bitmap bitmap) {

        // Save data directory.
        String saveDataRootDir = this.baseDir + "autostate/";

        File rootDir = null;
        try {
            rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + saveDataRootDir);

            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }

        } catch (SecurityException ex) {
            ex.printStackTrace();
        }

        String fileName = rootDir.getAbsolutePath() + "/" + EmuUtils.removeExtension(romName) + ".jpg.boxart";

        try {
            FileOutputStream outputStream = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileName;
    }

    /**
     * Gets the path from getSaveFilePath and deletes by type: playback data removes the folder
     * holding the file, memory cards remove both card files, and every other type removes the
     * single file. State data also drops the matching state image. Returns the path, or for memory
     * cards a pattern ending in "*.mcr".
     */
    public String deleteSaveData(String romPath, SaveDataType saveDataType, int saveDataId) {
        // Delete file.
        String filePath = getSaveFilePath(romPath, saveDataType, saveDataId);

        File saveFile = new File(filePath);
        if (saveDataType == SaveDataType.KEY_PLAY_BACK_STATE_SAVE_DATA) {

            // The folder passed on is the parent of the playback path, which is
            // autostate/playBack/ itself rather than a per-ROM folder.
            File saveDir = new File(filePath);
            String saveDirPath = saveDir.getParent();
            File dir = new File(saveDirPath);
            EmuUtils.deleteRecursively(dir);
        } else if(saveDataType == SaveDataType.KEY_MCD_DATA) {
            // Memory cards will be saved as separate files. (name_mcd1.mcr and name_mcd2.mcr)
            String memCardFilePath1 = filePath + "1.mcr";
            String memCardFilePath2 = filePath + "2.mcr";

            saveFile = new File(memCardFilePath1);
            if (saveFile.exists()) {
                saveFile.delete();
            }

            saveFile = new File(memCardFilePath2);
            if (saveFile.exists()) {
                saveFile.delete();
            }

            filePath = filePath + "*.mcr";
        } else {
            // Delete save data.
            if(saveFile.exists()) {
                saveFile.delete();
            }
        }

        // Delete corresponding state save data image.
        if (saveDataType == SaveDataType.KEY_STATE_SAVE_DATA) {
            // The image is looked up by the ROM's file name with its extension, for slot 0 as
            // well, so the auto-state image is removed along with the auto-state.
            File romFile = new File(romPath);
            String romName = romFile.getName();

            String saveDataStateImagePath = findStateFile(romName, saveDataId);
            if (saveDataStateImagePath != null) {
                saveFile = new File(saveDataStateImagePath);
                if (saveFile.exists()) {
                    saveFile.delete();
                }
            }
        }

        return filePath;
    }

    /**
     * Maps a ROM path, data type and slot to a file path, and creates the target folder if it is
     * missing. Most names are EmuUtils.removeExtension of the ROM file name plus a type extension,
     * such as ".sav" in save/. Returns null only for a type without a case below.
     */
    public String getSaveFilePath(String romPath, SaveDataType saveDataType, int saveDataId) {
        // Save data directory.
        String saveDataRootDir;

        File romFile = new File(romPath);

        String saveDataExtension = "";
        String saveDataStatePostfix = "";
        // Slot 0 of state data is the auto-state in autostate/ with a plain ".state". Other slots
        // go to state/ with ".state" plus the slot number and a "_*" marker that triggers the
        // search further down. RTC, memory card and EEPROM data share save/ with save files and
        // differ only by extension.
        switch (saveDataType) {
            case KEY_STATE_SAVE_DATA:
                if(saveDataId == 0) {
                    saveDataRootDir = this.baseDir + "autostate/";
                    saveDataExtension = ".state";
                    saveDataStatePostfix = "";
                } else {
                    saveDataRootDir = this.baseDir + "state/";
                    saveDataExtension = ".state" + saveDataId;
                    saveDataStatePostfix = "_*";
                }
                break;
            case KEY_SAVE_DATA:
                saveDataRootDir = this.baseDir + "save/";
                saveDataExtension = ".sav";
                break;
            case KEY_CHEAT_DATA:
                saveDataRootDir = this.baseDir + "cheat/";
                saveDataExtension = ".cheat";
                break;
            case KEY_PLAY_BACK_STATE_SAVE_DATA:
                saveDataRootDir = this.baseDir + "autostate/playBack/";
                saveDataExtension = ".state";
                break;
            case KEY_RTC_DATA:
                saveDataRootDir = this.baseDir + "save/";
                saveDataExtension = ".rtc";
                break;
            case KEY_MCD_DATA:
                saveDataRootDir = this.baseDir + "save/";
                saveDataExtension = ".mcr";
                break;
            case KEY_WSC_EEPDATA:
                saveDataRootDir = this.baseDir + "save/";
                saveDataExtension = ".dat";
                break;
            default:
                return null;
        }

        File rootDir = null;
        try {
            // Because the folder is created here, even a lookup made only to delete a file leaves
            // the folder in place.
            rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + saveDataRootDir);

            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }

        } catch (SecurityException ex) {
            ex.printStackTrace();
        }

        String saveFileName;
        String absoluteRootDirPath = rootDir.getAbsolutePath();
        if (saveDataType == SaveDataType.KEY_PLAY_BACK_STATE_SAVE_DATA) {
            saveFileName = absoluteRootDirPath + "/" + EmuUtils.removeExtension(romFile.getName());
        } else if (saveDataType == SaveDataType.KEY_WSC_EEPDATA) {
            // EEPROM data always uses the single name eeprom.dat, shared by every ROM.
            saveFileName = absoluteRootDirPath + "/eeprom" + saveDataExtension;
        } else if ((saveDataType == SaveDataType.KEY_MCD_DATA)) {
            // Get memory card mode.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
            // The mode defaults to "individual" when the setting was never stored.
            String memCardModeKey = settings.getString("list_memory_card_mode_key", "individual");
            if (memCardModeKey.equals("individual")) {
                // Separate Memory Cards -> a different set of memory cards will be used for each game
                saveFileName = absoluteRootDirPath + "/" + EmuUtils.removeExtension(romFile.getName()) + "_mcd";
            } else {
                // Shared Memory Cards -> the same set of memory cards will be used across all games
                saveFileName = absoluteRootDirPath + "/" + "mcd";
            }
        } else {
            saveFileName = absoluteRootDirPath + "/" + EmuUtils.removeExtension(romFile.getName()) + saveDataStatePostfix + saveDataExtension;   // default
        }

        // Only numbered state slots reach this branch, and the literal "_*" name built above is
        // always replaced. The first file FileLister.findFiles returns for name_*.stateN is
        // reused, so a slot keeps one file. Otherwise a new name is made from the current
        // timestamp with "/" and ":" turned into "-" and spaces into "_".
        if (saveDataStatePostfix.equals("_*")) {
            FileLister fileLister = new FileLister(this);
            final String saveDataFileName = EmuUtils.removeExtension(romFile.getName()) + "_*" + ".state" + saveDataId;
            File[] stateFileList = fileLister.findFiles(absoluteRootDirPath, saveDataFileName);
            if (stateFileList.length != 0) {
                saveFileName = stateFileList[0].getAbsolutePath();
            } else {
                String timeStamp = "_" + EmuUtils.getCurrentTimestamp();
                timeStamp = timeStamp.replaceAll("/", "-").replaceAll(":", "-").replaceAll(" ", "_");
                saveFileName = absoluteRootDirPath + "/" + EmuUtils.removeExtension(romFile.getName()) + timeStamp + saveDataExtension;
            }
        }

        return saveFileName;
    }

    public String getRomDirectory() {
        SharedPreferences prefs = this.context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        // Returns "default" until setRomDirectory stores a value.
        String userSetting = prefs.getString("USER_ROM_DIRECTORY", "default");
        return userSetting;
    }

    public void setRomDirectory(String userSelected) {
        if (this.context != null) {
            SharedPreferences prefs = this.context.getSharedPreferences(this.prefsName, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("USER_ROM_DIRECTORY", userSelected);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }
    }

    /**
     * Returns an empty string without a context and "none" when no BIOS has been stored.
     */
    public String getBiosFile() {
        String userSetting;
        if (this.context == null) {
            userSetting = "";
        } else {
            SharedPreferences prefs = this.context.getSharedPreferences(this.prefsName, Activity.MODE_PRIVATE);
            userSetting = prefs.getString("BIOS_FILE", "none");
        }
        return userSetting;
    }

    public void setBiosFile(String biosFileName) {
        if (this.context != null) {
            SharedPreferences prefs = this.context.getSharedPreferences(this.prefsName, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("BIOS_FILE", biosFileName);
            editor.apply();
        }
    }

    /**
     * Clears every key in the private settings file only, so column counts and memory card mode in
     * the default preferences remain.
     */
    public void clearPreferences() {
        SharedPreferences prefs = this.context.getSharedPreferences(this.prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public int getAdWarningLevel() {
        SharedPreferences prefs = this.context.getSharedPreferences(this.prefsName, Activity.MODE_PRIVATE);
        // Returns 0 until setAdWarningLevel stores a level.
        return prefs.getInt("AD_WARNING_LEVEL", 0);
    }

    public void setAdWarningLevel(int warningLevel) {
        if (this.context != null) {
            SharedPreferences prefs = this.context.getSharedPreferences(this.prefsName, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("AD_WARNING_LEVEL", warningLevel);
            editor.apply();
        }
    }
}
