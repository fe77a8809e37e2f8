/*
 * Opens the app database with the generated schema. When an existing version 1 database is opened
 * by version 2 code, it adds the two cache columns to the user table. Upgrade and downgrade both
 * run the parent handling first and then log the old and new version.
 */
package com.elverix.gluon.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elverix.gluon.common.db.dao.DBUserInfoDao;
import com.elverix.gluon.common.db.dao.UserInfoDaoMaster;
import com.elverix.gluon.common.util.FileLogger;

import org.greenrobot.greendao.database.Database;

public final class GluonOpenHelper extends UserInfoDaoMaster.DevOpenHelper {

    public GluonOpenHelper(Context context, String name) {
        super(context,name);
    }

    @Override
    public final void onUpgrade(Database database, int oldVersion, int newVersion) {
        super.onUpgrade(database, oldVersion, newVersion);
        FileLogger.debug("VDevOpenHelper", "onUpgrade oldVersion = " + oldVersion + " , newVersion = " + newVersion);
        // Only the exact 1 to 2 step adds columns; a new install runs onCreate instead, and the
        // table it creates already has both.
        if (2 == newVersion && 1 == oldVersion) {
            addColumn(database, DBUserInfoDao.TABLENAME, DBUserInfoDao.Properties.leaveCache.columnName,
                    "text");
            addColumn(database, DBUserInfoDao.TABLENAME, DBUserInfoDao.Properties.friendCache.columnName,
                    "text");
        }
    }

    @Override
    public final void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        super.onDowngrade(database, oldVersion, newVersion);
        FileLogger.debug("VDevOpenHelper", "onDowngrade oldVersion = " + oldVersion + " , newVersion = " + newVersion);
    }

    private static void addColumn(Database database, String tableName, String columnName, String columnType) {
        // For the leave cache this builds alter table DBUSER_INFO add column LEAVE_CACHE text.
        String sql = "alter table " + tableName + " add column " + columnName + " " + columnType;
        database.execSQL(sql);
    }
}
