package com.elverix.gluon.common.db.entity;

/**
 * One DBUSER_INFO row: a user's cached profile JSON (detail) and farm JSON (farm).
 */
public class CacheRecord {

    public String userId;
    public String detail;
    public String farm;
    public long farmModifyTime;
    public String leaveCache;
    public String friendCache;

    public CacheRecord() {}

    public CacheRecord(String userId, String detail, String farm, long farmModifyTime, String leaveCache, String friendCache) {
        this.userId = userId;
        this.detail = detail;
        this.farm = farm;
        this.farmModifyTime = farmModifyTime;
        this.leaveCache = leaveCache;
        this.friendCache = friendCache;
    }
}
