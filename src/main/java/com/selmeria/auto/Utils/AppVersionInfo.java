/*
 * Looks up this app's PackageInfo once at construction and exposes its version code and version
 * name. Calling loadPackageInfo again replaces the stored object.
 */
package com.selmeria.auto.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersionInfo {
	private Context context;
	private PackageInfo packageInfo;

	/**
	 * 构造函数
	 */
	public AppVersionInfo(Context context) {
		this.context = context;
		this.loadPackageInfo();
	}

	/**
	 * 返回版本号（versionCode）
	 */
	public int getVersionCode() {
		return packageInfo.versionCode;
	}

	/**
	 * 返回版本名（versionName）
	 */
	public String getVersionName() {
		return packageInfo.versionName;
	}

	/**
	 * 加载本应用的PackageInfo
	 */
	public void loadPackageInfo() {
		PackageManager packageManager = context.getPackageManager();
		// 得到PackageInfo对象
		try {
			// If the lookup throws, the stack trace is printed and packageInfo keeps its previous
			// value, which is null until a load succeeds.
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
