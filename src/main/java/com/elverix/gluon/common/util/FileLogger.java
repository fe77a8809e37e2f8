/*
 * Logs each message to logcat and, only when the current user's channel resolves to "86", also
 * appends it as an HTML paragraph to a file under the external cache. The first such message
 * starts a background HandlerThread and fixes the file path. Every write is then posted to that
 * thread, so file output happens off the caller's thread and in posting order.
 */
package com.elverix.gluon.common.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FileLogger {
    private static String logPath;
    /**
     * Guards the one-time thread start; it is set only after handler and logPath are assigned, so
     * the double-checked lock in postLog sees both.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    private static HandlerThread logThread = new HandlerThread("log");
    private static Handler handler;


    public static void info(String tag, String content) {
        Log.i(tag, content);
        postLog("#008800", tag, content);
    }

    public static void debug(String tag, String content) {
        Log.d(tag, content);
        postLog("#000000", tag, content);
    }

    public static void warn(String tag, String content) {
        Log.w(tag, content);
        postLog("#FF6600", tag, content);
    }

    public static void error(String tag, String content) {
        Log.e(tag, content);
        postLog("#FF0000", tag, content);
    }

    /**
     * Joins args with no separator, so callers must include their own spacing.
     */
    public static void errorArgs(String tag, Object... args) {
        error(tag, formatArgs(args));
    }

    private static String formatArgs(Object... args) {
        return joinArgs(args) + "\n";
    }

    /**
     * A null array yields an empty string, and null elements append as "null".
     */
    private static String joinArgs(Object... args) {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (Object arg : args) {
                sb.append(arg);
            }
        }
        return sb.toString();
    }

    /**
     * Returns false when the registry has no UserStore or the current user id has no profile;
     * otherwise it compares the resolved channel, asked with an empty default, to "86".
     */
    public static boolean isChinaUser() {
        UserStore userStore = ObjectRegistry.getInstance().get(UserStore.class);
        if(userStore == null) return false;
        GameProfile user = userStore.getUser(UserManager.getInstance().getUserId());
        if(user == null) return false;
        return "86".equals(user.resolveChannel(""));
    }

    private static void postLog(String color, String tag, String content) {
        if(!isChinaUser()) return;

        // The date is computed on every call, yet logPath is set only on the first initialization,
        // so all later entries go to that first file name.
        String now = DateUtils.getCurrentDate() + "_log.html";
        if (!initialized.get()) {
            synchronized (initialized) {
                if (!initialized.get()) {
                    logThread.start();
                    handler = new Handler(logThread.getLooper());
                    logPath = getLogDirectory() + now;
                    initialized.set(true);
                }
            }
        }
        if (handler == null) return;
        // The lambda captures the arguments, so the line's timestamp is taken when the log thread
        // runs, not when the message is posted.
        handler.post(() -> writeLogFile(color, tag, content));
    }

    private static void writeLogFile(String color, String tag, String info) {
        // The timestamp bracket is always black; only the tag and message take the level color.
        final String log = "<p style='color:" + color + "'><b style='color:#000000;'>【"
                + DateUtils.fullTimestampFormat.format(new Date(System.currentTimeMillis()))
                + "】</b>[" + tag + "]:" + info + "</p>";
        //判断文件的目录是否存在 不存在创建
        final File file = new File(logPath);
        final File dirFile = file.getParentFile();
        if (dirFile != null && !dirFile.exists()) {//判断目录是否存在
            try {
                dirFile.mkdirs();//创建文件目录
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //判断文件是否存在 不存在新建
        if (!file.exists()) {
            try {
                file.createNewFile();//创建文件
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        FileWriter fileWriter = null;
        try {
            // Passing true opens the file in append mode, so entries accumulate in one file.
            fileWriter = new FileWriter(file, true);
            fileWriter.write(log);//写入数据
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getLogDirectory() {
        return GluonApplication.instance.getExternalCacheDir() + "/gluonlog/";
    }

    public static void debugArgs(String tag, Object... args) {
        debug(tag, formatArgs(args));
    }

}
