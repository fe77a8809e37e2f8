/*
 * Builds the session's own DBUserInfoDao from a copy of the master's config, so the identity scope
 * set here stays with this session. It registers the DAO under CacheRecord so the session's
 * generic entity calls reach it.
 */
package com.elverix.gluon.common.db.dao;

import java.util.Map;

import com.elverix.gluon.common.db.entity.CacheRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public final class UserInfoDaoSession extends AbstractDaoSession {

    public final DBUserInfoDao userInfoDao;

    private final DaoConfig daoConfig;

    public UserInfoDaoSession(Database database, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
                               DaoConfig> daoConfigMap) {
        super(database);
        // Throws if the map lacks DBUserInfoDao, which UserInfoDaoMaster registers.
        this.daoConfig = daoConfigMap.get(DBUserInfoDao.class).clone();
        this.daoConfig.initIdentityScope(type);
        this.userInfoDao = new DBUserInfoDao(this.daoConfig, this);
        this.registerDao(CacheRecord.class, this.userInfoDao);
    }
}
