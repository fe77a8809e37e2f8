/*
 * Robolectric tests of the settings screen, the about screen, the web page screen, profile editing
 * and the debug screen, each run for a new guest signed in before the test. Each test clicks
 * through real activities and reads back the intents the application started, one at a time,
 * through nextStarted. Menu rows are found by their title after the RecyclerView has been laid
 * out. Effects on the server are checked through GameServer's user records. Setup also clears
 * state that earlier tests in the same process left behind: tracked activities, requests still in
 * flight, and extra TokenExpiredHandler watchers in GluonRequest's static list.
 */
package com.elverix.gluon.feature.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elverix.framework.login.LoginScreens;
import com.elverix.framework.login.ui.account.FillPhoneActivity;
import com.elverix.framework.login.ui.vrcode.VerifyPhoneCodeActivity;
import com.elverix.gluon.GuestLogin;
import com.elverix.gluon.StartApp;
import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.common.appconfig.AppConfig;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.service.gallery.CropActivity;
import com.elverix.gluon.common.network.TokenExpiredHandler;
import com.elverix.gluon.common.util.DateUtils;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.aboutus.AboutUsActivity;
import com.elverix.gluon.feature.debug.DebugSettings;
import com.elverix.gluon.feature.debug.UMeActivity;
import com.elverix.gluon.feature.editprofile.EditProfileActivity;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.h5.H5Activity;
import com.elverix.gluon.feature.main.MainActivity;
import com.elverix.gluon.feature.me.MeHeaderView;
import com.elverix.gluon.feature.me.MePresenter;
import com.elverix.stubserver.FarmPaths;
import com.elverix.stubserver.GameServer;
import com.uc.gluon.R;
import com.uc.gluon.SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

