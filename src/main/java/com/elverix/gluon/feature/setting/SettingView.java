/*
 * Builds and drives the settings page that SettingActivity hosts. The constructor inflates the
 * layout and wires the back button, the logout button and the version label, and it installs a
 * menu click handler that dispatches on each item's position key; onCreateContent then fills the
 * menu list. Menu taps start the phone-binding flow, a store rating page, bundled H5 pages, an
 * external view intent or the about page, and most of them send an analytics event. Logout goes
 * through a confirm dialog and then the account service; once a token arrives, the user cache is
 * cleared, login restarts and the pages close. The view's context is cast to Activity throughout,
 * so it must be one.
 */
package com.elverix.gluon.feature.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.framework.login.flow.LoginParams;
import com.elverix.framework.login.flow.LoginRouter;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.base.PageDelegate;
import com.elverix.gluon.common.appconfig.AppConfig;
import com.elverix.gluon.common.dialog.CenterTipsDialog;
import com.elverix.gluon.common.dialog.TwoButtonDialogBuilder;
import com.elverix.gluon.common.h.PrefsUtil;
import com.elverix.gluon.common.service.login.LoginConfigFactory;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.aboutus.AboutUsActivity;
import com.elverix.gluon.feature.analytics.ReportHelper;
import com.elverix.gluon.feature.debug.DebugSettings;
import com.elverix.gluon.feature.debug.UMeActivity;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.friends.request.FriendRequestModel;
import com.elverix.gluon.feature.h5.H5Activity;
import com.elverix.gluon.feature.me.MeConstants;
import com.elverix.gluon.feature.me.MeMenuAdapter;
import com.elverix.gluon.feature.me.MeMenuItem;

import java.util.ArrayList;
import java.util.List;

public final class SettingView extends PageDelegate implements View.OnClickListener {

    private View rootView;
    private RecyclerView menuList;
    private MeMenuAdapter menuAdapter;
    private MeConstants menuStore;
    private TextView logoutButton;
    private TextView versionText;
    /**
     * Package-private so that LoginFinishListener can finish the hosting activity through it;
     * every use casts it to Activity.
     */
    Context context;

    /**
     * Uptime of the previous version-label tap; onVersionTapped compares it with the current tap
     * to detect a quick run.
     */
    private long lastClickTime;
    private int clickCount = 0;

    /**
     * Resolved once when the view is built; performLogout calls it without looking it up again.
     */
    private LoginListener accountService = ObjectRegistry.Holder.get().get(LoginListener.class);

    public SettingView(Context context) {
        // Inflated with no parent; getView hands this root to the page host.
        rootView = View.inflate(context, R.layout.layout_setting, null);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);

