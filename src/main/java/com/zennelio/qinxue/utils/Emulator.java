/*
 * Decides whether the app runs in an emulator. It checks Build fields that emulator images
 * commonly carry, then checks whether the device id is made only of zeros. The singleton holds the
 * application context, so a passed activity is not kept.
 */
package com.zennelio.qinxue.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 模拟器检测: 根据Build信息和设备号判断当前设备是否为模拟器
 *
 */
public class Emulator {

	private static Emulator instance;
	private Context context;

	private Emulator(Context context) {
		this.context = context;
	}

	public static Emulator getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is used; contexts passed later are ignored.
			instance = new Emulator(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 是模拟器返回true
	 */
	public boolean check() {
		// Lower-cased so the sdk and emulator matches work on model and product in any case.
		String model = Build.MODEL.toLowerCase();
		String product = Build.PRODUCT.toLowerCase();
		if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("/generic")
				|| Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
				|| model.contains("sdk") || model.contains("emulator")
				|| product.contains("sdk") || product.contains("emulator")
				|| Build.MANUFACTURER.contains("Genymotion")) {
			return true;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// A null id counts as a real device. matches needs the whole string to fit, so "000" marks
		// an emulator and "0001" does not.
		return deviceId != null && deviceId.matches("0+");
	}
}
