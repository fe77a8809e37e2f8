/*
 * Maps CacheRecord objects to rows of DBUSER_INFO for greenDAO. It creates and drops the table,
 * binds an entity's six fields to statement parameters 1 to 6, and rebuilds entities from cursor
 * columns read from a given offset. The user ID string is both the primary key and the entity key,
 * so SQLite row IDs are not used as keys. The column order in createTable, the bind indexes, the
 * cursor offsets and the Properties ordinals must stay aligned; changing one means changing all.
 */
package com.elverix.gluon.common.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elverix.gluon.common.db.entity.CacheRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DBUserInfoDao extends AbstractDao<CacheRecord, String> {

    public static final String TABLENAME = "DBUSER_INFO";

    public DBUserInfoDao(DaoConfig config, UserInfoDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, as createAllTables passes, creating over an existing table fails
        // instead of being skipped.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBUSER_INFO\" (" +
                "\"USERID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"DETAIL\" TEXT," +
                "\"FARM\" TEXT," +
                "\"FARM_MODIFY_TIME\" INTEGER NOT NULL ," +
                "\"LEAVE_CACHE\" TEXT," +
                "\"FRIEND_CACHE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBUSER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(DatabaseStatement stmt, CacheRecord entity) {
        // Clearing first makes each null field skipped below go in as NULL, instead of a value
        // left bound from an earlier entity on a reused statement.
        stmt.clearBindings();

        String userId = entity.userId;
        if (userId != null) {
            stmt.bindString(1, userId);
        }

        String detail = entity.detail;
        if (detail != null) {
            stmt.bindString(2, detail);
        }

        String farm = entity.farm;
        if (farm != null) {
            stmt.bindString(3, farm);
        }
        // The time is a primitive long and its column is NOT NULL, so it is bound unconditionally.
        stmt.bindLong(4, entity.farmModifyTime);

        String leaveCache = entity.leaveCache;
        if (leaveCache  != null) {
            stmt.bindString(5, leaveCache);
        }

        String friendCache = entity.friendCache;
        if (friendCache != null) {
            stmt.bindString(6, friendCache);
        }
    }

    /**
     * Same binding as the overload above, for the plain Android statement type; keep both in step.
     */
    @Override
    public void bindValues(SQLiteStatement stmt, CacheRecord entity) {
        stmt.clearBindings();

        String userId = entity.userId;
        if (userId != null) {
            stmt.bindString(1, userId);
        }

        String detail = entity.detail;
        if (detail != null) {
            stmt.bindString(2, detail);
        }

        String farm = entity.farm;
        if (farm != null) {
            stmt.bindString(3, farm);
        }
        stmt.bindLong(4, entity.farmModifyTime);

        String leaveCache = entity.leaveCache;
        if (leaveCache != null) {
            stmt.bindString(5, leaveCache);
        }

        String friendCache = entity.friendCache;
        if (friendCache != null) {
            stmt.bindString(6, friendCache);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public CacheRecord readEntity(Cursor cursor, int offset) {
        // Indexes are relative to offset: with offset 2 the user ID comes from column 2 and
        // friendCache from column 7. The time is read without a null check because its column is
        // NOT NULL.
        CacheRecord entity = new CacheRecord(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // detail
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // farm
                cursor.getLong(offset + 3), // farmModifyTime
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // leaveCache
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // friendCache
        );
        return entity;
    }
     
    /**
     * Refills an existing object in place, reading the same columns as the constructor form.
     */
    @Override
    public void readEntity(Cursor cursor, CacheRecord entity, int offset) {
        entity.userId = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.detail = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.farm = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.farmModifyTime = cursor.getLong(offset + 3);
        entity.leaveCache = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.friendCache = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
     }
    
    /**
     * The row ID from the insert is ignored; the key is the user ID already set on the entity.
     */
    @Override
    public String updateKeyAfterInsert(CacheRecord entity, long rowId) {
        return entity.userId;
    }
    
    @Override
    public String getKey(CacheRecord entity) {
        return entity != null ? entity.userId : null;
    }

    /**
     * An entity without a user ID counts as having no key.
     */
    @Override
    public boolean hasKey(CacheRecord entity) {
        return entity.userId != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    public static class Properties {
        /**
         * Each ordinal matches the column position, the boolean marks the primary key, and the
         * last argument is the column name used in queries and by GluonOpenHelper's added columns.
         */
        public final static Property userId = new Property(0, String.class, "userid", true, "USERID");
        public final static Property detail = new Property(1, String.class, "detail", false, "DETAIL");
        public final static Property farm = new Property(2, String.class, "farm", false, "FARM");
        public final static Property farmModifyTime = new Property(3, long.class, "farm_modify_time", false, "FARM_MODIFY_TIME");
        public final static Property leaveCache = new Property(4, String.class, "leave_cache", false, "LEAVE_CACHE");
        public final static Property friendCache = new Property(5, String.class, "friend_cache", false, "FRIEND_CACHE");

    }
}
