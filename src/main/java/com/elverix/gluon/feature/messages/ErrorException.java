/*
 * Checked exception holding no message or state; only its type matters.
 */
package com.elverix.gluon.feature.messages;

public class ErrorException extends Exception {
    public ErrorException() {
    }
}
