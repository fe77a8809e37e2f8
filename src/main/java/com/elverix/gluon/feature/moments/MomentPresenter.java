/*
 * Drives a moments feed screen. It picks whose wall to show from the launching Activity's intent
 * extras, requests pages through MomentDataLoader, and pushes results, failures, new comments and
 * new posts into the MomentsView. In onCreateContent it registers itself in the static listener
 * lists of MomentDataLoader and MomentRepository, and onDestroyContent removes it again. Each
 * successful load records a timestamp, and onStartContent compares against it to trigger a reload
 * after a long pause.
 */
package com.elverix.gluon.feature.moments;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.uc.gluon.R;
import com.elverix.framework.http.params.RequestParams;
import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.list.ValueHolder;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.List;

public abstract class MomentPresenter extends LifecycleComponent
        implements MomentsView.ViewCallback,
        MomentDataLoader.MomentFeedListener,
        MomentRepository.MomentsCallback, MomentRepository.PostCallback {
    MomentsView view;
    private MomentDataLoader model;
    private String userId;
    private String userName;
    private int type;
    private GameProfile userInfo;
    private long lastRefreshTime = 0;

    /**
     * The view's context must be an Activity or the cast fails. With no userId extra, the wall is
     * the logged-in user's and the visitor view is hidden; otherwise the title and the input hint
     * name the visited user.
     */
    public MomentPresenter(MomentsView view, int type) {
        this.view = view;
        this.type = type;
        Bundle extras = ((Activity) view.getContext()).getIntent().getExtras();
        if (extras != null) {
            userId = extras.getString("userId");
            userName = extras.getString("userName");
        }
        if (TextUtils.isEmpty(userId)) {
            userId = UserManager.getInstance().getUserId();
            view.setVisitorViewVisibility(View.GONE);
        } else {
            view.setTitleText(userName + "\'s Wall");
            view.setInputHint(String.format(
                    GluonApplication.instance.getString(R.string.moment_hint_say_something), userName));
        }

        view.setCallback(this);
        view.setUserId(userId);
        this.model = new MomentDataLoader();
    }

    /**
     * Starts two loads: loadFeedAsync with a one-off callback, and loadFeedPage with page type 0,
     * which reports to this presenter's own onMomentsLoaded. The loading view is shown between the
     * two calls.
     */
    @Override public void onCreateContent(Bundle intent) {
        MomentRepository.MomentsCallback callback = new MomentRepository.MomentsCallback() {

            @Override public void onMomentsLoaded(List<MomentPost> posts, List<GameProfile> visitors, int type) {
                boolean shouldReset = view.momentList.startLoopAnimation();
                // The boolean from startLoopAnimation decides whether these posts replace the
                // list; this one-off callback ignores its type argument and does nothing on
                // failure.
                if (shouldReset) {
                    view.showMoments(posts, visitors);
                }
            }

            @Override public void onMomentsFailed() {

            }
        };
        this.model.loadFeedAsync(userId, callback);
        view.momentList.showLoadingView();
        this.model.loadFeedPage(0, this.userId, this.type,
                this);
        // The contains checks stop a second onCreateContent from registering the presenter twice,
        // which would deliver each event twice.
        if (!MomentDataLoader.feedListeners.contains(this)) {
            MomentDataLoader.feedListeners.add(this);
        }
        if (!MomentRepository.listeners.contains(this)) {
            MomentRepository.listeners.add(this);
        }
    }

    /**
     * lastRefreshTime stays 0 until the first successful load, so the first start never triggers a
     * reload.
     */
    @Override public void onStartContent() {
        if (lastRefreshTime > 0) {
            // elapsedRealtime is monotonic and keeps counting during sleep, so changes to the wall
            // clock do not affect the check.
            long delta = SystemClock.elapsedRealtime() - lastRefreshTime;
            // reload when the last refresh is more than ten minutes old
            if (delta > 600000L) {
                // The return value is ignored; canLoadMore is called here only for its
                // loadFeedPage(1, ...) call.
                canLoadMore();
            }
        }
        this.userInfo = ObjectRegistry.Holder.get().get(UserStore.class).getUser(UserManager.getInstance().getUserId());
        if (userInfo != null) {
            // The profile's uid field is what goes to ImageLoader, into both the list header
            // avatar and the input avatar.
            String avatar = userInfo.uid;
            ImageLoader.loadUrl(avatar, view.momentList.avatarView);
            ImageLoader.loadUrl(avatar, view.inputAvatar);
        }
    }

    @Override public void onStopContent() {

    }

    public View getView() {
        return view;
    }

    /**
     * Requests page type 1 and reports true when loadFeedPage returns 0; refresh and
     * onStartContent call it as a reload trigger.
     */
    @Override public final boolean canLoadMore() {
        return this.model.loadFeedPage(1, this.userId, this.type,
                this) == 0;
    }

    /**
     * Passes pageType straight to loadFeedPage and returns its code unchanged; canLoadMore is the
     * same call fixed to type 1.
     */
    @Override public final int getStatus(int pageType) {
        return this.model.loadFeedPage(pageType, this.userId, this.type, this);
    }

    @Override public final void onUserSelected(String postId) {
        this.model.loadFeedItem(userId, postId, this);
    }

    /**
     * Builds a post/addlike request with method 0, carrying post_id and like_status as a string,
     * and hands the response to a NoOpResponseHandler given the loader's feedModel rather than to
     * the view.
     */
    @Override public final void onLikeResult(String postId, int status) {
        MomentRepository feedModel = model.feedModel;
        String url = ApiUrlBuilder.buildApiUrl("post/addlike");
        RequestParams params = new RequestParams();
        params.put("post_id", postId);
        params.put("like_status", String.valueOf(status));
        GluonRequest.Builder builder = new GluonRequest.Builder().setMethod(0).setUrl(url);
        builder.params = params;
        builder.setCallback(new NoOpResponseHandler(feedModel)).build().sendOnMainThread();
    }

    @Override public void onDestroyContent() {
        MomentDataLoader.feedListeners.remove(this);
        MomentRepository.listeners.remove(this);
    }

    /**
     * Types 0 and 1 replace the list with posts and visitors; any other type appends posts as a
     * further page and leaves the visitors as they are. In every case the time is stamped for the
     * ten-minute check in onStartContent.
     */
    @Override public void onMomentsLoaded(List<MomentPost> posts, List<GameProfile> visitors, int type) {
        if (type == 0 || type == 1) {
            view.showMoments(posts, visitors);
        } else {
            view.momentList.appendData(posts);
        }
        lastRefreshTime = SystemClock.elapsedRealtime();
    }

    /**
     * When startLoopAnimation returns true, the list is cleared and the empty view is added as a
     * footer with a server error message, a failure image and a retry button. Otherwise the
     * existing posts stay and only a toast appears. The loading view is hidden in both cases.
     */
    @Override public final void onMomentsFailed() {
        if (view.momentList.startLoopAnimation()) {
            // The cast selects the List<MomentPost> overload of setData for the null argument.
            view.momentList.setData((List<MomentPost>) null);
            view.momentList.setVisitors(null);
            view.momentList.addFooterView(view.emptyView);
            view.emptyMessageView.setText(GluonApplication.instance.getString(R.string.net_server_error));
            view.emptyImage.setImageResource(R.drawable.load_fail);
            view.retryButton.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.showResource(R.string.network_error);
        }
        view.momentList.hideLoadingView();
    }

    /**
     * Finds the first adapter item whose postId matches the reply, appends the comment and raises
     * commentNum by one. The whole list is redrawn even when no post matches.
     */
    @Override public final void onCommentLoaded(MomentComment reply) {
        MomentListView listView = view.momentList;
        List<ValueHolder<MomentPost>> data = listView.adapter.items;
        for (int i = 0; i < data.size(); i++) {
            MomentPost post = data.get(i).value;
            // Items whose value is null are skipped; parsed posts hold an empty string rather than
            // null when post_id is absent.
            if (post != null && post.postId.equals(reply.postId)) {
                post.comments.add(reply);
                post.commentNum += 1;
                break;
            }
        }
        listView.adapter.notifyDataSetChanged();
    }

    /**
     * Both outcomes dismiss the progress indicator first; a failure with an empty reason shows no
     * toast.
     */
    @Override public void onPostAdded(MomentPost post) {
        view.dismissProgress();
        view.addNewMoment(post);
    }

    @Override public final void onPostFailed(int code, String reason) {
        view.dismissProgress();
        if (!TextUtils.isEmpty(reason)) {
            ToastUtils.show(reason);
        }
    }

    /**
     * Scrolls to the top and shows the loading view before requesting page type 1, so the reloaded
     * list is seen from its start.
     */
    public void refresh() {
        this.view.momentList.recyclerView.scrollToPosition(0);
        view.momentList.showLoadingView();
        canLoadMore();
    }
}
