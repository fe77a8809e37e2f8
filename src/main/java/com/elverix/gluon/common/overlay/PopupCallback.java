/*
 * Runs once the activity hosting a guide's popup is ready. It calls onPrepare, then wraps the
 * popup's dismiss listener and content-view attach events in a PopupAttachListener built with a
 * PopupContentCallback. If the popup is already showing, the content is built at once. A detach
 * before readiness calls onCancel on the guide.
 */
package com.elverix.gluon.common.overlay;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

final class PopupCallback extends ViewReadyHelper.Callback<Activity> {

    final GuideOverlay guide;

    PopupCallback(GuideOverlay guide) {
        this.guide = guide;
    }

    @Override
    public void onReady(final Activity o) {
        if (!guide.destroyed) {
            guide.onPrepare();
            final PopupWindow popupWindow = guide.popupWindow;
            final ViewReadyHelper.Callback<Object> contentCallback = new PopupContentCallback(this);
            // 通过反射取出popup原有的dismiss监听，交给代理继续回调
            PopupWindow.OnDismissListener originDismissListener = null;
            // The popup's existing dismiss listener is read by reflection so that the delegate
            // receives it, because setOnDismissListener below replaces it. If reflection fails,
            // null is passed.
            try {
                Field dismissField = PopupWindow.class.getDeclaredField("mOnDismissListener");
                dismissField.setAccessible(true);
                originDismissListener = (PopupWindow.OnDismissListener)dismissField.get(popupWindow);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final ViewReadyHelper.DismissAttachListener delegate = new PopupAttachListener(originDismissListener, contentCallback, popupWindow);
            popupWindow.setOnDismissListener(delegate);
            View contentView = popupWindow.getContentView();
            if (contentView != null) {
                contentView.addOnAttachStateChangeListener(delegate);
            }
            // A popup that is already showing won't produce an attach event, so the content is
            // built now and the attach listener is removed.
            if (popupWindow.isShowing()) {
                contentCallback.onReady(popupWindow);
                if (contentView != null) {
                    contentView.removeOnAttachStateChangeListener(delegate);
                }
            }
        }

    }

    @Override
    public void onDetached() {
        guide.onCancel();
    }
}
