// Stand-in for Aliyun's OSS Android SDK (not served by any registry): one object, stored as the file
// <root>/<bucketName>/<objectKey>. Upload copies the local file on a thread (md5 of source and copy
// compared when enabled), delete removes the stored file.
package com.alibaba.sdk.android.oss.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Arrays;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

public class OSSFile {

    private final OSSBucket bucket;
    private final String objectKey;
    private final File stored;
    private String uploadFilePath;
    private String contentType;
    private boolean checkMd5;

    public OSSFile(OSSBucket bucket, String objectKey, File stored) {
        this.bucket = bucket;
        this.objectKey = objectKey;
        this.stored = stored;
    }

    public void setUploadFilePath(String localPath, String contentType) {
        this.uploadFilePath = localPath;
        this.contentType = contentType;
    }

    public void enableUploadCheckMd5sum() {
        checkMd5 = true;
    }

    public void uploadInBackground(final SaveCallback cb) {
        new Thread() {
            @Override
            public void run() {
                try {
                    upload(cb);
                } catch (Exception e) {
                    cb.onFailure(objectKey, new OSSException("upload of " + bucket.getBucketName() + "/" + objectKey
                            + " (" + contentType + ") failed: " + e.getMessage(), e));
                    return;
                }
                cb.onSuccess(objectKey);
            }
        }.start();
    }

    private void upload(SaveCallback cb) throws Exception {
        File source = new File(uploadFilePath);
        File dir = stored.getParentFile();
        if (!dir.mkdirs() && !dir.isDirectory()) { // 另一上传线程可能刚建好同一目录
            throw new IOException("cannot make " + dir);
        }
        // Unlike the Aliyun SDK, which sends the file over the network to the OSS service, this
        // stub copies it into a local folder under the oss.dir root, so tests read uploads back as
        // plain files.
        Files.copy(source.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
        int size = (int) stored.length();
        cb.onProgress(objectKey, size, size);
        if (checkMd5 && !Arrays.equals(md5(source), md5(stored))) {
            stored.delete();
            throw new IOException("md5 of the stored copy differs from the source");
        }
    }

    private static byte[] md5(File f) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(f);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return md.digest();
    }

    // 删除对象；对象不存在时也算成功
    public void delete() throws OSSException {
        if (stored.exists() && !stored.delete()) {
            throw new OSSException("cannot delete " + bucket.getBucketName() + "/" + objectKey, null);
        }
    }
}
