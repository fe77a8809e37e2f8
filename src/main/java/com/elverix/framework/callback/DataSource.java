/*
 * Contract for a sized, clearable store that takes lists and a progress listener.
 */
package com.elverix.framework.callback;

import java.util.List;

public interface DataSource<T> {
    T get();

    boolean addAll(List<T> data);

    void setListener(ProgressListener listener);

    int size();

    void clear();

}
