// Stand-in for Aliyun's OSS Android SDK (not served by any registry): the object-store error.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    private static final long serialVersionUID = 1L;

    public OSSException(String message, Throwable cause) {
        super(message, cause);
    }
}
