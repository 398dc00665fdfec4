/*
 * Holds the single server that all tests share and the helpers that tie test steps to the app's
 * background threads. startServer must run before any screen makes a request, because it rewrites
 * MMDHttpPost's static URLs to point at the new server. login sends the app's real login request
 * and then fills the User statics and the preferences that screens read. waitUntil and
 * layOutBeforeReply let tests step the main looper while the worker threads make real HTTP calls.
 */
package com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.http.MMDHttpPost;
import com.http.User;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stub.server.StandInServer;

/** Shared by the tests and the start: the stand-in server, the logged-in session, waiting for server replies. */
public class TestSupport {
	public static StandInServer server;

	/** Starts a fresh stand-in server (state as seeded) and points the app at it. */
	public static StandInServer startServer() throws Exception {
		// Any earlier server is stopped before the new one starts, so no old server stays running
		// across tests.
		if (server != null) {
			server.stop();
		}
		server = StandInServer.start();
		MMDHttpPost.baseUrl = server.base + "/wechat.php/Api/";
		MMDHttpPost.shopImageUrl = server.base + "/Uploads/shop/";
		MMDHttpPost.YZM = server.base + "/index.php/Public/verify";
		return server;
	}

	/** Leaves the session as a login with the typed account and password does. */
	public static void login(String name, String password) throws Exception {
		User.login = MMDHttpPost.login(name, password);
		// The stored user name comes from the reply's user object, which can differ from the typed
		// name that is kept under loginname.
		User.userName = User.login.getJSONObject("user").getString("username");
		User.userPassword = password;
		// commit writes synchronously, so a screen built right after this sees is_login.
		RuntimeEnvironment.getApplication().getSharedPreferences("userlogin", Context.MODE_PRIVATE).edit()
				.putBoolean("is_login", true).putString("loginname", name)
				.putString("username", User.userName).putString("password", password).commit();
	}

	/** Runs the main looper until the condition holds, while the app's threads talk to the server (10 s at most). */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			// Idling before each check lets replies that worker threads posted to the main looper
			// be handled first.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Lets the main looper's clock run on, for screens that post delayed steps. */
	public static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Waits, with the main looper held, until no thread of class c runs (its reply then waits in the queue), and
	 * lays the list out as a scroll or a picture coming in would before that reply is handled.
	 */
	public static void layOutBeforeReply(Class<?> c, ListView lv) throws InterruptedException {
		// A thread counts as running until its run method returns. The main looper is not idled
		// here, so its posted reply stays queued.
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(c::isInstance)) {
			Thread.sleep(10);
		}
		// Growing the bottom by one pixel changes the size, which forces a real layout pass.
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom() + 1);
	}
}
