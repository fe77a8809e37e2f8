/*
 * Base class for one guide step. It inflates a layout into a DecoratorLayout and adds it as a
 * layer over a dialog's window, a popup's window or an activity; show() checks dialog, then
 * popupWindow, then activity to pick the host. Subclasses register three kinds of views: target
 * views, whose clicks are chained onto their existing listeners; dismiss views; and draw views.
 * The decorator calls handleTouch to pass touches on targets down to the views beneath, and calls
 * drawOverlay to repaint the draw views on top. Readiness arrives asynchronously through
 * ViewReadyHelper callbacks, and the destroyed flag set by dismiss() makes late callbacks bail
 * out.
 */
package com.elverix.gluon.common.overlay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.i.MainThreadUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个引导步骤，用来引导用户进行一个交互动作
 */
public abstract class GuideOverlay implements DecoratorLayout.DecoratorLayoutListener {

  final String tag;
  /**
   * Root of the inflated layoutRes, which is the decorator's first child. It is null until the
   * host is ready and again after dismiss().
   */
  protected View contentView;
  protected DecoratorLayout decorator;
  protected Dialog dialog;
  protected Activity activity;
  protected PopupWindow popupWindow;

  /**
   * The dismiss view that received ACTION_DOWN. An ACTION_UP on the same view is needed before
   * onTargetTapped fires.
   */
  private View pressedView;
  /**
   * Views whose touches handleTouch forwards through the overlay to the content below.
   */
  private List<View> targetViews = new ArrayList<>();
  /**
   * Views whose tap (a down and then an up inside them) calls onTargetTapped. Touches on them are
   * never consumed.
   */
  private List<View> dismissViews = new ArrayList<>();
  /**
   * Views that drawOverlay paints onto the decorator canvas at their on-screen positions.
   */
  private List<View> drawViews = new ArrayList<>();
  int layoutRes;
  boolean destroyed = false;
  /**
   * Read only when the decorator is inflated, so it must be set before show() gets that far. When
   * true, a click on the decorator advances GuideManager.
   */
  protected boolean dismissOnClick = false;
  /**
   * Applied to the decorator at inflation, so changes made after that have no effect.
   */
  protected int backgroundColor = Color.TRANSPARENT;
  /**
   * When true, an ACTION_MOVE over a target is swallowed instead of forwarded.
   */
  protected boolean consumeMove = false;

  public GuideOverlay(String tag, Activity activity, int layoutRes) {
    this.tag = tag;
    this.activity = activity;
    this.layoutRes = layoutRes;
  }

  public GuideOverlay(String tag, Activity activity, Dialog dialog, int layoutRes) {
    this.tag = tag;
    this.activity = activity;
    this.dialog = dialog;
    this.layoutRes = layoutRes;
  }

  /**
   * Leaves activity, dialog and popupWindow null, so show() does nothing. Suits steps driven only
   * by events, such as KeyedGuide.
   */
  protected GuideOverlay(String tag) {
    this.tag = tag;
  }

  /**
   * Popup mode always uses R.layout.view_guide_man_with_hand as its layout.
   */
  public GuideOverlay(String tag, Activity activity, PopupWindow window) {
    this.tag = tag;
    this.activity = activity;
    this.popupWindow = window;
    this.layoutRes = R.layout.view_guide_man_with_hand;
  }

  /**
   * Wraps the target's current click listener in a ChainedClickListener, so the original listener
   * runs first and this guide's listener second. The guide's listener puts the original back on
   * the first click, so onTargetClick fires at most once per call. A null target is still added to
   * the list but gets no listener; hitTest later ignores it.
   */
  public final void addTarget(final View target) {
    targetViews.add(target);
    View.OnClickListener listener = new View.OnClickListener() {
      @Override public final void onClick(View v) {
        GuideUtils.restoreClickListener(target);
        if (destroyed) return;
        onTargetClick(v);
      }
    };
    if (target != null) {
      View.OnClickListener old = GuideUtils.getClickListener(target);
      GuideUtils.ChainedClickListener chain = new GuideUtils.ChainedClickListener(old, listener);
      target.setOnClickListener(chain);
    }
  }

