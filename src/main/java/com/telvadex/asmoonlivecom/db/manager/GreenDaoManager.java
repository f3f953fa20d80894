/*
 * Holds one process-wide greenDAO stack for the database file "siyue.db": an open helper, a
 * DaoMaster on its writable database and a DaoSession from that master. getDaoSession builds
 * whichever pieces are missing on demand, and closeDataBase drops all three so the next
 * getDaoSession reopens the file. The single instance comes from a holder class that the JVM
 * initializes on first use of getInstance.
 */
package com.telvadex.asmoonlivecom.db.manager;

import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.db.dao.DaoMaster;
import com.telvadex.asmoonlivecom.db.dao.DaoSession;

import org.greenrobot.greendao.query.QueryBuilder;

public class GreenDaoManager {
    private MyOpenHelper helper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    private GreenDaoManager() {
    }

    public static GreenDaoManager getInstance() {
        return InstanceHolder.instance;
    }

    public void closeDaoSession() {
        if (daoSession != null) {
            // clear empties the session's cached entities; setting the field to null makes
            // getDaoSession open a new session.
            daoSession.clear();
            daoSession = null;
        }
    }

    public void closeDataBase() {
        // The helper is closed first, then the session and master are dropped, so none of them
        // keeps using the closed database.
        closeHelper();
        closeDaoSession();
        daoMaster = null;
    }

    public void closeHelper() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    public DaoSession getDaoSession() {
        if (daoSession == null) {
            if (daoMaster == null) {
                if (helper == null) {
                    // init fills all three fields; the next lines then replace that master and
                    // session with new ones over the same helper.
                    getInstance().init();
                }
                daoMaster = new DaoMaster(helper.getWritableDatabase());
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    public void init() {
        helper = new MyOpenHelper(AppSys.getInstance(),
                "siyue.db", null);
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
    }

    public void setDebug(boolean isDebug) {
        // Both flags are static, so this turns logging of query SQL and bound values on or off for
        // every QueryBuilder.
        QueryBuilder.LOG_SQL = isDebug;
        QueryBuilder.LOG_VALUES = isDebug;
    }

    private static class InstanceHolder {
        private static final GreenDaoManager instance = new GreenDaoManager();
    }
}
