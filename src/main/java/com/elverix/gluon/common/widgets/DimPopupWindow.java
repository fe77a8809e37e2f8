/*
 * A full-width popup that dims its host activity's window to 30% alpha while shown and restores
 * full alpha on dismiss. The dimming goes through the Activity that owns the content view's
 * context, so that view must be created with an Activity context. While the guide shown to the
 * current user is still running, showing the popup also turns off focus and swallows key events.
 */
package com.elverix.gluon.common.widgets;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.uc.gluon.R;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.guide.GuideStore;

/**
 * 显示时调暗所在窗口的弹窗
 */
public class DimPopupWindow extends PopupWindow {

    public DimPopupWindow(View contentView, int height) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        this.setAnimationStyle(R.style.popwin_anim_style);
        // A non-null background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the popup is gone and undoes the 0.3 dim set in showAtLocation.
        setBackgroundAlpha(1f);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (GuideStore.isGuideShown(UserManager.getInstance().getUserId())) {
            if (GuideStore.guideFlag || !GuideManager.getInstance().isEnded()) {
                this.setFocusable(false);
                // The listener re-checks the guide state on each key and returns true, which
                // consumes the key, only while the guide is still active.
                getContentView().setOnKeyListener((view, keyCode, event) -> GuideStore.guideFlag || !GuideManager.getInstance().isEnded());
            }
        }
        setBackgroundAlpha(0.3f);
    }

    private void setBackgroundAlpha(float bgAlpha) {
        View view = getContentView();
        if (view == null) {
            return;
        }
        Activity activity = (Activity) view.getContext();
        if (activity != null && !activity.isFinishing() && activity.getWindow() != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = bgAlpha;
            activity.getWindow().setAttributes(lp);
        }
    }
}
