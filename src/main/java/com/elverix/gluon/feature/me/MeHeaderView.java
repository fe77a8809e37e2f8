/*
 * Builds the profile header that sits above the user's moment list. It inflates the header layout,
 * fills the avatar, nickname, ID and gender from a GameProfile, and routes taps to the
 * edit-profile, settings or password-reset flows. A scroll listener on the header background
 * recolors the status bar as the header leaves the screen, but only while bgOverOpen is true;
 * MePresenter sets that flag on start and clears it on stop. The last computed color and the
 * scrolledOver flag are kept in fields so MePresenter can restore the status bar when the page
 * starts again.
 */
package com.elverix.gluon.feature.me;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.uc.gluon.R;
import com.elverix.framework.login.flow.LoginParams;
import com.elverix.framework.login.flow.LoginRouter;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.utils.statusbar.StatusBarHelper;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.image.UrlCacheKey;
import com.elverix.gluon.common.overlay.GuideUtils;
import com.elverix.gluon.common.service.login.LoginConfigFactory;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.analytics.ReportHelper;
import com.elverix.gluon.feature.editprofile.EditProfileActivity;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.setting.SettingActivity;

public final class MeHeaderView extends FrameLayout implements View.OnClickListener {

    /**
     * Package-private so MePresenter can read it; true means the status bar should show
     * scrollOverBgColor rather than transparency.
     */
    boolean scrolledOver = false;
    /**
     * Set by the attach-state listener; the scroll handler uses it to force a white status bar
     * when the header's top sits exactly at 0.
     */
    private boolean detached = false;
    // 是否需要监听 onScrollChange 事件
    private boolean bgOverOpen = false;
    private ImageView avatarView;
    private ImageView genderView;
    private TextView nickNameView;
    private TextView userIdView;
    private ImageView headBgView;
    private UserStore userService;
    private String userId;
    /**
     * Last status-bar color the scroll handler chose; it stays 0 until the header is first
     * scrolled past.
     */
    private int scrollOverBgColor;
    private View settingLayout;
    private View editLayout;
    private View bindPhoneLayout;

