package com.zennelio.qinxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.zennelio.qinxue.activity.LoginActivity;
import com.zennelio.qinxue.activity.MainActivity;
import com.zennelio.qinxue.utils.Encrypt;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

public class SessionTest extends StandInTest {

	private static String startedClass(android.app.Activity activity) {
		// until also covers a start that happens only after a reply; the intent is popped, so a
		// later call sees the next one.
		return until(() -> shadowOf(activity).getNextStartedActivity()).getComponent().getClassName();
	}

	private static MainActivity mainScreen(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void menuOpensTheMainScreenLogsOutAndGoesHome() {
		MainActivity main = mainScreen(signIn("xiaoming", "xuexi2024"));
		// A PopupMenu supplies a Menu that onCreateOptionsMenu can fill without an action bar.
		Menu menu = new PopupMenu(main, null).getMenu();
		main.onCreateOptionsMenu(menu);
		MenuItem user = menu.findItem(R.id.system_menu).getSubMenu().findItem(R.id.user_name);
		// The user item shows the display name 小明, not the login name, with the avatar saved at
		// sign-in as its icon.
		assertEquals("小明", user.getTitle());
		assertNotNull("the saved avatar", user.getIcon());

		main.onOptionsItemSelected(user);
		assertEquals(MainActivity.class.getName(), startedClass(main));
		// Selecting the user item restarted the main screen; home finishes this one.
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(main.isFinishing());

		SharedPreferences sp = main.getSharedPreferences("user", 0);
		// A second screen from the same intent handles logout, as the first is already finishing.
		MainActivity other = mainScreen(main.getIntent());
		other.onOptionsItemSelected(menu.findItem(R.id.menu_logout));
		assertEquals(LoginActivity.class.getName(), startedClass(other));
		// Logout must remove the login flag and the key from the user preferences, not only close
		// the screen.
		assertFalse(sp.contains("isLogin"));
		assertFalse(sp.contains("key"));
		assertTrue(other.isFinishing());
	}

	@Test
	public void signingInElsewhereLogsThisSessionOut() throws Exception {
		Intent intent = signIn("xiaoming", "xuexi2024");
		HttpURLConnection elsewhere = (HttpURLConnection) new URL(ApiUrl.login()).openConnection();
		elsewhere.setDoOutput(true);
		try (OutputStream out = elsewhere.getOutputStream()) {
			out.write("username=xiaoming&password=xuexi2024".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, elsewhere.getResponseCode());
		MainActivity main = mainScreen(intent);
		// The screen opened afterwards must notice this, return to login and drop its key.
		assertEquals(LoginActivity.class.getName(), startedClass(main));
		assertFalse(main.getSharedPreferences("user", 0).contains("key"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void aClosedScreenStopsCheckingTheSession() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, signIn("xiaoming", "xuexi2024")).setup();
		MainActivity main = screen.get();
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		// Destroys the screen so its lifecycle cleanup runs.
		screen.pause().stop().destroy();
		TimerTask check = new TimerTask() {
			@Override
			public void run() {
			}
		};
		// Timer.schedule throws IllegalStateException once its timer is cancelled, so this shows
		// the destroyed screen cancelled timerUserOnline.
		assertThrows("the check's timer is cancelled", IllegalStateException.class,
				() -> main.timerUserOnline.schedule(check, 1000));
		Object blackList = ReflectionHelpers.getField(main, "blackList");
		Handler scans = ReflectionHelpers.getField(blackList, "handler");
		// No pending callback for the scan's runnable on its handler means the repeating scan was
		// removed.
		assertFalse("the blacklist scan stops", scans.hasCallbacks(ReflectionHelpers.getField(blackList, "runnable")));
	}

	@Test
	public void anInstalledBlacklistedAppIsReported() {
		PackageInfo cheat = new PackageInfo();
		cheat.packageName = "com.speedhack.video";
		cheat.applicationInfo = new ApplicationInfo();
		cheat.applicationInfo.packageName = cheat.packageName;
		// Registers the package with the shadow package manager so the blacklist scan finds it
		// installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cheat);
		MainActivity main = mainScreen(signIn("xiaoming", "xuexi2024"));
		JSONObject report = report("other/addUserBlackList");
		// Type 1 marks an installed app; the names are encoded with Encrypt, and this single one
		// decodes with a leading <br />.
		assertEquals("1", report.optString("type"));
		assertEquals(main.getSharedPreferences("user", 0).getString("key", null), report.optString("key"));
		assertEquals("<br />com.speedhack.video", Encrypt.decode(report.optString("package_names")));
		// An installed app is only reported; the screen stays open.
		assertFalse(main.isFinishing());
	}

	@Test
	public void aRunningBlacklistedAppFreezesTheAccount() {
		ActivityManager.RunningAppProcessInfo cheat = new ActivityManager.RunningAppProcessInfo("com.autoclick.answer", 4242, null);
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(cheat));
		MainActivity main = mainScreen(signIn("xiaohong", "hong1314"));
		JSONObject report = report("other/addUserBlackList");
		// A running process is reported as type 2, without the <br /> prefix, and also freezes
		// user 3, returns to login and clears the saved uid.
		assertEquals("2", report.optString("type"));
		assertEquals("com.autoclick.answer", Encrypt.decode(report.optString("package_names")));
		assertEquals("3", report("user/freezeUser").optString("uid"));
		assertEquals(LoginActivity.class.getName(), startedClass(main));
		assertFalse(main.getSharedPreferences("user", 0).contains("uid"));
	}

	@Test
	public void anAppStartedAfterAFailedScanIsFoundByTheNextScan() {
		Intent intent = signIn("laowang", "kaoshi888");
		serverBroken(true);
		Object blackList = ReflectionHelpers.getField(mainScreen(intent), "blackList");
		until(() -> ReflectionHelpers.<Integer>getField(blackList, "exception_times") == 1);
		serverBroken(false);
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(
				new ActivityManager.RunningAppProcessInfo("com.autoclick.answer", 4242, null)));
		// Advancing the clock five minutes runs the next scheduled scan, which must report the
		// process started after the failed one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals("com.autoclick.answer", Encrypt.decode(report("other/addUserBlackList").optString("package_names")));
	}

	@Test
	public void anUncaughtExceptionIsReportedWithTheUid() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("user", 0).edit().putString("uid", "7").commit();
		// onCreate runs again by hand after uid 7 is saved, and the report below must carry that
		// uid.
		app.onCreate();
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("播放器崩溃");
		});
		crashing.start();
		// join returns only after the thread has died, which is after its uncaught-exception
		// handler ran.
		crashing.join();
		JSONObject report = report("other/addErrorLog");
		assertEquals("7", report.optString("uid"));
		assertTrue(report.optString("log_info").contains("IllegalStateException: 播放器崩溃"));
		// Robolectric reports the device model as robolectric, which device_info must include.
		assertTrue(report.optString("device_info").contains("MODEL: robolectric"));
	}
}
