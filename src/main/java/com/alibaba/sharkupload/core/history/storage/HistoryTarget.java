package com.alibaba.sharkupload.core.history.storage;

/**
 * History的存储地，用于数据的存储
 */
public interface HistoryTarget {
}
