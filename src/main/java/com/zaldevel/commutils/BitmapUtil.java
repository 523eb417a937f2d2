/*
 * Builds folder and file paths under a base directory and writes bitmaps as JPEG. zipUploadImage
 * shrinks large images inside the app folder in place: it measures first, subsamples by powers of
 * two, then scales exactly.
 */
package com.zaldevel.commutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaldevel.baseclass.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 图片文件工具
 */
public class BitmapUtil {

	// 上传前图片长边的上限（像素）
	private static final int UPLOAD_MAX_SIDE = 1280;

	//建立目录 base/name，返回带结尾分隔符的路径
	public static String getFileDir(String base, String name) {
		File dir = new File(base, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Ends with a separator so callers can append a file name directly.
		return dir.getAbsolutePath() + File.separator;
	}

	//在目录 base/name 下生成一个新的jpg文件路径
	public static String getImageBeginPath(String base, String name) {
		// A UUID without dashes gives 32 hex characters, so names do not collide.
		return getFileDir(base, name) + UUID.randomUUID().toString().replace("-", "") + ".jpg";
	}

	//保存为JPEG
	public static void saveBitmap(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (Exception e) {
			CommFunClass.LogE(e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 上传前压缩：本应用目录（SDcardCommDir）下长边超过1280像素的图片按比例缩小，以JPEG 80覆盖原文件；
	 * 小图和别处的文件（用户从相册选的图片）不动，原样上传
	 */
	public static void zipUploadImage(String path) {
		try {
			// The separator stops a sibling folder whose name starts with the same text from
			// matching.
			if (!path.startsWith(BaseApplication.SDcardCommDir + File.separator)) {
				return;
			}
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// A bounds-only decode reads the size without allocating pixels; an unreadable file
			// gives 0 and returns below.
			BitmapFactory.decodeFile(path, bounds);
			int longSide = Math.max(bounds.outWidth, bounds.outHeight);
			if (longSide <= UPLOAD_MAX_SIDE) {
				return;
			}

			// 先按2的幂粗缩，再精确缩放到长边1280
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			// Example with a long side of 5000: 5000/2=2500 is at least 1280, so the sample
			// becomes 2. Then 5000/4=1250 is not, so it stays 2 and decodes about 2500, which the
			// exact scale 1280/2500 brings to 1280.
			while (longSide / (opts.inSampleSize * 2) >= UPLOAD_MAX_SIDE) {
				opts.inSampleSize *= 2;
			}
			Bitmap src = BitmapFactory.decodeFile(path, opts);
			if (src == null) {
				return;
			}
			float scale = (float) UPLOAD_MAX_SIDE / Math.max(src.getWidth(), src.getHeight());
			Bitmap dst = src;
			if (scale < 1f) {
				dst = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * scale),
						Math.round(src.getHeight() * scale), true);
			}

			FileOutputStream out = new FileOutputStream(path);
			try {
				dst.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.flush();
			} finally {
				out.close();
			}
			if (dst != src) {
				dst.recycle();
			}
			src.recycle();
		} catch (Exception e) {
			// 压缩失败时上传原图
			CommFunClass.LogE(e.getMessage());
		}
	}
}
