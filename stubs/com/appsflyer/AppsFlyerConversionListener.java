// Stand-in for the AppsFlyer Android SDK 4.x (com.appsflyer.AppsFlyerConversionListener): the
// attribution callbacks the app hands to AppsFlyerLib.init.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> conversionData);

    void onAttributionFailure(String errorMessage);
}
