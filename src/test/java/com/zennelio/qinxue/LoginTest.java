/*
 * Robolectric tests of the login screen. The launcher opens the screen with its form and version
 * label, and a form sign-in stores the profile and opens the main screen. Server errors, an
 * emulator, a stored or stale key, the register link, the update offer and the back key each lead
 * to an expected dialog, intent, toast or stored value. The login dialog's message is read through
 * reflection on the activity's dialog field. Replies arrive asynchronously, so outcomes are
 * awaited with until, and signIn and report come from the superclass.
 */
package com.zennelio.qinxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zennelio.qinxue.activity.LoginActivity;
import com.zennelio.qinxue.activity.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends StandInTest {

	@Test
	public void launcherShowsTheFormAndTheVersion() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertTrue(login.findViewById(R.id.username).isShown());
		assertTrue(login.findViewById(R.id.password).isShown());
		assertTrue(login.findViewById(R.id.login_submit).isShown());
		assertEquals("1.2.3", ((TextView) login.findViewById(R.id.version_name)).getText().toString());
	}

	@Test
	public void formSignInStoresTheProfileAndOpensTheMainScreen() {
		Intent main = signIn("xiaoming", "xuexi2024");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
		assertTrue(sp.getBoolean("isLogin", false));
		assertEquals("1", sp.getString("uid", null));
		assertEquals("小明", sp.getString("nickname", null));
		// Only the key's length is checked, not its value.
		assertEquals(32, sp.getString("key", "").length());
		assertTrue(sp.getString("schools", "").contains("外语学院"));
	}

	private static LoginActivity submit(String username, String password) {
		// setup drives the activity through create, start and resume, so its views can be found
		// and clicked.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.username)).setText(username);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_submit).performClick();
		return login;
	}

	private static String dialogMessage(LoginActivity login) {
		AlertDialog dialog = org.robolectric.util.ReflectionHelpers.getField(login, "dialog");
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity login = submit("xiaoming", "wrong");
		until(() -> dialogMessage(login).equals("用户名或密码错误"));
		// A rejected sign-in starts no activity.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void unusableRepliesShowAnErrorAndReportABodyThatIsNotJson() throws Exception {
		// Held in an array so the server lambda sees the status the test changes later.
		final int[] status = {500};
		// A thread-safe list, because the server's handler thread adds entries while the test
		// thread reads them.
		final List<String> errorLogs = new CopyOnWriteArrayList<>();
		// Port 0 takes a free port. Every path gets the same HTML body with the current status.
		HttpServer own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		own.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Keeps only the error-log requests. Their body is form-encoded, which is why it is
			// decoded.
			if (exchange.getRequestURI().getQuery().contains("other/addErrorLog")) {
				errorLogs.add(URLDecoder.decode(body, "UTF-8"));
			}
			byte[] reply = "<html>系统维护中</html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status[0], reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		own.start();
		try {
			ApiUrl.apiBaseUrl = "http://127.0.0.1:" + own.getAddress().getPort() + "/index.php";
			LoginActivity failed = submit("xiaoming", "xuexi2024");
			String loginFail = failed.getString(R.string.login_fail);
			// A 500 reply gives the generic login-failure text from resources.
			until(() -> dialogMessage(failed).equals(loginFail));

			// A 200 reply with an HTML body fails JSON parsing. The screen shows its data error,
			// and the raw body is sent as log_info.
			status[0] = 200;
			LoginActivity garbled = submit("xiaoming", "xuexi2024");
			until(() -> dialogMessage(garbled).equals("通讯数据异常"));
			until(() -> !errorLogs.isEmpty());
			assertTrue(errorLogs.get(0).contains("log_info=<html>系统维护中</html>"));
		} finally {
			own.stop(0);
		}
	}

	@Test
	public void anEmulatorIsRefusedAndReported() {
		// A fingerprint beginning with generic is enough for Emulator.check to return true.
		ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:10/QSR1/1:userdebug/dev-keys");
		LoginActivity login = submit("xiaoming", "xuexi2024");
		until(() -> dialogMessage(login).equals("当前设备不支持登录"));
		// The emulator report carries uid 1, the same uid a normal sign-in stores, together with
		// the user name and Build details. Nothing is stored as logged in.
		JSONObject report = report("user/addEmulatorLog");
		assertEquals("1", report.optString("uid"));
		assertEquals("xiaoming", report.optString("uname"));
		assertTrue(report.optString("dev_info").contains("FINGERPRINT: generic/sdk_gphone_x86"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.getSharedPreferences("user", 0).getBoolean("isLogin", false));
	}

	@Test
	public void aStoredKeySignsInAgainAndAStaleOneIsCleared() {
		signIn("xiaoming", "xuexi2024");
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
		// Removing the nickname shows that the automatic sign-in fetches the profile again and
		// does not reuse the stored one.
		sp.edit().remove("nickname").commit();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent main = until(() -> shadowOf(again).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("小明", sp.getString("nickname", null));

		// An unknown key makes the automatic sign-in fail. Both key and isLogin are then removed,
		// and the login screen stays open.
		sp.edit().putString("key", "stale").commit();
		LoginActivity stale = Robolectric.buildActivity(LoginActivity.class).setup().get();
		until(() -> !sp.contains("key"));
		assertFalse(sp.contains("isLogin"));
		assertNull(shadowOf(stale).getNextStartedActivity());
	}

	@Test
	public void registerLinkOpensTheRegisterPage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_link).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(ApiUrl.getRegisterUrl(), intent.getDataString());
	}

	@Test
	public void aNewerVersionIsOffered() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Opening the login screen is enough to start the update check, and the test host replies
		// with a newer version.
		AlertDialog offer = until(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1.3版：播放更流畅，修复了若干问题。", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent intent = until(() -> shadowOf(login).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Confirm opens the download url given in the reply.
		assertTrue(intent.getDataString().endsWith("/download/qinxue-1.3.apk"));
	}

	@Test
	public void theFirstBackPressWarns() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// onKeyDown returns true, so the first back press is consumed and does not leave the
		// screen.
		assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}
}
