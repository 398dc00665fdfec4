/*
 * Stores and checks the gesture pattern in a private prefs file. Only a hash of the joined cell
 * numbers is kept, so a check hashes the drawn pattern the same way and compares the two strings.
 */
package com.way.pattern;

import android.content.Context;
import android.content.SharedPreferences;

import com.Utils.MD5;

import java.util.List;

/**
 * Keeps the gesture pattern of this device, as an MD5 hash of its cell numbers (0-8), in prefs.
 */
public class LockPatternUtils {
	private SharedPreferences sp;

	public LockPatternUtils(Context context) {
		sp = context.getSharedPreferences("lock_pattern", Context.MODE_PRIVATE);
	}

	private static String hash(List<Integer> pattern) {
		StringBuilder sb = new StringBuilder();
		for (int cell : pattern) {
			// Cells 0-8 are single digits, so joining them without separators cannot be ambiguous:
			// 0,4,8,5 becomes "0485".
			sb.append(cell);
		}
		return new MD5().getMD5ofStr(sb.toString());
	}

	public void saveLockPattern(List<Integer> pattern) {
		// commit writes synchronously before it returns.
		sp.edit().putString("pattern", hash(pattern)).commit();
	}

	public boolean checkPattern(List<Integer> pattern) {
		// With nothing saved, getString gives null and equals(null) is false, so every pattern
		// fails.
		return hash(pattern).equals(sp.getString("pattern", null));
	}

	public void clearLock() {
		sp.edit().remove("pattern").commit();
	}

	public boolean savedPatternExists() {
		return sp.contains("pattern");
	}
}
