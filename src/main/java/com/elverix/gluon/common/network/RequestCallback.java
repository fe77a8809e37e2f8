/*
 * Receives a request's result: code, output and next on success, or code and exception on error.
 */
package com.elverix.gluon.common.network;

import java.util.Map;

/**
 * 网络请求完成后，回调结果
 */
public interface RequestCallback {
    void onSuccess(int errorCode, String op, int next, Map<String, Object> extras);

    void onError(int errorCode, Exception exception, Map<String, Object> extras);
}
