/*
 * Maps ChatSession objects to and from the CHAT_SESSION table for greenDAO, in the same way as the
 * message DAO. createTable defines 13 columns and a unique index on chat id plus user id,
 * bindValues writes an entity into a statement, and readEntity reads one back. The Properties
 * ordinals, the bind positions (ordinal + 1) and the cursor offsets all follow one column order
 * and must change together. This class keeps no session field and does not override attachEntity,
 * so it does not link entities to the session.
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
 * DAO for table "CHAT_SESSION".
 */
public final class ChatSessionDao extends AbstractDao<ChatSession, Long> {

    /**
     * Matches the quoted name written out in createTable and dropTable.
     */
    public static final String TABLENAME = "CHAT_SESSION";

    /**
     * Properties of entity ChatSession.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * lastMsgTime at ordinal 7, for example, is bound at position 8 and read at offset + 7.
         * Primitive-typed properties map to NOT NULL columns, and String or Long ones to nullable
         * columns.
         */
        public final static Property rowId = new Property(0, Long.class, "id", true, "_id");
        public final static Property chatId = new Property(1, String.class, "chatId", false, "CHAT_ID");
        public final static Property userId = new Property(2, int.class, "userId", false, "USER_ID");
        public final static Property name = new Property(3, String.class, "name", false, "NAME");
        public final static Property chatType = new Property(4, int.class, "chatType", false, "CHAT_TYPE");
        public final static Property icon = new Property(5, String.class, "icon", false, "ICON");
        public final static Property lastMsgId = new Property(6, String.class, "lastMsgId", false, "LAST_MSG_ID");
        public final static Property lastMsgTime = new Property(7, long.class, "lastMsgTime", false, "LAST_MSG_TIME");
        public final static Property lastMsgContent = new Property(8, String.class, "lastMsgContent", false, "LAST_MSG_CONTENT");
        public final static Property lastMsgType = new Property(9, int.class, "lastMsgType", false, "LAST_MSG_TYPE");
        public final static Property lastMsgUserName = new Property(10, String.class, "lastMsgUserName", false, "LAST_MSG_USER_NAME");
        public final static Property unreadNum = new Property(11, int.class, "unreadNum", false, "UNREAD_NUM");
        public final static Property modifyTime = new Property(12, long.class, "modifyTime", false, "MODIFY_TIME");
    }


    /**
     * The session goes only to super; no copy is kept here, unlike in the message DAO.
     */
    public ChatSessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is applied to both the table and the index, so repeated calls with true do
        // not fail on an existing schema.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index after this statement allows one row per chat id and user id pair;
        // inserting a second row with the same pair fails with a constraint error. NULL chat ids
        // count as distinct in SQLite, so they never collide.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_SESSION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CHAT_ID\" TEXT," + // 1: chatId
                "\"USER_ID\" INTEGER NOT NULL ," + // 2: userId
                "\"NAME\" TEXT," + // 3: name
                "\"CHAT_TYPE\" INTEGER NOT NULL ," + // 4: chatType
                "\"ICON\" TEXT," + // 5: icon
                "\"LAST_MSG_ID\" TEXT," + // 6: lastMsgId
                "\"LAST_MSG_TIME\" INTEGER NOT NULL ," + // 7: lastMsgTime
                "\"LAST_MSG_CONTENT\" TEXT," + // 8: lastMsgContent
                "\"LAST_MSG_TYPE\" INTEGER NOT NULL ," + // 9: lastMsgType
                "\"LAST_MSG_USER_NAME\" TEXT," + // 10: lastMsgUserName
                "\"UNREAD_NUM\" INTEGER NOT NULL ," + // 11: unreadNum
                "\"MODIFY_TIME\" INTEGER NOT NULL );"); // 12: modifyTime
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CHAT_SESSION_CHAT_ID_USER_ID ON \"CHAT_SESSION\"" +
                " (\"CHAT_ID\" ASC,\"USER_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes its unique index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_SESSION\"";
        db.execSQL(sql);
    }

    /**
     * clearBindings resets all 13 parameters to NULL, so a skipped null field is written as NULL
     * rather than as a value from a previous binding.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, ChatSession entity) {
        stmt.clearBindings();
 
        // A null id leaves position 1 NULL, and SQLite then assigns the next AUTOINCREMENT key on
        // insert.
        Long rowId = entity.id;
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
 
        String chatId = entity.chatId;
        if (chatId != null) {
            stmt.bindString(2, chatId);
        }
        // Primitive fields are bound even when they are 0, so userId 0 is stored as 0 and takes
        // part in the unique index.
        stmt.bindLong(3, entity.userId);
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.chatType);
 
        String icon = entity.icon;
        if (icon != null) {
            stmt.bindString(6, icon);
        }
 
        String lastMsgId = entity.lastMsgId;
        if (lastMsgId != null) {
            stmt.bindString(7, lastMsgId);
        }
        stmt.bindLong(8, entity.lastMsgTime);
 
        String lastMsgContent = entity.lastMsgContent;
        if (lastMsgContent != null) {
            stmt.bindString(9, lastMsgContent);
        }
        stmt.bindLong(10, entity.lastMsgType);
 
        String lastMsgUserName = entity.lastMsgUserName;
        if (lastMsgUserName != null) {
            stmt.bindString(11, lastMsgUserName);
        }
        // unreadNum and modifyTime are stored as given, with no range check; a negative count is
        // written unchanged.
        stmt.bindLong(12, entity.unreadNum);
        stmt.bindLong(13, entity.modifyTime);
    }

    /**
     * Binds exactly like the DatabaseStatement overload on the raw Android type, and must be kept
     * identical to it.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, ChatSession entity) {
        stmt.clearBindings();
 
        Long rowId = entity.id;
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
 
        String chatId = entity.chatId;
        if (chatId != null) {
            stmt.bindString(2, chatId);
        }
        stmt.bindLong(3, entity.userId);
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.chatType);
 
        String icon = entity.icon;
        if (icon != null) {
            stmt.bindString(6, icon);
        }
 
        String lastMsgId = entity.lastMsgId;
        if (lastMsgId != null) {
            stmt.bindString(7, lastMsgId);
        }
        stmt.bindLong(8, entity.lastMsgTime);
 
        String lastMsgContent = entity.lastMsgContent;
        if (lastMsgContent != null) {
            stmt.bindString(9, lastMsgContent);
        }
        stmt.bindLong(10, entity.lastMsgType);
 
        String lastMsgUserName = entity.lastMsgUserName;
        if (lastMsgUserName != null) {
            stmt.bindString(11, lastMsgUserName);
        }
        stmt.bindLong(12, entity.unreadNum);
        stmt.bindLong(13, entity.modifyTime);
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id rather than 0, so a missing key is not mistaken for key 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Creates a session from a row whose columns start at offset. Nullable text columns become
     * null when NULL, and integer columns are read directly because they are NOT NULL. Arguments
     * follow the ChatSession constructor's order.
     */
    @Override
    public final ChatSession readEntity(Cursor cursor, int offset) {
        ChatSession entity = new ChatSession(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // chatId
            cursor.getInt(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.getInt(offset + 4), // chatType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // icon
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // lastMsgId
            cursor.getLong(offset + 7), // lastMsgTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // lastMsgContent
            cursor.getInt(offset + 9), // lastMsgType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // lastMsgUserName
            cursor.getInt(offset + 11), // unreadNum
            cursor.getLong(offset + 12) // modifyTime
        );
        return entity;
    }
     
    /**
     * Refills an existing entity field by field from the row. Each offset must match the
     * constructor-based version, or refreshed sessions would get shifted values.
     */
    @Override
    public final void readEntity(Cursor cursor, ChatSession entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.chatId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.userId = cursor.getInt(offset + 2);
        entity.name = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.chatType = cursor.getInt(offset + 4);
        entity.icon = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.lastMsgId = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.lastMsgTime = cursor.getLong(offset + 7);
        entity.lastMsgContent = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.lastMsgType = cursor.getInt(offset + 9);
        entity.lastMsgUserName = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.unreadNum = cursor.getInt(offset + 11);
        entity.modifyTime = cursor.getLong(offset + 12);
     }
    
    /**
     * Stores the row id SQLite generated on insert, so later key-based calls can find the row, and
     * returns it as the key.
     */
    @Override
    public final Long updateKeyAfterInsert(ChatSession entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for one without an id.
     */
    @Override
    public final Long getKey(ChatSession entity) {
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /**
     * Needs a non-null entity, since it reads entity.id directly.
     */
    @Override    
    public final boolean hasKey(ChatSession entity) {
        return entity.id != null;
    }

    /**
     * Allows greenDAO to update and refresh sessions in place.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
