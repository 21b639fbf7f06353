/*
 * Checks push handling through broadcasts to GApp. A custom message with a JSON extra becomes a
 * notification whose id is the ssnid. Its layout shows the show and a zero-padded SxxExx code, and
 * its intent opens the player with a brief built from the extra. Opening the notification starts
 * MainActivity. The tag test checks that push tags are the set of favourite show names and that
 * init_push empties them.
 */
package com.zenlaro.TV_Chaser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.View;

import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.Parse_Jason_Brief;
import com.zenlaro.TV_Chaser.push.PushManager;
import com.zenlaro.TV_Chaser.video.VideoActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PushTest extends AppTest
{
	@Test
	public void push_message_notifies_with_an_intent_to_the_player_and_opening_it_opens_main()
	{
		GApp g = GApp.getInstance();
		Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		i.putExtra(JPushInterface.EXTRA_MESSAGE, "深空边境 第3季第6集上线");
		i.putExtra(JPushInterface.EXTRA_EXTRA, "{\"ssnid\":\"103\",\"shw\":\"深空边境\",\"ssn\":\"3\",\"eps\":\"6\",\"src\":\"qq\","
				+ "\"oplurl\":\"http://v.qq.example/cover/DSP-S3E6.html\",\"ppurl\":\"http://media.showfeed.example/img/DSP-S3.png\"}");
		g.sendBroadcast(i);
		NotificationManager nm = (NotificationManager) g.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is taken from ssnid, 103 here.
		assertTrue(wait_for(() -> shadowOf(nm).getNotification(103) != null));
		Notification n = shadowOf(nm).getNotification(103);
		assertEquals("深空边境 第3季第6集上线", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		View v = n.contentView.apply(g, new FrameLayout(g));
		assertEquals("深空边境", ((TextView) v.findViewById(R.id.text_name_1)).getText().toString());
		// Season 3 and episode 6 are each padded to two digits: S03E06.
		assertEquals("S03E06", ((TextView) v.findViewById(R.id.text_ssn_1)).getText().toString());
		Intent[] saved = shadowOf(n.contentIntent).getSavedIntents();
		// The pending intent can hold several saved intents, and the last one is the player.
		Intent play = saved[saved.length - 1];
		assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("notification_video", play.getStringExtra("type"));
		Brief b = (Brief) play.getSerializableExtra("brief");
		// src becomes src_list, and oplurl becomes html_url_qq.
		assertEquals("qq", b.src_list);
		assertEquals("http://v.qq.example/cover/DSP-S3E6.html", b.html_url_qq);
		g.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 103));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
	}

	static Set<String> tags()
	{
		return GApp.getInstance().getSharedPreferences("jpush", Context.MODE_PRIVATE).getStringSet("tags", null);
	}

	@Test
	public void push_tags_are_the_favourite_names_once_each_and_cleared_on_init() throws Exception
	{
		GApp g = GApp.getInstance();
		PushManager.init_push(g);
		ArrayList<Object> fav = g.getUserinfo().get_fav_list();
		// Parses every season of each show from the server into the favourites list, so one show
		// can appear several times, yet the tags must name it once.
		for (String shw : new String[] {"深空边境", "港湾疑案"})
			new Parse_Jason_Brief().parse(new URL("http://www.showserver.example:8081/show/season?shw=" + VideoPlayerTest.q(shw)).openStream(), fav);
		PushManager.add_tags(g, fav);
		assertEquals(new HashSet<String>(Arrays.asList("深空边境", "港湾疑案")), tags());
		// Calling init again empties the stored tags.
		PushManager.init_push(g);
		assertTrue(tags().isEmpty());
	}
}
