// Stand-in for Aliyun's OSS Android SDK (not served by any registry): the object store kept as files under
// <root>/<bucketName>/<objectKey>, root = system property oss.dir (default <java.io.tmpdir>/oss).
package com.alibaba.sdk.android.oss;

import java.io.File;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public class OSSService {

    OSSService() {
    }

    // 对象存储的根目录，每次读取，测试可以先设置 oss.dir
    public static File getRootDir() {
        return new File(System.getProperty("oss.dir",
                new File(System.getProperty("java.io.tmpdir"), "oss").getPath()));
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(bucket, objectKey, new File(new File(getRootDir(), bucket.getBucketName()), objectKey));
    }
}
