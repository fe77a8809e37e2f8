/*
 * Builds the moments screen: a FrameLayout that inflates the list, the title bar, a bottom input
 * row and an empty-state footer, and forwards user actions to a ViewCallback. The owner must set
 * that callback before any like, send, paging or progress query, because those methods use it
 * directly. The list reports back through MomentListView.LeaveViewCallback; a comment request
 * either opens CreatePostActivity or shows a reused CommentPopup whose presenter receives the
 * target. Keyboard hides, from the edit text or from SoftKeyboardWatcher, collapse the header
 * leave view. A loading dialog shown on send is closed by the owner through dismissProgress.
 */
package com.elverix.gluon.feature.moments;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.common.dialog.DialogFactory;
import com.elverix.gluon.common.dialog.LoadingDialog;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.common.util.KeyboardUtil;
import com.elverix.gluon.common.util.SoftKeyboardWatcher;
import com.elverix.gluon.common.util.ViewUtils;
import com.elverix.gluon.common.widgets.KeyboardEditText;
import com.elverix.gluon.common.widgets.SimpleTextWatcher;
import com.elverix.gluon.common.widgets.SimpleTitleLayout;
import com.elverix.gluon.feature.contacts.profile.FriendProfileActivity;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.moments.comment.CommentPopup;
import com.elverix.gluon.feature.moments.comment.CommentPresenter;
import com.elverix.gluon.feature.moments.comment.CommentTarget;
import com.elverix.gluon.feature.moments.post.CreatePostActivity;

import java.util.List;

/**
 * 朋友圈主页面View
 */
public class MomentsView extends FrameLayout implements View.OnClickListener, MomentListView.LeaveViewCallback {

    /**
     * 标题
     */
    private SimpleTitleLayout titleLayout;
    public MomentListView momentList;

    /**
     * 列表没有数据时显示
     */
    LinearLayout emptyView;
    /**
     * Parts of the separately inflated empty-state layout, which is attached to the list as a
     * footer when there are no posts.
     */
    TextView retryButton;
    TextView emptyMessageView;
    ImageView emptyImage;

    private ImageView sendButton;

    /**
     * 输入框
     */
    private KeyboardEditText inputEdit;

    ImageView inputAvatar;

    /**
     * Hidden by every keyboard hide and by tapping it; nothing in this class makes it visible
     * again.
     */
    private FrameLayout headerLeaveView;

    /**
     * 输入弹窗
     */
    private CommentPopup inputDialog;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 统一的ViewCallback
     */
    private ViewCallback callback;

    /**
     * Created once in the constructor for the activity that ActivityTracker reports as current,
     * and cancelable with the back key.
     */
    private LoadingDialog progressDialog;

    public MomentsView(Context context) {
        super(context);

        // Inflates straight into this FrameLayout, so the findViewById calls below search its own
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.activity_moments, this);

        titleLayout = findViewById(R.id.leaveTitle);
        titleLayout.setBackClickListener(this::onBackClicked);

        momentList = findViewById(R.id.leaveListView);
        momentList.setLeaveViewCallback(this);
        // Empty view
        emptyView = (LinearLayout) ViewUtils.inflate(getContext(), R.layout.layout_moment_common_empty);
        retryButton = emptyView.findViewById(R.id.bt_retry);
        retryButton.setOnClickListener(this);
        emptyMessageView = emptyView.findViewById(R.id.tvEmptyMessage);
        emptyImage = emptyView.findViewById(R.id.ivEmptyMessage);