  public final void addDismissView(View v) {
    dismissViews.add(v);
  }

  /**
   * Only unwraps one ChainedClickListener layer, putting back the listener captured when addTarget
   * ran.
   */
  public final void removeTarget(View target) {
    targetViews.remove(target);
    GuideUtils.restoreClickListener(target);
  }

  /**
   * postInvalidate makes the decorator redraw, so drawOverlay picks up the new view. Before show()
   * there is no decorator yet.
   */
  public final void addDrawView(View view) {
    drawViews.add(view);
    if (decorator != null) {
      decorator.postInvalidate();
    }
  }

  /**
   * 添加view作为引导交互的目标，依次等待每个view就绪后回调onTargetsAnimated。
   * @param views 作为目标的view
   */
  protected final void addTargets(View... views) {
    // size is the last index, not a count. An empty array gives -1, so onTargetsAnimated is called
    // right away.
    animateTargets(views, 0, views.length - 1);
  }

  /**
   * Recurses one view at a time, and each waitForLayout callback moves on to index + 1, so views
   * become ready strictly in order. With three views it waits on 0, then 1, then 2; index 3 is
   * greater than 2, so onTargetsAnimated fires. A dismiss in between stops the chain at the next
   * step.
   */
  final void animateTargets(final View[] views, final int index, final int size) {
    if (destroyed) return;
    if (index > size) {
      onTargetsAnimated(views);
      return;
    }
    ViewReadyHelper.waitForLayout(views[index], new ViewReadyHelper.Callback() {
      @Override public void onReady(Object o) {
        animateTargets(views, index + 1, size);
      }
    });
  }

  /**
   * 添加view作为引导交互的目标，依次等待每个view就绪后回调onTargetsAnimatedWithIds。
   * @param views 作为目标的view
   * @param ids 对应的viewId
   */
  public final void addTargetsWithIds(View[] views, int[] ids) {
    // ids needs at least as many entries as views, because ids[index] is read for each view index.
    animateTargetsWithIds(views, ids, 0, views.length - 1);
  }

  final void animateTargetsWithIds(final View[] views, final int[] ids, final int index,
                                   final int size) {
    if (destroyed) return;
    if (index > size) {
      onTargetsAnimatedWithIds(views, ids);
      return;
    }
    ViewReadyHelper.waitForViewId(views[index], ids[index], new ViewReadyHelper.Callback() {
      @Override public void onReady(Object o) {
        animateTargetsWithIds(views, ids, index + 1, size);
      }
    });
  }

  /**
   * 所有目标就绪时回调
   */
  public void onTargetsAnimated(View... views) {

  }

  /**
   * 所有目标就绪时回调
   */
  public void onTargetsAnimatedWithIds(View[] views, int[] ids) {

  }

  /**
   * 对GuideEvent进行响应
   */
  public void onGuideEvent(GuideEvent event) {

  }

