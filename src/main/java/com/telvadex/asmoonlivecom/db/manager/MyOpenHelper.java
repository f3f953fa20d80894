/*
 * Opens the app's greenDAO database and, when the schema version changes, moves the existing chat
 * data to the new schema. onUpgrade runs the parent upgrade first and then MigrationHelper, which
 * keeps the rows of the chat target and chat message tables while the listener drops and recreates
 * all tables from DaoMaster's definitions.
 */
package com.telvadex.asmoonlivecom.db.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telvadex.asmoonlivecom.db.dao.ChatMessageDao;
import com.telvadex.asmoonlivecom.db.dao.ChatTargetDao;
import com.telvadex.asmoonlivecom.db.dao.DaoMaster;
import com.github.yuweiguocn.library.greendao.MigrationHelper;

import org.greenrobot.greendao.database.Database;

public class MyOpenHelper extends DaoMaster.OpenHelper {

    public MyOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override public void onUpgrade(Database database, int oldVersion, int newVersion) {
        super.onUpgrade(database, oldVersion, newVersion);
        // The listed DAO classes name the tables whose rows are carried over; the listener
        // supplies the drop and create steps MigrationHelper calls during the migration.
        MigrationHelper.migrate(database, new MigrationHelper.ReCreateAllTableListener() {

            @Override public void onCreateAllTables(Database database, boolean ifNotExists) {
                DaoMaster.createAllTables(database, ifNotExists);
            }

            @Override public void onDropAllTables(Database database, boolean ifExists) {
                DaoMaster.dropAllTables(database, ifExists);
            }
        }, ChatTargetDao.class, ChatMessageDao.class);
    }

    /**
     * A null factory, as GreenDaoManager.init passes, makes SQLite use its default cursor factory.
     */
    public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
}
