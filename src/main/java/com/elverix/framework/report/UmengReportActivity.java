package com.elverix.framework.report;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the login screens: page stats go to EventReporter's reporter.
 */
public class UmengReportActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        if (EventReporter.reporter != null) {
            EventReporter.reporter.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EventReporter.reporter != null) {
            EventReporter.reporter.onPause(this);
        }
    }
}
