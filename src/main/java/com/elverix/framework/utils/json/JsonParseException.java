/*
 * Unchecked exception with no message or cause, thrown to report a JSON parse failure.
 */
package com.elverix.framework.utils.json;

public class JsonParseException extends RuntimeException {

    public JsonParseException() {
        super();
    }
}
