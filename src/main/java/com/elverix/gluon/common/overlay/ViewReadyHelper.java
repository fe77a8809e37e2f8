/*
 * Waits until a view or activity is usable and reports it through a Callback: onReady when the
 * target is ready, onDetached when its view leaves the window. waitForViewId checks each layout
 * pass until a view with the id is visible on screen, then hands it to waitForLayout, which waits
 * for a non-zero size. The nested holder classes let the watcher classes in this package wrap a
 * dialog's or popup's own listeners.
 */
package com.elverix.gluon.common.overlay;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ViewReadyHelper
{
    public static void waitForViewId(final View root, final int viewId, final Callback<View> callback)
    {
        View view = root.findViewById(viewId);
        // The view is already visible with an on-screen area, so the listeners are skipped and it
        // goes straight to the size check.
        if (view != null && view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new Rect())) {
            waitForLayout(view, callback);
            return;
        }

        // The atomic booleans serve as mutable flags shared by the two anonymous listeners. ready
        // makes sure waitForLayout runs only once, and registered stops the layout listener from
        // being added twice.
        final AtomicBoolean ready = new AtomicBoolean(false);
        final AtomicBoolean registered = new AtomicBoolean(false);
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override public void onGlobalLayout()
            {
                View view = root.findViewById(viewId);
                if (view == null) {
                    return;
                }

                // 目标 view 可见且在屏幕上有可见区域时才继续
                if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
                    return;
                }

                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                registered.set(false);

                if (!ready.get()) {
                    ready.set(true);
                    waitForLayout(view, callback);
                }
            }
        };

        // The layout listener is re-added whenever root reattaches before the view is ready, and
        // it is removed on every detach. Once the view is ready, this listener removes itself at
        // the next attach or detach.
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override public void onViewAttachedToWindow(View v)
            {
                if (ready.get()) {
                    v.removeOnAttachStateChangeListener(this);
                } else if (!registered.get()) {
                    v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                    registered.set(true);
                }
            }

            @Override public void onViewDetachedFromWindow(View v)
            {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                registered.set(false);

                if (ready.get()) {
                    v.removeOnAttachStateChangeListener(this);
                }
            }
        });

        if (!registered.get()) {
            root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            registered.set(true);
        }
    }

    public static void waitForLayout(View view, final Callback<View> callback)
    {
        // A zero width or height means there is no usable layout yet. In that case onReady waits
        // for the first layout change with both sides non-zero, and then the listener removes
        // itself.
        if (view.getWidth() == 0 || view.getHeight() == 0)
        {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override public void onLayoutChange(View v, int left, int top,
                                                     int right, int bottom,
                                                     int oldLeft, int oldTop,
                                                     int oldRight, int oldBottom)
                {
                    if (v.getWidth() == 0 || v.getHeight() == 0) {
                        return;
                    }

                    callback.onReady(v);
                    v.removeOnLayoutChangeListener(this);
                }
            });
        } else {
            callback.onReady(view);
        }

        // This is registered in both branches, so onDetached can arrive without any onReady if the
        // view detaches before it gets a size.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override public void onViewAttachedToWindow(View v) {}

            @Override public void onViewDetachedFromWindow(View v)
            {
                callback.onDetached();
                v.removeOnAttachStateChangeListener(this);
            }
        });
    }

    public static void waitForAttach(Activity activity, final Callback<Activity> callback)
    {
        // Reports ready at once; only the detachment of the decor view is watched, and only once.
        callback.onReady(activity);

        View view = activity.getWindow().getDecorView();
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override public void onViewAttachedToWindow(View v) {}

            @Override public void onViewDetachedFromWindow(View v)
            {
                callback.onDetached();
                v.removeOnAttachStateChangeListener(this);
            }
        });
    }

    /**
     * The no-op defaults let subclasses override only the events they need.
     */
    public static class Callback<T>
    {
        public void onReady(T target) {}
        public void onDetached() {}
    }

    /**
     * Keeps a dialog's original listeners so a subclass can restore them and forward events to
     * them.
     */
    abstract static class DialogListenerHolder implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener
    {
        public DialogInterface.OnShowListener showListener;
        public DialogInterface.OnDismissListener dismissListener;

        public DialogListenerHolder(DialogInterface.OnShowListener showListener, DialogInterface.OnDismissListener dismissListener)
        {
            this.showListener = showListener;
            this.dismissListener = dismissListener;
        }
    }

    /**
     * Keeps a popup's original dismiss listener; detach is ignored by default.
     */
    abstract static class DismissAttachListener implements View.OnAttachStateChangeListener, PopupWindow.OnDismissListener
    {
        public PopupWindow.OnDismissListener dismissListener;

        public DismissAttachListener(PopupWindow.OnDismissListener dismissListener)
        {
            this.dismissListener = dismissListener;
        }

        @Override public void onViewDetachedFromWindow(View v) {}
    }
}
