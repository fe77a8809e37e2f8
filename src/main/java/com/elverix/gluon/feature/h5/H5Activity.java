/*
 * A swipe-back activity that shows a web page. It builds an H5Page, fills its title and url from
 * the intent extras, and finishes when the page asks to go back.
 */
package com.elverix.gluon.feature.h5;

import android.os.Bundle;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.base.PageDelegate;
import com.elverix.gluon.base.SwipeBackActivity;
import com.elverix.gluon.common.util.ActivityUtils;

public class H5Activity extends SwipeBackActivity {

    @Override
    public PageDelegate createPage() {
        ActivityUtils.setup(this);
        H5Page page = new H5Page(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing title falls back to the app name, and a missing url stays null, so the
            // page then loads nothing.
            page.titleLayout.setText(bundle.getString("title", GluonApplication.instance.getString(R.string.app_name)));
            page.url = bundle.getString("url", null);
        }
        page.setBackListener(new PageDelegate.BackListener() {
            @Override
            public void onBack() {
                H5Activity.this.finish();
            }
        });
        return page;
    }
}
