/*
 * Adapts the ReportClient interface to Umeng's MobclickAgent. Events are sent with the application
 * context, while resume and pause pass on the context they receive.
 */
package com.elverix.gluon.feature.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.elverix.framework.report.ReportClient;
import com.elverix.gluon.base.GluonApplication;

import java.util.Map;

public final class UmengReporter implements ReportClient {

    @Override
    public final void onEvent(final String event) {
        // Uses the application singleton as the context, so events can be sent without an activity
        // at hand.
        MobclickAgent.onEvent(GluonApplication.instance, event);
    }

    @Override
    public final void onEvent(final String event, final Map<String, String> params) {
        MobclickAgent.onEvent(GluonApplication.instance, event, params);
    }

    @Override
    public final void onResume(final Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public final void onPause(final Context context) {
        MobclickAgent.onPause(context);
    }
}
