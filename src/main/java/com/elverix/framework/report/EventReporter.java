package com.elverix.framework.report;

import java.util.Map;

/**
 * Sends an event to the reporter set at start-up; events before that are dropped.
 */
public class EventReporter {

    public static ReportClient reporter;

    public static void report(String event) {
        ReportClient client = reporter;
        if (client != null) {
            client.onEvent(event);
        }
    }

    public static void report(String event, Map<String, String> params) {
        ReportClient client = reporter;
        if (client != null) {
            client.onEvent(event, params);
        }
    }
}
