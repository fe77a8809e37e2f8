/*
 * Callback that gets progress as a percentage, or an exception on failure.
 */
package com.elverix.framework.callback;

public interface ProgressListener {
    void onProgress(int percent);
    void onError(Exception e);
}
