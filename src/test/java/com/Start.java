/*
 * Runs the app's first two screens under Robolectric and prints the visible text of each to
 * standard output. It starts the server, then launches whatever activity the launcher intent
 * names. It waits until that screen either shows view xyb or starts another activity, and prints
 * it. After letting ten more seconds of looper time pass, it builds the activity that was started
 * and prints that one too.
 */
package com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start (see README): the app launched from its launcher intent against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity welcome = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Runs the delayed posts queued on the first screen before polling for its result.
		TestSupport.advance(2000);
		TestSupport.waitUntil(() -> welcome.findViewById(com.zalbetro.R.id.xyb).getVisibility() == View.VISIBLE
				|| shadowOf(welcome).peekNextStartedActivity() != null);
		show(welcome);
		TestSupport.advance(10000);
		// peekNextStartedActivity in the wait above leaves the intent in place; this call consumes
		// it.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		Activity login = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		show(login);
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView(), "  ");
	}

	private static void print(View v, String indent) {
		// Returning here skips the whole subtree, since children are printed only through this
		// recursion.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Empty text falls back to the hint in parentheses; EditText values print in brackets,
			// other TextViews after a colon.
			String text = t.getText().length() > 0 ? t.getText().toString() : (t.getHint() == null ? "" : "(" + t.getHint() + ")");
			System.out.println(indent + v.getClass().getSimpleName() + (v instanceof EditText ? " [" + text + "]" : ": " + text));
		} else if (!(v instanceof ViewGroup) && v.getBackground() != null) {
			System.out.println(indent + v.getClass().getSimpleName() + " (picture)");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
