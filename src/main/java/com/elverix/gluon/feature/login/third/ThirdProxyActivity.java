/*
 * Invisible activity that hosts one provider sign-in. The "platform" extra picks a Facebook (1) or
 * Google (2) proxy, which receives the intent extras, all activity results and a release call when
 * the activity is destroyed. Transitions are suppressed on entry and on finish, so no screen
 * change is seen.
 */
package com.elverix.gluon.feature.login.third;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.elverix.gluon.base.BaseActivity;
import com.elverix.gluon.common.util.ActivityUtils;

public class ThirdProxyActivity extends BaseActivity {
    private ProxyHandler delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set background to transparent
        overridePendingTransition(0, 0);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackground(null);
        ActivityUtils.setup(this);

        ProxyHandler delegate = null;
        // A missing or unknown platform leaves delegate null, and the activity finishes at once.
        int platform = getIntent().getIntExtra("platform", -1);
        switch (platform) {
        case 1: // Facebook
            delegate = new FacebookLoginProxy(this);
            break;
        case 2: // Google
            delegate = new GoogleLoginProxy(this);
            break;
        default:
            break;
        }
        this.delegate = delegate;
        if (this.delegate == null) {
            finish();
            return;
        }
        // getExtras is null only when no extras were sent, and a platform of 1 or 2 means extras
        // are present.
        this.delegate.start(getIntent().getExtras());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass handles the result first, then the proxy receives it.
        super.onActivityResult(requestCode, resultCode, data);
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // delegate is null when onCreate finished early because the platform was unknown.
        if (delegate != null) {
            delegate.release();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing transition is suppressed too; the proxies'
        // finish calls also pass through here.
        overridePendingTransition(0, 0);
    }
}
