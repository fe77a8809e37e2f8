/*
 * Contract for an object that supplies environment settings as a string-to-string map.
 */
package com.elverix.framework;

import java.util.Map;

public interface EnvironmentParams {
    Map<String, String> getParams();
}
