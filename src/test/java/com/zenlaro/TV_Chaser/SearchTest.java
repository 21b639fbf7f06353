/*
 * Drives the search screen end to end under Robolectric. open() starts the main screen, waits for
 * the loaded catalogue, and opens the search screen from the intent its menu records. It keeps the
 * activity, input field and result list in fields that each test uses. Tests type into the field
 * and read suggestions from the dropdown or results from the list. opened() then reports which
 * screen a chosen row starts, with which name and season.
 */
package com.zenlaro.TV_Chaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class SearchTest extends AppTest
{
	SearchActivity s;
	AutoCompleteTextView ac;
	ListView lv;

	// the search screen as the main screen's menu opens it, once the catalogue is loaded
	void open()
	{
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The title prefix is the sign that the catalogue is loaded; searching earlier would have
		// no seasons to match.
		assertTrue(wait_for(() -> a.getSupportActionBar().getTitle().toString().startsWith("全部(")));
		shadowOf(a).clickMenuItem(R.id.action_search);
		// The menu click only records an intent, so a second activity is built from it to get the
		// search screen.
		s = Robolectric.buildActivity(SearchActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ac = (AutoCompleteTextView) s.findViewById(R.id.autocomp);
		lv = (ListView) s.findViewById(R.id.list_brief);
	}

	String opened()
	{
		android.content.Intent it = shadowOf(s).getNextStartedActivity();
		// Joins the short class name and the "name" and "ssn" extras with spaces, e.g.
		// ".EpsGridViewActivity 港湾疑案 2", so one assertEquals checks all three.
		return it.getComponent().getShortClassName() + " " + it.getStringExtra("name") + " " + it.getStringExtra("ssn");
	}

	@Test
	public void search_suggests_lists_and_opens_seasons()
	{
		open();
		ac.setText("港湾");
		assertTrue(wait_for(() -> ac.getAdapter().getCount() == 2));
		ac.showDropDown();
		// The dropdown's list view is reached by reading the field's private "mPopup" member
		// through reflection.
		ListView dd = ((ListPopupWindow) ReflectionHelpers.getField(ac, "mPopup")).getListView();
		assertEquals("港湾疑案::第2季", dd.getAdapter().getItem(0));
		dd.performItemClick(dd.getAdapter().getView(0, null, dd), 0, 0);
		assertEquals(".EpsGridViewActivity 港湾疑案 2", opened());
		ac.setText("北境");
		s.findViewById(R.id.btn_search).performClick();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("北境传说 第2季 2015-04-12 更新", MainScreenTest.row(lv, 0));
		ac.setText("港湾");
		// The keyboard search action must fill the list just as the button does.
		ac.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("港湾疑案 第1季 2013-10-01 更新", MainScreenTest.row(lv, 1));
		MainScreenTest.tap(lv, 1);
		assertEquals(".EpsGridViewActivity 港湾疑案 1", opened());
	}

	@Test
	public void empty_field_lists_nothing_and_no_match_clears()
	{
		open();
		s.findViewById(R.id.btn_search).performClick();
		// An empty query leaves the list with no adapter at all, while a query with no match sets
		// an adapter with zero rows.
		assertNull(lv.getAdapter());
		ac.setText("公寓");
		s.findViewById(R.id.btn_search).performClick();
		assertEquals(3, lv.getAdapter().getCount());
		ac.setText("没有这部剧");
		s.findViewById(R.id.btn_search).performClick();
		assertEquals(0, lv.getAdapter().getCount());
	}
}
