// Stand-in for the Umeng update SDK: the update service is outside, so no update is offered.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void setUpdateOnlyWifi(boolean only_wifi) {
	}

	public static void update(Context c) {
	}
}
