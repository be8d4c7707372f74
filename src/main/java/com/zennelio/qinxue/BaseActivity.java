/*
 * Base activity that subclasses extend for shared session handling. onCreate loads the "user"
 * preferences into sp and enables the action-bar logo as a home button. onCreateOptionsMenu fills
 * the menu with the stored nickname and avatar. It then starts, once per activity, a timer that
 * polls the online-status endpoint and a BlackList scanner. If the poll returns ISOK 0, or the
 * scanner's callback fires, the session is cleared and LoginActivity opens. onDestroy cancels
 * both.
 */
package com.zennelio.qinxue;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelio.qinxue.activity.LoginActivity;
import com.zennelio.qinxue.activity.MainActivity;
import com.zennelio.qinxue.utils.BlackList;
import com.zennelio.qinxue.utils.Config;
import com.zennelio.qinxue.utils.net.HttpRequest;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity基类<br>
 * 所有app的activity都要继承本类
 * 
 *
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Set in onCreate, so it must run before any other method here reads it. Within this class,
	 * spe is assigned only by gc.
	 */
	protected SharedPreferences sp;
	protected SharedPreferences.Editor spe;
	/**
	 * Created lazily by scanRuntime and stopped in onDestroy.
	 */
	private BlackList blackList;
	
	/**
	 * The polling period in milliseconds: 60000 gives one online check per minute, after a first
	 * delay of 1000 ms.
	 */
	private int timerUserOnlineLong = 60000;
	// 判断用户登陆状态用
	protected Timer timerUserOnline;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("user", MODE_PRIVATE);
		// 设置可以logo可以点击状态
		ActionBar actionBar = getActionBar();
		if (actionBar != null ) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setLogo(R.drawable.ic_return);
		}
	}
	/**
	 * 加载用户头像
	 * @param menuItem
	 */
	public void loadUserFace(MenuItem menuItem) {
		// Example: uid "42" gives the file face_u_42.gif in the face directory. With no uid
		// stored, the name is face_u_.gif. If the file is missing, the menu icon is left
		// unchanged.
		String uid = sp.getString("uid", "");
		String faceFile = Config.getUserFaceDir() + "/face_u_"+uid+".gif";
		File f = new File(faceFile);
		if (f.exists()) {
			Drawable userIcon = Drawable.createFromPath(faceFile);
			menuItem.setIcon(userIcon);
		}
	}
	
	public void checkPlayPermission(final Activity activity, String key, int tu_id, int tuc_id){
		// Created on the calling thread's Looper, so the response is handled on that thread. A
		// what of 200 is read as a JSON reply: ISOK 0 shows MSG and finishes the activity. Any
		// other what also finishes it. A JSON parse error is only printed, and the activity stays
		// open.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what == 200) {
						JSONObject res = new JSONObject(msg.obj.toString());
						if (res.getInt("ISOK") == 0) {
							Toast.makeText(activity, res.getString("MSG"),
									Toast.LENGTH_SHORT).show();
							activity.finish();
						}
					} else {
						activity.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		};
		
		HttpRequest.getInstance().doGetRequest(ApiUrl.getCheckPermission(key, tu_id, tuc_id), handler);
	}
	
	/**
	 * Static so the BlackList callback and other classes can call it with any activity.
	 */
	public static void freezeUser(Activity activity, String msg) {

		Toast.makeText(activity, msg,
				Toast.LENGTH_SHORT).show();

		// 获取基本信息缓存
		final SharedPreferences sp = activity.getSharedPreferences("user", MODE_PRIVATE);
		// 获取编辑器
		SharedPreferences.Editor spe = sp.edit();
		// The uid is read before clear() wipes it. A missing uid defaults to "0"; a non-numeric
		// value makes valueOf throw NumberFormatException.
		int uid = Integer.valueOf(sp.getString("uid", "0"));
		// Sent without a handler, so the response is ignored and the local logout below proceeds
		// regardless.
		HttpRequest.getInstance().doGetRequest(ApiUrl.getFreezeUser(uid, 1));
		// Removes every key in "user", unlike gc, which removes only isLogin and key.
		spe.clear();
		spe.commit();
		activity.finish();
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
	}
	/**
	 * 自定义标题
	 * @param schoolName
	 */
	
	protected void customActionBarTitle(String schoolName) {
		ActionBar actionBar = getActionBar();
		View view  = getLayoutInflater().inflate(
				R.layout.custom_actionbar, null);
		TextView tvSchoolTitle = (TextView) view
				.findViewById(R.id.school_title);
		tvSchoolTitle.setText(schoolName);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(
				Gravity.CENTER));
		actionBar.setDisplayShowCustomEnabled(true);
	}
	

	protected void gc() {
		// Keeps uid and nickname but drops isLogin and key. It expects timerUserOnline to be set,
		// which onCreateOptionsMenu does before any menu item can trigger logout.
		spe = sp.edit();
		spe.remove("isLogin");
		//清楚key缓存，登录的时候判断
		spe.remove("key");
		spe.commit();
		timerUserOnline.cancel();
	}
	
	//检测用户在线状态 
	private void checkUserLogin() {
		
		// Built on the UI thread, so handleMessage can finish the activity and start LoginActivity
		// even though the timer thread issues the request. Any response other than 200, such as a
		// network failure, is ignored and the user stays logged in.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				if (msg.what == 200) {
					try {
						JSONObject res = new JSONObject(msg.obj.toString());
						if (res.getInt("ISOK") == 0) {
							gc();
							finish();
							Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}	
			}	
		};
		
		timerUserOnline = new Timer();
		timerUserOnline.schedule(new TimerTask() {
			@Override
			public void run() {
				// The key is read from sp on every tick, so the current stored key is always the
				// one sent.
				HttpRequest.getInstance().doGetRequest(ApiUrl.getUserOnline(sp.getString("key", null)), handler);
			}
		}, 1000, timerUserOnlineLong);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开页面后停止检测在线状态和扫描运行中的应用
		if (timerUserOnline != null)
			timerUserOnline.cancel();
		if (blackList != null)
			blackList.stop();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
 
		getMenuInflater().inflate(R.menu.menu_main, menu);
		MenuItem menuItem = menu.findItem(R.id.system_menu).getSubMenu()
				.findItem(R.id.user_name);
		menuItem.setTitle(sp.getString("nickname", null));
		
		loadUserFace(menuItem);
		
		// This guard keeps a single polling timer when the menu is created again.
		if (timerUserOnline == null) {
			checkUserLogin();
		}
		//扫描运行中的应用
		scanRuntime();
		return true;
	}
	
	public void scanRuntime(){
		// The null check means repeated menu creation starts only one scanner per activity.
		if(blackList == null){
			blackList = new BlackList(this);
			blackList.setEvent(new BlackList.Event() {
				
				@Override
				public void onCallback() {
					BaseActivity.freezeUser(BaseActivity.this, "您的帐号已冻结，请联系客服");
				}
			});
			blackList.scanRuntime(sp.getString("key", null));
		}
	}
	/**
	 * 所有的菜单点击处理
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Every case falls through to the superclass call; android.R.id.home, sent by the enabled
		// logo, closes this activity.
		switch (item.getItemId()) {
		case R.id.user_name:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_logout:
			logout();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void logout() {
		gc();
		finish();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
}
