/*
 * Console run of the app. It starts the stub backend, builds MainActivity under Robolectric and
 * pumps the main looper until the main list has an adapter. It then prints the action bar title,
 * every drawer row and every main-list row. The server is started before the activity so that the
 * first loads can reach it.
 */
package com.zenlaro.TV_Chaser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlaro.TV_Chaser.common.Brief;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import showbackend.ShowServer;

/**
 * The README's start command: launches MainActivity under Robolectric against the stub backend
 * and prints what the main screen shows (mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		ShowServer.start();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		GApp g = GApp.getInstance();
		// Polls up to 200 times, 50 ms apart, which is about 10 s. If the list still has no
		// adapter after that, it prints whatever is there.
		for (int i = 0; i < 200 && (g.getMain_list_view() == null || g.getMain_list_view().getAdapter() == null); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("== " + a.getSupportActionBar().getTitle());
		ListView drawer = (ListView)a.findViewById(R.id.left_drawer);
		for (int i = 0; drawer.getAdapter() != null && i < drawer.getAdapter().getCount(); i++)
			System.out.println("drawer: " + drawer.getAdapter().getItem(i));
		for (Object o : g.getMain_list())
		{
			Brief b = (Brief)o;
			System.out.println("row: " + b.name + " 第" + b.ssn + "季  " + b.pbdt + "  " + b.label);
		}
	}
}
