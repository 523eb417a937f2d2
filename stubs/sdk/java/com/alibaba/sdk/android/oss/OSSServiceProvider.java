// Stand-in for Aliyun's OSS Android SDK (not served by any registry): hands out the one object-store
// service, which keeps objects as files (see OSSService).
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

    private static final OSSService service = new OSSService();

    public static OSSService getService() {
        return service;
    }
}
