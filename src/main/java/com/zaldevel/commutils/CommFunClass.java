/*
 * Static helpers for strings, logging, dates, request XML, device info, stream reading and toasts.
 * The toast methods move work to the main thread when called elsewhere, and the file log and
 * device-info helpers swallow their own failures.
 */
package com.zaldevel.commutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.zaldevel.baseclass.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * 公共函数
 */
public class CommFunClass {

	private static final String LOG_TAG = "zaldevel";

	/**
	 * 手机信息，取不到的值为空串
	 */
	public static class PhoneInfo {
		/**
		 * Empty strings rather than null, so callers can print or send each field without checks.
		 */
		public String IMEI = "";
		public String IMSI = "";
		public String MAC = "";
		public String SDK = "";
		public String Model = "";
		public String Release = "";
	}

	//字符串是否为空（null或只有空白）
	public static boolean IsEmpty(String str) {
		// Whitespace-only text counts as empty; for example, three spaces gives true.
		return str == null || str.trim().length() == 0;
	}

	//输出错误日志
	public static void LogE(String msg) {
		// A null message becomes the text null, so Log.e always gets a message.
		Log.e(LOG_TAG, msg == null ? "null" : msg);
	}

	//追加一行到公共目录下的日志文件
	public static void addFilelog(String msg) {
		// With no common directory there is no log file, so the call does nothing.
		if (IsEmpty(BaseApplication.SDcardCommDir)) {
			return;
		}
		Writer writer = null;
		try {
			File logFile = new File(BaseApplication.SDcardCommDir, "applog.txt");
			// The true flag appends. Each call opens and closes the file, so lines from separate
			// calls all remain.
			writer = new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8");
			writer.write(getDateFarmat("yyyy-MM-dd HH:mm:ss") + " " + msg + "\n");
		} catch (Exception e) {
			LogE(e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	//按生日（yyyy-MM-dd）计算周岁，解析失败为0
	@SuppressLint("SimpleDateFormat")
	public static int getAge(String birthday) {
		try {
			Date birth = new SimpleDateFormat("yyyy-MM-dd").parse(birthday);
			Calendar now = Calendar.getInstance();
			Calendar born = Calendar.getInstance();
			born.setTime(birth);
			// Example: a year difference of 30 with this year's birthday still ahead gives 29
			// after the check below.
			int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			// 今年生日还没到，减一岁
			if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
					|| (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
					&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
				age--;
			}
			// A birthday in the future would give a negative age, so it is clamped to 0.
			return age < 0 ? 0 : age;
		} catch (Exception e) {
			// Unparsable or null input ends here with 0.
			return 0;
		}
	}

	//取已安装程序的版本名，失败返回空串
	public static String getAppVerName(Context context, String packageName) {
		try {
			String verName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			// versionName can be null for a package, so it maps to an empty string.
			return verName == null ? "" : verName;
		} catch (Exception e) {
			return "";
		}
	}

	//当前时间按格式输出
	public static String getDateFarmat(String pattern) {
		return getDateFarmat(new Date(), pattern);
	}

	//指定时间按格式输出
	@SuppressLint("SimpleDateFormat")
	public static String getDateFarmat(Date date, String pattern) {
		// A new formatter per call, because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 把请求参数拼成 <root><Key>value</Key>...</root> 的xml，再做URL编码，以便接在请求地址之后
	 */
	public static String getHttpRequestXML(Map<String, String> params) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Element order follows the map's iteration order. For example, UserID=5 becomes
			// <UserID>5</UserID>, and after encoding each < is sent as %3C.
			xml.append("<").append(entry.getKey()).append(">")
					.append(xmlEscape(entry.getValue()))
					.append("</").append(entry.getKey()).append(">");
		}
		xml.append("</root>");
		try {
			return URLEncoder.encode(xml.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8总是支持的
			throw new IllegalStateException(e);
		}
	}

	private static String xmlEscape(String value) {
		if (value == null) {
			return "";
		}
		// & is replaced first so the ampersands added by later replacements are not escaped twice.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * 读取手机信息；没有权限或取不到的值为空串，不抛异常
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static PhoneInfo getPhoneinfo(Context context) {
		PhoneInfo info = new PhoneInfo();
		info.SDK = String.valueOf(Build.VERSION.SDK_INT);
		info.Model = Build.MODEL == null ? "" : Build.MODEL;
		info.Release = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;

		TelephonyManager tm = null;
		try {
			// Every lookup has its own try, so one failure leaves the other fields filled.
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception e) {
		}
		if (tm != null) {
			try {
				String imei = tm.getDeviceId();
				info.IMEI = imei == null ? "" : imei;
			} catch (Exception e) {
			}
			try {
				String imsi = tm.getSubscriberId();
				info.IMSI = imsi == null ? "" : imsi;
			} catch (Exception e) {
			}
		}
		try {
			// A null manager or null connection info throws here and leaves MAC empty.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			info.MAC = mac == null ? "" : mac;
		} catch (Exception e) {
		}
		return info;
	}

	//以UTF-8读出整个流
	public static String getUTF8String(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding only after all bytes are read keeps multi-byte characters that are split
			// across buffer edges intact.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			// Closes the caller's stream whether reading succeeded or not.
			in.close();
		}
	}

	public static void showLongToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_LONG);
	}

	public static void showLongToast(String msg) {
		showToast(BaseApplication.getInstance(), msg, Toast.LENGTH_LONG);
	}

	public static void showShortToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showShortToast(String msg) {
		showToast(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT);
	}

	//Toast只能在主线程显示，其他线程调用时转到主线程
	private static void showToast(final Context context, final String msg, final int duration) {
		// The same looper means the caller is already on the main thread, so the toast shows at
		// once.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
		}
	}
}
