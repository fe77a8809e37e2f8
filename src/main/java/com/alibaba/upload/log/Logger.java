/*
 * A singleton holding a shared LogProxy, which UploadManager.setConfig installs from the log_proxy
 * option.
 */
package com.alibaba.upload.log;

/**
 * 日志代理 Logger，由用户根据自己的logger进行代理使用
 */

public final class Logger implements LogProxy {
    private static Logger sInstance = new Logger();
    //定义所有的logger
    private static LogProxy sProxy ;
    private Logger(){

    }

    public static void setProxy(LogProxy proxy) {
        // The field is static, so the last proxy set replaces any earlier one.
        sProxy = proxy;
    }

    public static Logger getInstance(){
        return sInstance;
    }
}
