/*
 * Adapts the varargs Task hooks to a task that works on exactly two operations. Each final
 * override takes the first and second array entries and passes them, cast to T and D, to a typed
 * abstract hook that subclasses implement.
 */
package com.elverix.gluon.common.service.farmgame.b.task;

import com.elverix.gluon.common.service.farmgame.b.operation.Operation;

public abstract class PairTask<T extends Operation, D extends Operation> extends Task {
    public PairTask(String key, String otherKey) {
        super(key, otherKey);
    }

    /**
     * Needs at least two operations, because reading index 1 of a shorter array throws
     * ArrayIndexOutOfBoundsException; any entries past the second are ignored.
     */
    @Override
    public final boolean canRun(Operation... operations) {
        Operation<T> left =  operations[0];
        Operation<D> right = operations[1];

        return checkPrecondition((T) left, (D) right);
    }

    public abstract boolean checkPrecondition(T operation, D other);

    @Override
    public final int runAll(Operation... operations) {
        Operation<T> left =  operations[0];
        Operation<D> right = operations[1];

        return applyLocal((T) left, (D) right);
    }

    public abstract int applyLocal(T left, D right);

    /**
     * Routes to executeRemote and follows the same two-entry rule.
     */
    @Override
    public final int rollbackAll(Operation... operations) {
        Operation<T> left =  operations[0];
        Operation<D> right = operations[1];

        return executeRemote((T) left, (D) right);
    }

    public abstract int executeRemote(T operation, D other);
}
