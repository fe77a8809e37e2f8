/*
 * Callback that receives a typed result, formatted log lines and a finish signal.
 */
package com.elverix.gluon.common.service;

public interface ServiceCallback<T> {

    void onFinish();

    void onResult(T result);

    void onLog(int type, String fmt, Object... args);
}
