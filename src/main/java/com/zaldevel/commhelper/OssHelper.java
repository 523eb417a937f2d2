/*
 * Holds a lazily created singleton that hands out the OSS service and a fixed bucket, plus a
 * static loader for avatar images. The loader shows a cached file or a sex-based default at once.
 * It then downloads the image on a background thread into the per-user cache and shows it on the
 * main thread.
 */
package com.zaldevel.commhelper;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.baseclass.BaseConstantsFunClass;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.zuowen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 对象存储(OSS)相关：服务、存储空间和头像缓存。
 */
public class OssHelper {

	// OSS根目录（按包名），在应用创建之后才加载本类
	public static String appRootDir = BaseConstantsFunClass.getOssRootDir();

	private static final String BUCKET_NAME = "zaldevel";

	private static OssHelper ossHelper;

	private OssHelper() {
	}

	/**
	 * Synchronized so two threads making the first call cannot create two instances.
	 */
	public static synchronized OssHelper getOssHelper() {
		if (ossHelper == null) {
			ossHelper = new OssHelper();
		}
		return ossHelper;
	}

	public OSSService getOSSService() {
		return OSSServiceProvider.getService();
	}

	public OSSBucket getBucket() {
		return getOSSService().getOssBucket(BUCKET_NAME);
	}

	/**
	 * 显示编辑界面的头像：有本地缓存就显示缓存，否则先显示默认头像，再下载到缓存后显示。
	 */
	public static void getUserHeadIconEdit(final ImageView iv, final String headUrl,
			String sysId, String sex) {
		// One cache file per user, named by sysId; for example, 42 gives 42.jpg in the FriendHeads
		// folder.
		final String headFile = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir,
				BaseConstants.FriendHeads) + sysId + ".jpg";
		if (new File(headFile).exists()) {
			iv.setImageBitmap(BitmapFactory.decodeFile(headFile));
			return;
		}

		// Any other sex value, including null, gets the man default.
		if ("女".equals(sex)) {
			iv.setImageResource(R.mipmap.head_default_woman);
		} else {
			iv.setImageResource(R.mipmap.head_default_man);
		}

		// A null, empty or blank URL leaves the default image in place.
		if (CommFunClass.IsEmpty(headUrl)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// Downloading to a side file keeps a half-finished image from being read as the
				// cache.
				File tempFile = new File(headFile + ".tmp");
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(headUrl).openConnection();
					con.setConnectTimeout(10000);
					con.setReadTimeout(60000);
					// Replies other than 200 return before any file is written.
					if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return;
					}
					InputStream in = con.getInputStream();
					OutputStream out = new FileOutputStream(tempFile);
					try {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
						in.close();
					}
					// 下载完整后才放到缓存文件名
					if (!tempFile.renameTo(new File(headFile))) {
						return;
					}
					// An ImageView may only be touched on the main thread, so the decode and set
					// are posted there.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							iv.setImageBitmap(BitmapFactory.decodeFile(headFile));
						}
					});
				} catch (Exception e) {
					// Removes a partial temp file after a network or write error.
					tempFile.delete();
					e.printStackTrace();
				}
			}
		}.start();
	}
}
