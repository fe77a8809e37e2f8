/*
 * Holds the global debug switch, which UploadManager.setConfig sets from the debug option.
 */
package com.alibaba.upload.debug;

/**
 * 全局的开关总控
 */

public final class DebugFlags {

    public static boolean enabled = false;
}
