/*
 * Sets up the upload stack for the app, at most once while the static flag stays true. init plugs
 * an UploadDriver into UploadManager with a config that holds only a log proxy. It then attaches
 * an UploadModule to the driver and initializes that module with a second config naming this
 * package's adapters. Last, it registers a network request handler as the driver's default. The
 * module is attached before its init call, and the network handler is added only after module init
 * returns.
 */
package com.elverix.gluon.common.upload;

import android.app.Application;
import android.util.Log;

import com.alibaba.sharkupload.core.DefaultScheduler;
import com.alibaba.sharkupload.core.UploadModule;
import com.alibaba.upload.UploadManager;
import com.alibaba.upload.config.UploadConfig;
import com.alibaba.upload.debug.DebugFlags;
import com.alibaba.upload.driver.UploadDriver;
import com.elverix.gluon.common.network.NetworkRequestHandler;
import com.elverix.gluon.common.upload.http.OkHttpUploaderFactory;
import com.elverix.gluon.common.upload.retry.RetryPolicyFactory;
import com.elverix.gluon.common.upload.size.SizeDecisionStrategyFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public final class UploaderInitializer {
    /**
     * Public and mutable; setting it back to false would let init run the whole setup again.
     */
    public static AtomicBoolean initialized = new AtomicBoolean();

    public static void init(Application application) {
        // The flag is set before any setup step runs, so a call that throws partway still stops
        // later calls from running setup.
        if (!initialized.compareAndSet(false, true)) {
            Log.i("UploaderService", "已经初始化上传服务 IMUploaderService init()");
            return;
        }
        Log.i("UploaderService", "初始化上传服务 IMUploaderService init()");
        DebugFlags.enabled = false;
        UploadDriver uploadDriver = new UploadDriver();
        UploadManager.setDriver(uploadDriver);
        UploadConfig uploadConfig = new UploadConfig();
        uploadConfig.setOption("log_proxy", new NoopLogProxy());
        UploadManager.setConfig(uploadConfig);
        UploadModule uploadModule = new UploadModule(application);
        uploadDriver.setOption("upload", uploadModule);
        // Component options are keyed by string literals, so a misspelt key is not caught at
        // compile time.
        UploadConfig uploadConfig2 = new UploadConfig();
        uploadConfig2.setOption("ISharkThreadPool", new SharkThreadPoolAdapter());
        uploadConfig2.setOption("IScheduler", new DefaultScheduler());
        uploadConfig2.setOption("IFileHistoryDao", new EmptyFileHistoryDao());
        uploadConfig2.setOption("ISharkUploaderFactory", new OkHttpUploaderFactory());
        uploadConfig2.setOption("IUploadExceptionHandler", new UploadExceptionLogger());
        uploadConfig2.setOption("ISizeDecisionStrategyFactory", new SizeDecisionStrategyFactory());
        uploadConfig2.setOption("IUploadResultParser", new UploadResultParser());
        uploadConfig2.setOption("IUploaderRetryPolicyFac", new RetryPolicyFactory());
        uploadModule.init(uploadConfig2);
        Log.i("UploaderService", "初始化上传服务成功 IMUploaderService init()");
        uploadDriver.setOption("default", new NetworkRequestHandler());
        Log.i("UploaderService", "初始化网络服务成功 DefaultNetService init()");
    }
}
