/*
 * Opens the SQLite file database.db at schema version 8, which holds a single table of ROM paths,
 * each unique, with a bookmark number.
 */
package com.valranex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class RomDatabaseHelper extends SQLiteOpenHelper {
    final SaveDataManager manager;

    RomDatabaseHelper(SaveDataManager saveDataManager, Context context) {
        super(context, "database.db", null, 8);
        manager = saveDataManager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table rom_list(rom_path TEXT PRIMARY KEY,bookmark INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table along with every stored ROM entry and recreates it
        // empty.
        db.execSQL("drop table if exists rom_list");
        onCreate(db);
    }
}
