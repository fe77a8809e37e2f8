/*
 * A lifecycle component that supplies an activity's content view and holds a replaceable back
 * listener; dispatchBack does nothing when no listener is set.
 */
package com.elverix.gluon.base;

import android.view.View;

import com.elverix.framework.lifecycle.LifecycleComponent;

public abstract class PageDelegate extends LifecycleComponent {
    protected BackListener backListener;


    public abstract View getView();

    public interface BackListener {
        void onBack();
    }

    public final void setBackListener(BackListener listener) {
        this.backListener = listener;
    }

    public final BackListener getBackListener() {
        return backListener;
    }

    public final void dispatchBack() {
        if (backListener != null) {
            backListener.onBack();
        }
    }
}
