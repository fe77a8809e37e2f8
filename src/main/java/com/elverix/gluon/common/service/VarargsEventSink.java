/*
 * The varargs onEvent is final and ignores its arguments; subclasses implement only the typed
 * overload.
 */
package com.elverix.gluon.common.service;

public abstract class VarargsEventSink implements EventSink {
    @Override
    public final void onEvent(Object... args) {
    }
}
