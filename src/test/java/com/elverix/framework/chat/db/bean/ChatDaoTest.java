/*
 * Builds an in-memory SQLite database under Robolectric and creates the four chat tables. It then
 * checks that each generated DAO inserts a row and reads it back, and that a loaded message keeps
 * the session and DAO it came from.
 */
package com.elverix.framework.chat.db.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatDaoTest {

    /** Each chat table's DAO is built on its table, stores a row and reads it back. */
    @Test
    public void eachDaoStoresARowAndReadsItBack() {
        // create(null) opens an in-memory database that lasts only while this test runs.
        Database db = new StandardDatabase(SQLiteDatabase.create(null));
        // The false flag creates each table without an if-not-exists clause, which is fine on a
        // new database.
        ChatMessageDao.createTable(db, false);
        ChatSessionDao.createTable(db, false);
        ChatUserDao.createTable(db, false);
        ChatGroupDao.createTable(db, false);
        DaoSession session = new DaoSession();
        ChatMessageDao messages = new ChatMessageDao(new DaoConfig(db, ChatMessageDao.class), session);
        // The session is built empty, so its message DAO is set by hand.
        session.chatMessageDao = messages;

        ChatMessage message = new ChatMessage();
        message.content = "hello";
        messages.insert(message);
        ChatMessage read = messages.loadAll().get(0);
        assertEquals("hello", read.content);
        assertSame(session, read.daoSession);
        assertSame(messages, read.myDao);

        ChatSessionDao sessions = new ChatSessionDao(new DaoConfig(db, ChatSessionDao.class), session);
        // A null id lets the database assign the row's key.
        sessions.insert(new ChatSession(null, "c1", 7, "Ann", 1, null, null, 0, null, 0, null, 2, 0));
        assertEquals(1, sessions.count());
        ChatUserDao users = new ChatUserDao(new DaoConfig(db, ChatUserDao.class), session);
        users.insert(new ChatUser(7, "Ann", null, null, null, null, null, 0, null, 20, null, null, true, "c1"));
        // The user's key is the 7 passed first to the constructor, so load(7L) finds Ann.
        assertEquals("Ann", users.load(7L).userName);
        ChatGroupDao groups = new ChatGroupDao(new DaoConfig(db, ChatGroupDao.class), session);
        groups.insert(new ChatGroup(null, "g1", "Farmers", null, null, 7, null, null, null, 0, null, null, null));
        assertEquals(1, groups.count());
    }
}
