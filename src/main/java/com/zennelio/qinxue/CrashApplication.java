/*
 * Registers the CrashHandler singleton at application start, passing the application context and
 * the stored uid, which is null if none is saved.
 */
package com.zennelio.qinxue;

import android.app.Application;
import android.content.SharedPreferences;

public class CrashApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		// 注册crashHandler
		crashHandler.init(getApplicationContext(), sp.getString("uid", null));
	}

}
