/*
 * Maps ChatGroup entities to rows of the CHAT_GROUP SQLite table for greenDAO's AbstractDao, using
 * the entity's Long id field as the primary key. createTable and dropTable manage the schema,
 * including a unique index on CHAT_ID, so no two rows can share a chatId. On write, bindValues
 * copies the entity's thirteen fields into statement parameters 1 to 13. On read, readEntity takes
 * the same fields from cursor columns offset+0 to offset+12. The property ordinals, the CREATE
 * TABLE column order, the bind indices and the cursor offsets must therefore stay in step. After
 * an insert, updateKeyAfterInsert writes the new row id back into the entity.
 */
package com.elverix.framework.chat.db.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CHAT_GROUP".
*/
public final class ChatGroupDao extends AbstractDao<ChatGroup, Long> {

    public static final String TABLENAME = "CHAT_GROUP";

    /**
     * Properties of entity ChatGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal equals the column's position in the table and in the cursor. Only id
         * is flagged as the key, and it maps to the "_id" column.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property chatId = new Property(1, String.class, "chatId", false, "CHAT_ID");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property notice = new Property(3, String.class, "notice", false, "NOTICE");
        public final static Property memberIdList = new Property(4, String.class, "memberIdList", false, "MEMBER_ID_LIST");
        /**
         * creatorUid, and the int flag at ordinal 9, are primitives. Their columns are declared
         * NOT NULL, so they are always bound and always read without a null check.
         */
        public final static Property creatorUid = new Property(5, long.class, "creatorUid", false, "CREATOR_UID");
        public final static Property country = new Property(6, String.class, "country", false, "COUNTRY");
        public final static Property category = new Property(7, String.class, "category", false, "CATEGORY");
        public final static Property label = new Property(8, String.class, "label", false, "LABEL");
        public final static Property isTelegram = new Property(9, int.class, "isTelegram", false, "IS_TELEGRAM");
        public final static Property language = new Property(10, String.class, "language", false, "LANGUAGE");
        public final static Property desc = new Property(11, String.class, "desc", false, "DESC");
        public final static Property resourceList = new Property(12, String.class, "resourceList", false, "RESOURCE_LIST");
    };


    /**
     * The config carries the table and property metadata, and the session is handed on to
     * AbstractDao unchanged.
     */
    public ChatGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to both the table and the unique CHAT_ID index, so with
        // ifNotExists true, calling this on an existing schema creates nothing and raises no
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id the SQLite rowid. AUTOINCREMENT keeps SQLite from reusing
        // ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CHAT_ID\" TEXT," + // 1: chatId
                "\"NAME\" TEXT," + // 2: name
                "\"NOTICE\" TEXT," + // 3: notice
                "\"MEMBER_ID_LIST\" TEXT," + // 4: memberIdList
                "\"CREATOR_UID\" INTEGER NOT NULL ," + // 5: creatorUid
                "\"COUNTRY\" TEXT," + // 6: country
                "\"CATEGORY\" TEXT," + // 7: category
                "\"LABEL\" TEXT," + // 8: label
                "\"IS_TELEGRAM\" INTEGER NOT NULL ," + // 9: isTelegram
                "\"LANGUAGE\" TEXT," + // 10: language
                "\"DESC\" TEXT," + // 11: desc
                "\"RESOURCE_LIST\" TEXT);"); // 12: resourceList
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CHAT_GROUP_CHAT_ID ON \"CHAT_GROUP\"" +
                " (\"CHAT_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also drops IDX_CHAT_GROUP_CHAT_ID, so no separate index
        // drop is needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_GROUP\"";
        db.execSQL(sql);
    }

    /**
     * Parameters are 1-based, so the property with ordinal n binds at index n+1. clearBindings
     * runs first so that, when a statement is reused, a null field leaves its parameter NULL
     * instead of keeping the previous entity's value.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, ChatGroup entity) {
        stmt.clearBindings();
 
        // A null id is left unbound, so the insert passes NULL for _id and SQLite assigns the next
        // key.
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String chatId = entity.chatId;
        if (chatId != null) {
            stmt.bindString(2, chatId);
        }
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String notice = entity.notice;
        if (notice != null) {
            stmt.bindString(4, notice);
        }
 
        String memberIdList = entity.memberIdList;
        if (memberIdList != null) {
            stmt.bindString(5, memberIdList);
        }
        // creatorUid is a primitive long and is bound unconditionally, so 0 is stored rather than
        // NULL.
        stmt.bindLong(6, entity.creatorUid);
 
        String country = entity.country;
        if (country != null) {
            stmt.bindString(7, country);
        }
 
        String category = entity.category;
        if (category != null) {
            stmt.bindString(8, category);
        }
 
        String label = entity.label;
        if (label != null) {
            stmt.bindString(9, label);
        }
        // The int flag is widened to long for bindLong, and it is read back with getInt.
        stmt.bindLong(10, entity.isTelegram);
 
        String language = entity.language;
        if (language != null) {
            stmt.bindString(11, language);
        }
 
        String desc = entity.desc;
        if (desc != null) {
            stmt.bindString(12, desc);
        }
 
        String resourceList = entity.resourceList;
        if (resourceList != null) {
            stmt.bindString(13, resourceList);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but on the platform SQLiteStatement. Both
     * overloads must be changed together or the two statement paths will write different rows.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, ChatGroup entity) {
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String chatId = entity.chatId;
        if (chatId != null) {
            stmt.bindString(2, chatId);
        }
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String notice = entity.notice;
        if (notice != null) {
            stmt.bindString(4, notice);
        }
 
        String memberIdList = entity.memberIdList;
        if (memberIdList != null) {
            stmt.bindString(5, memberIdList);
        }
        stmt.bindLong(6, entity.creatorUid);
 
        String country = entity.country;
        if (country != null) {
            stmt.bindString(7, country);
        }
 
        String category = entity.category;
        if (category != null) {
            stmt.bindString(8, category);
        }
 
        String label = entity.label;
        if (label != null) {
            stmt.bindString(9, label);
        }
        stmt.bindLong(10, entity.isTelegram);
 
        String language = entity.language;
        if (language != null) {
            stmt.bindString(11, language);
        }
 
        String desc = entity.desc;
        if (desc != null) {
            stmt.bindString(12, desc);
        }
 
        String resourceList = entity.resourceList;
        if (resourceList != null) {
            stmt.bindString(13, resourceList);
        }
    }

    /**
     * offset is where this entity's columns begin in the cursor, so the rows can sit inside a
     * wider result such as a join. The key is column offset+0, and NULL maps to a null Long.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ChatGroup readEntity(Cursor cursor, int offset) {
        // Builds the entity through its all-args constructor in ordinal order. For example, with
        // offset 3, chatId comes from column 4 and creatorUid from column 8. Columns 5 and 9 skip
        // isNull because they are NOT NULL.
        ChatGroup entity = new ChatGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // chatId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // notice
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // memberIdList
            cursor.getLong(offset + 5), // creatorUid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // country
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // category
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // label
            cursor.getInt(offset + 9), // isTelegram
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // language
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // desc
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // resourceList
        );
        return entity;
    }
     
    /**
     * Refills an existing instance in place. Every field is overwritten, including with null, so
     * no stale value from an earlier row survives.
     */
    @Override
    public void readEntity(Cursor cursor, ChatGroup entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.chatId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.name = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.notice = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.memberIdList = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.creatorUid = cursor.getLong(offset + 5);
        entity.country = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.category = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.label = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.isTelegram = cursor.getInt(offset + 9);
        entity.language = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.desc = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        entity.resourceList = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
     }
    
    /**
     * Because _id is the rowid, the row id that insert returns is the new key. For example, insert
     * returns 42, so entity.id becomes 42 and 42 is returned.
     */
    @Override
    public final Long updateKeyAfterInsert(ChatGroup entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }
    
    /**
     * A null entity yields a null key instead of throwing.
     */
    @Override
    public Long getKey(ChatGroup entity) {
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /**
     * Returning true lets AbstractDao run update() and refresh() on ChatGroup rows.
     */
    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Unlike getKey, this dereferences the entity, so it must be non-null.
     */
    @Override
    public boolean hasKey(ChatGroup entity) {
        return entity.id != null;
    }

}