        this.context = context;
        menuList = rootView.findViewById(R.id.rv_menus);
        logoutButton = rootView.findViewById(R.id.tvLogout);
        logoutButton.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(rootView.getContext());
        menuList.setHasFixedSize(true);
        menuList.setLayoutManager(manager);
        menuAdapter = new MeMenuAdapter();
        // Dispatches on MeMenuItem.position, the key set in onCreateContent, not on the item's
        // place in the list.
        menuAdapter.itemClickListener = new MeMenuAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(MeMenuItem menuItem) {
                switch(menuItem.position) {
                    case 5: // bind phone
                        LoginRouter loginRouter = ObjectRegistry.Holder.get()
                                .get(LoginRouter.class);
                        if (loginRouter != null) {
                            // The finish listener is registered before resetPassword starts, so
                            // that when that flow completes it removes itself and closes this
                            // page; with no router nothing starts, but the event is still
                            // reported.
                            loginRouter.addCallback(new LoginFinishListener(SettingView.this,
                                    loginRouter));
                            Activity activity = (Activity)context;
                            LoginParams params = LoginConfigFactory.createLoginConfig();
                            params.accountId = UserManager.getInstance().getUserId();
                            loginRouter.resetPassword(activity, params);
                        }
                        ReportHelper.report("profile_bind_phone_click");
                        break;
                    case 2: // rate us
                        try {
                            // First tries the market URI pinned to the store app's package; if
                            // nothing resolves it, falls back to the web details URL with no
                            // package, and if that also resolves nothing, the tap opens nothing.
                            String appPackageName = context.getPackageName();
                            String url = "market://details?id=" + appPackageName;
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(url));
                            browserIntent.setPackage("com.android.vending");
                            if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(browserIntent);

                            } else {
                                String anotherUrl = "https://play.google.com/store/apps/details?id=" + appPackageName;
                                browserIntent = new Intent(Intent.ACTION_VIEW);
                                browserIntent.setData(Uri.parse(anotherUrl));
                                if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                                    context.startActivity(browserIntent);
                                }
                            }
                        } catch (ActivityNotFoundException e) {
                        }
                        // Reported whether or not any activity was started.
                        ReportHelper.report("profile_rate_click");
                        break;
                    case 3: // terms of use
                        // Opens the bundled asset page in H5Activity, passing the localized title
                        // and the file URL as extras; no event is reported for this case.
                        new IntentBuilder.Builder()
                                .setTarget(H5Activity.class)
                                .putExtra("title",
                                        GluonApplication.instance.getString(R.string.title_terms_of_use))
                                .putExtra("url",
                                        "file:///android_asset/www/terms.html")
                                .start();
                        break;
                    case 4: // privacy policy
                        new IntentBuilder.Builder()
                                .setTarget(H5Activity.class)
                                .putExtra("title",
                                        GluonApplication.instance.getString(R.string.title_privacy_policy))
                                .putExtra("url",
                                        "file:///android_asset/www/privacy.html")
                                .start();
                        ReportHelper.report("profile_privacy_click");
                        break;
                    case 1: // WhatsApp group
                        Uri uri = Uri.parse("");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // If no activity handles the view intent, a toast is shown instead of
                        // letting the exception escape.
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.show("No Installation WhatsApp");
                        }
                        ReportHelper.report("profile_WhatsAppgroup_click");
                        break;
                    case 6: // about us
                        new IntentBuilder.Builder()
                                .setTarget(AboutUsActivity.class)
                                .start();
                        break;
                }
            }
        };
        menuList.setAdapter(menuAdapter);
        menuStore = new MeConstants();

        versionText = rootView.findViewById(R.id.tvVersion);
        // Falls back to 1.01 when the config has no appver entry, giving for example "<app name>
        // version 1.01".
        String versionName = AppConfig.getSetting("appver", "1.01");
        versionText.setText(GluonApplication.instance.getString(R.string.app_name) + " version " + versionName);
        // The label is built first and then suffixed according to the debug network type; type 3
        // turns "<app name> version 1.01" into "<app name> version 1.01-Test".
        if (DebugSettings.getDebugNetworkType() == 2) {
            versionText.setText(versionText.getText() + "");
        } else if (DebugSettings.getDebugNetworkType() == 3) {
            versionText.setText(versionText.getText() + "-Test");
        }
        versionText.setOnClickListener(this::onVersionTapped);
    }

    @Override
    public void onCreateContent(Bundle bundle) {
        // Positions are the keys the click handler switches on, not list indices; privacy policy
        // uses 4 while it sits third in the list.
        List<MeMenuItem> list = new ArrayList<>();
        MeMenuItem item1 = new MeMenuItem();
        item1.iconRes = R.drawable.setting_icon_whatsapp;
        item1.title = GluonApplication.instance.getString(R.string.me_menu_whatsapp_group);
        item1.position = 1;
        list.add(item1);
        MeMenuItem item2 = new MeMenuItem();
        item2.iconRes = R.drawable.setting_icon_rateus;
        item2.title = GluonApplication.instance.getString(R.string.me_menu_rateus);
        item2.position = 2;
        list.add(item2);
        MeMenuItem item3 = new MeMenuItem();
        item3.iconRes = R.drawable.setting_icon_privacy;
        item3.title = GluonApplication.instance.getString(R.string.me_menu_privacy_policy);
        item3.position = 4;
        list.add(item3);
        // The bind-phone item appears only when there is no user store, no record for the current
        // user id, or that record's channel is empty, so a user whose channel is set never sees
        // it.
        UserStore userStore = ObjectRegistry.Holder.get().get(UserStore.class);
        if (userStore == null || userStore.getUser(UserManager.getInstance().getUserId()) == null
                || TextUtils.isEmpty(userStore.getUser(UserManager.getInstance().getUserId()).channel)) {
            MeMenuItem item5 = new MeMenuItem();
            item5.iconRes = R.drawable.setting_icon_bind_phone;
            item5.title = GluonApplication.instance.getString(R.string.me_menu_bind_phone);
            item5.position = 5;
            list.add(item5);
        }
        MeMenuItem item6 = new MeMenuItem();
        item6.iconRes = R.drawable.ic_launcher;
        item6.title = GluonApplication.instance.getString(R.string.me_menu_about_us);
        item6.position = 6;
        list.add(item6);

        // Clearing before addAll keeps a repeated onCreateContent from duplicating items.
        menuAdapter.clear();
        menuAdapter.addAll(list);
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStartContent() {

    }

    @Override
    public void onStopContent() {

    }

    @Override
    public void onDestroyContent() {

    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvLogout:
                // Only the confirm button triggers logout; cancel just dismisses the dialog.
                CenterTipsDialog.OnButtonClickListener clickLogout = (dialog,obj)->performLogout(dialog,obj);
                TwoButtonDialogBuilder twoButtonDialogBuilder = new TwoButtonDialogBuilder(rootView.getContext());

                CenterTipsDialog.ButtonOption left = new CenterTipsDialog.ButtonOption();
                left.text = GluonApplication.instance.getString(R.string.g_cancel);
                left.listener = (dialog,obj)->dismissDialog(dialog,obj);

                CenterTipsDialog.ButtonOption right = new CenterTipsDialog.ButtonOption();
                right.text = GluonApplication.instance.getString(R.string.gluon_confirm);
                right.listener = clickLogout;

                // The builder's result is cast to CenterTipsDialog, so get must return that type.
                CenterTipsDialog dialog = (CenterTipsDialog) twoButtonDialogBuilder.
                        setMessageText(GluonApplication.instance.getString(R.string.gluon_logout)).
                        setLeftOption(left).setRightOption(right).get();
                dialog.show();
                break;
            case R.id.iv_back:
                // The back button closes the page without touching the session.
                finishSelf();
                break;
            default:
                break;
        }
    }

    private void performLogout(CenterTipsDialog dialog,Object obj) {
        // Logs out the current user id; all follow-up work runs in onTokenReceived, while onResult
        // ignores its outcome.
        accountService.logout(UserManager.getInstance().getUserId(),
                new LoginListener.ResultCallback() {
                    @Override
                    public void onResult(int result, boolean timeout, boolean cancel, String token) {

                    }

                    // Order matters: the cache is cleared before the login page starts, the new
                    // login is launched from this page's context before any page closes, and then
                    // the tracked current activity and this one are finished.
                    @Override
                    public void onTokenReceived(String phoneNumber, String token) {
                        // 清用户缓存
                        clearUserCache();
                        LoginRouter loginRouter = ObjectRegistry.Holder.get().get(LoginRouter.class);
                        loginRouter.startLogin((Activity) context, LoginConfigFactory.createLoginConfig());
                        // Finishes whatever activity the tracker reports as current; if that is
                        // this page, the isFinishing guard in finishSelf skips the second finish.
                        ActivityTracker.instance.getCurrentActivity().finish();
                        // 结束当前界面
                        finishSelf();
                    }
                });
    }

    /**
     * Finishes the hosting activity unless it is already finishing, so calling it after another
     * finish does nothing more.
     */
    private void finishSelf() {
        if (!((Activity) context).isFinishing()) {
            ((Activity) context).finish();
        }
    }

    /**
     * Static handler for the cancel button; it dismisses the dialog only while it is still
     * showing.
     */
    private static void dismissDialog(CenterTipsDialog dialog,Object obj){
        if(dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Resets per-user local state: the stored config-date preference becomes an empty string, the
     * last friend-request time becomes 0 and the unread count becomes 0.
     */
    static void clearUserCache() {
        PrefsUtil.putString(GluonApplication.instance, "religion_formula_config_date", "");
        FriendRequestModel.getInstance();
        FriendRequestModel.saveLastRequestTime(0L);
        FriendRequestModel.saveUnreadCount(0);
    }

    /**
     * A tap counts only if it comes within 600 ms of the previous one, and a slower tap resets the
     * count to 0. The first tap of a run therefore resets to 0, so six quick taps reach 5 and open
     * UMeActivity once. Further quick taps push the count past 5 and open nothing more until a
     * slow tap resets it.
     */
    private void onVersionTapped(View v) {
        // The handler acts only when FileLogger.isChinaUser() is true; otherwise taps are ignored
        // and lastClickTime stays unchanged.
        if (FileLogger.isChinaUser()) {
            final long now = SystemClock.uptimeMillis();
            if (now - lastClickTime < 600L) {
                ++clickCount;
                if (5L == clickCount) {
                    new IntentBuilder.Builder()
                            .setTarget(UMeActivity.class)
                            .start();
                }
            } else {
                clickCount = 0;
            }
            // Updated on every counted tap, so the 600 ms window applies between consecutive taps,
            // not across the whole run.
            lastClickTime = now;
        }
    }
}
