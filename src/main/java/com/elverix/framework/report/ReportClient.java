package com.elverix.framework.report;

import android.content.Context;

import java.util.Map;

/**
 * Where EventReporter sends events and page stats.
 */
public interface ReportClient {

    void onEvent(String event);

    void onEvent(String event, Map<String, String> params);

    void onResume(Context context);

    void onPause(Context context);
}
