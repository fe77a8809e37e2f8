/*
 * Sizes the pool one thread above the processor count, e.g. 8 CPUs give 9 threads.
 */
package com.elverix.gluon.common.i;

public final class PoolConfig {
    static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    static final int MAX_POOL_SIZE = CORE_POOL_SIZE;
}
