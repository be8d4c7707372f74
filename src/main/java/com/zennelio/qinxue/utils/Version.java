/*
 * Asks the update endpoint, passing the installed versionCode. When the reply has ISOK equal to 1,
 * it shows a dialog with the DATA content, and the dialog's confirm button opens the DATA url with
 * ACTION_VIEW. The reply Handler is created without a looper argument, so run must be called on a
 * looper thread such as the main one.
 */
package com.zennelio.qinxue.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.zennelio.qinxue.ApiUrl;
import com.zennelio.qinxue.R;
import com.zennelio.qinxue.utils.net.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测应用更新, 有新版本时提示下载
 *
 */
public class Version {

	private Activity activity;

	public Version(Activity activity) {
		this.activity = activity;
	}

	public void run() {
		int versionCode;
		try {
			// If the package cannot be found, the check ends quietly and no request is sent.
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		HttpRequest.getInstance().doGetRequest(ApiUrl.getUpdateVersion(versionCode), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Nothing is shown for any status other than 200 or for ISOK other than 1.
					// Malformed JSON or a missing key is printed and dropped.
					if (msg.what == 200) {
						JSONObject res = new JSONObject(msg.obj.toString());
						if (res.getInt("ISOK") == 1) {
							offer(res.getJSONObject("DATA"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void offer(JSONObject data) throws JSONException {
		// Final so the click listener can capture it.
		final String url = data.getString("url");
		new AlertDialog.Builder(activity)
				.setMessage(data.getString("content"))
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton(R.string.close, null)
				.show();
	}
}
