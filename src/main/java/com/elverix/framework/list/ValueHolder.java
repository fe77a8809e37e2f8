/*
 * A cell that accepts its first non-null value and refuses every later one. trySet reports whether
 * the value was taken.
 */
package com.elverix.framework.list;

public final class ValueHolder<T> {
    public T value = null;

    public final boolean trySet(T value) {
        if (this.value == null && value != null) {
            this.value = value;
            return true;
        }
        return false;
    }
}
