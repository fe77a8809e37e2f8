/*
 * Receives raw HTTP response text, or a status code and exception.
 */
package com.elverix.framework.http;

public interface HttpCallback {

    void onSuccess(String content);

    void onFailure(int responseCode, Exception e);
}
