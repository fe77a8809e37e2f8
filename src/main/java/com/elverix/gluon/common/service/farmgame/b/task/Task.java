/*
 * Base for runnable units that carry one or more string names, a concurrent map of extra values,
 * and cancelled/paused flags. Subclasses decide through canRun whether the given operations allow
 * the task, and runAll and rollbackAll then act on those operations and return an int.
 */
package com.elverix.gluon.common.service.farmgame.b.task;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.elverix.gluon.common.service.farmgame.b.operation.Operation;

public abstract class Task {
    /**
     * The constructor stores a copy of its argument, but getNames hands out this same array, so
     * callers can change its entries.
     */
    protected final String[] names;
    /**
     * Being a ConcurrentHashMap, it makes putExtra throw NullPointerException for a null key or
     * value.
     */
    protected final Map<String, Object> extras;
    protected boolean cancelled = false;
    protected boolean paused = false;
    protected boolean finished = false;

    public Task() {
        extras = new ConcurrentHashMap<>(3);
        names = new String[0];
    }

    public Task(String... names) {
        extras = new ConcurrentHashMap<>(3);
        this.names = Arrays.copyOf(names, names.length);
    }

    public final String[] getNames() {
        return names;
    }

    public final void putExtra(String key, Object obj) {
        extras.put(key, obj);
    }

    public final Map<String, Object> getExtras() {
        return extras;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final boolean isPaused() {
        return paused;
    }

    public abstract boolean canRun(Operation... ops);

    public abstract int runAll(Operation... operations);

    public abstract int rollbackAll(Operation... operations);
}
