package com.elverix.gluon.feature.friends.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.overlay.GuideEvent;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.common.service.CallbackAdapter;
import com.elverix.gluon.common.service.EventSinkBase;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.contacts.profile.FriendProfileActivity;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.messages.MessageItem;
import com.uc.gluon.R;

import java.util.List;
import java.util.Map;

/**
 * Loads the friend requests page by page (message/getfriendrequest) and accepts one
 * (message/acceptfriendrequest).
 */
public final class FriendRequestPresenter extends LifecycleComponent implements FriendRequestListView.RequestListener {

    public FriendRequestView view;
    private final FriendService friendService;
    /**
     * The next page to load; 0 once the last page arrived.
     */
    private int page = 1;
    private boolean loading;

    public FriendRequestPresenter(FriendRequestView view) {
        this.view = view;
        this.view.listView.listener = this;
        this.friendService = ObjectRegistry.Holder.get().getWithKey(FriendService.class, UserManager.getInstance().getUserId());
    }

    @Override
    protected void onCreateContent(Bundle bundle) {
        loadRequests(1);
    }

    @Override
    protected void onStartContent() {
    }

    @Override
    protected void onStopContent() {
    }

    @Override
    protected void onDestroyContent() {
    }

    /**
     * Type 1 loads the first page again and replaces the list; any other type appends the next
     * page. Returns false when nothing was sent (a load runs, or no page is left).
     */
    public boolean loadRequests(final int type) {
        if (loading || friendService == null) {
            return false;
        }
        if (type == 1) {
            page = 1;
        } else if (page == 0) {
            return false;
        }
        loading = true;
        friendService.fetchFriendRequests(page, new CallbackAdapter<List<MessageItem>>() {
            @Override
            public void onResult(List<MessageItem> requests) {
                loading = false;
                page++;
                if (type == 1) {
                    view.listView.setData(requests);
                    FriendRequestModel.getInstance().onRequestsLoaded(requests);
                } else {
                    view.listView.appendData(requests);
                }
            }

            @Override
            public void onFinish() {
                // Sent after the last page.
                page = 0;
            }

            @Override
            public void onLog(int code, String message, Object... args) {
                loading = false;
                view.listView.showErrorMessage(GluonApplication.instance.getString(R.string.network_error));
            }
        });
        return true;
    }

    @Override
    public boolean onReload() {
        return loadRequests(1);
    }

    @Override
    public void onRequestClick(MessageItem request) {
        new IntentBuilder.Builder().setTarget(FriendProfileActivity.class)
                .putExtra("userId", request.userId)
                .putExtra("userName", request.username)
                .putExtra("mIdentify", UserManager.getInstance().getUserId())
                .putExtra("relation", request.status == 0 ? 2 : 3)
                .start();
    }

    @Override
    public void onAcceptClick(final MessageItem request) {
        friendService.acceptFriendRequest(request.userId, new EventSinkBase() {
            @Override
            public void onEvent(Object... args) {
                GuideManager.getInstance().dispatchEvent(GuideEvent.create("EVENT_NAME_AGREE_FRIEND"));
            }

            @Override
            public void onEvent(int code, String message, Map<String, Object> extras) {
                request.status = 0;
                view.listView.refresh();
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.show(message);
                }
            }
        });
        // Shown as accepted at once; a failure sets it back.
        request.status = 1;
        view.listView.refresh();
    }
}
