/*
 * Handles the response to a moments feed request. It clears the owning MomentRepository's loading
 * flag, stores the reported total, and parses the JSON into post and visitor lists through
 * MomentRepository.parseMomentList. It then hands both lists, with the load type, to the
 * MomentsCallback. For load types 0 and 1 with a non-empty, successful response, the raw JSON is
 * also written to the user's cache row on the main thread. Errors clear the loading flag and
 * report failure without detail.
 */
package com.elverix.gluon.feature.moments;

import android.text.TextUtils;

import com.elverix.gluon.common.db.DatabaseManager;
import com.elverix.gluon.common.db.UserInfoManager;
import com.elverix.gluon.common.db.entity.CacheRecord;
import com.elverix.gluon.common.db.dao.DBUserInfoDao;
import com.elverix.gluon.common.network.RequestCallback;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.moments.MomentRepository.MomentsCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 朋友圈的请求回调
 */
final class FeedLoadCallback implements RequestCallback {

    /**
     * 发起请求的MomentRepository
     */
    final MomentRepository repository;
    final MomentsCallback callback;
    /**
     * Echoed back to the callback so it can tell kinds of load apart; only types 0 and 1 cause the
     * response to be cached.
     */
    final int loadType;
    /**
     * Key of the cache row that the raw response is written to.
     */
    final String userId;

    FeedLoadCallback(MomentRepository repository, MomentsCallback callback, int loadType, String userId) {
        this.repository = repository;
        this.callback = callback;
        this.loadType = loadType;
        this.userId = userId;
    }

    @Override
    public void onSuccess(int requestCode, final String response, int total, Map<String, Object> ext) {
        // Cleared on every success path, before the callback null check, so the repository is free
        // to start another load even when nobody listens.
        repository.loading = false;
        repository.totalCount = total;
        // Both lists start empty and stay empty for a code other than 1 or an empty body, so the
        // callback then receives two empty lists rather than null.
        List<MomentPost> moments = new ArrayList<>();
        List<GameProfile> visits = new ArrayList<>();
        if (requestCode == 1 && !TextUtils.isEmpty(response)) {
            MomentRepository.parseMomentList(response, moments, visits);
        }
        if (callback != null) {
            callback.onMomentsLoaded(moments, visits, loadType);
        }

        // 放入缓存
        if ((loadType == 0 || loadType == 1) && requestCode == 1 && !TextUtils.isEmpty(response)) {
            // The cache write runs on the main thread; the response parameter is final so the
            // Runnable can capture it.
            MainThreadUtil.runOrPost(new Runnable() {
                @Override
                public void run() {
                    saveUserField(userId, response);
                }
            });
        }
    }

    @Override
    public void onError(int requestCode, Exception exception, Map<String, Object> ext) {
        // Cleared before the null check, as on the success path, so a failed load never leaves the
        // repository marked as loading.
        repository.loading = false;
        if (callback == null) {
            return;
        }
        String errorMsg = exception != null ? exception.getMessage() : null;
        callback.onMomentsFailed();
    }

    /**
     * One cache row per user. If a record for userId exists, its leaveCache is updated; otherwise a
     * new record is inserted. The lookup and its write hold UserInfoManager's writers' lock.
     */
    private static void saveUserField(String userId, String fieldValue) {
        UserInfoManager.getInstance();
        DBUserInfoDao userTable = DatabaseManager.getInstance().daoSession.userInfoDao;
        synchronized (UserInfoManager.class) {
            CacheRecord cacheRecord = UserInfoManager.findByUserId(userId);
            if (cacheRecord != null) {
                cacheRecord.leaveCache = fieldValue;
                userTable.update(cacheRecord);
            } else {
                cacheRecord = new CacheRecord();
                cacheRecord.userId = userId;
                cacheRecord.leaveCache = fieldValue;
                userTable.insert(cacheRecord);
            }
        }
    }
}