        sendButton = findViewById(R.id.ivSend);
        sendButton.setOnClickListener(this);
        inputEdit = findViewById(R.id.etInput);
        // First route to hideHeader: the edit text's own key-hide listener.
        inputEdit.setOnKeyBoardHideListener(new KeyboardEditText.OnKeyHideListener() {
            @Override
            public void onKeyHide(int keyCode, KeyEvent event) {
                hideHeader();
            }
        });
        inputEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Send stays disabled and half transparent while the trimmed text is empty; for
                // example, three spaces trim to length 0.
                String text = inputEdit.getText().toString().trim();
                sendButton.setEnabled(text.length() > 0);
                sendButton.setAlpha(text.length() > 0 ? 1f : 0.5f);
            }
        });
        inputAvatar = findViewById(R.id.ivInputAvatar);
        headerLeaveView = findViewById(R.id.flHeaderLeaveView);
        headerLeaveView.setOnClickListener(this::onHeaderClicked);

        progressDialog = (LoadingDialog) DialogFactory.newLoadingBuilder(ActivityTracker.instance.getCurrentActivity()).setBackCancelable(true).get();

        // Second route to hideHeader, through a SoftKeyboardWatcher attached to this view.
        SoftKeyboardWatcher mKeyboardWatcher = new SoftKeyboardWatcher(this);
        mKeyboardWatcher.setOnKeyboardHiddenListener(new SoftKeyboardWatcher.OnKeyboardHiddenListener() {
            @Override
            public void onKeyboardHidden() {
                hideHeader();
            }
        });
    }

    /**
     * Casts the context to Activity, so this view must be created with an Activity context.
     */
    private void onBackClicked(View view) {
        ((Activity) getContext()).finish();
    }

    private void onHeaderClicked(View view) {
        hideHeader();
        KeyboardUtil.hideKeyboard(inputEdit, getContext());
    }

    @Override
    public final boolean canLoadMore() {
        return callback.canLoadMore();
    }

    @Override
    public final int getProgress() {
        // Delegated to the owner's getStatus with the fixed type -10001.
        return callback.getStatus(-10001);
    }

    /**
     * 数据加载完成展示
     *
     * @param moments  朋友圈列表
     * @param visitors 到访客
     */
    public final void showMoments(List<MomentPost> moments, List<GameProfile> visitors) {
        // Null and empty post lists are handled alike. The empty footer is added with the empty
        // message and image, and retry is hidden because this is a valid empty result, not a
        // failure.
        momentList.setData(moments);
        momentList.setVisitors(visitors);
        if (moments == null || moments.isEmpty()) {
            momentList.addFooterView(emptyView);
            emptyMessageView.setText(GluonApplication.instance.getString(R.string.moment_empty));
            emptyImage.setImageResource(R.drawable.leave_empty);
            retryButton.setVisibility(GONE);
        } else {
            momentList.removeHeaderView(emptyView);
        }
    }

    /**
     * 添加了新Leave
     *
     * @param post 新添加的Leave
     */
    public final void addNewMoment(MomentPost post) {
        // Inserts the new post at the top of the list.
        momentList.addFirstMoment(post);
        momentList.removeHeaderView(emptyView);
    }

    /**
     * Must be set before the list asks canLoadMore or getProgress, or before the user likes or
     * sends, since those calls dereference it with no null check.
     */
    public void setCallback(ViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void showInputFor(final CommentTarget target) {
        // Type 1 opens CreatePostActivity for userId and adds INTENT_NORMAL false when position is
        // 1. Any other type shows the comment popup instead.
        if (target.type == 1) {
            if (target.position == 1) {
                new IntentBuilder.Builder().setTarget(CreatePostActivity.class).putExtra("INTENT_UID", userId).putExtra("INTENT_NORMAL", false).start();
            } else {
                new IntentBuilder.Builder().setTarget(CreatePostActivity.class).putExtra("INTENT_UID", userId).start();
            }
        } else {
            // The popup is created on first use and then reused; its key-hide listener dismisses
            // it.
            if (inputDialog == null) {
                inputDialog = new CommentPopup(MomentsView.this);
                inputDialog.getInput().setOnKeyBoardHideListener(
                        new KeyboardEditText.OnKeyHideListener() {
                            @Override
                            public void onKeyHide(int now, KeyEvent event) {
                                onInputKeyHide(now, event);
                            }
                        });
            }
            inputDialog.showAtLocation(this, Gravity.BOTTOM, 0, 0);
            if (target.type == 1) {
                target.targetId = userId;
            }
            // Presenter state is overwritten for each target: currentUid takes targetId, and
            // postId takes the target's text field.
            CommentPresenter presenter = inputDialog.presenter;
            presenter.target = target;
            presenter.currentUid = target.targetId;
            presenter.postId = target.text;
            presenter.inputView.setPostInfo(target);
            inputDialog.getInput().requestFocus();
            // The keyboard is requested 100 ms later, after the popup has been shown and its input
            // has focus.
            MainThreadUtil.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            }, 100L);
        }
    }

    private void onInputKeyHide(int now, KeyEvent event) {
        inputDialog.dismiss();
    }

    private void showKeyboard() {
        EditText editText = inputDialog.getInput();
        // Returns without showing the keyboard when the input has no context.
        if (editText.getContext() == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(editText, 0);
        }
    }

    @Override
    public final void onLikeClicked(MomentPost post) {
        // Sends the opposite of the current state: a liked post sends 0, an unliked one sends 1.
        callback.onLikeResult(post.postId, post.liked ? 0 : 1);
    }

    @Override
    public final void openProfile(String uid, String nick) {
        // Tapping one's own name does nothing; the current user's profile comes from UserStore and
        // is compared by userId. If that profile is missing, the friend page opens anyway.
        GameProfile profile = ObjectRegistry.Holder.get().get(UserStore.class).getUser(UserManager.getInstance().getUserId());
        if (profile != null && profile.userId.equals(uid)) {
            return;
        }
        new IntentBuilder.Builder().setTarget(FriendProfileActivity.class).putExtra("userId", uid).putExtra("userName", nick).start();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_retry) {
            // Retry consults canLoadMore, then shows the list's loading indicator.
            canLoadMore();
            momentList.removeHeaderView(emptyView);
            momentList.showLoadingView();
        } else if (view.getId() == R.id.ivSend) {
            // Unlike the watcher, this checks the untrimmed length, and the text is passed to
            // onUserSelected as typed. The dialog is shown only if it is not already showing.
            if (inputEdit.getText().length() > 0) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                callback.onUserSelected(inputEdit.getText().toString());
                KeyboardUtil.hideKeyboard(inputEdit, getContext());
                hideHeader();
            }
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTitleText(String title) {
        titleLayout.setText(title);
    }

    /**
     * Called by the owner to close the dialog opened when the user sends.
     */
    public final void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void hideHeader() {
        headerLeaveView.setVisibility(GONE);
    }

    public void setInputHint(String hint) {
        inputEdit.setHint(hint);
        // The hint is applied to both the bottom input and the list's own input view.
        momentList.setInputHint(hint);
    }

    public MomentListView getMomentListView() {
        return momentList;
    }

    public final void hideTitle() {
        titleLayout.setVisibility(GONE);
    }

    public void setVisitorViewVisibility(int visibility) {
        momentList.setVisitorViewVisibility(visibility);
    }

    public void setInputViewVisibility(int visibility) {
        momentList.setInputViewVisibility(visibility);
    }

    /**
     * 统一管理的ViewCallback辅助接口
     */
    interface ViewCallback {
        /**
         * 用户选择了输入文字
         *
         * @param text 输入的文字
         */
        void onUserSelected(String text);

        /**
         * 有喜欢点击触发
         *
         * @param momentId Leave id
         * @param like     是否喜欢
         */
        void onLikeResult(String momentId, int like);

        /**
         * 是否可以加载更多
         */
        boolean canLoadMore();

        /**
         * 获取单一状态
         *
         * @param type 哪一种类型状态
         */
        int getStatus(int type);
    }
}
