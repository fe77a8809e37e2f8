package com.elverix.gluon.feature.game;

import com.elverix.framework.lifecycle.NoOpLifecycleCallbacks;

/**
 * The pasture tab's lifecycle in the game's tab switcher. The pasture has no content of its own
 * yet, so it ignores every event.
 */
public final class PastureController extends NoOpLifecycleCallbacks {
}
