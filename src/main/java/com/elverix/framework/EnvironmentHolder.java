/*
 * Holds one process-wide EnvironmentParams. It is built by reflection from environmentClass on the
 * first getEnvironment call, then cached in a volatile field under double-checked locking on the
 * class. environmentClass must be assigned before that call. If construction fails, the stack
 * trace is printed, null is returned, and the next call tries again.
 */
package com.elverix.framework;

public class EnvironmentHolder {

    public static EnvironmentHolder getInstance() {
        return Holder.instance;
    }

    public EnvironmentParams getEnvironment() {
        if (environment == null) {
            synchronized (EnvironmentHolder.class) {
                if (environment == null) {
                    if (environmentClass == null) {
                        throw new IllegalArgumentException("\u8bf7\u5148\u8c03\u7528setEnvironmentClass\u65b9\u6cd5");
                    }
                    try {
                        environment = environmentClass.newInstance();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return environment;
    }

    /**
     * Read only while environment is still null, so assigning it after the first successful build
     * has no effect.
     */
    public Class<? extends EnvironmentParams> environmentClass;

    private volatile EnvironmentParams environment;

    private EnvironmentHolder() {
    }

    /**
     * Holder is loaded on the first call to getInstance(), not before.
     */
    private static final class Holder {

        private static EnvironmentHolder instance = new EnvironmentHolder();
    }
}
