/*
 * Generic unit of work: execute applies it to a T, and clone returns a T.
 */
package com.elverix.gluon.common.service.farmgame.b.operation;

public interface Operation<T> {
    void execute(T task);

    T clone();
}
