/*
 * Opens the cj_register SQLite database at schema version 32, creating the register table on first
 * open; on an upgrade it drops and recreates the table, which discards every stored row.
 */
package com.dravifen.lib.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "cj_register", null, 32);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(DBConstants.CREATE_TABLE_REGISTER);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DBConstants.DROP_TABLE_REGISTER);
        onCreate(db);

    }
}
