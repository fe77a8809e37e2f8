// Stand-in for the AppsFlyer Android SDK 4.x (com.appsflyer.AppsFlyerLib): keeps the dev key,
// the listener and the collection switches the app sets. No attribution server is reached here, so
// startTracking reports a failed conversion lookup to the listener.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener listener;
    private boolean collectImei = true;
    private boolean collectAndroidId = true;
    private boolean debugLog;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        listener = conversionListener;
        return this;
    }

    public void startTracking(Application application) {
        if (listener != null) {
            listener.onInstallConversionFailure("no attribution server");
        }
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }
}
