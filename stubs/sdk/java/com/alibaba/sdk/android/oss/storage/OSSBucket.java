// Stand-in for Aliyun's OSS Android SDK (not served by any registry): a bucket is a folder of the
// object-store root.
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {

    private final String bucketName;

    public OSSBucket(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }
}
