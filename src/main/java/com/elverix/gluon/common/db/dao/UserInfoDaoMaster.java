/*
 * Ties schema version 2 to the single user DAO. The open helper creates the table on a new
 * database, and an instance wraps an open SQLiteDatabase, registers the DAO's config and hands out
 * sessions over it. createSession and newSession() give session-scoped identity caching; the other
 * newSession takes the scope from the caller.
 */
package com.elverix.gluon.common.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public final class UserInfoDaoMaster extends AbstractDaoMaster {

    /**
     * Raising this sends existing databases through GluonOpenHelper.onUpgrade, which adds columns
     * only for the 1 to 2 step.
     */
    public static final int SCHEMA_VERSION = 2;

    public static void createAllTables(Database database) {
        DBUserInfoDao.createTable(database,false);
    }

    public static abstract class DevOpenHelper extends DatabaseOpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db);
        }
    }

    public UserInfoDaoMaster(SQLiteDatabase database) {
        this(new StandardDatabase(database));
    }

    private UserInfoDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration builds the config that each session clones for its own DAO.
        registerDaoClass(DBUserInfoDao.class);
    }

    public final UserInfoDaoSession createSession() {
        return new UserInfoDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public final AbstractDaoSession newSession() {
        return createSession();
    }

    @Override
    public final AbstractDaoSession newSession(IdentityScopeType type) {
        return new UserInfoDaoSession(db, type, daoConfigMap);
    }
}
