/*
 * Reads and writes rows of the register table through a DBManager opened in the constructor;
 * insert, update and deleteAll return this so calls can be chained. query rebuilds a RegisterBean
 * from the first row, and update rewrites the row keyed "register", so a row must be inserted
 * before update has anything to change. close releases the database, and the other methods then
 * work on the closed handle.
 */
package com.dravifen.lib.app.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dravifen.lib.app.database.DBConstants;
import com.dravifen.lib.app.database.DBManager;
import com.dravifen.lib.app.database.bean.RegisterBean;

public class RegisterTable {
    private DBManager dbManager;

    public RegisterTable(Context context) {
        dbManager = new DBManager(context);
    }

    public void close() {
        dbManager.closeDB();
    }

    public RegisterTable deleteAll() {
        // A null where clause deletes every row.
        dbManager.getDB().delete(DBConstants.TABLE_REGISTER, null, null);
        return this;
    }

    public RegisterTable insert(RegisterBean registerBean) {
        // A null bean is skipped silently and nothing is written.
        if (registerBean != null) {
            // Values bind in the insert statement's placeholder order, so any reordering here must
            // match DBConstants.
            dbManager.getDB().execSQL(DBConstants.INSERT_INTO_TABLE_REGISTER,
                    new Object[]{
                            registerBean.getKeyName(),
                            registerBean.getGuid(),
                            registerBean.getNextCheckTime(),
                            registerBean.getRegisterState(),
                            registerBean.getApkUpLoadOK(),
                            registerBean.getAppHeartTime(),
                            registerBean.getImei()
                    });
        }
        return this;
    }

    public RegisterBean query() {
        RegisterBean registerBean = null;
        Cursor cursor = null;
        try {
            // With no WHERE or ORDER BY, when several rows exist the one read is whichever SQLite
            // yields first.
            String sql = "select * from " + DBConstants.TABLE_REGISTER;
            cursor = dbManager.getDB().rawQuery(sql, null);
            // An empty table leaves registerBean null for the caller; an exception midway is
            // printed and returns the bean as far as it was filled.
            if (cursor.moveToNext()) {
                registerBean = new RegisterBean();
                registerBean.setKeyName(cursor.getString(cursor.getColumnIndex("keyName")));
                registerBean.setGuid(cursor.getString(cursor.getColumnIndex("mGuid")));
                registerBean.setNextCheckTime(cursor.getLong(cursor.getColumnIndex("mNextCheckTime")));
                registerBean.setRegisterState(cursor.getInt(cursor.getColumnIndex("mRegisterState")));
                registerBean.setApkUpLoadOK(cursor.getInt(cursor.getColumnIndex("mApkUpLoadOK")));
                registerBean.setAppHeartTime(cursor.getLong(cursor.getColumnIndex("mAppHeartTime")));
                registerBean.setImei(cursor.getString(cursor.getColumnIndex("imei")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return registerBean;
    }

    public RegisterTable update(RegisterBean registerBean) {
        if (registerBean == null) {
            return this;
        }
        ContentValues values = new ContentValues();
        values.put("keyName", registerBean.getKeyName());
        values.put("mGuid", registerBean.getGuid());
        values.put("mNextCheckTime", registerBean.getNextCheckTime());
        values.put("mRegisterState", registerBean.getRegisterState());
        values.put("mApkUpLoadOK", registerBean.getApkUpLoadOK());
        values.put("mAppHeartTime", registerBean.getAppHeartTime());
        values.put("imei", registerBean.getImei());
        // Matches the literal "register", not the bean's keyName; a bean carrying another keyName
        // renames the row, so later updates match nothing. No matching row means no write, since
        // update does not insert.
        dbManager.getDB().update(DBConstants.TABLE_REGISTER, values, "keyName = ?", new String[]{"register"});
        return this;
    }
}
