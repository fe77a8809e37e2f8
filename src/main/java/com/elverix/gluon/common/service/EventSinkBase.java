/*
 * Abstract EventSink with no members; subclasses implement both onEvent overloads.
 */
package com.elverix.gluon.common.service;

public abstract class EventSinkBase implements EventSink {

}
