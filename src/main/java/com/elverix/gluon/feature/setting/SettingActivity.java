/*
 * Hosts the settings page: createPage runs ActivityUtils setup on this activity, then returns a
 * SettingView built with this activity as its context.
 */
package com.elverix.gluon.feature.setting;

import com.elverix.gluon.base.PageDelegate;
import com.elverix.gluon.base.SwipeBackActivity;
import com.elverix.gluon.common.util.ActivityUtils;

public class SettingActivity extends SwipeBackActivity {

    @Override
    public final PageDelegate createPage() {
        ActivityUtils.setup(this);
        return new SettingView(this);
    }
}
