package com.elverix.gluon.common.network;

import com.elverix.gluon.feature.debug.DebugSettings;

public final class ApiUrlBuilder {
    /**
     * Debug network types 1 and 2 pick their own hosts, and any other value uses the test host.
     * api is appended after the version path unchanged, so a leading slash gives a double slash.
     */
    public static final String buildApiUrl(String api) {
        if (DebugSettings.getDebugNetworkType() == 1) {
            return host("https://api.service.example") + "/v1/" + api;
        }
        if (DebugSettings.getDebugNetworkType() == 2) {
            return host("https://pre-api.service.example") + "/v1/" + api;
        }
        return host("https://test-api.service.example") + "/v1/" + api;
    }

    /**
     * The one setting that points the API hosts, the gateway and the push-collect URL at another
     * server (the stand-in sets it): system property "gluon.server", e.g. "http://127.0.0.1:8080".
     * Unset, the given host stays.
     */
    public static String host(String givenHost) {
        String server = System.getProperty("gluon.server");
        return server == null || server.isEmpty() ? givenHost : server;
    }
}
