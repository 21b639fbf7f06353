// Stand-in for the JPush SDK: the broadcast names, and tags kept in prefs "jpush" (no push server here).
package cn.jpush.android.api;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context c) {
	}

	/**
	 * The callback is ignored and never called in this stub, and the tags only go to prefs
	 * "jpush", unlike JPush, which sends them to its server and reports the result through the
	 * callback.
	 */
	public static void setTags(Context c, Set<String> tags, Object callback) {
		c.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putStringSet("tags", new HashSet<String>(tags)).commit();
	}

	public static Set<String> filterValidTags(Set<String> tags) {
		Set<String> valid = new LinkedHashSet<String>();
		for (String t : tags)
			if (t != null && t.matches("[A-Za-z0-9_!@#$&*+=.|\\u4e00-\\u9fa5]+") && t.getBytes(StandardCharsets.UTF_8).length <= 40)
				valid.add(t);
		return valid;
	}
}
