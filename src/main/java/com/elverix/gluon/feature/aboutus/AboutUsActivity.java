/*
 * Hosts the about page by building an AboutUsView as the page delegate, and finishes the activity
 * when that view reports a back action.
 */
package com.elverix.gluon.feature.aboutus;

import com.elverix.gluon.base.PageActivity;
import com.elverix.gluon.base.PageDelegate;

public class AboutUsActivity extends PageActivity {

    @Override
    public final PageDelegate createPage() {
        AboutUsView aboutUs = new AboutUsView(this);
        aboutUs.setBackListener(new PageDelegate.BackListener() {
            @Override
            public final void onBack() {
                finish();
            }
        });
        return aboutUs;
    }
}
