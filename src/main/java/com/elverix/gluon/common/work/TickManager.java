package com.elverix.gluon.common.work;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners WorkService ticks about once a second on its own thread.
 */
public final class TickManager {

    private static final TickManager INSTANCE = new TickManager();

    public final List<TickListener> listeners = new CopyOnWriteArrayList<>();

    private TickManager() {}

    public static TickManager getInstance() {
        return INSTANCE;
    }
}
