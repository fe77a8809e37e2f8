/*
 * Holds the ChatMessageDao reference and passes a null database to AbstractDaoSession.
 */
package com.elverix.framework.chat.db.bean;

import org.greenrobot.greendao.AbstractDaoSession;

public final class DaoSession extends AbstractDaoSession {

    ChatMessageDao chatMessageDao;

    protected DaoSession() {
        super(null);
    }

}
