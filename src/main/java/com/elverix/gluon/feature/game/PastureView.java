/*
 * Pasture screen that only holds its images and a PastureController; tapping the servant image
 * opens a dialog saying the feature is still in development.
 */
package com.elverix.gluon.feature.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.uc.gluon.R;
import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.common.dialog.CenterTipsDialog;
import com.elverix.gluon.common.dialog.InDevDialogBuilder;

public class PastureView extends LinearLayout {

    private PastureController        presenter;
    private ImageView                skyImage;
    private ImageView                contentImage;
    private ImageView contentServant;

    public PastureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The controller is created here, so getPresenter returns null until inflation has
        // finished.
        presenter = new PastureController();
        skyImage = (ImageView) findViewById(R.id.iv_sky);
        contentImage = (ImageView) findViewById(R.id.iv_content);
        contentServant = (ImageView) findViewById(R.id.iv_servant);
        contentServant.setOnClickListener(v -> showServantDialog(v));
    }

    /**
     * The dialog is built on the activity ActivityTracker reports as current, with a single OK
     * option and the pasture tab title; the tapped view is not read.
     */
    private static void showServantDialog(View view) {
        CenterTipsDialog.ButtonOption option = new CenterTipsDialog.ButtonOption();
        option.textRes = R.string.g_ok;
        CenterTipsDialog dialog = (CenterTipsDialog) new InDevDialogBuilder(ActivityTracker.instance.getCurrentActivity())
            .setInDevMessage()
            .setOptOption(option)
            .setTitle(R.string.tab_world_pasture).get();
        dialog.show();
    }

    public PastureController getPresenter() {
        return presenter;
    }
}
