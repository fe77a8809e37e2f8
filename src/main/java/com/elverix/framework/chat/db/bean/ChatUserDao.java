/*
 * Maps ChatUser objects to and from the CHAT_USER SQLite table on top of greenDAO's AbstractDao.
 * Properties gives each field its column ordinal and name, and createTable and dropTable manage
 * the schema. The two bindValues overloads write an entity into a statement, and the two
 * readEntity overloads read a cursor row back. All of these rely on one column order, ordinals 0
 * to 13 in the cursor and bind slots 1 to 14 in statements, so adding or moving a column means
 * changing each place together. The key comes from the entity's own userId rather than from the
 * database.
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
 * DAO for table "CHAT_USER".
*/
public final class ChatUserDao extends AbstractDao<ChatUser, Long> {

    public static final String TABLENAME = "CHAT_USER";

    /**
     * Properties of entity ChatUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name. The
         * ordinal equals the cursor offset used in readEntity. userId is the only property flagged
         * as the key, and it maps to the _id column.
         */
        public final static Property userId = new Property(0, long.class, "userId", true, "_id");
        public final static Property userName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property headUrl = new Property(2, String.class, "headUrl", false, "HEAD_URL");
        public final static Property desc = new Property(3, String.class, "desc", false, "DESC");
        public final static Property phone = new Property(4, String.class, "phone", false, "PHONE");
        public final static Property whatsappNum = new Property(5, String.class, "whatsappNum", false, "WHATSAPP_NUM");
        public final static Property facebookNum = new Property(6, String.class, "facebookNum", false, "FACEBOOK_NUM");
        public final static Property gender = new Property(7, int.class, "gender", false, "GENDER");
        public final static Property birthday = new Property(8, String.class, "birthday", false, "BIRTHDAY");
        public final static Property age = new Property(9, int.class, "age", false, "AGE");
        public final static Property country = new Property(10, String.class, "country", false, "COUNTRY");
        public final static Property email = new Property(11, String.class, "email", false, "EMAIL");
        public final static Property isFriend = new Property(12, boolean.class, "isFriend", false, "IS_FRIEND");
        public final static Property chatId = new Property(13, String.class, "chatId", false, "CHAT_ID");
    }


    public ChatUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, createTable can run on every startup without failing when the
        // table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The columns for primitive fields (_id, GENDER, AGE, IS_FRIEND) are NOT NULL because
        // those fields cannot hold null. The TEXT columns stay nullable to match String fields
        // that may be null.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: userId
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"HEAD_URL\" TEXT," + // 2: headUrl
                "\"DESC\" TEXT," + // 3: desc
                "\"PHONE\" TEXT," + // 4: phone
                "\"WHATSAPP_NUM\" TEXT," + // 5: whatsappNum
                "\"FACEBOOK_NUM\" TEXT," + // 6: facebookNum
                "\"GENDER\" INTEGER NOT NULL ," + // 7: gender
                "\"BIRTHDAY\" TEXT," + // 8: birthday
                "\"AGE\" INTEGER NOT NULL ," + // 9: age
                "\"COUNTRY\" TEXT," + // 10: country
                "\"EMAIL\" TEXT," + // 11: email
                "\"IS_FRIEND\" INTEGER NOT NULL ," + // 12: isFriend
                "\"CHAT_ID\" TEXT);"); // 13: chatId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping a table that is not there is a no-op instead of an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_USER\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, ChatUser entity) {
        // The statement may be reused across entities. A null String field skips its bind, so
        // without clearing, the previous entity's value would stay in that slot. After clearing,
        // an unbound slot is written as NULL.
        stmt.clearBindings();
        // Bind slots are 1-based, one above the Property ordinal. For example, userId with ordinal
        // 0 goes to slot 1, and chatId with ordinal 13 goes to slot 14.
        stmt.bindLong(1, entity.userId);
 
        String userName = entity.userName;
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String headUrl = entity.headUrl;
        if (headUrl != null) {
            stmt.bindString(3, headUrl);
        }
 
        String desc = entity.desc;
        if (desc != null) {
            stmt.bindString(4, desc);
        }
 
        String phone = entity.phone;
        if (phone != null) {
            stmt.bindString(5, phone);
        }
 
        String whatsappNum = entity.whatsappNum;
        if (whatsappNum != null) {
            stmt.bindString(6, whatsappNum);
        }
 
        String facebookNum = entity.facebookNum;
        if (facebookNum != null) {
            stmt.bindString(7, facebookNum);
        }
        // gender and age are primitives, so they are always bound, matching their NOT NULL
        // columns.
        stmt.bindLong(8, entity.gender);
 
        String birthday = entity.birthday;
        if (birthday != null) {
            stmt.bindString(9, birthday);
        }
        stmt.bindLong(10, entity.age);
 
        String country = entity.country;
        if (country != null) {
            stmt.bindString(11, country);
        }
 
        String email = entity.email;
        if (email != null) {
            stmt.bindString(12, email);
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0.
        stmt.bindLong(13, entity.isFriend ? 1L: 0L);
 
        String chatId = entity.chatId;
        if (chatId != null) {
            stmt.bindString(14, chatId);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, ChatUser entity) {
        // Same bindings as the DatabaseStatement overload, but on Android's SQLiteStatement. The
        // two must stay identical slot for slot.
        stmt.clearBindings();
        stmt.bindLong(1, entity.userId);
 
        String userName = entity.userName;
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String headUrl = entity.headUrl;
        if (headUrl != null) {
            stmt.bindString(3, headUrl);
        }
 
        String desc = entity.desc;
        if (desc != null) {
            stmt.bindString(4, desc);
        }
 
        String phone = entity.phone;
        if (phone != null) {
            stmt.bindString(5, phone);
        }
 
        String whatsappNum = entity.whatsappNum;
        if (whatsappNum != null) {
            stmt.bindString(6, whatsappNum);
        }
 
        String facebookNum = entity.facebookNum;
        if (facebookNum != null) {
            stmt.bindString(7, facebookNum);
        }
        stmt.bindLong(8, entity.gender);
 
        String birthday = entity.birthday;
        if (birthday != null) {
            stmt.bindString(9, birthday);
        }
        stmt.bindLong(10, entity.age);
 
        String country = entity.country;
        if (country != null) {
            stmt.bindString(11, country);
        }
 
        String email = entity.email;
        if (email != null) {
            stmt.bindString(12, email);
        }
        stmt.bindLong(13, entity.isFriend ? 1L: 0L);
 
        String chatId = entity.chatId;
        if (chatId != null) {
            stmt.bindString(14, chatId);
        }
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the row may carry
        // other columns first. For example, with offset 5, userId is read from column 5 and chatId
        // from column 18.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public final ChatUser readEntity(Cursor cursor, int offset) {
        // Each TEXT column is checked with isNull and turned into a Java null. Primitive columns
        // are read without a check because their columns are NOT NULL.
        ChatUser entity = new ChatUser(
            cursor.getLong(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // headUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // desc
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // phone
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // whatsappNum
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // facebookNum
            cursor.getInt(offset + 7), // gender
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // birthday
            cursor.getInt(offset + 9), // age
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // country
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // email
            cursor.getShort(offset + 12) != 0, // isFriend
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // chatId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public final void readEntity(Cursor cursor, ChatUser entity, int offset) {
        // Refreshes an existing instance in place instead of allocating a new one, using the same
        // offsets as the constructor-based overload.
        entity.userId = cursor.getLong(offset + 0);
        entity.userName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.headUrl = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.desc = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.phone = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.whatsappNum = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.facebookNum = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.gender = cursor.getInt(offset + 7);
        entity.birthday = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.age = cursor.getInt(offset + 9);
        entity.country = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.email = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        // Any non-zero stored value reads as true, so 1 gives true and 0 gives false.
        entity.isFriend = cursor.getShort(offset + 12) != 0;
        entity.chatId = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(ChatUser entity, long rowId) {
        // Because userId is bound explicitly into _id, an INTEGER PRIMARY KEY that SQLite uses as
        // the rowid, rowId here equals the bound value. For example, inserting userId 42 returns
        // 42, which is written back unchanged.
        entity.userId = rowId;
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public final Long getKey(ChatUser entity) {
        // Returns null only for a null entity. Otherwise it boxes the primitive userId, which
        // cannot be null.
        if(entity != null) {
            return entity.userId;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final boolean hasKey(ChatUser entity) {
        // The key is a primitive long that always holds some value, so whether a key is present
        // cannot be told apart. The method throws instead of answering.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returns true. ChatUser fields are writable, as the in-place readEntity overload and
        // updateKeyAfterInsert show by assigning into an existing instance.
        return true;
    }
    
}
