/*
 * Static helpers for the overlay: hit testing against screen rectangles, re-dispatching touch
 * events into views below the decorator, and reading or chaining a view's click listener. Click
 * listeners, and attach state below API 19, are read by reflection on View's private fields. A
 * missing field or denied access yields null or false rather than an exception.
 */
package com.elverix.gluon.common.overlay;

import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public final class GuideUtils {

  /**
   * Compares the event's raw screen coordinates with the target's screen rect. A hit counts only
   * while the decorator still has a parent.
   */
  public static boolean hitTest(MotionEvent event, View targetView,
      View decorator) {
    if (decorator == null || targetView == null || event == null) return false;
    boolean contains = containsPoint(targetView, event.getRawX(), event.getRawY());
    if (contains) {
      return decorator.getParent() != null;
    }
    return false;
  }

  /**
   * 分发事件
   */
  static void dispatchToView(MotionEvent event, View targetView, View decorator) {
    // When the target's origin differs from the decorator's, a copy of the event is shifted by the
    // offset between them. For example, with the target at x 0, the decorator at x 20 and the
    // event at x 50, the copy gets x 70.
    MotionEvent child = event;
    if (targetView.getLeft() != decorator.getLeft()
        || targetView.getTop() != decorator.getTop()) {
      long downTime = event.getDownTime();
      child = MotionEvent.obtain(downTime, event.getEventTime(), event.getAction(),
          event.getX() - (targetView.getX() - decorator.getX()),
          event.getY()- (targetView.getY() - decorator.getY()), event.getPressure(),
          event.getSize(), event.getMetaState(), event.getXPrecision(),
          event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags());
    }
    // An IllegalArgumentException from dispatch is dropped. The copy made here is recycled either
    // way, and the caller's event is left alone.
    try {
      targetView.dispatchTouchEvent(child);
    } catch (IllegalArgumentException e) {
    } finally {
      if (child != event) {
        child.recycle();
      }
    }
  }

  /**
   * @return true if parent view tree contains target view
   */
  static boolean containsView(View parent, View target) {
    // Depth-first search of the parent's subtree, with the parent itself included.
    if (parent == null || target == null) return false;
    if (parent == target) return true;
    if (!(parent instanceof ViewGroup)) return false;
    ViewGroup parentGroup = (ViewGroup) parent;
    for (int i = 0; i < parentGroup.getChildCount(); i++) {
      View child = parentGroup.getChildAt(i);
      if (containsView(child, target)) return true;
    }
    return false;
  }

  /**
   * Only a ChainedClickListener is unwrapped, putting back the listener it runs first; any other
   * listener stays as set.
   */
  public static void restoreClickListener(View view) {
    if (view == null) return;
    View.OnClickListener listener = getClickListener(view);
    if (!(listener instanceof ChainedClickListener)) return;
    view.setOnClickListener(((ChainedClickListener) listener).primaryListener);
  }

  /**
   * Runs primaryListener and then secondaryListener; either one may be null.
   */
  static final class ChainedClickListener implements View.OnClickListener {
    View.OnClickListener primaryListener;
    View.OnClickListener secondaryListener;

    public ChainedClickListener(View.OnClickListener primaryListener, View.OnClickListener secondaryListener) {
      this.primaryListener = primaryListener;
      this.secondaryListener = secondaryListener;
    }

    @Override
    public final void onClick(View view) {
      if (primaryListener != null) {
        primaryListener.onClick(view);
      }
      if (secondaryListener != null) {
        secondaryListener.onClick(view);
      }
    }
  }

  /**
   * Reads View.mListenerInfo and then its mOnClickListener. Returns null when the view has no
   * listener info or a lookup fails.
   */
  static View.OnClickListener getClickListener(View v) {
    View.OnClickListener l = null;
    try {
      Field field = Class.forName("android.view.View").getDeclaredField("mListenerInfo");
      Object ret = null;
      if (field != null) {
        field.setAccessible(true);
        ret = field.get(v);
      }
      Field l_field = Class.forName("android.view.View$ListenerInfo").getDeclaredField("mOnClickListener");
      if (l_field != null && ret != null) {
        l = (View.OnClickListener) l_field.get(ret);
      }
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    return l;
  }

  private static boolean containsPoint(View targetView, float x, float y) {
    Rect rect = getScreenRect(targetView);
    return rect.contains((int) x, (int) y);
  }

  /**
   * While the view is attached, uses getLocationOnScreen. Otherwise it adds the view's x and y to
   * its parent's rect, recursing upward; with no View parent the origin stays at 0,0. Width and
   * height always come from the view itself.
   */
  public static Rect getScreenRect(View targetView) {
    int[] loc = new int[2];
    if (isAttached(targetView)) {
      targetView.getLocationOnScreen(loc);
    } else if (targetView.getParent() instanceof View) {
      View parentView = (View) targetView.getParent();
      Rect parentRect = getScreenRect(parentView);
      loc[0] = (int) (parentRect.left + targetView.getX());
      loc[1] = (int) (parentRect.top + targetView.getY());
    }
    return new Rect(loc[0], loc[1], loc[0] + targetView.getWidth(), loc[1]
        + targetView.getHeight());
  }

  /**
   * Below API 19, isAttachedToWindow is not available, so a non-null mAttachInfo is taken to mean
   * attached.
   */
  private static boolean isAttached(View guide) {
    if (Build.VERSION.SDK_INT >= 19) {
      return guide.isAttachedToWindow();
    } else {
      Field attachField;
      try {
        attachField = View.class.getDeclaredField("mAttachInfo");
        attachField.setAccessible(true);
        Object attachInfo = attachField.get(guide);
        return attachInfo == null ? false : true;
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
        return false;
      } catch (IllegalAccessException e) {
        e.printStackTrace();
        return false;
      }
    }
  }

}
