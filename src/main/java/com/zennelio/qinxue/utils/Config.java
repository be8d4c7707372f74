/*
 * Static helpers that give the avatar cache directory on external storage, convert pixels to dp,
 * and read the window size.
 */
package com.zennelio.qinxue.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * 公共配置和屏幕尺寸工具
 *
 */
public class Config {

	/**
	 * 头像缓存目录, 返回前保证目录存在
	 */
	public static String getUserFaceDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "qinxue/face");
		// The boolean result is ignored, so calling this when the directory already exists is
		// harmless.
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * 像素转换为dp
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 150 px at density 2.0 gives 75.5, which
		// becomes 75; 151 px gives 76.0, which becomes 76.
		return (int) (pxValue / scale + 0.5f);
	}

	// 窗口宽度(像素)
	public static int getWindowsWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	// 窗口高度(像素)
	public static int getWindowsHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// Fills the metrics of the default display, not of the activity's own view.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
