package com.elverix.framework.utils.concurrent.task;

/**
 * A task with an optional action before and after it, run in that order on the thread that runs
 * the chain.
 */
public final class TaskChain implements Runnable {

    private final Runnable task;
    private Runnable preAction;
    private Runnable postAction;

    private TaskChain(Runnable task) {
        this.task = task;
    }

    public static Builder create(Runnable task) {
        return new Builder(new TaskChain(task));
    }

    public static void setPreAction(TaskChain chain, Runnable action) {
        chain.preAction = action;
    }

    public static void setPostAction(TaskChain chain, Runnable action) {
        chain.postAction = action;
    }

    @Override
    public void run() {
        if (preAction != null) {
            preAction.run();
        }
        task.run();
        if (postAction != null) {
            postAction.run();
        }
    }

    public static final class Builder {
        public final TaskChain chain;

        Builder(TaskChain chain) {
            this.chain = chain;
        }
    }
}
