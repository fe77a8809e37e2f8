package com.elverix.gluon.feature.moments;

import android.text.TextUtils;

import com.elverix.framework.http.params.RequestParams;
import com.elverix.gluon.common.db.UserInfoManager;
import com.elverix.gluon.common.db.entity.CacheRecord;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.framework.registry.ObjectRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据模型，从服务器获取数据
 */
public final class MomentDataLoader {

    /**
     * Static and shared by every loader. It is created by the first constructor call and never
     * cleared.
     */
    static List<MomentFeedListener> feedListeners;
    public MomentRepository feedModel;

    public MomentDataLoader() {
        this.feedModel = new MomentRepository();
        if (feedListeners == null) {
            feedListeners = new ArrayList<>();
        }
    }

    /**
     * 加载与一个用户有关的 moments 列表。
     *
     * @param feedType 为 0 或 1 时从第一页开始加载。
     * @param uid      要加载的用户
     * @param page     作为 feed_type 发送的值。
     * @param callback 数据加载成功或失败的回调。
     */
    public final int loadFeedPage(int feedType, String uid, int page, MomentRepository.MomentsCallback callback) {
        if (feedModel.loading) {
            return 1;
        }
        // Types 0 and 1 restart from page 1.
        if (feedType == 0 || feedType == 1) {
            feedModel.totalCount = 1;
        }
        if (feedModel.totalCount == 0) {
            return 2;
        }
        // Set before sending, so overlapping calls return 1.
        feedModel.loading = true;

        String url = ApiUrlBuilder.buildApiUrl("post/getinfo");
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("feed_type", String.valueOf(page));
        // totalCount serves as the page number: it is 1 after a restart, and 0 stops loading
        // above.
        params.put("page", String.valueOf(feedModel.totalCount));
        // Fixed page size of 20 items.
        params.put("page_size", "20");

        GluonRequest.Builder builder = new GluonRequest.Builder()
                .setMethod(0)
                .setUrl(url);
        builder.params = params;
        builder.setCallback(new FeedLoadCallback(feedModel, callback, feedType, uid))
                .build()
                .sendOnMainThread();
        return 0;
    }

    /**
     * Asynchronously loads the cached feed data of a user.
     *
     * @param uid      The user that need to load data
     * @param callback The callback async loaded data
     */
    public final void loadFeedAsync(final String uid, final MomentRepository.MomentsCallback callback) {
        // An empty uid loads nothing, and the callback is never called.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        MainThreadUtil.runOrPost(() -> loadFeedFromCache(uid, callback));
    }

    /**
     * Load feed data from local cache
     *
     * @param uid The user that need to load data
     */
    private void loadFeedFromCache(final String uid, final  MomentRepository.MomentsCallback callback) {
        // The data for this user was loaded before and then cached
        CacheRecord record = UserInfoManager.getInstance().findByUserId(uid);
        String data = record != null ? record.leaveCache : null;
        if (!TextUtils.isEmpty(data)) {
            final List<MomentPost> moments = new ArrayList<>();
            final List<GameProfile> visitors = new ArrayList<>();
            MomentRepository.parseMomentList(data, moments, visitors);
            // Nothing is delivered when the cache yields no moments and no visitors. Results
            // always arrive on the main thread with type 0.
            if (moments.size() > 0 || visitors.size() > 0) {
                MainThreadUtil.runOnMainThread(() -> notifyMomentsLoaded(callback, moments, visitors));
            }
        }
    }

    private static void notifyMomentsLoaded(MomentRepository.MomentsCallback callback, List<MomentPost> moments, List<GameProfile> visitors) {
        callback.onMomentsLoaded(moments, visitors, 0);
    }

    /**
     * Load a specific moment, full data.
     *
     * @param feedId   帖子的id。
     * @param uid      发帖人所属的用户的id。
     * @param callback 加载数据的回调。
     */
    public final void loadFeedItem(String feedId, String uid, final  MomentRepository.PostCallback callback) {
        // Whoever owns the loaded post, its avatar and username are set from the current user when
        // that user is in UserStore. The callback may be null.
        feedModel.addPost(feedId, uid, null, new MomentRepository.PostCallback() {
            @Override
            public final void onPostAdded(MomentPost post) {
                UserStore userStore = ObjectRegistry.Holder.get().get(UserStore.class);
                GameProfile myUser = userStore.getUser(UserManager.getInstance().getUserId());
                if (myUser != null && post != null) {
                    post.avatar = myUser.uid;
                    post.username = myUser.title;
                }
                // A presenter among the repository's listeners gets the post from there.
                if (callback != null && !MomentRepository.listeners.contains(callback)) {
                    callback.onPostAdded(post);
                }
            }

            @Override
            public final void onPostFailed(int code, String msg) {
                if (callback != null) {
                    callback.onPostFailed(code, msg);
                }
            }
        });
    }

    public interface MomentFeedListener {

        /**
         * A new comment has been loaded.
         *
         * @param comment New comment information.
         */
        void onCommentLoaded(MomentComment comment);
    }
}
