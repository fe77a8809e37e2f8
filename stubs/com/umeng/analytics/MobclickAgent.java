// Stand-in for Umeng's com.umeng.analytics.MobclickAgent (com.umeng.umsdk:analytics 7.5.4; the
// served jar fails the JVM verifier under Robolectric, see UMConfigure). Records the events and
// the page the user is on, as the SDK does before it uploads; there is no collector to send to.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {

    public enum EScenarioType {
        E_DUM_NORMAL(160);

        private final int value;

        EScenarioType(int value) {
            this.value = value;
        }

        public int toValue() {
            return value;
        }
    }

    /** Recorded events: the name, then its parameters when given. */
    static final List<String> events = new ArrayList<>();
    static String currentPage;

    private MobclickAgent() {}

    public static void onEvent(Context context, String eventId) {
        synchronized (events) {
            events.add(eventId);
        }
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        synchronized (events) {
            events.add(eventId + params);
        }
    }

    public static void onResume(Context context) {
        currentPage = context.getClass().getName();
    }

    public static void onPause(Context context) {
        if (context.getClass().getName().equals(currentPage)) {
            currentPage = null;
        }
    }
}
