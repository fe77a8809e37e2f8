/*
 * Holds the process Application in a volatile static, either set through setApplication or looked
 * up through reflection on android.app.ActivityThread under a class lock.
 */
package com.alibaba.sharkupload.core.util;

import android.app.Application;

import java.lang.reflect.Method;

/**
 * 用于获取 Application 实例
 */
public class AppContextHolder {

    private static volatile Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        if (application != null) {
            return application;
        }

        // Double-checked locking: the volatile read above skips the lock once the field is set,
        // and this recheck keeps two waiting threads from both running the reflection.
        synchronized (AppContextHolder.class) {
            if (application != null) {
                return application;
            }

            try {
                Class<?> activityThreadClz = Class.forName("android.app.ActivityThread");
                Method currentApplication = activityThreadClz.getMethod("currentActivityThread");
                // currentActivityThread is static, so the class object passed as receiver is
                // ignored.
                Object activityThread = currentApplication.invoke(activityThreadClz);
                Method getApplication = activityThread.getClass().getMethod("getApplication");
                application = (Application) getApplication.invoke(activityThread);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return application;
        }
    }
}
