/*
 * Static holder for the logged-in user's credentials and for one JSON reply per server action,
 * plus helpers for background detection, the app version and time formatting. Every field is a
 * plain public static that any class reads and writes directly.
 */
package com.http;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import com.way.pattern.App;

/**
 * The logged-in user and the last reply of each server action, shared by all screens.
 */
public class User {
	public static String userName;
	// Plain text; MMDHttpPost hashes it for every request.
	public static String userPassword;

	/**
	 * Each field is null until some code assigns a reply to it.
	 */
	public static JSONObject login, BBGX, about, content, details, expand, gyContent, hdHongbao,
			hdHongbaoHistory, hdNotice, identifyInfo, indexInfo, integral, invest, jianyi, lend, money,
			moneyHistory, moneyWithdrawHistory, news, shop, shopcontent, shoplist, shujuJishi, shujuMiyue,
			userBankCard, userPerson;

	/**
	 * True when none of the app's activities is started any more (Home pressed, other app, screen off).
	 * App counts the started activities.
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		// startedCount is maintained by App's lifecycle callbacks; the context argument is not
		// used.
		return App.startedCount == 0;
	}

	/**
	 * The manifest's versionName, or "-1" when it cannot be read.
	 */
	public static String getVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName may be missing from the manifest, so null maps to the same "-1" as a
			// failed lookup.
			return name == null ? "-1" : name;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "-1";
		}
	}

	/**
	 * Formats a Unix time in seconds; a null pattern means "yyyy-MM-dd HH:mm". Empty or bad input gives "".
	 */
	public static String getStrTime(String time, String pattern) {
		if (pattern == null) {
			pattern = "yyyy-MM-dd HH:mm";
		}
		try {
			// Seconds are multiplied by 1000 in long arithmetic, so "1500000000" does not
			// overflow, and the result is formatted in the device's default time zone. trim
			// accepts padded input, and the catch also covers a null time or an invalid pattern,
			// which both give "".
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(time.trim()) * 1000L));
		} catch (Exception e) {
			return "";
		}
	}
}
