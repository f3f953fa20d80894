/*
 * Opens the writable register database at construction and shares that one handle until closeDB
 * closes it.
 */
package com.dravifen.lib.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Description: 数据库管理
 */
public class DBManager {
    private DBHelper dbHelper;
    private SQLiteDatabase database;

    public DBManager(Context context) {
        dbHelper = new DBHelper(context);
        // Opening here runs DBHelper.onCreate or onUpgrade when needed, so construction may create
        // or wipe the table.
        database = dbHelper.getWritableDatabase();
    }

    public void closeDB() {
        if (null != database)
            database.close();
    }

    public SQLiteDatabase getDB() {
        return database;
    }

}
