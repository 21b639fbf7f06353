// Stand-in for the Umeng social SDK: the platforms a share board offers, in order.
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;

public class SocializeConfig {
	private EnumSet<SHARE_MEDIA> m_enabled = EnumSet.complementOf(EnumSet.of(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ));
	private SHARE_MEDIA[] m_order = {};

	public void removePlatform(SHARE_MEDIA... ps) {
		m_enabled.removeAll(Arrays.asList(ps));
	}

	public void setPlatformOrder(SHARE_MEDIA... ps) {
		m_order = ps;
	}

	public void supportQQPlatform(Activity a, String app_id, String target_url) {
		m_enabled.add(SHARE_MEDIA.QQ);
	}

	public UMWXHandler supportWXPlatform(Context c, String app_id, String target_url) {
		m_enabled.add(SHARE_MEDIA.WEIXIN);
		return new UMWXHandler();
	}

	public UMWXHandler supportWXCirclePlatform(Context c, String app_id, String target_url) {
		m_enabled.add(SHARE_MEDIA.WEIXIN_CIRCLE);
		return new UMWXHandler();
	}

	/**
	 * Always null in this stub, so no sign-in result is passed on, while the SDK returns the
	 * handler set up for that request code.
	 */
	public UMSsoHandler getSsoHandler(int request_code) {
		return null;
	}

	public ArrayList<SHARE_MEDIA> getPlatforms() {
		ArrayList<SHARE_MEDIA> list = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA p : m_order)
			if (m_enabled.contains(p))
				list.add(p);
		for (SHARE_MEDIA p : m_enabled)
			if (!list.contains(p))
				list.add(p);
		return list;
	}
}
