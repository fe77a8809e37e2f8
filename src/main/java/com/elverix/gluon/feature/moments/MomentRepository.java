/*
 * Model for the moments feed. It sends the add-post request, parses feed JSON into posts and
 * visitor profiles, and declares the three callback interfaces that the request handlers report
 * through. Each instance carries paging state (totalCount, loading) that FeedLoadCallback updates.
 * The PostCallback listener list is static, shared by all instances, and created by the first
 * constructor call. A successful add-post notifies the caller's own callback first, then every
 * registered listener with the same post.
 */
package com.elverix.gluon.feature.moments;

import android.text.TextUtils;

import com.uc.gluon.R;
import com.elverix.framework.http.params.RequestParams;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.network.RequestCallback;
import com.elverix.gluon.common.util.GameJsonParser;
import com.elverix.gluon.feature.farmdata.GameProfile;

import java.net.ConnectException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 叶子朋友圈Model
 */
public final class MomentRepository {
    /**
     * Shared by every instance and iterated on each successful addPost, skipping null entries.
     */
    static List<PostCallback> listeners;

    /**
     * Overwritten with the total from each successful feed response by FeedLoadCallback.
     */
    int totalCount = 1;

    /**
     * 是否正在加载数据
     */
    boolean loading = false;

    public MomentRepository() {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
    }

    public final void addPost(String userId, final String text, final List<String> picUrls, final PostCallback callback) {
        final String finalUrl = ApiUrlBuilder.buildApiUrl("post/addpost");
        // 请求参数
        final RequestParams requestParams = new RequestParams();
        requestParams.put("uid", userId);
        // The single-argument URLEncoder.encode uses the platform default charset.
        requestParams.put("text", URLEncoder.encode(text));
        if (picUrls != null && !picUrls.isEmpty()) {
            picUrls.toArray(new String[picUrls.size()]);
            // Joins the URLs with '|'. For example, [a, b] becomes "a|b|" in the loop, and the
            // trailing separator is removed just after.
            StringBuilder picBuilder = new StringBuilder();
            for (String picUrl : picUrls) {
                picBuilder.append(picUrl);
                picBuilder.append("|");
            }
            // The list is non-empty here, so there is always one trailing '|' to drop.
            picBuilder.delete(picBuilder.length() - 1, picBuilder.length());
            requestParams.put("pic_urls", picBuilder.toString());
        }

        // Wraps the caller's PostCallback. Only request code 1 with a non-empty body counts as
        // success, and the body's "posts" object is parsed into the new MomentPost.
        RequestCallback callbackProxy = new RequestCallback() {

            @Override
            public void onSuccess(int requestCode, String response, int total, Map<String, Object> ext) {
                if (callback == null) {
                    return;
                }
                if (requestCode != 1 || TextUtils.isEmpty(response)) {
                    callback.onPostFailed(requestCode, response);
                    return;
                }
                try {
                    // A missing "posts" key or malformed JSON throws JSONException, which is
                    // reported as a failure carrying the raw response.
                    final MomentPost post = MomentPost.fromJson(new JSONObject(response).getJSONObject("posts"));
                    callback.onPostAdded(post);
                    // Listeners hear about the post only after the caller's callback. Because a
                    // null caller callback returns early, listeners are not told either in that
                    // case.
                    for (PostCallback l : MomentRepository.listeners) {
                        if (l != null) {
                            l.onPostAdded(post);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onPostFailed(requestCode, response);
                }

            }

            @Override
            public void onError(int requestCode, Exception exception, Map<String, Object> ext) {
                if (callback != null) {
                    String errorMsg;
                    // Same error mapping as the detail handler: no-network text for host or
                    // connection failures, otherwise the exception message.
                    if (exception instanceof UnknownHostException || exception instanceof ConnectException) {
                        errorMsg = GluonApplication.instance.getString(R.string.net_no_network);
                    } else {
                        errorMsg = exception != null ? exception.getMessage() : null;
                    }
                    callback.onPostFailed(requestCode, errorMsg);
                }
            }
        };

        GluonRequest.Builder builder = new GluonRequest.Builder().setMethod(0).setUrl(finalUrl);
        builder.params = requestParams;
        // The proxy is attached before build, and the request is dispatched through
        // sendOnMainThread.
        builder.setCallback(callbackProxy).build().sendOnMainThread();
    }

    /**
     * 解析Leave列表
     */
    public static void parseMomentList(String response, List<MomentPost> moments, List<GameProfile> visitors) {
        // Appends into the caller's lists instead of returning new ones. A missing "posts" array
        // is tolerated through optJSONArray, but "visitors" is read with getJSONArray, so its
        // absence throws after the posts are added; the exception is printed and swallowed.
        if (TextUtils.isEmpty(response))
            return;
        try {
            final JSONObject jsonObject = new JSONObject(response);
            final JSONArray array = jsonObject.optJSONArray("posts");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject momentJson = array.getJSONObject(i);
                    final MomentPost post = MomentPost.fromJson(momentJson);
                    moments.add(post);
                }
            }
            JSONArray vistArray = jsonObject.getJSONArray("visitors");
            if (vistArray != null && vistArray.length() > 0) {
                for (int i = 0; i < vistArray.length(); i++) {
                    // Each visitor entry is read as a string and handed to
                    // GameJsonParser.parseUser.
                    GameProfile profile = GameJsonParser.parseUser(vistArray.getString(i));
                    visitors.add(profile);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leave列表回调
     */
    public interface MomentsCallback {
        /**
         * 获取到数据
         *
         * @param moments      Leave列表
         * @param visitors     访问过朋友圈的用户
         * @param responseType 加载类型
         */
        void onMomentsLoaded(List<MomentPost> moments, List<GameProfile> visitors, int responseType);

        /**
         * 获取失败
         */
        void onMomentsFailed();
    }

    /**
     * 获取详情回调
     */
    public interface DetailCallback {
        void onDetailLoaded(MomentComment detail);

        /**
         * errorCode is the request code. errMsg is the raw response for a code other than 1, or
         * the no-network text or exception message for a transport error.
         */
        void onDetailFailed(int errorCode, String errMsg);
    }

    /**
     * 添加Leave回调
     */
    public interface PostCallback {
        void onPostAdded(MomentPost post);

        /**
         * errorCode is the request code. errMsg is the raw response for a code other than 1 or bad
         * JSON, or the no-network text or exception message for a transport error.
         */
        void onPostFailed(int errorCode, String errMsg);
    }
}
