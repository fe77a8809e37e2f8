/*
 * Reads and writes per-user cache rows in DBUSER_INFO, keyed by user ID. Lookups return the
 * matching row or null. The two save methods look up the row, then either change one field and
 * update it or insert a new row. The batch call writes a list with insert-or-replace inside one
 * transaction. The singleton instance holds no state.
 */
package com.elverix.gluon.common.db;

import android.text.TextUtils;

import com.elverix.gluon.common.db.entity.CacheRecord;
import com.elverix.gluon.common.db.dao.DBUserInfoDao;
import com.elverix.gluon.common.db.dao.UserInfoDaoSession;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * All data access goes through static methods that use the DatabaseManager singleton. The writers
 * are synchronized, so that one writer's lookup and the insert or update after it run alone.
 */
public class UserInfoManager {

    private static volatile UserInfoManager instance;

    private UserInfoManager() {

    }

    public static UserInfoManager getInstance() {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a null or empty ID or when nothing matches; USERID is the primary key, so
     * at most one row can match. It is not synchronized and can run while a writer holds the lock.
     */
    public static CacheRecord findByUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            DBUserInfoDao userInfoDao = DatabaseManager.getInstance().daoSession.userInfoDao;
            QueryBuilder<CacheRecord> qb = userInfoDao.queryBuilder();
            List<CacheRecord> list = qb.where(DBUserInfoDao.Properties.userId.eq(userId)).list();
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        }
        return null;
    }

    public static synchronized void saveDetail(String userId, String userDetail) {
        // Both values must be non-empty, so an empty detail never clears a stored one; such a call
        // does nothing.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userDetail)) {
            UserInfoDaoSession daoSession = DatabaseManager.getInstance().daoSession;
            DBUserInfoDao userInfoDao = daoSession.userInfoDao;
            CacheRecord userRecord = findByUserId(userId);
            if (userRecord != null) {
                // Only the detail column changes; farm, its time and the cache columns of the
                // loaded row are written back unchanged.
                userRecord.detail = userDetail;
                userInfoDao.update(userRecord);
            } else {
                CacheRecord record = new CacheRecord();
                record.userId = userId;
                record.detail = userDetail;
                userInfoDao.insert(record);
            }
        }
    }

    public static synchronized void saveFarm(String userId, String userFarm) {
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userFarm)) {
            UserInfoDaoSession daoSession = DatabaseManager.getInstance().daoSession;
            DBUserInfoDao userInfoDao = daoSession.userInfoDao;
            CacheRecord userRecord = findByUserId(userId);
            if (userRecord != null) {
                userRecord.farm = userFarm;
                // The farm time is refreshed only by farm writes, not by saveDetail.
                userRecord.farmModifyTime = System.currentTimeMillis();
                userInfoDao.update(userRecord);
            } else {
                CacheRecord record = new CacheRecord();
                record.farmModifyTime = System.currentTimeMillis();
                record.userId = userId;
                record.farm = userFarm;
                userInfoDao.insert(record);
            }
        }
    }

    public static synchronized void insertOrReplaceAll(List<CacheRecord> userRecordList) {
        UserInfoDaoSession daoSession = DatabaseManager.getInstance().daoSession;
        DBUserInfoDao dao = daoSession.userInfoDao;
        // insertOrReplace writes every column from the entity, so fields left null on a passed
        // record replace stored values with NULL. runInTx commits the whole list together, or none
        // of it if an insert throws.
        dao.getSession().runInTx(() -> insertWithTimestamp(userRecordList, dao));
    }

    private static void insertWithTimestamp(List<CacheRecord> userRecordList, DBUserInfoDao dao) {
        long currentTime;
        for (int i = 0; i < userRecordList.size(); i++) {
            CacheRecord entity = userRecordList.get(i);
            // Each record takes its own clock reading, so later records in a long list can carry
            // later times.
            currentTime = System.currentTimeMillis();
            entity.farmModifyTime = currentTime;
            dao.insertOrReplace(entity);
        }
    }

}
