package com.alibaba.upload.log;

/**
 * 外部通用的日志替换
 */

public interface LogProxy {
}
