/*
 * Reports which page of a snapping RecyclerView is showing once scrolling stops. On every
 * scroll-state change, the snap helper's current view is mapped to an adapter position. That
 * position is passed to the callback only when the state is idle and the page differs from the
 * last one reported.
 */
package com.elverix.gluon.feature.levelup;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public final class PageScrollListener extends RecyclerView.OnScrollListener {

  /**
   * Starting at -1 ensures the first settle is reported, even when it lands on page 0.
   */
  private int lastPage = -1;
  private SnapHelper snapHelper;
  private OnPageChangedListener listener;

  public interface OnPageChangedListener {

    void onPageChanged(int page);
  }

  public PageScrollListener(SnapHelper snapHelper, OnPageChangedListener l) {
    this.snapHelper = snapHelper;
    listener = l;
  }

  @Override
  public void onScrolled(RecyclerView rv, int dx, int dy) {
    super.onScrolled(rv, dx, dy);
  }

  @Override
  public void onScrollStateChanged(RecyclerView rv, int state) {
    super.onScrollStateChanged(rv, state);
    // Falls back to position 0 when the snap helper finds no view.
    int endPosition = 0;
    final RecyclerView recyclerView = rv;
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    // The snap view is looked up on every state change, but it is only acted on when the state is
    // idle.
    View snapView = snapHelper.findSnapView(layoutManager);

    if (snapView != null) {
      endPosition = layoutManager.getPosition(snapView);
    }
    // Report the page only once scrolling has settled on a new position
    if (listener != null && state == 0 && lastPage != endPosition) {
      lastPage = endPosition;
      listener.onPageChanged(endPosition);
    }
  }
}
