/*
 * Starts the profile editing screen from any Context, adding the new-task flag that a non-Activity
 * context requires.
 */
package com.zaldevel.commhelper;

import android.content.Context;
import android.content.Intent;

import com.zaldevel.zuowen.EditUserActivity;

/**
 * 打开公共界面。
 */
public class FormHelper {

	// 打开编辑个人资料（可能是应用的 Context，所以用新任务打开）
	public static void OpenEditUserInfo(Context context) {
		Intent intent = new Intent(context, EditUserActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
