/*
 * Checks favouriting a season and signing in. Favouriting while signed in reaches the server's
 * chasing list and the push tags. Favouriting while signed out is held in GApp until login
 * completes and is then sent. A social login yields the same ucode that the backend returns for
 * that SNS user code.
 */
package com.zenlaro.TV_Chaser;

import static com.zenlaro.TV_Chaser.ShowScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.zenlaro.TV_Chaser.common.User_Info;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FavLoginTest extends AppTest
{
	static String chasing(String ucode) throws Exception
	{
		return get("http://www.showserver.example/wil2_test/drama/chasing?ucode=" + ucode);
	}

	static String tags(GApp g)
	{
		// The push tags are a string set in the jpush prefs. String.valueOf turns a missing set
		// into "null", so the equality checks fail readably instead of throwing.
		return String.valueOf(g.getSharedPreferences("jpush", Context.MODE_PRIVATE).getStringSet("tags", null));
	}

	@Test
	public void favourite() throws Exception
	{
		sign_in();
		EpsGridViewActivity a = open_show("港湾疑案", "2");
		GApp g = GApp.getInstance();
		shadowOf(a).clickMenuItem(R.id.action_favourite);
		assertTrue(wait_for(() -> { try { return chasing(g.getUserinfo().getUid()).contains("港湾疑案"); } catch (Exception e) { return false; } }));
		assertEquals("[港湾疑案]", tags(g));
		assertEquals(R.drawable.ic_favourite, shadowOf(a.m_fav_item.getIcon()).getCreatedFromResId());
	}

	@Test
	public void fav_handover() throws Exception
	{
		EpsGridViewActivity a = open_show("北境传说", "1");
		GApp g = GApp.getInstance();
		shadowOf(a).clickMenuItem(R.id.action_favourite);
		// While signed out, the season is parked in GApp and the login screen is started.
		assertEquals("北境传说 1", g.getFav_b().name + " " + g.getFav_b().ssn);
		Intent it = shadowOf(a).getNextStartedActivity();
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, it).setup().get();
		l.findViewById(R.id.btn_weixin).performClick();
		assertTrue(wait_for(() -> l.isFinishing()));
		// Once login finishes, the parked season is cleared, and the next wait checks that it
		// reached the server.
		assertNull(g.getFav_b());
		assertTrue(wait_for(() -> { try { return chasing(g.getUserinfo().getUid()).contains("北境传说"); } catch (Exception e) { return false; } }));
		assertEquals("[北境传说]", tags(g));
	}

	@Test
	public void login() throws Exception
	{
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(m).clickMenuItem(R.id.action_login);
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		l.findViewById(R.id.btn_sina).performClick();
		assertTrue(wait_for(() -> l.isFinishing()));
		User_Info ui = GApp.getInstance().getUserinfo();
		assertTrue(ui.has_user());
		// Signing in again with the same SNS user code must return the ucode stored locally.
		HttpPost p = new HttpPost("https://www.backend.example/wil2_test/signin/sns");
		p.setEntity(new StringEntity("{\"sns\":\"SINA\",\"user\":\"x\",\"sns_usercode\":\"" + ui.getM_sns_usercode() + "\"}", "UTF-8"));
		String r = EntityUtils.toString(new DefaultHttpClient().execute(p).getEntity(), "UTF-8");
		assertTrue(r.contains("\"ucode\":\"" + ui.getUid() + "\""));
		assertEquals("SINA", ui.getPlatform());
	}
}
