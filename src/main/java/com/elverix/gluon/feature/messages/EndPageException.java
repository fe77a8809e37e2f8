/*
 * Checked exception with no message or fields; its type alone carries meaning.
 */
package com.elverix.gluon.feature.messages;

public class EndPageException extends Exception {
    public EndPageException() {
    }
}