/** Settings, about, the web page, edit profile and the debug screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Started again for every test, and reset before the guest signs in.
     */
    private GameServer server;
    /**
     * The guest's uid, compared with the user id after logout and after phone binding.
     */
    private String me;

    @Before
    public void logIn() throws Exception {
        // Clears the activities that ActivityTracker kept from earlier tests.
        ActivityTracker.instance.activities.clear();
        // Requests left running by an earlier test end against the state they were sent to, and
        // the expired-token watchers of earlier tests' applications (a static list) are dropped.
        StartApp.settle(300);
        // Reflection reads GluonRequest's private static statusListeners list.
        Field field = GluonRequest.class.getDeclaredField("statusListeners");
        field.setAccessible(true);
        List<?> watchers = (List<?>) field.get(null);
        // After this loop, current is the last TokenExpiredHandler in the list.
        Object current = null;
        for (Object watcher : watchers) {
            current = watcher instanceof TokenExpiredHandler ? watcher : current;
        }
        // Every other TokenExpiredHandler is removed, leaving at most one, the last registered.
        for (Object watcher : watchers) {
            if (watcher instanceof TokenExpiredHandler && watcher != current) {
                watchers.remove(watcher);
            }
        }
        server = GameServer.start();
        // reset follows start, so each test begins from the server's reset state.
        server.reset();
        // A new guest signs in; its uid must be non-empty.
        me = GuestLogin.logIn();
        assertFalse(TextUtils.isEmpty(me));
    }

    /**
     * Takes the next activity start the application recorded; each call consumes one.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void clickMenu(Activity settings, String title) {
        clickRow(settings.findViewById(R.id.rv_menus), title);
    }

    /**
     * Measure and layout at 1000 by 2000 px make the RecyclerView create its rows, so only rows
     * that fit in that area can be matched. The first row whose tv_title equals the title is
     * clicked; if none matches, an AssertionError naming the title is thrown.
     */
    private static void clickRow(RecyclerView menus, String title) {
        menus.measure(0, 0);
        menus.layout(0, 0, 1000, 2000);
        for (int i = 0; i < menus.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) menus.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.tv_title)).getText())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no menu " + title);
    }

    @Test
    public void settingsRatesUsOpensPrivacyAndLogsOutToTheLoginScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A ResolveInfo is registered for this exact market intent, so the package manager can
        // resolve it to the store package.
        Intent market = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + app.getPackageName()))
                .setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        clickMenu(settings, app.getString(R.string.me_menu_rateus));
        Intent rate = nextStarted();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), rate.getData());
        assertEquals("com.android.vending", rate.getPackage());

        clickMenu(settings, app.getString(R.string.me_menu_privacy_policy));
        Intent privacy = nextStarted();
        assertEquals(H5Activity.class.getName(), privacy.getComponent().getClassName());
        // The privacy policy opens in H5Activity, with a local asset file passed in the url extra.
        assertEquals("file:///android_asset/www/privacy.html", privacy.getStringExtra("url"));

        clickMenu(settings, app.getString(R.string.me_menu_bind_phone));
        Intent bind = nextStarted();
        assertEquals(FillPhoneActivity.class.getName(), bind.getComponent().getClassName());

        // Logout shows a confirm dialog, and its btn_right accepts.
        settings.findViewById(R.id.tvLogout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.btn_right).performClick();
        // After settling, the login screen has been started, the stored user id is empty, and
        // settings is finishing.
        StartApp.settle(200);
        assertEquals(FillPhoneActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", UserManager.getInstance().getUserId());
        assertTrue(settings.isFinishing());
    }

    /** Job: settings' bind-phone row binds a phone to the signed-in guest, who keeps their account and farm. */
    @Test
    public void bindPhoneKeepsTheGuestsAccountAndFarm() throws Exception {
        Locale locale = Locale.getDefault();
        // The locale is switched to en-IN for the phone flow; finally restores it even if the flow
        // fails.
        Locale.setDefault(new Locale("en", "IN"));
        try {
            Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            clickMenu(settings, settings.getString(R.string.me_menu_bind_phone));
            FillPhoneActivity fill = LoginScreens.follow(FillPhoneActivity.class);
            LoginScreens.type(fill, R.id.etPhoneNum, "9876543219");
            LoginScreens.clickSendingCode(fill, R.id.btn_continue);
            VerifyPhoneCodeActivity verify = LoginScreens.follow(VerifyPhoneCodeActivity.class);
            // LoginScreens.code reads the code the server issued for the number, stored under the
            // 91- prefix.
            LoginScreens.type(verify, R.id.ev_code, LoginScreens.code(server, "91-9876543219"));
            LoginScreens.click(verify, R.id.btn_continue);
            // Blocks until the verify screen finishes.
            LoginScreens.waitFor(verify::isFinishing);
        } finally {
            Locale.setDefault(locale);
        }
        // Binding keeps the same uid, so the guest account was not replaced by a new one.
        assertEquals(me, UserManager.getInstance().getUserId());
        assertTrue(LoginScreens.loggedIn());
        // The server's record for that uid now carries the bound phone.
        assertEquals("91-9876543219", server.users.get(me).optString("phone"));
        // the guest's starting seeds are still in the same account's warehouse
        assertEquals(5, FarmPaths.warehouse(server, me).getJSONObject("seed").optInt("1"));
    }

    @Test
    public void settingsAboutUsShowsTheAppVersionAndOpensPrivacyAndTerms() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings screen shows the app version with the app's name in front; the about screen
        // shows the same number with a V in front.
        assertEquals("Gluon version 1.9.2.0", ((TextView) settings.findViewById(R.id.tvVersion)).getText().toString());
        clickMenu(settings, "About us");
        Intent opened = nextStarted();
        assertEquals(AboutUsActivity.class.getName(), opened.getComponent().getClassName());
        // The about screen is built from the very intent settings started.
        Activity about = Robolectric.buildActivity(AboutUsActivity.class, opened).setup().get();
        assertEquals("V1.9.2.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.tv_privacy).performClick();
        assertEquals("file:///android_asset/www/privacy.html", nextStarted().getStringExtra("url"));
        about.findViewById(R.id.tv_terms_of_use).performClick();
        Intent terms = nextStarted();
        assertEquals(H5Activity.class.getName(), terms.getComponent().getClassName());
        assertEquals("file:///android_asset/www/terms.html", terms.getStringExtra("url"));
    }

    @Test
    public void webPageLoadsTheGivenUrlUnderItsTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class)
                .putExtra("title", "Terms").putExtra("url", "file:///android_asset/www/terms.html");
        Activity page = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // The shadow WebView records the last URL loaded, which must be the url extra.
        assertEquals("file:///android_asset/www/terms.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void editProfileSavesNameGenderAndACroppedAvatarAndRefusesAnEmptyName() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The camera and storage permissions are granted up front, so the avatar flow below can
        // open the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, EditProfileActivity.class).putExtra("from_login", false);
        Activity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        EditText name = edit.findViewById(R.id.etNickName);
        View save = edit.findViewById(R.id.tvSave);
        name.setText("");
        // An empty name keeps save disabled.
        assertFalse(save.isEnabled());

        // The gallery hands back a picked image's Uri; the crop screen writes the square it keeps.
        File picked = new File(app.getCacheDir(), "picked.png");
        // A 40 by 20 PNG in the cache directory is the image the gallery returns.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The avatar click opens a dialog whose list is searched by row title, the same way as the
        // settings menu.
        edit.findViewById(R.id.iv_avatar).performClick();
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.rv_list),
                app.getString(R.string.me_profile_avatar_dialog_item_choose_photo));
        StartApp.settle(100);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // ACTION_PICK is answered with RESULT_OK and the file's Uri, which leads the edit screen
        // to start CropActivity.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        StartApp.settle(100);
        Intent cropping = nextStarted();
        assertEquals(CropActivity.class.getName(), cropping.getComponent().getClassName());
        Activity crop = Robolectric.buildActivity(CropActivity.class, cropping).setup().get();
        crop.findViewById(R.id.tvDone).performClick();
        // Settles up to 100 times, 50 ms each, until the crop screen finishes.
        for (int i = 0; i < 100 && !crop.isFinishing(); i++) {
            StartApp.settle(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop result goes back to the edit screen with RESULT_OK and no data intent.
        shadowOf(edit).receiveResult(cropping, Activity.RESULT_OK, null);

        name.setText("Farmer Joe");
        // Picking female is stored on the server as gender 2.
        edit.findViewById(R.id.ivFemale).performClick();
        assertTrue(save.isEnabled());
        save.performClick();
        // Saving ends with the edit screen finishing; the loop waits up to 100 times 50 ms for it.
        for (int i = 0; i < 100 && !edit.isFinishing(); i++) {
            StartApp.settle(50);
        }
        assertTrue(edit.isFinishing());
        JSONObject user = server.user(me);
        assertEquals("Farmer Joe", user.getString("username"));
        assertEquals(2, user.getInt("gender"));
        // The avatar URL must start with the server's file URL for avatar_ followed by the uid.
        assertTrue(user.getString("avatar").startsWith(server.fileUrl("avatar_" + me)));

        // The Me tab's header shows the new name.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A MeHeaderView in a bare activity, driven through its presenter's onCreate and onStart,
        // shows the saved name.
        MeHeaderView header = new MeHeaderView(host);
        MePresenter tab = new MePresenter(header);
        tab.onCreate(null);
        tab.onStart();
        assertEquals("Farmer Joe", ((TextView) header.findViewById(R.id.tvNickName)).getText().toString());
    }

    @Test
    public void firstLoginProfileSkipOpensTheMainScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class)
                .putExtra("from_login", true);
        Activity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        // With from_login true, skip finishes the edit screen and opens MainActivity.
        edit.findViewById(R.id.iv_skip).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void debugScreenKeepsDevModeCopiesTheIdOpensTheLogAndRestartsOnAnotherNetwork() {
        Activity debug = Robolectric.buildActivity(UMeActivity.class).setup().get();
        CheckBox devMode = debug.findViewById(R.id.cbDevMode);
        // Dev mode is toggled twice, so it ends at the value it started with.
        boolean was = DebugSettings.isDevMode();
        devMode.performClick();
        assertEquals(!was, DebugSettings.isDevMode());
        devMode.performClick();
        assertEquals(was, DebugSettings.isDevMode());

        debug.findViewById(R.id.tvCopyUtdid).performClick();
        ClipboardManager clipboard = (ClipboardManager) debug.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNotNull(clipboard.getPrimaryClip());
        // The copy row puts AppConfig's utdid into the clipboard's first item.
        assertEquals(AppConfig.getUtdid(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        debug.findViewById(R.id.tvOpenLog).performClick();
        Intent log = nextStarted();
        assertEquals(H5Activity.class.getName(), log.getComponent().getClassName());
        // The log URL is the log directory, then the current date, then "_log.html".
        assertEquals(FileLogger.getLogDirectory() + DateUtils.getCurrentDate() + "_log.html", log.getStringExtra("url"));

        try {
            ((RadioButton) debug.findViewById(R.id.rbDebug)).setChecked(true);
            // Restarting with rbDebug checked sets the network type to 3, starts SplashActivity
            // and finishes the debug screen.
            debug.findViewById(R.id.tvRestart).performClick();
            assertEquals(3, DebugSettings.getDebugNetworkType());
            assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertTrue(debug.isFinishing());
        } finally {
            // The network type is set back to 1 even if an assert above fails.
            DebugSettings.setDebugNetworkType(1);
        }
    }
}
