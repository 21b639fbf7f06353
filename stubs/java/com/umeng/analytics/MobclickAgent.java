// Stand-in for the Umeng analytics SDK: events go to the log; online config is read from prefs "umeng_online_config".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	public static void updateOnlineConfig(Context c) {
	}

	public static String getConfigParams(Context c, String key) {
		return c.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).getString(key, null);
	}

	public static void onEvent(Context c, String event, Map<String, String> map) {
		Log.d("MobclickAgent", event + " " + map);
	}

	public static void onResume(Context c) {
	}

	public static void onPause(Context c) {
	}
}