  /**
   * Inflating, layering and onContentReady wait until the host is ready. If the host detaches
   * first, onCancel is called instead. With no host set, nothing happens.
   */
  public void show() {
    if (destroyed) return;
    if (dialog != null) {
      onPrepare();
      final Dialog originDialog = dialog;
      ViewReadyHelper.Callback<Dialog> contentCallback = new ViewReadyHelper.Callback<Dialog>() {
        @Override
        public void onReady(Dialog dialog) {
          if (!destroyed) {
            // Inflated with the dialog's context so that the layer belongs to the dialog window.
            contentView = inflateDecorator(GuideOverlay.this, GuideOverlay.this.dialog.getContext(),
                    GuideOverlay.this.layoutRes);
            DecoratorLayout decorator = GuideOverlay.this.decorator;
            FrameLayout decorView = (FrameLayout) dialog.getWindow().getDecorView();
            // The dialog's content root is pinned to the bottom of the decor view, whichever of
            // the two layout param types it carries.
            View localRootView = decorView.getChildAt(0);
            if (localRootView != null) {
              ViewGroup.LayoutParams localLayoutParams = localRootView.getLayoutParams();
              if (localLayoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) localLayoutParams).gravity = Gravity.BOTTOM;
              } else if (localLayoutParams instanceof WindowManager.LayoutParams) {
                ((WindowManager.LayoutParams) localLayoutParams).gravity = Gravity.BOTTOM;
              }
            }
            // The layer height is the full display height, so the overlay covers the screen rather
            // than only the dialog's area.
            LayerHelper.LayerParams params = new LayerHelper.LayerParams();
            Resources resources = decorator.getResources();
            params.height = resources.getDisplayMetrics().heightPixels;
            LayerHelper.addLayer(decorView, decorator, params);
            onContentReady(contentView);
          }
        }
        @Override
        public void onDetached() {
          onCancel();
        }
      };
      // 通过反射取出dialog原有的show/dismiss监听，交给代理继续回调
      DialogInterface.OnShowListener originShowListener = null;
      DialogInterface.OnDismissListener originDismissListener = null;
      // Dialog keeps its show and dismiss listeners as the obj of Message fields, and the
      // setOnShowListener and setOnDismissListener calls below replace them. Reading the originals
      // first lets them be handed to DialogWatcher. If reflection fails, null is passed for both.
      try {
        Field mShowMessageField = Dialog.class.getDeclaredField("mShowMessage");
        mShowMessageField.setAccessible(true);
        Message mShowMessage = (Message) mShowMessageField.get(originDialog);
        if (mShowMessage != null && mShowMessage.obj != null) {
          originShowListener = (DialogInterface.OnShowListener) mShowMessage.obj;
        }
        Field mDismissMessageField = Dialog.class.getDeclaredField("mDismissMessage");
        mDismissMessageField.setAccessible(true);
        Message mDismissMessage = (Message) mDismissMessageField.get(originDialog);
        if (mDismissMessage != null && mDismissMessage.obj != null) {
          originDismissListener = (DialogInterface.OnDismissListener) mDismissMessage.obj;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      ViewReadyHelper.DialogListenerHolder delegate =
              new DialogWatcher(originShowListener, originDismissListener,
                      originDialog, contentCallback);
      originDialog.setOnShowListener(delegate);
      originDialog.setOnDismissListener(delegate);
      // A dialog that is already showing will not fire its show listener again, so the content
      // callback runs immediately.
      if (originDialog.isShowing()) {
        contentCallback.onReady(originDialog);
      }
    } else if (popupWindow != null) {
      final Activity curActivity = activity;
      final PopupWindow popup = popupWindow;
      ViewReadyHelper.Callback contentCallback = new PopupCallback(this);
      // 窗口已获得焦点则直接展示，否则延迟后再尝试
      if (curActivity.hasWindowFocus()) {
        contentCallback.onReady(curActivity);
      } else {
        MainThreadUtil.postToMainThreadDelayed(new WindowFocusWaiter(curActivity, popup, contentCallback), 500L);
      }
      curActivity.getWindow().getDecorView().addOnAttachStateChangeListener(new DetachWatcher(contentCallback, curActivity));
    } else if (activity != null) {
      onPrepare();
      // Activity mode: once the activity is attached, the decorator is added to it as a layer.
      ViewReadyHelper.waitForAttach(activity, new ViewReadyHelper.Callback<Activity>() {
        @Override
        public void onReady(Activity o) {
          if (!destroyed) {
            contentView = inflateDecorator(GuideOverlay.this, GuideOverlay.this.activity,
                    GuideOverlay.this.layoutRes);
            LayerHelper.addToActivity(o, GuideOverlay.this.decorator);
            onContentReady(GuideOverlay.this.contentView);
          }
        }
        @Override
        public void onDetached() {
          onCancel();
        }
      });
    }
  }

  /**
   * Runs after the target's original click listener, at most once per addTarget, and never after
   * dismiss().
   */
  public void onTargetClick(View v) {

  }

  /**
   * Called from handleTouch when a dismiss view gets a down and then an up inside its bounds.
   */
  public void onTargetTapped() {

  }

