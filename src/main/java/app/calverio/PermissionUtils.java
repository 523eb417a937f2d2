/*
 * Asks for every permission not yet granted in one batch under request code 100. In the result,
 * each granted permission is mapped back to its index in the table, and that index is reported
 * through PermissionGrant.
 */
package app.calverio;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请，权限码0..8对应permissions数组的下标
 */
public class PermissionUtils {

	// 一次申请多个权限时使用的请求码
	private static final int CODE_MULTI_PERMISSION = 100;

	// 下标即权限码
	private static final String[] requestPermissions = {
			Manifest.permission.RECORD_AUDIO,            // 0
			Manifest.permission.GET_ACCOUNTS,            // 1
			Manifest.permission.READ_PHONE_STATE,        // 2
			Manifest.permission.CALL_PHONE,              // 3
			Manifest.permission.CAMERA,                  // 4
			Manifest.permission.ACCESS_FINE_LOCATION,    // 5
			Manifest.permission.ACCESS_COARSE_LOCATION,  // 6
			Manifest.permission.READ_EXTERNAL_STORAGE,   // 7
			Manifest.permission.WRITE_EXTERNAL_STORAGE   // 8
	};

	/**
	 * Called once per granted permission, with its table index as the code; for example, CAMERA
	 * granted gives 4.
	 */
	public interface PermissionGrant {
		public void onPermissionGranted(int requestCode);
	}

	/**
	 * 一次申请所有尚未授予的权限，结果在Activity的onRequestPermissionsResult中交给requestPermissionsResult
	 */
	public static void requestMultiPermissions(Activity activity, PermissionGrant grant) {
		List<String> noGranted = new ArrayList<String>();
		for (String permission : requestPermissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				noGranted.add(permission);
			}
		}
		// If all nine are already granted, no request is made, so no result callback arrives.
		if (noGranted.size() > 0) {
			ActivityCompat.requestPermissions(activity,
					noGranted.toArray(new String[noGranted.size()]), CODE_MULTI_PERMISSION);
		}
	}

	/**
	 * 处理申请结果：每个被授予的权限以其权限码回调onPermissionGranted
	 */
	public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults, PermissionGrant grant) {
		// Results for other request codes belong to other callers and are ignored.
		if (requestCode != CODE_MULTI_PERMISSION) {
			return;
		}
		// An empty result array, as when the request is interrupted, triggers no callbacks.
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				continue;
			}
			for (int code = 0; code < requestPermissions.length; code++) {
				// Matches by name because the result arrays hold only the requested subset, so
				// position i is not the table index.
				if (requestPermissions[code].equals(permissions[i])) {
					grant.onPermissionGranted(code);
					break;
				}
			}
		}
	}
}
