// Stand-in for the Umeng social SDK: a share board whose posts complete locally, and sign-in to a local account.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {
	private SocializeEntity m_entity;
	private SocializeConfig m_config = new SocializeConfig();
	private ArrayList<SocializeListeners.SnsPostListener> m_listeners = new ArrayList<SocializeListeners.SnsPostListener>();

	UMSocialService(String descriptor) {
		m_entity = new SocializeEntity(descriptor);
	}

	public SocializeEntity getEntity() {
		return m_entity;
	}

	public SocializeConfig getConfig() {
		return m_config;
	}

	public void registerListener(SocializeListeners.SnsPostListener l) {
		m_listeners.add(l);
	}

	public void unregisterListener(SocializeListeners.SnsPostListener l) {
		m_listeners.remove(l);
	}

	// null clears the media
	public void setShareMedia(UMediaObject media) {
		if (media == null)
			m_entity.mMedia.clear();
		else
			m_entity.mMedia.add(media);
	}

	public void setShareContent(String content) {
		m_entity.mShareContent = content;
	}

	/**
	 * force_login is ignored here, and picking a platform calls every listener at once with code
	 * 200 and nothing sent, while the SDK posts to the chosen platform.
	 */
	public void openShare(Activity a, boolean force_login) {
		final ArrayList<SHARE_MEDIA> ps = m_config.getPlatforms();
		String[] names = new String[ps.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ps.get(i).toString();
		new AlertDialog.Builder(a).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				post(ps.get(which));
			}
		}).show();
	}

	private void post(SHARE_MEDIA p) {
		ArrayList<SocializeListeners.SnsPostListener> ls = new ArrayList<SocializeListeners.SnsPostListener>(m_listeners);
		for (SocializeListeners.SnsPostListener l : ls)
			l.onStart();
		Log.d("UMSocialService", m_entity.mDescriptor + " -> " + p + ": " + m_entity.mShareContent);
		for (SocializeListeners.SnsPostListener l : ls)
			l.onComplete(p, 200, m_entity);
	}

	/**
	 * Completes at once with a uid kept per platform in prefs "umeng_local_account", with no
	 * sign-in screen or network, unlike the SDK, which signs in on the platform.
	 */
	public void doOauthVerify(Context c, SHARE_MEDIA p, SocializeListeners.UMAuthListener l) {
		l.onStart(p);
		Bundle b = new Bundle();
		b.putString("uid", local_uid(c, p));
		l.onComplete(b, p);
	}

	public void getPlatformInfo(Context c, SHARE_MEDIA p, SocializeListeners.UMDataListener l) {
		l.onStart();
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", local_uid(c, p));
		info.put("screen_name", p + "_user");
		l.onComplete(200, info);
	}

	private static String local_uid(Context c, SHARE_MEDIA p) {
		SharedPreferences sp = c.getSharedPreferences("umeng_local_account", Context.MODE_PRIVATE);
		String uid = sp.getString(p.toString(), null);
		if (uid == null) {
			uid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(p.toString(), uid).commit();
		}
		return uid;
	}
}
