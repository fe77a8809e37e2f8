package com.elverix.gluon.common.network;

import com.elverix.gluon.feature.debug.DebugSettings;

public final class ApiUrlBuilder {
    /**
     * Debug network types 1 and 2 pick their own hosts, and any other value uses the test host.
     * api is appended after the version path unchanged, so a leading slash gives a double slash.
     */
    public static final String buildApiUrl(String api) {
        if (DebugSettings.getDebugNetworkType() == 1) {
            return "https://api.service.example/v1/" + api;
        }
        if (DebugSettings.getDebugNetworkType() == 2) {
            return "https://pre-api.service.example/v1/" + api;
        }
        return "https://test-api.service.example/v1/" + api;
    }
}
