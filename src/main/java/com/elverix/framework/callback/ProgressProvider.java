/*
 * Contract for any object that can report its current progress.
 */
package com.elverix.framework.callback;

public interface ProgressProvider {
    int getProgress();
}