    /**
     * The context must be an Activity, because the scroll and click handlers cast getContext() to
     * Activity.
     */
    public MeHeaderView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_me_header, this);
        avatarView = findViewById(R.id.ivAvatar);
        nickNameView = findViewById(R.id.tvNickName);
        userIdView = findViewById(R.id.tvUserId);
        genderView = findViewById(R.id.ivGender);
        headBgView = findViewById(R.id.head_bg);
        avatarView.setOnClickListener(this);
        // A long press on the ID copies the session ID rather than opening anything.
        userIdView.setOnLongClickListener(v -> copyUserId(v));

        // The user ID is read once here, so copyUserId always looks up the user that was current
        // when the header was built.
        userId = UserManager.getInstance().getUserId();
        userService = ObjectRegistry.Holder.get().get(UserStore.class);

        bindPhoneLayout = findViewById(R.id.bind_phone_layout);
        bindPhoneLayout.setOnClickListener(this);
        editLayout = findViewById(R.id.llEdit);
        editLayout.setOnClickListener(this);
        settingLayout = findViewById(R.id.llSetting);
        settingLayout.setOnClickListener(this);

        headBgView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public final void onScrollChanged() {
                if (!bgOverOpen) {
                    // 不处理 onScrollChange 事件
                    return;
                }

                // The code treats a rect bottom at or above 0 as meaning the header has fully left
                // the top of the screen.
                Rect headerRect = GuideUtils.getScreenRect(headBgView);
                if (headerRect.bottom <= 0) {
                    scrolledOver = true;
                    Rect avatarRect = GuideUtils.getScreenRect(avatarView);
                    if (avatarRect.bottom <= 0) {
                        scrollOverBgColor = Color.WHITE;
                    } else {
                        // Both distances are negative here, because header bottom ≤ 0 < avatar
                        // bottom, so titleDistance is never zero. Example: header bottom −20 and
                        // avatar bottom 40 give topDistance −40 and titleDistance −60.
                        float topDistance = -avatarRect.bottom;
                        float titleDistance = headerRect.bottom - avatarRect.bottom;

                        // Continuing the example, alpha = 255 − (−40·255/−60) = 255 − 170 = 85. As
                        // the avatar's bottom nears 0, the ratio nears 0 and alpha nears 255; a
                        // header bottom of exactly 0 gives a ratio of 1 and alpha 0.
                        int alpha = (int) (0xFF - topDistance * 0xFF / titleDistance);
                        scrollOverBgColor = Color.argb(alpha, 0xFF, 0xFF, 0xFF);
                    }
                    StatusBarHelper
                        .setStatusBarColor((Activity) getContext(), scrollOverBgColor, true, true);
                } else if (headerRect.top != 0) {
                    scrolledOver = false;
                    StatusBarHelper.setStatusBarColor((Activity) getContext(), 0, false, true);
                } else if (detached) {
                    scrolledOver = true;
                    scrollOverBgColor = Color.WHITE;
                    StatusBarHelper
                        .setStatusBarColor((Activity) getContext(), scrollOverBgColor, true, true);
                }
            }
        });

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public final void onViewAttachedToWindow(View v) {
                detached = false;
            }

            @Override
            public final void onViewDetachedFromWindow(View v) {
                detached = true;
            }
        });
    }

    /**
     * Copies the user's sessionId, the same value shown after "AajaFrenz ID:" in setUserInfo, to
     * the clipboard. Returning false leaves the long-click unconsumed.
     */
    private boolean copyUserId(View v) {
        Context context = GluonApplication.instance;
        String sessionId = userService.getUser(userId).sessionId;
        ClipboardManager cm = (ClipboardManager) context
            .getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData mClipData = ClipData.newPlainText("text", sessionId);
        cm.setPrimaryClip(mClipData);
        ToastUtils.show("copy success");
        return false;
    }

    /**
     * Lets the presenter switch scroll-driven status-bar updates on and off without removing the
     * listener.
     */
    public final void setBgOverOpen(boolean bgOverOpen) {
        this.bgOverOpen = bgOverOpen;
    }

    public final int getScrollOverBgColor() {
        return scrollOverBgColor;
    }

    /**
     * A null profile leaves every view showing whatever it held before.
     */
    public final void setUserInfo(GameProfile profile) {
        if (profile == null) {
            return;
        }
        nickNameView.setText(profile.title);
        // The avatar is loaded through Glide keyed by a UrlCacheKey built from the uid, cropped to
        // a circle, with the default avatar as placeholder. An empty uid skips loading and keeps
        // the current image.
        if (!TextUtils.isEmpty(profile.uid)) {
            RequestOptions requestCircle = RequestOptions.circleCropTransform();
            ((RequestBuilder) Glide.with(avatarView).load(new UrlCacheKey(profile.uid)).placeholder(R.drawable.default_avatar))
                .apply(requestCircle)
                .into(avatarView);
        }
        userIdView.setText("AajaFrenz ID: " + profile.sessionId);
        genderView.setVisibility(View.VISIBLE);
        // mapLevel 1 shows the man icon and 2 the woman icon; any other value hides the icon
        // entirely.
        if (profile.mapLevel == 1) {
            genderView.setImageResource(R.drawable.sex_man);
        } else if (profile.mapLevel == 2) {
            genderView.setImageResource(R.drawable.sex_woman);
        } else {
            genderView.setVisibility(View.GONE);
        }
        // This only ever makes the bind-phone row visible; a later profile that has a channel does
        // not hide it again.
        if (TextUtils.isEmpty(profile.channel)) {
            bindPhoneLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onClick(View view) {
        // The avatar and the edit row both open EditProfileActivity with request code 100 and
        // report the same analytics event.
        if (view.getId() == R.id.ivAvatar || view.getId() == R.id.llEdit) {
            new IntentBuilder.Builder().setRequestCode(100)
                .putExtra("mIdentify", UserManager.getInstance().getUserId())
                .setTarget(EditProfileActivity.class)
                .start();
            ReportHelper.report("profile_edit_click");
        } else if (view.getId() == R.id.llSetting) {
            new IntentBuilder.Builder().setTarget(SettingActivity.class).start();
        } else if (view.getId() == R.id.bind_phone_layout) {
            LoginRouter router = ObjectRegistry.Holder.get()
                .get(LoginRouter.class);
            // With no LoginRouter registered, tapping the bind-phone row does nothing.
            if (router != null) {
                LoginRouter.LoginCallback callback = new LoginRouter.LoginCallback() {
                    @Override
                    public final void onLoginFinished() {
                        // The callback unregisters itself before finishing the host Activity, so
                        // it runs at most once.
                        router.removeCallback(this);
                        ((Activity) getContext()).finish();
                    }
                };
                router.addCallback(callback);
                LoginParams loginParams = LoginConfigFactory.createLoginConfig();
                // The reset-password flow gets the current user's ID filled in, overriding
                // whatever the factory config holds.
                loginParams.accountId = UserManager.getInstance().getUserId();
                router.resetPassword((Activity) getContext(), loginParams);
            }
        }
    }
}
