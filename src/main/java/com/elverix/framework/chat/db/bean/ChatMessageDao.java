/*
 * Maps ChatMessage objects to and from the CHAT_MESSAGE SQLite table for greenDAO's AbstractDao,
 * which calls these hooks during inserts, loads, updates and refreshes. createTable builds the
 * 23-column table plus a unique index over user id, local message id and message id, and dropTable
 * removes it. One column order is shared by the Properties ordinals, the 1-based bind positions in
 * both bindValues overloads and the cursor offsets in both readEntity methods, so all of them must
 * change together. After an insert, updateKeyAfterInsert copies the generated row id into the
 * entity, and attachEntity links each entity to the session and to the session's message DAO.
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
 * DAO for table "CHAT_MESSAGE".
 */
public final class ChatMessageDao extends AbstractDao<ChatMessage, Long> {

    /**
     * Matches the quoted table name in the SQL of createTable and dropTable, which spell the name
     * out rather than using this constant.
     */
    public static final String TABLENAME = "CHAT_MESSAGE";

    /**
     * Properties of entity ChatMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, entity field name, primary-key flag and column
         * name. The ordinal is the cursor offset readEntity uses and one less than the bind
         * position, so time at ordinal 8 is read at offset + 8 and bound at position 9. The key
         * property is named rowId here but maps to field id and column _id.
         */
        public final static Property rowId = new Property(0, Long.class, "id", true, "_id");
        /**
         * Properties with a primitive type (int or long) map to NOT NULL columns in createTable,
         * while the String and Long ones may hold NULL.
         */
        public final static Property userId = new Property(1, int.class, "userId", false, "USER_ID");
        public final static Property msgLocalId = new Property(2, long.class, "msgLocalId", false, "MSG_LOCAL_ID");
        public final static Property msgId = new Property(3, String.class, "msgId", false, "MSG_ID");
        public final static Property type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property sendStatus = new Property(6, int.class, "sendStatus", false, "SEND_STATUS");
        public final static Property chatId = new Property(7, String.class, "chatId", false, "CHAT_ID");
        public final static Property time = new Property(8, long.class, "time", false, "TIME");
        public final static Property senderId = new Property(9, long.class, "senderId", false, "SENDER_ID");
        public final static Property viewType = new Property(10, int.class, "viewType", false, "VIEW_TYPE");
        public final static Property isNew = new Property(11, int.class, "isNew", false, "IS_NEW");
        public final static Property replyUserId = new Property(12, int.class, "replyUserId", false, "REPLY_USER_ID");
        public final static Property replyUserName = new Property(13, String.class, "replyUserName", false, "REPLY_USER_NAME");
        public final static Property replyContent = new Property(14, String.class, "replyContent", false, "REPLY_CONTENT");
        public final static Property replyMsgType = new Property(15, int.class, "replyMsgType", false, "REPLY_MSG_TYPE");
        public final static Property ext1 = new Property(16, String.class, "ext1", false, "EXT1");
        public final static Property ext2 = new Property(17, String.class, "ext2", false, "EXT2");
        public final static Property ext3 = new Property(18, long.class, "ext3", false, "EXT3");
        public final static Property originDetail = new Property(19, String.class, "originDetail", false, "ORIGIN_DETAIL");
        public final static Property width = new Property(20, int.class, "width", false, "WIDTH");
        public final static Property height = new Property(21, int.class, "height", false, "HEIGHT");
        public final static Property duration = new Property(22, long.class, "duration", false, "DURATION");
    }

    /**
     * Kept so attachEntity can hand the session to each entity; it may be null, which attachEntity
     * allows for.
     */
    private DaoSession daoSession;


    public ChatMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index statements get IF NOT EXISTS, so
        // running this against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it when the bound value is
        // NULL and does not reuse ids of deleted rows. The unique index created after the table
        // rejects a second row with the same user id, local id and message id; SQLite treats NULL
        // values as distinct, so rows whose MSG_ID is NULL never collide on it.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"MSG_LOCAL_ID\" INTEGER NOT NULL ," + // 2: msgLocalId
                "\"MSG_ID\" TEXT," + // 3: msgId
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"CONTENT\" TEXT," + // 5: content
                "\"SEND_STATUS\" INTEGER NOT NULL ," + // 6: sendStatus
                "\"CHAT_ID\" TEXT," + // 7: chatId
                "\"TIME\" INTEGER NOT NULL ," + // 8: time
                "\"SENDER_ID\" INTEGER NOT NULL ," + // 9: senderId
                "\"VIEW_TYPE\" INTEGER NOT NULL ," + // 10: viewType
                "\"IS_NEW\" INTEGER NOT NULL ," + // 11: isNew
                "\"REPLY_USER_ID\" INTEGER NOT NULL ," + // 12: replyUserId
                "\"REPLY_USER_NAME\" TEXT," + // 13: replyUserName
                "\"REPLY_CONTENT\" TEXT," + // 14: replyContent
                "\"REPLY_MSG_TYPE\" INTEGER NOT NULL ," + // 15: replyMsgType
                "\"EXT1\" TEXT," + // 16: ext1
                "\"EXT2\" TEXT," + // 17: ext2
                "\"EXT3\" INTEGER NOT NULL ," + // 18: ext3
                "\"ORIGIN_DETAIL\" TEXT," + // 19: originDetail
                "\"WIDTH\" INTEGER NOT NULL ," + // 20: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 21: height
                "\"DURATION\" INTEGER NOT NULL );"); // 22: duration
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CHAT_MESSAGE_USER_ID_MSG_LOCAL_ID_MSG_ID ON \"CHAT_MESSAGE\"" +
                " (\"USER_ID\" ASC,\"MSG_LOCAL_ID\" ASC,\"MSG_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also drops its unique index, so no separate DROP INDEX is
        // needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MESSAGE\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement whose parameters follow the column order, at positions
     * one above each Property ordinal. clearBindings comes first and resets every parameter to
     * NULL. Skipping a null String or a null id therefore leaves that column NULL instead of
     * keeping a value from an earlier binding of the same statement.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, ChatMessage entity) {
        stmt.clearBindings();
 
        Long rowId = entity.id;
        // A null id leaves position 1 NULL, so on insert SQLite generates the key; a set id writes
        // that exact row id.
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        // Primitive fields are always bound, even when they are 0; int values widen to long for
        // bindLong.
        stmt.bindLong(2, entity.userId);
        stmt.bindLong(3, entity.msgLocalId);
 
        // Nullable Strings are bound only when set; otherwise the NULL left by clearBindings goes
        // into the TEXT column.
        String msgId = entity.msgId;
        if (msgId != null) {
            stmt.bindString(4, msgId);
        }
        stmt.bindLong(5, entity.type);
 
        String content = entity.content;
        if (content != null) {
            stmt.bindString(6, content);
        }
        stmt.bindLong(7, entity.sendStatus);
 
        String chatId = entity.chatId;
        if (chatId != null) {
            stmt.bindString(8, chatId);
        }
        stmt.bindLong(9, entity.time);
        stmt.bindLong(10, entity.senderId);
        stmt.bindLong(11, entity.viewType);
        stmt.bindLong(12, entity.isNew);
        stmt.bindLong(13, entity.replyUserId);
 
        String replyUserName = entity.replyUserName;
        if (replyUserName != null) {
            stmt.bindString(14, replyUserName);
        }
 
        String replyContent = entity.replyContent;
        if (replyContent != null) {
            stmt.bindString(15, replyContent);
        }
        stmt.bindLong(16, entity.replyMsgType);
 
        String ext1 = entity.ext1;
        if (ext1 != null) {
            stmt.bindString(17, ext1);
        }
 
        String ext2 = entity.ext2;
        if (ext2 != null) {
            stmt.bindString(18, ext2);
        }
        stmt.bindLong(19, entity.ext3);
 
        String originDetail = entity.originDetail;
        if (originDetail != null) {
            stmt.bindString(20, originDetail);
        }
        stmt.bindLong(21, entity.width);
        stmt.bindLong(22, entity.height);
        // Duration is the last of 23 parameters; a new column must be added here, in the other
        // overload, in createTable and in both readEntity methods.
        stmt.bindLong(23, entity.duration);
    }

    /**
     * Binds exactly as the DatabaseStatement overload but on the raw Android statement type;
     * greenDAO may call either, so the two bodies must stay identical.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, ChatMessage entity) {
        stmt.clearBindings();
 
        Long rowId = entity.id;
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        stmt.bindLong(2, entity.userId);
        stmt.bindLong(3, entity.msgLocalId);
 
        String msgId = entity.msgId;
        if (msgId != null) {
            stmt.bindString(4, msgId);
        }
        stmt.bindLong(5, entity.type);
 
        String content = entity.content;
        if (content != null) {
            stmt.bindString(6, content);
        }
        stmt.bindLong(7, entity.sendStatus);
 
        String chatId = entity.chatId;
        if (chatId != null) {
            stmt.bindString(8, chatId);
        }
        stmt.bindLong(9, entity.time);
        stmt.bindLong(10, entity.senderId);
        stmt.bindLong(11, entity.viewType);
        stmt.bindLong(12, entity.isNew);
        stmt.bindLong(13, entity.replyUserId);
 
        String replyUserName = entity.replyUserName;
        if (replyUserName != null) {
            stmt.bindString(14, replyUserName);
        }
 
        String replyContent = entity.replyContent;
        if (replyContent != null) {
            stmt.bindString(15, replyContent);
        }
        stmt.bindLong(16, entity.replyMsgType);
 
        String ext1 = entity.ext1;
        if (ext1 != null) {
            stmt.bindString(17, ext1);
        }
 
        String ext2 = entity.ext2;
        if (ext2 != null) {
            stmt.bindString(18, ext2);
        }
        stmt.bindLong(19, entity.ext3);
 
        String originDetail = entity.originDetail;
        if (originDetail != null) {
            stmt.bindString(20, originDetail);
        }
        stmt.bindLong(21, entity.width);
        stmt.bindLong(22, entity.height);
        stmt.bindLong(23, entity.duration);
    }

    /**
     * super registers the entity with the DAO first. The entity then gets this DAO's session and
     * the session's chatMessageDao; when the session is null, both fields are set to null rather
     * than left as they were.
     */
    @Override
    public final void attachEntity(ChatMessage entity) {
        super.attachEntity(entity);
        entity.daoSession = daoSession;
        entity.myDao = daoSession != null ? daoSession.chatMessageDao : null;
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, returning null for a NULL _id instead of the 0 that
        // getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from one cursor row, with this table's columns starting at offset.
     * Nullable columns are checked with isNull first, so NULL becomes null rather than 0 or an
     * empty value. NOT NULL columns are read directly. The arguments must follow the ChatMessage
     * constructor's parameter order, which matches the column order.
     */
    @Override
    public final ChatMessage readEntity(Cursor cursor, int offset) {
        ChatMessage entity = new ChatMessage(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // userId
            cursor.getLong(offset + 2), // msgLocalId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // msgId
            cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.getInt(offset + 6), // sendStatus
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // chatId
            cursor.getLong(offset + 8), // time
            cursor.getLong(offset + 9), // senderId
            cursor.getInt(offset + 10), // viewType
            cursor.getInt(offset + 11), // isNew
            cursor.getInt(offset + 12), // replyUserId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // replyUserName
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // replyContent
            cursor.getInt(offset + 15), // replyMsgType
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // ext1
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // ext2
            cursor.getLong(offset + 18), // ext3
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // originDetail
            cursor.getInt(offset + 20), // width
            cursor.getInt(offset + 21), // height
            cursor.getLong(offset + 22) // duration
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the row, as a refresh does. Its field list
     * and offsets must match the constructor-based version above, or refreshed and freshly loaded
     * entities would differ.
     */
    @Override
    public final void readEntity(Cursor cursor, ChatMessage entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.userId = cursor.getInt(offset + 1);
        entity.msgLocalId = cursor.getLong(offset + 2);
        entity.msgId = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.type = cursor.getInt(offset + 4);
        entity.content = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.sendStatus = cursor.getInt(offset + 6);
        entity.chatId = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.time = cursor.getLong(offset + 8);
        entity.senderId = cursor.getLong(offset + 9);
        entity.viewType = cursor.getInt(offset + 10);
        entity.isNew = cursor.getInt(offset + 11);
        entity.replyUserId = cursor.getInt(offset + 12);
        entity.replyUserName = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
        entity.replyContent = cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14);
        entity.replyMsgType = cursor.getInt(offset + 15);
        entity.ext1 = cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16);
        entity.ext2 = cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17);
        entity.ext3 = cursor.getLong(offset + 18);
        entity.originDetail = cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19);
        entity.width = cursor.getInt(offset + 20);
        entity.height = cursor.getInt(offset + 21);
        entity.duration = cursor.getLong(offset + 22);
     }
    
    /**
     * Receives SQLite's new row id after an insert. Storing it in entity.id lets later key-based
     * calls find the row; the returned value becomes the key greenDAO uses for the entity.
     */
    @Override
    public final Long updateKeyAfterInsert(ChatMessage entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }
    
    /**
     * Returns null for a null entity instead of throwing, and also returns null for an entity that
     * has not been given an id.
     */
    @Override
    public final Long getKey(ChatMessage entity) {
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /**
     * Dereferences entity, so it needs a non-null argument; a null id counts as having no key.
     */
    @Override
    public final boolean hasKey(ChatMessage entity) {
        return entity.id != null;
    }

    /**
     * Returning true lets greenDAO update existing rows and refresh entities in place through
     * readEntity with an existing entity.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
