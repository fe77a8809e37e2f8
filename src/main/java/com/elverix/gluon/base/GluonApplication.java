/*
 * Application entry point that wires the app's services at process start and reacts to login
 * results. attachBaseContext publishes the static instance before anything else runs. onCreate
 * registers, on the calling thread, activity tracking, the environment class, a connectivity
 * receiver, and the account, login and router services. It also sets up token-expiry handling and
 * analytics. Attribution, the game config fetch, the picker services, the uploader and the pending
 * push token upload are handed to MainThreadUtil.runOrPost. onSuccess and onFailure add or remove
 * per-user services keyed by identify, and onLoginFinished chooses the first screen.
 */
package com.elverix.gluon.base;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.elverix.framework.EnvironmentHolder;
import com.elverix.framework.login.LoginNavigator;
import com.elverix.framework.login.flow.LoginRouter;
import com.elverix.framework.mediapick.DefaultImagePicker;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.framework.registry.auth.LoginParam;
import com.elverix.framework.registry.picker.ImagePicker;
import com.elverix.framework.report.EventReporter;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.network.NetworkConnectChangedReceiver;
import com.elverix.gluon.common.network.TokenExpiredHandler;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.common.overlay.KeyedGuide;
import com.elverix.gluon.common.push.PushTokenManager;
import com.elverix.gluon.common.service.account.DefaultAccountService;
import com.elverix.gluon.common.service.farmgame.FarmGameServiceImpl;
import com.elverix.gluon.common.service.friend.FriendServiceImpl;
import com.elverix.gluon.common.service.login.LoginService;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.common.service.session.ShareService;
import com.elverix.gluon.common.service.session.GameLifecycle;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.upload.UploaderInitializer;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.common.work.WorkService;
import com.elverix.gluon.feature.analytics.ReportHelper;
import com.elverix.gluon.feature.analytics.UmengReporter;
import com.elverix.gluon.feature.editprofile.EditProfileActivity;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.GameConfigSync;
import com.elverix.gluon.feature.game.guide.GuideStore;
import com.elverix.gluon.feature.main.MainActivity;

import java.util.Map;

public class GluonApplication extends MultiDexApplication implements LoginListener.PhoneCallback, LoginRouter.LoginCallback {
    public static GluonApplication instance;

