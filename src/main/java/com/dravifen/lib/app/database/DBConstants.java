/*
 * SQL text for the register table: its name plus the create, insert and drop statements that
 * DBHelper and RegisterTable run.
 */
package com.dravifen.lib.app.database;

public class DBConstants {
    public static final String TABLE_REGISTER = "register_table";

    public static final String CREATE_TABLE_REGISTER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_REGISTER + "(_id INTEGER PRIMARY KEY,keyName text,mGuid text,mNextCheckTime INT8,mRegisterState INTEGER,mApkUpLoadOK INTEGER,mAppHeartTime INT8,imei text)";

    /**
     * The null lets SQLite assign _id; the seven placeholders follow the create statement's column
     * order.
     */
    public static final String INSERT_INTO_TABLE_REGISTER = "INSERT INTO  " + TABLE_REGISTER
            + " VALUES(null,?,?,?,?,?,?,?)";

    public static final String DROP_TABLE_REGISTER = "drop table if exists " + TABLE_REGISTER;
}
