package com.zennelio.qinxue;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zennelio.qinxue.activity.LoginActivity;
import com.zennelio.qinxue.utils.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test class against a fresh course stand-in (stubs/api-server.js) on a free port of
 * 127.0.0.1, and waits for the app's replies by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	private static Process server;
	private static String base;
	private static final List<String> reports = new CopyOnWriteArrayList<>();

	@Before
	public void pointAtStandIn() throws Exception {
		if (server == null) {
			server = new ProcessBuilder("node", "stubs/api-server.js", "0")
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			final BufferedReader out = new BufferedReader(
					new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
			base = "http://127.0.0.1:" + out.readLine().trim() + "/index.php";
			Thread reader = new Thread(() -> {
				try {
					for (String line; (line = out.readLine()) != null; ) {
						reports.add(line);
					}
				} catch (Exception e) {
					// the server stopped
				}
			});
			reader.setDaemon(true);
			reader.start();
		}
		ApiUrl.apiBaseUrl = base;
		reports.clear();
	}

	@AfterClass
	public static void stopStandIn() {
		if (server != null) {
			server.destroy();
			server = null;
		}
	}

	/** While broken, every request goes to a path that the stand-in answers with 404 "not found". */
	public static void serverBroken(boolean broken) {
		ApiUrl.apiBaseUrl = broken ? base.replace("index.php", "gone.php") : base;
	}

	/** Idles the main looper until the value is neither null nor false; fails after 10 s. */
	public static <T> T until(Supplier<T> value) {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.get();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
		return null;
	}

	/** Waits for the report that the stand-in printed for the route, and returns it. */
	public static JSONObject report(String route) {
		return until(() -> {
			for (String line : reports) {
				try {
					JSONObject report = new JSONObject(line);
					if (route.equals(report.getString("report"))) {
						return report;
					}
				} catch (JSONException e) {
					throw new AssertionError(line, e);
				}
			}
			return null;
		});
	}

	/** Signs in through the login form and returns the intent that opens the main screen. */
	public static Intent signIn(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_submit).performClick();
		Intent main = until(() -> shadowOf(login).getNextStartedActivity());
		String uid = login.getSharedPreferences("user", 0).getString("uid", "");
		File face = new File(Config.getUserFaceDir() + "/face_u_" + uid + ".gif");
		until(() -> face.length() > 0);
		return main;
	}
}
