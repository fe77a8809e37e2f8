/*
 * Keeps the process-wide upload engine and config in static fields. getDriver lazily builds a
 * DefaultUploadEngine unless setDriver ran first. setConfig applies the debug and log_proxy
 * options, stores the config, and passes it on only to an engine that already exists.
 */
package com.alibaba.upload;

import com.alibaba.upload.config.UploadConfig;
import com.alibaba.upload.debug.DebugFlags;
import com.alibaba.upload.driver.DefaultUploadEngine;
import com.alibaba.upload.log.Booleans;
import com.alibaba.upload.log.LogProxy;
import com.alibaba.upload.log.Logger;

/**
 * 上传管理类
 */

public class UploadManager {

    //数据主体
    private static volatile UploadEngine sDriver;
    private static UploadConfig sConfig;

    /**
     * 设置引擎
     *
     * @param engine 引擎对象
     */
    public static void setDriver(UploadEngine engine) {
        sDriver = engine;
    }

    /**
     * 获取引擎
     */

    public static UploadEngine getDriver() {
        if (sDriver == null) {
            synchronized (UploadManager.class) {
                // The check is repeated under the lock so two racing threads create only one
                // engine, and volatile publishes that engine to other threads.
                if (sDriver == null) {
                    sDriver = new DefaultUploadEngine();
                }
            }
        }
        return sDriver;
    }

    public static void setConfig(UploadConfig uploadConfig) {
        //按配置设置调试开关
        DebugFlags.enabled = Booleans.asBoolean(uploadConfig.getOption("debug"));
        // A null option passes through the cast, but any non-LogProxy value makes it throw
        // ClassCastException.
        Logger.getInstance().setProxy((LogProxy) uploadConfig.getOption("log_proxy"));
        sConfig = uploadConfig;
        if (sDriver != null) {
            sDriver.configure(uploadConfig);
        }
    }

    public static UploadConfig getConfig() {
        return sConfig;
    }
}
