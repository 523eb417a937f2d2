/*
 * Copies files, resolves file and content Uris to paths, and reads or writes whole text files as
 * UTF-8.
 */
package com.zaldevel.commutils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtils {

	//复制文件，成功返回true
	public static boolean copyFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			// An existing target is truncated and overwritten.
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return true;
		} catch (Exception e) {
			// Any failure, such as a missing source, is logged and reported as false.
			CommFunClass.LogE(e.getMessage());
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Uri对应的文件路径：file:直接取路径，content:查询MediaStore的_data列；取不到返回null
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
				// No row means no path, ending in the null below.
				if (cursor != null && cursor.moveToFirst()) {
					// A provider without the _data column throws here; the exception is not
					// caught.
					return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// Other schemes, and content queries that return no cursor, give null.
		return null;
	}

	//以UTF-8读出文本文件
	public static String readTextFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		// getUTF8String closes the stream, also when reading fails.
		String text = CommFunClass.getUTF8String(in);
		// 去掉UTF-8的BOM
		if (text.startsWith("\uFEFF")) {
			// Otherwise the BOM would stay as an invisible first character of the text.
			text = text.substring(1);
		}
		return text;
	}

	//以UTF-8写入文本文件（覆盖），所在目录须已存在
	public static void writeTextFile(File file, String text) throws IOException {
		// Truncates any existing file before writing.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
			out.flush();
		} finally {
			out.close();
		}
	}
}
