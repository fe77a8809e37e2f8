/*
 * Receives events as a type, a message and an extras map, or as untyped arguments.
 */
package com.elverix.gluon.common.service;

import java.util.Map;

public interface EventSink {
    void onEvent(int type, String msg, Map<String, Object> extras);
    void onEvent(Object... args);
}
