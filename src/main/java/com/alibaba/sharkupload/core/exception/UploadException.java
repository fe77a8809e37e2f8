/*
 * Unchecked exception for upload failures that carries an integer error code; fromCode builds the
 * fixed-message instances for known codes.
 */
package com.alibaba.sharkupload.core.exception;

public class UploadException extends RuntimeException {

    /**
     * Set only by the code-and-message constructor; the Throwable-wrapping constructor leaves it
     * at 0.
     */
    private int code;

    public UploadException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public UploadException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Maps exactly three codes to their fixed messages; any other input, e.g. 1, yields an
     * exception whose code is 65535 rather than the code passed in.
     */
    public static UploadException fromCode(int code) {
        switch (code) {
            case 65280:
                return new UploadException(65280, "不允许重复初始化service");
            case 65281:
                return new UploadException(65281, "request不能为Null");
            case 65441:
                return new UploadException(65441, "文件filekey计算出错(文件不存在或者长度为0)");
            default:
                return new UploadException(65535, "未知错误");
        }
    }
}
