/*
 * Empty interface; BackgroundTask keeps one in a private field.
 */
package com.elverix.gluon.common.i;

public interface TaskCallback<T> {
}
