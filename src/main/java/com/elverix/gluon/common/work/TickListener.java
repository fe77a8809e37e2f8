/*
 * Receives the running tick count that WorkService hands to each registered listener about once
 * per second.
 */
package com.elverix.gluon.common.work;

public interface TickListener {
    void tick(long tickCount);
}
