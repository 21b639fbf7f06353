/*
 * Checks the news page of MainActivity, a pull-and-load list whose first adapter row is a header,
 * so rows() subtracts one. The first load shows 17 items, and loading more brings the list to 37.
 * Tapping the header refreshes it back to the first page's 17. Opening a row starts the news view
 * with that item's URL.
 */
package com.zenlaro.TV_Chaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.costum.android.widget.PullAndLoadListView;
import com.zenlaro.TV_Chaser.MainFragment.MainFragmentPagerAdapter;
import com.zenlaro.TV_Chaser.News.News;
import com.zenlaro.TV_Chaser.News.NewsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

public class NewsListTest extends AppTest
{
	PullAndLoadListView lv;

	int rows()
	{
		return lv.getAdapter().getCount() - 1;
	}

	String text(int pos, int id)
	{
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	// 43 items have 美剧 in the title, newest first; three titles come twice (two on the first page, one on the second)
	@Test
	public void news_page_dedups_pages_refreshes_and_opens()
	{
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager p = (ViewPager) a.findViewById(R.id.pager);
		p.setCurrentItem(0);
		NewsFragment f = (NewsFragment) ((MainFragmentPagerAdapter) p.getAdapter()).getItem(0);
		lv = (PullAndLoadListView) f.mView.findViewById(R.id.list_brief);
		assertTrue(wait_for(() -> lv.getAdapter() != null && rows() == 17));
		assertEquals("美剧《深空边境》新一季定档", text(1, R.id.text_title));
		// The date is one leading word, then month-day and time.
		assertTrue(text(1, R.id.text_date).matches("\\S+, 11-20 16:30"));
		assertEquals("http://media.showfeed.example/img/news/1.png", ((News) lv.getAdapter().getItem(1)).img_url);
		lv.onLoadMore();
		assertTrue(wait_for(() -> rows() == 37));
		assertEquals("美剧《雾都来客》主演谈角色成长", text(18, R.id.text_title));
		View header = lv.getAdapter().getView(0, null, lv);
		// the fetch runs by itself first: the shown rows change only once the UI thread takes it
		ArrayList<Runnable> bg = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(bg::add);
		lv.performItemClick(header, 0, 0);
		// Runs the queued fetch off the looper. The shown rows stay at 37 until the looper
		// delivers the result.
		bg.remove(0).run();
		assertEquals(37, rows());
		// After the refresh, the header text returns to its idle label.
		assertTrue(wait_for(() -> rows() == 17 && ((TextView) header).getText().equals("点击刷新")));
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(".News.NewsViewActivity", it.getComponent().getShortClassName());
		assertEquals("http://media.showfeed.example/news/2.html", it.getStringExtra("url"));
	}
}
