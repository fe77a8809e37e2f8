package com.alibaba.upload.driver;

/**
 * The engine UploadManager uses when none was set: a driver with no observers yet.
 */
public class DefaultUploadEngine extends UploadDriver {
}
