/*
 * Single-operation counterpart of PairTask: each final override takes only the first entry of the
 * operations array, casts it to T and hands it to the matching typed hook. An empty array throws
 * ArrayIndexOutOfBoundsException.
 */
package com.elverix.gluon.common.service.farmgame.b.task;

import com.elverix.gluon.common.service.farmgame.b.operation.Operation;

public abstract class TypedTask<T extends Operation> extends Task {
    public TypedTask(String key) {
        super(key);
    }

    @Override
    public final boolean canRun(Operation... operations) {
        Operation<T> operation = operations[0];
        return checkPrecondition((T) operation);
    }

    public abstract boolean checkPrecondition(T operation);

    @Override
    public final int runAll(Operation... operations) {
        Operation<T> operation = operations[0];
        return applyLocal((T) operation);
    }

    public abstract int applyLocal(T operation);

    /**
     * rollbackAll delegates to executeRemote.
     */
    @Override
    public final int rollbackAll(Operation... operations) {
        Operation<T> operation = operations[0];
        return executeRemote((T)operation);
    }

    public abstract int executeRemote(T operation);
}