    @Override
    public void attachBaseContext(Context base) {
        // Set before super.attachBaseContext so the static instance exists as early as possible;
        // getAppContext and EnvironmentParams.getParams read it.
        instance = this;
        ReportHelper.lastReportTime = System.currentTimeMillis();
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Steps in this runnable keep the order written, so the upload service is initialized
        // before pending push tokens are uploaded.
        MainThreadUtil.runOrPost(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // Attribution setup sits in try/catch, so an exception there is only printed and
                // the rest of this runnable still runs.
                try {
                    AppsFlyerLib.getInstance().setCollectIMEI(false);
                    AppsFlyerLib.getInstance().setCollectAndroidID(false);
                    // All four listener methods are empty, so conversion and attribution results
                    // are not used.
                    AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", new AppsFlyerConversionListener() {
                        @Override
                        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

                        }

                        @Override
                        public void onInstallConversionFailure(String errorMessage) {

                        }

                        @Override
                        public void onAppOpenAttribution(Map<String, String> conversionData) {

                        }

                        @Override
                        public void onAttributionFailure(String errorMessage) {

                        }
                    }, GluonApplication.this.getApplicationContext());
                    AppsFlyerLib.getInstance().startTracking(GluonApplication.this);
                    AppsFlyerLib.getInstance().setDebugLog(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FileLogger.debug("GluonApplication", "初始化其他 time=" + (System.currentTimeMillis() - time));
                //init game config
                GameConfigSync.getInstance().fetchConfigInBackground();

                //初始化图片选择服务
                ObjectRegistry.Holder.get().put(ShareService.class, new com.elverix.gluon.common.service.gallery.ImagePicker());
                ObjectRegistry.Holder.get().put(ImagePicker.class, new DefaultImagePicker());
                //初始化上传服务
                time = System.currentTimeMillis();
                UploaderInitializer.init(GluonApplication.instance);
                FileLogger.debug("GluonApplication", "上传服务初始化 time=" + (System.currentTimeMillis() - time));
                //检查是否需要上传pending推送
                PushTokenManager.uploadPendingToken();
            }
        });
        long initTime = System.currentTimeMillis();
        ActivityTracker tracker = ActivityTracker.instance;
        // The tracker receives lifecycle events only for activity changes after this registration.
        GluonApplication.instance.registerActivityLifecycleCallbacks(new ActivityTracker.LifecycleCallbacks(tracker));
        // EnvironmentHolder is given the class rather than an instance.
        EnvironmentHolder.getInstance().environmentClass = EnvironmentParams.class;

        //注册网络状态监听
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION); //监听网络变化
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The receiver is a shared singleton registered on the application for the life of the
        // process.
        registerReceiver(NetworkConnectChangedReceiver.getInstance(), filter);

        //注册账号service
        ObjectRegistry.Holder.get().put(UserStore.class, new DefaultAccountService());
        /**
         * 登录
         */
        LoginService.getInstance().listeners.add(this);
        // This application listens to LoginService, and the same LoginService is registered as the
        // LoginListener other code looks up.
        ObjectRegistry.Holder.get().put(LoginListener.class, LoginService.getInstance());
        LoginNavigator loginRouter = new LoginNavigator();
        // This application is also the router's LoginCallback, which is how onLoginFinished is
        // reached.
        loginRouter.addCallback(this);
        ObjectRegistry.Holder.get().put(LoginRouter.class, loginRouter);
        // The launch-time login starts last in the login block, after the listener and router
        // registrations it may report to.
        LoginService.getInstance().login(LoginParam.forToken("", ""), null);


        //登出处理
        TokenExpiredHandler tokenExpiredHandler = new TokenExpiredHandler();
        // One handler both tracks activities and listens to GluonRequest status changes.
        registerActivityLifecycleCallbacks(tokenExpiredHandler);
        GluonRequest.addStatusListener(tokenExpiredHandler);

        /**
         * 统计
         */
        UMConfigure.setLogEnabled(false); //关闭自带统计log
        // Analytics starts with its own log off and encryption on. EventReporter then routes
        // framework events to UmengReporter.
        UMConfigure.setEncryptEnabled(true);
        UMConfigure.init(this, MobclickAgent.EScenarioType.E_DUM_NORMAL.toValue(), "");
        EventReporter.reporter = new UmengReporter();

        // Measures only the synchronous part of onCreate; the posted runnable logs its own
        // timings.
        FileLogger.debug("GluonApplication", "syncInit time = " + (System.currentTimeMillis() - initTime));
    }

    /**
     * Returns null if called before attachBaseContext has run.
     */
    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onSuccess(String identify) {
        // Sets the current user first, then registers the per-user FriendService, FarmGameService
        // and GameLifecycle entries, each keyed by identify; onFailure removes them with the same
        // key.
        UserManager.getInstance().setUserId(identify);
        ObjectRegistry.Holder.get().putWithKey(FriendService.class, identify, new FriendServiceImpl());
        FileLogger.debug("GluonApplication", "onLogin register IFriendService,identify=" + identify);

        // The GameConfigSync instance is obtained before the static init runs, and the formula
        // fetch follows both.
        GameConfigSync.getInstance();
        GameConfigSync.init();
        GameConfigSync.getInstance().fetchReligionFormula(false);

        FarmGameServiceImpl userFarmService = new FarmGameServiceImpl(identify);
        // One FarmGameServiceImpl instance is registered under two interfaces, so both lookups return
        // the same object.
        ObjectRegistry.Holder.get().putWithKey(FarmGameService.class, identify, userFarmService);
        ObjectRegistry.Holder.get().putWithKey(GameLifecycle.class, identify, userFarmService);
        // The work service is started only when no push token has been saved.
        if (TextUtils.isEmpty(PushTokenManager.getSavedToken())) {
            WorkService.start(instance);
        }
    }

    @Override
    public final void onFailure(String identify) {
        //解绑监听
        FarmGameService service = ObjectRegistry.Holder.get().getWithKey(FarmGameService.class, identify);
        if (service != null) {
            service.pause();
        }
        ObjectRegistry.Holder.get().removeWithKey(FarmGameService.class, identify);
        ObjectRegistry.Holder.get().removeWithKey(GameLifecycle.class, identify);
        ObjectRegistry.Holder.get().removeWithKey(FriendService.class, identify);
        GuideManager guideManager = GuideManager.getInstance();
        guideManager.sceneIds.clear();
        guideManager.sceneJson = null;
        guideManager.steps.clear();
        guideManager.steps.add(new KeyedGuide(""));
    }

    @Override
    public final void onLoginFinished() {
        UserStore store = ObjectRegistry.Holder.get().get(UserStore.class);
        String identify = UserManager.getInstance().getUserId();
        // A user with stars == 1 has the guide marked shown and goes to profile editing with
        // from_login set. Any other value, or no store or user, opens MainActivity.
        if (store != null && store.getUser(identify) != null && store.getUser(identify).stars == 1) {
            GuideStore.markGuideShown(identify);
            new IntentBuilder.Builder().setTarget(EditProfileActivity.class)
                    .putExtra("mIdentify", identify)
                    .putExtra("from_login", Boolean.TRUE)
                    .start();
        } else {
            MainActivity.launch();
        }
    }
}
