package com.selviro.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.utils.SharePreferenceUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * Test support: the replacement server started once in this process (unless selviro.server
 * already points at one), and the main looper driven until the app's callbacks have come.
 */
public final class Stub {

	public static final StubServer server;

	static {
		if (System.getProperty("selviro.server") == null) {
			server = new StubServer();
			try {
				System.setProperty("selviro.server", "http://127.0.0.1:" + server.start(0));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		} else {
			server = null;
		}
	}

	/** Starts the server before the app reads Config: call it from each test class's static block. */
	public static void init() {
	}

	/** Runs the main looper until the condition holds (20 s at most). */
	public static void until(Callable<Boolean> done) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!done.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** No request of the app's is on its way (no xUtils request thread is running). */
	public static boolean httpIdle() {
		return Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> "xutils-http".equals(t.getName()) && t.getState() == Thread.State.RUNNABLE);
	}

	/** Lets the main looper's clock run on (delayed posts such as the splash's). */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The activity that from started next, built and shown as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(View root, int id, String value) {
		((TextView) root.findViewById(id)).setText(value);
	}

	public static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** A request to the server as the client sends it: form fields in pairs; the reply's JSON. */
	public static String post(String path, String... fields) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < fields.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(Config.URL_ROOT + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
			}
			return buf.toString("UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A member registered on the server (as RegisterActivity would) and stored as signed in. */
	public static UserDTO member(String phone, String pwd) {
		post("/user/vcode", "loginname", phone);
		UserDTO dto = new Gson().fromJson(post("/user/registerAutoLogin", "loginname", phone, "loginpwd", pwd,
				"vcode", server.lastVcode(phone)), UserDTO.class);
		SharePreferenceUser.saveShareMember(RuntimeEnvironment.getApplication(), dto);
		return dto;
	}
}
