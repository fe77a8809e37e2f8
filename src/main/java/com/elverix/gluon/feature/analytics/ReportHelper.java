/*
 * Static helpers that build analytics events and send them through the inherited EventReporter
 * report methods.
 */
package com.elverix.gluon.feature.analytics;

import com.elverix.framework.report.EventReporter;

import java.util.HashMap;
import java.util.Map;

public final class ReportHelper extends EventReporter {

    /**
     * 游戏新手引导
     */
    public static void reportGuideStep(int step) {
        report("guide_step_" + step);
    }

    public static long lastReportTime = 0;

    /**
     * 上报网络请求时间
     *
     * @param success 网络是否请求成功
     * @param time    网络请求时间
     */
    public static void reportNetworkTime(boolean success, long time) {
        Map<String, String> params = new HashMap<>();
        params.put("result", success ? "1" : "0");
        // Integer division truncates the time to a multiple of 100, so durations fall into
        // buckets; for example, 1234 becomes 1200 and 99 becomes 0.
        long duration = time / 100 * 100;
        if (success) {
            params.put("success_time", String.valueOf(duration));
        } else {
            params.put("fail_time", String.valueOf(duration));
        }

        report("app_network_time", params);
    }
}
