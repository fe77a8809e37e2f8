/*
 * Callback for paged list loading, delivering each page's items with the new page number.
 */
package com.elverix.gluon.common.network;

import java.util.List;

/**
 * 分页加载回调
 */
public interface ListLoadCallback<T> {

    void onFinish();

    /**
     * @param data 数据结果
     */
    void onData(List<T> data, int newPage);
}
