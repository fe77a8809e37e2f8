/*
 * Receives an ApiRequest's decoded payload, or an error code and exception.
 */
package com.elverix.framework.http;

public interface RequestCallback {
    void onSuccess(String data);

    void onFailure(int code, Exception e);
}
