/*
 * Builds a popup-mode guide's layer once its popup is showing. It inflates the decorator using the
 * activity and pins the popup root's first child to the bottom. It then adds the decorator as a
 * layer on the popup's root view and calls onContentReady. Nothing happens if the guide was
 * dismissed in the meantime.
 */
package com.elverix.gluon.common.overlay;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

final class PopupContentCallback extends ViewReadyHelper.Callback<Object> {

    final PopupCallback popupCallback;

    PopupContentCallback(PopupCallback popupCallback) {
        this.popupCallback = popupCallback;
    }

    @Override
    public void onReady(Object o) {
        PopupWindow popupWindow = (PopupWindow)o;
        GuideOverlay guide = popupCallback.guide;
        if (!guide.destroyed) {
            guide.contentView = GuideOverlay.inflateDecorator(guide, guide.activity, guide.layoutRes);
            DecoratorLayout decorator = guide.decorator;
            // The popup content's root view is cast to FrameLayout, so the popup root has to be
            // one.
            View popupContentRootView = popupWindow.getContentView().getRootView();
            FrameLayout decorView = (FrameLayout) popupContentRootView;
            View localRootView = decorView.getChildAt(0);
            if (localRootView != null) {
                ViewGroup.LayoutParams localLayoutParams = localRootView.getLayoutParams();
                if (localLayoutParams instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) localLayoutParams).gravity = Gravity.BOTTOM;
                } else if (localLayoutParams instanceof WindowManager.LayoutParams) {
                    ((WindowManager.LayoutParams) localLayoutParams).gravity = Gravity.BOTTOM;
                }
            }
            LayerHelper.LayerParams params = new LayerHelper.LayerParams();
            // Only when the root has layout params does the layer get the full display height, and
            // then the popup is updated before the layer is added.
            if (popupContentRootView.getLayoutParams() != null) {
                params.height = decorator.getResources().getDisplayMetrics().heightPixels;
                popupWindow.update();
            }
            LayerHelper.addLayer(popupContentRootView, decorator, params);
            guide.onContentReady(guide.contentView);
        }
    }

    @Override
    public void onDetached() {
        popupCallback.guide.onCancel();
    }
}
