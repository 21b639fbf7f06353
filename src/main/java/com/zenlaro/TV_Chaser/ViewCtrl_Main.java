/*
 * Sets up the main screen's drawer toggle, drawer list and pager, and handles drawer choices. init
 * looks views up by id, so it must run after the activity's layout is set and before
 * getDrawerToggle is used. A drawer choice fills the shared main list from favourites, the
 * database or a label query. It then attaches a fresh List_Adapter_Brief to the shared list view
 * and titles the action bar with the row count.
 */
package com.zenlaro.TV_Chaser;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlaro.TV_Chaser.MainFragment.MainFragmentPagerAdapter;
import com.zenlaro.TV_Chaser.common.Brief;

import java.util.ArrayList;

/**
 * The main screen's drawer and pager. Drawer rows (written by Update_List_Refresher): 收藏, 搜索, 全部,
 * then "label(count)". A chosen row refills g.getMain_list() in place and shows it on page 1.
 */
public class ViewCtrl_Main {
	private MainActivity m_ma;
	private GApp g;
	private DrawerLayout m_drawer;
	private ActionBarDrawerToggle m_toggle;
	private ViewPager m_pager;

	public ViewCtrl_Main(MainActivity ma) {
		m_ma = ma;
		g = GApp.getInstance();
	}

	public ActionBarDrawerToggle getDrawerToggle() {
		return m_toggle;
	}

	public void init() {
		m_drawer = (DrawerLayout) m_ma.findViewById(R.id.drawer_layout);
		m_toggle = new ActionBarDrawerToggle(m_ma, m_drawer, R.string.drawer_open, R.string.drawer_close);
		m_drawer.setDrawerListener(m_toggle);
		m_ma.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		m_ma.getSupportActionBar().setHomeButtonEnabled(true);

		ListView lv = (ListView) m_ma.findViewById(R.id.left_drawer);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_ma, R.layout.drawer_list_item);
		adapter.add("收藏");
		adapter.add("搜索");
		adapter.add("全部");
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select_drawer_row(position, (String) parent.getItemAtPosition(position));
			}
		});

		m_pager = (ViewPager) m_ma.findViewById(R.id.pager);
		m_pager.setAdapter(new MainFragmentPagerAdapter(m_ma.getSupportFragmentManager()));
		// Drawer choices show their list on page 1, so the screen opens there.
		m_pager.setCurrentItem(1);
	}

	private void select_drawer_row(int position, String row) {
		m_drawer.closeDrawers();
		// Search needs no list, so it returns before the shared list is touched.
		if (position == 1) {
			m_ma.search();
			return;
		}
		ArrayList<Object> list = g.getMain_list();
		String title;
		if (position == 0) {
			// Without a signed-in user, choosing favourites opens login and leaves the current
			// list as it is.
			if (!g.getUserinfo().has_user()) {
				m_ma.login();
				return;
			}
			list.clear();
			list.addAll(g.getUserinfo().get_fav_list());
			title = "收藏";
		} else if (position == 2) {
			g.getDb().get_all_season(list);
			title = "全部";
		} else if (row.startsWith("其他(")) {
			// the seasons that Update_List_Refresher.update_label_list counts under 其他
			title = "其他";
			list.clear();
			g.getDb().get_all_season(list);
			for (int i = list.size() - 1; i >= 0; i--) {
				String labels = ((Brief) list.get(i)).label;
				// The loop runs from the end so indexes stay valid while removing. A season is
				// kept only when its labels are null or at most one character long.
				if (labels != null && labels.length() >= 2)
					list.remove(i);
			}
		} else {
			// Strips the count suffix: "Drama(12)" gives "Drama".
			title = row.substring(0, row.lastIndexOf('('));
			list.clear();
			g.getDb().get_season_by_label(title, list);
		}
		g.getMain_list_view().setAdapter(new List_Adapter_Brief(m_ma, list, 1000));
		// A list of 7 rows titled 全部 shows as 全部(7).
		m_ma.getSupportActionBar().setTitle(title + "(" + list.size() + ")");
		m_pager.setCurrentItem(1);
	}
}
