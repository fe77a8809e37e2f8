/*
 * Inflates the about page layout, shows a fixed version label and wires up the title bar's back
 * button plus three tappable views. The back button goes through dispatchBack to whatever
 * BackListener the host has set. One shared click listener routes taps by view id: privacy and
 * terms each open H5Activity with a title and a bundled asset page URL, and the icon shows a
 * toast. The lifecycle hooks are empty, so all setup happens in the constructor.
 */
package com.elverix.gluon.feature.aboutus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.base.PageDelegate;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.common.widgets.SimpleTitleLayout;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.h5.H5Activity;

public final class AboutUsView extends PageDelegate {

    private View rootView;
    private TextView versionText;

    public AboutUsView(Context context) {
        rootView = View.inflate(context, R.layout.layout_about_us, null);
        SimpleTitleLayout titleLayout = rootView.findViewById(R.id.title_layout);
        titleLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Hands back handling to the PageDelegate mechanism, so the host decides what back
                // means; AboutUsActivity finishes itself.
                dispatchBack();
            }
        });
        versionText = rootView.findViewById(R.id.tv_version);
        versionText.setText("V1.9.2.0");

        // The clickListener field initializer runs before this constructor body, so the field is
        // already non-null when it is attached here.
        rootView.findViewById(R.id.tv_privacy).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tv_terms_of_use).setOnClickListener(clickListener);
        rootView.findViewById(R.id.iv_icon).setOnClickListener(clickListener);
    }

    @Override
    public final void onCreateContent(Bundle savedInstanceState) {

    }

    @Override
    public final void onStartContent() {

    }

    @Override
    public final void onStopContent() {

    }

    @Override
    public final void onDestroyContent() {

    }

    @Override
    public final View getView() {
        return rootView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
            switch (v.getId()) {
                case R.id.tv_privacy : {
                    // The title comes from a string resource read through the application
                    // singleton, and the URL points at an HTML file packaged under the app's
                    // assets; the terms case below follows the same pattern.
                    new IntentBuilder.Builder().setTarget(H5Activity.class)
                            .putExtra("title", GluonApplication.instance
                                        .getString(R.string.title_privacy_policy)
                            ).putExtra("url", "file:///android_asset/www/privacy.html")
                            .start();
                    break;
                }
                case R.id.tv_terms_of_use : {
                    new IntentBuilder.Builder().setTarget(H5Activity.class)
                            .putExtra("title", GluonApplication.instance
                                        .getString(R.string.title_terms_of_use)
                            ).putExtra("url", "file:///android_asset/www/terms.html")
                            .start();
                    break;
                }
                case R.id.iv_icon: {
                    ToastUtils.show("Gluon day day up!");
                    break;
                }
            }
        }
    };
}