  /**
   * Called before waiting for the host in dialog and activity mode. In popup mode PopupCallback
   * calls it once the activity is ready.
   */
  public void onPrepare() {

  }

  /**
   * 引导被取消时回调
   */
  public void onCancel() {

  }

  /**
   * Gives the guide a new decorator and inflates layoutRes into it (attached, via the application
   * inflater). It then returns the layout's root, which is the decorator's first child.
   * backgroundColor and dismissOnClick are read here.
   */
  static View inflateDecorator(final GuideOverlay guideOverlay, Context context, int layoutRes) {
    guideOverlay.decorator = new DecoratorLayout(context);
    guideOverlay.decorator.setBackgroundColor(guideOverlay.backgroundColor);
    LayoutInflater.from(GluonApplication.instance).inflate(layoutRes,
        guideOverlay.decorator, true);
    guideOverlay.decorator.setOnDecoratorLayoutListener(guideOverlay);
    if (guideOverlay.dismissOnClick) {
      guideOverlay.decorator.setOnClickListener(new ContentClickListener(guideOverlay));
    }
    return guideOverlay.decorator.getChildAt(0);
  }


  public abstract void onContentReady(View content);

  /**
   * 主动销毁GuideOverlay
   */
  public final void dismiss() {
    // The first call removes the layer and drops every reference; later calls return at once.
    if (destroyed) return;
    destroyed = true;
    LayerHelper.removeFromParent(decorator);
    targetViews.clear();
    drawViews.clear();
    dismissViews.clear();
    pressedView = null;
    activity = null;
    popupWindow = null;
    dialog = null;
    if (decorator != null) {
      // Unhooking the listener keeps a decorator that is still referenced elsewhere from calling
      // back into this guide.
      decorator.setOnDecoratorLayoutListener(null);
    }
    decorator = null;
    contentView = null;
  }

  /**
   * Returning true consumes the event at the decorator, and false lets it fall through. Dismiss
   * views are checked first and never consume. A touch on a target is re-dispatched to the sibling
   * of the decorator that is or holds the target. The touch is consumed even when no such sibling
   * is found.
   */
  @Override
  public final boolean handleTouch(MotionEvent event) {
    if (destroyed) return false;
    for (View view : dismissViews) {
      if (GuideUtils.hitTest(event, view, decorator)) {
        // Down records the pressed view. Only an up on that same view counts as a tap, so a press
        // that starts elsewhere does not trigger it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          pressedView = view;
        }
        if (pressedView == view && event.getAction() == MotionEvent.ACTION_UP) {
          onTargetTapped();
          pressedView = null;
        }
        return false;
      }
    }
    for (View view : targetViews) {
      if (GuideUtils.hitTest(event, view, decorator)) {
        if (consumeMove && event.getAction() == MotionEvent.ACTION_MOVE) return true;
        ViewGroup root = (ViewGroup) decorator.getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
          View child = root.getChildAt(i);
          if (child == view) {
            GuideUtils.dispatchToView(event, child, decorator);
            return true;
          }
          if (child != decorator && child instanceof ViewGroup) {
            // With exactly two children (the decorator and one other), the first ViewGroup that
            // isn't the decorator gets the event without its tree being searched.
            if (root.getChildCount() == 2) {
              GuideUtils.dispatchToView(event, child, decorator);
              return true;
            }
            if (GuideUtils.containsView(child, view)) {
              GuideUtils.dispatchToView(event, child, decorator);
              return true;
            }
          }
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Each draw view is translated to its screen position, shifted up by its root view's top. For
   * example, a view at screen (40, 300) whose root starts at y 75 is drawn at (40, 225). save and
   * restore keep the translations from adding up.
   */
  @Override public final void drawOverlay(Canvas canvas) {
    for (View view : drawViews) {
      canvas.save();
      Rect rect = GuideUtils.getScreenRect(view);
      Rect parentRect = GuideUtils.getScreenRect(view.getRootView());
      canvas.translate(rect.left, rect.top - parentRect.top);
      view.draw(canvas);
      canvas.restore();
    }
  }

}
