/*
 * Converts any object to a boolean, treating null and non-Boolean values as false.
 */
package com.alibaba.upload.log;

/**
 * 把对象安全地转换为布尔值，非布尔值时返回 false
 */

public final class Booleans {
    public static boolean asBoolean(Object value) {
        boolean ret = false;
        if (value != null) {
            boolean isBoolean = value instanceof Boolean;
            if (isBoolean) {
                if (!isBoolean) {
                    Logger.getInstance();
                    new StringBuilder("getBoolean with wrong type:").append(value.getClass()).append(",  ").append(value);
                    return false;
                }
                // This line is reached only for Boolean instances, so the unboxing cast cannot
                // fail. For example, the string "true" yields false.
                ret = (boolean) value;
            }
        }
        return ret;
    }
}
