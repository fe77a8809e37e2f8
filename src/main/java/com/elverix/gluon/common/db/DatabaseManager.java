/*
 * Lazily creates one shared database access point: on first use it opens gluon.db through
 * GluonOpenHelper, turns on write-ahead logging on API 16 and later, and builds a DAO session that
 * callers reach through the public daoSession field.
 */
package com.elverix.gluon.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.db.dao.UserInfoDaoMaster;
import com.elverix.gluon.common.db.dao.UserInfoDaoSession;

public class DatabaseManager {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DatabaseManager instance = null;
    private DatabaseManager() {
        Context context = GluonApplication.instance.getApplicationContext();
        helper = new GluonOpenHelper(context, "gluon.db");
        if (Build.VERSION.SDK_INT >= 16) {
            helper.setWriteAheadLoggingEnabled(true);
        }

        // Opening for writing here runs table creation or upgrade before the session is built on
        // top of it.
        SQLiteDatabase db = helper.getWritableDatabase();
        daoSession = new UserInfoDaoMaster(db).createSession();
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    private GluonOpenHelper helper;
    public UserInfoDaoSession daoSession;

}
