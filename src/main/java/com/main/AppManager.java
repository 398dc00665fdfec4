/*
 * Process-wide singleton list of activities. addActivity first drops entries whose activity has
 * been collected or is finishing, then appends the new one; AppExit finishes every live entry and
 * empties the list. Both methods are synchronized on the single instance.
 */
package com.main;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the app's activities so that AppExit can finish them all.
 */
public class AppManager {
	private static AppManager instance;
	// Weak references: nothing removes an activity when it finishes on its own.
	private List<WeakReference<Activity>> activityStack = new ArrayList<WeakReference<Activity>>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		// Lazy creation under the class lock gives one instance per process.
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// Walking from the end keeps the indices valid while entries are removed. Adding the same
		// activity twice gives two entries.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity a = activityStack.get(i).get();
			if (a == null || a.isFinishing()) {
				activityStack.remove(i);
			}
		}
		activityStack.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Finishes every registered activity, which leaves the app.
	 */
	public synchronized void AppExit(Context context) {
		for (WeakReference<Activity> ref : activityStack) {
			Activity a = ref.get();
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
		// Cleared so that a later AppExit does not touch these activities again; the context
		// argument is not used.
		activityStack.clear();
	}
}
