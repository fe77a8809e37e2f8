/*
 * A guide step with no layout that advances GuideManager once it has received a GuideEvent for
 * every name given. Repeated names count once, and with no names it never advances.
 */
package com.elverix.gluon.common.overlay;

import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 通过名字等待某些GuideEvent，全部收到后推进引导。
 */
public final class KeyedGuide extends GuideOverlay {
  private Set<String> pendingKeys = new HashSet<>();

  public KeyedGuide(String... event) {
    super("");
    if (event.length > 0) {
      pendingKeys.addAll(Arrays.asList(event));
    }
  }

  @Override
  public final void onContentReady(View content) {

  }

  @Override public final void onGuideEvent(GuideEvent event) {
    if (pendingKeys.contains(event.name)) {
      pendingKeys.remove(event.name);
      if (pendingKeys.isEmpty()) {
        GuideManager.getInstance().advance();
      }
    }
  }
}
