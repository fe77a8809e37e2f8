/*
 * Base ServiceCallback with an empty onFinish; subclasses implement onResult and onLog.
 */
package com.elverix.gluon.common.service;

public abstract class CallbackAdapter<T> implements ServiceCallback<T> {
    @Override
    public void onFinish() {

    }
}
