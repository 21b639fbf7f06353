/*
 * Loads the show list for the main screen and rebuilds its views. refresh does the network work on
 * a background thread: when a user is present it first fetches and parses the favourites, then
 * fetches updates since the last stored timestamp, parses them into m_new_list and saves them to
 * the database. Back on the UI thread it rebuilds the main list from the app-wide list in GApp,
 * sets the title and rebuilds the drawer's label counts. Each fetch fills the inherited m_is field
 * that the following parse reads, so every fetch must stay paired with its parse.
 */
package com.zenlaro.TV_Chaser.MainFragment;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlaro.TV_Chaser.GApp;
import com.zenlaro.TV_Chaser.List_Adapter_Brief;
import com.zenlaro.TV_Chaser.MainActivity;
import com.zenlaro.TV_Chaser.R;
import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.CF;
import com.zenlaro.TV_Chaser.common.Parse_Jason_Brief;
import com.zenlaro.TV_Chaser.push.PushManager;
import com.yixia.vparser.model.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class Update_List_Refresher extends Base_List_Refresher {

	ArrayList<Object> m_new_list = new ArrayList<Object>();
	private String pbdt = "2014-03-25";
	MainFragment mFragment;
	MainActivity m_ma;
	private GApp g;

	public Update_List_Refresher(MainFragment fragment) {
		this.mFragment = fragment;
		this.m_ma = (MainActivity) mFragment.getActivity();
		this.g = GApp.getInstance();
		this.pbdt = g.getG_pbdt();
	}

	public void refresh() {
		new AsyncTask<Object, Void, Video>() {
			@Override
			protected Video doInBackground(Object... params) {
				Video ret = null;
				try {
					// 先拿fav
					if (g.getUserinfo().has_user()) {
						// Favourites have their own try so a failure there still lets the update
						// list load.
						try {
							get_fav();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 再拿update
					get_all_brief();
				} catch (Exception e) {
					e.printStackTrace();
					ret = null;
				}
				return ret;
			}

			@Override
			protected void onPostExecute(Video video) {
				super.onPostExecute(video);
				try {
					update_all_list();
					refresh_title(true);
					update_label_list();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

		}.execute();
	}

	/**
	 * Counts items per label and hands the sorted counts to the drawer; a label that is null or
	 * shorter than two characters is counted under the fixed catch-all label.
	 */
	protected void update_label_list() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < g.getAll_list().size(); i++) {
			Brief b = (Brief) g.getAll_list().get(i);
			String labels = b.label;
			if (labels == null || labels.length() < 2)
				labels = "其他";
			count_label(labels, map);
		}
		List<Entry<String, Integer>> data_list = CF.mapSortInteger(map);
		upadate_drawer_list(data_list);
	}

	/**
	 * Three fixed entries always come first, then one entry per label written as name and count,
	 * e.g. "A(2)".
	 */
	private void upadate_drawer_list(List<Entry<String, Integer>> data_list) {
		ListView lv = (ListView) m_ma.findViewById(R.id.left_drawer);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_ma,
				R.layout.drawer_list_item);
		adapter.add("收藏");
		adapter.add("搜索");
		adapter.add("全部");
		for (int i = 0; i < data_list.size(); i++) {
			Entry<String, Integer> o = data_list.get(i);
			adapter.add(o.getKey() + "(" + o.getValue() + ")");
		}
		lv.setAdapter(adapter);
	}

	/**
	 * Splits on commas and counts each piece, e.g. labels "A,B" and then "A" give A=2 and B=1; a
	 * repeated piece, as in "A,A", counts twice.
	 */
	private void count_label(String labels, Map<String, Integer> map) { // 纪录，计数
		String[] ls = labels.split(",");
		if (ls != null) {
			for (int i = 0; i < ls.length; i++) {
				if (map.containsKey(ls[i])) {
					Integer val = map.get(ls[i]);
					val++;
					map.put(ls[i], val);
				} else {
					map.put(ls[i], 1);
				}
			}
		}
	}

	protected void refresh_title(boolean finish) {
		m_ma.getSupportActionBar().setTitle("正在加载中...(" + g.getAll_list().size() + ")");
		String title = "全部" + "(" + g.getAll_list().size() + ")";
		m_ma.getSupportActionBar().setTitle(title);
	}

	protected void update_all_list() {
		if (m_ma.m_pd.isShowing())
			m_ma.m_pd.dismiss();
		ListView lv = (ListView) mFragment.mView.findViewById(R.id.list_brief);
		g.getDb().get_all_season(g.getAll_list());
		List_Adapter_Brief adapter = new List_Adapter_Brief(m_ma,
				g.getAll_list(), 1000);
		lv.setAdapter(adapter);
	}

	private void get_all_brief() {
		// The order is fetch, parse, save, and only then record the season update time.
		this.get_json();
		this.parse_update_json();
		g.getDb().save_brieflist_2_db(this.m_new_list);
		g.getUserinfo().save_season_update_time();
	}

	private boolean parse_update_json() {
		Parse_Jason_Brief pj = new Parse_Jason_Brief();
		try {
			// Cleared first so a repeat refresh starts empty; a parse exception is only logged,
			// and any items parsed before it are still saved.
			m_new_list.clear();
			pj.parse(this.m_is, this.m_new_list);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	private void get_fav_json() {
		String url = "http://api.example/wil2_test/drama/chasing" + "?ucode="
				+ g.getUserinfo().getUid();
		this.get_is(url);
	}

	private boolean parse_fav_json() {
		Parse_Jason_Brief pj = new Parse_Jason_Brief();
		try {
			g.getUserinfo().get_fav_list().clear();
			pj.parse(this.m_is, g.getUserinfo().get_fav_list());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	private void get_fav() {
		get_fav_json();
		parse_fav_json();
		if (g.getUserinfo().get_fav_list().size() > 0)
			PushManager.add_tags(g, g.getUserinfo().get_fav_list());
	}

	private void get_json() {
		// Only the first ten characters are sent. A shorter value throws here, which skips the
		// update fetch and leaves onPostExecute to rebuild from the existing list.
		String uts = g.getDb().get_last_uts()
				.substring(0, 10); // 只要日期

		String url = "http://api.example:8081/show/season" + "?uts_begin=" + uts;
		this.get_is(url);
	}
}
