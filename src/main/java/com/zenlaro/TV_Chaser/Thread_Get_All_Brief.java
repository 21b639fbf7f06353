/*
 * Fetches season briefs in the background in two stages that share GApp's page counter. On page 1
 * it first loads a logged-in user's chased shows and registers them as push tags, then requests
 * the first 100 briefs updated since pbdt. After each fetch the results are saved to the database,
 * and m_list, the list behind the main adapter, is reloaded on the UI thread. If page 1 came back
 * full, a second thread is started for all remaining briefs. Otherwise the title shows the total
 * and the drawer's label list is rebuilt.
 */
package com.zenlaro.TV_Chaser;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.CF;
import com.zenlaro.TV_Chaser.common.My_BaseAdapter;
import com.zenlaro.TV_Chaser.common.Parse_Jason_Brief;
import com.zenlaro.TV_Chaser.common.Thread_Base;
import com.zenlaro.TV_Chaser.push.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 列举所有季信息的线程
 * 
 */
public class Thread_Get_All_Brief extends Thread_Base {
	ArrayList<Object> m_list = null;
	ArrayList<Object> m_new_list = new ArrayList<Object>();
	My_BaseAdapter m_all_adapter = null;
	ArrayAdapter<String> m_search_adapter = null;
	GApp g;

	/**
	 * Page size, used both as pgcnt on the first request and as skip on the follow-up request.
	 */
	int m_itemcount_pp = 100;
	private String pbdt = "2013-11-24";

	public Thread_Get_All_Brief(Context c, ArrayList<Object> list) {
		super();
		m_context = c;
		g = CF.get_g(m_context);
		m_list = list;
		// With fewer than 300 seasons stored locally, everything since a fixed early date is
		// fetched. Otherwise only seasons changed since the last saved update time are requested.
		if (g.getDb().get_season_count() < 300){
			pbdt = "2013-01-01";
		}else{
			pbdt = g.getUserinfo().get_season_update_time();
		}
	}

	private void get_json() {
		String url;
		// For example, page 1 requests pgcnt=100&pg=1. Page 2 requests pg=1&pgcnt=-1&skip=100,
		// meaning everything after the first 100.
		if (g.getPage() > 1) {
			//第一次以后的请求,跳过第一页取出其余全部数据
			url = "http://www.backend.example/wil2_test/season/drama?bdt="
					+ pbdt + "&pg=1&pgcnt=-1&skip="
					+ m_itemcount_pp + "&ord="+g.getBrief_ord();
		} else {
			//第一次请求,只取一页
			url = "http://www.backend.example/wil2_test/season/drama?bdt="
					+ pbdt + "&pgcnt=" 
					+ m_itemcount_pp +  "&pg=" 
					+ g.getPage() + "&ord="+g.getBrief_ord();
		}

		get_is(url);
	}

	private boolean parse_json() {
		Parse_Jason_Brief pj = new Parse_Jason_Brief();
		try {
			// Cleared so that the size check and the database save see only this run's results.
			m_new_list.clear();
			pj.parse(m_is, m_new_list);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	private void get_fav_json() {
		String url = "http://www.backend.example/wil2_test/drama/chasing?ucode="
				+ g.getUserinfo().getUid();
		get_is(url);
	}

	private boolean parse_fav_json() {
		Parse_Jason_Brief pj = new Parse_Jason_Brief();
		try {
			pj.parse(m_is, g.getUserinfo().get_fav_list());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void get_fav() {
		get_fav_json();
		parse_fav_json();
		
		if (g.getUserinfo().get_fav_list().size()>0){
			PushManager.add_tags(g, g.getUserinfo().get_fav_list());
		}
	}

	@Override
	public void run() {
		// Chased shows are fetched only on the first page and only for a logged-in user. A failure
		// there is logged and does not stop the brief fetch.
		if (g.getPage() == 1 && g.getUserinfo().has_user()) {
			try {
				get_fav();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		get_all_brief();
	}

	private void get_all_brief() {
		get_json();
		boolean parsed = parse_json();
		if (MainActivity.m_pd.isShowing()) {
			MainActivity.m_pd.dismiss();
		}
		// The database write comes before the UI-thread reload, because update_all_list rebuilds
		// m_list from the database.
		g.getDb().save_brieflist_2_db(m_new_list);
		// a failed fetch keeps the old update time, so the next fetch asks for the missed seasons
		if (parsed)
			g.getUserinfo().save_season_update_time();
		((Activity) m_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					update_all_list();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (MainActivity.m_pd.isShowing()) {
					MainActivity.m_pd.dismiss();
				}
				// For example, 100 results on page 1 show the "loading" title and start a second
				// thread on page 2. A result of 40 items, or any run on page 2, marks loading as
				// finished.
				if (m_new_list.size() >= m_itemcount_pp && g.getPage()<=1) {
					refresh_title(false);
					if (g.getPage() < 2) {
						Thread_Get_All_Brief thread = new Thread_Get_All_Brief(
								m_context, m_list);
						// the page moves on before the next thread reads it
						g.setPage(g.getPage() + 1);
						thread.start();
					}
				} else {
					refresh_title(true);
					try {
						update_label_list();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * 更新抽屉中的标签列表
	 */
	protected void update_label_list() {
		// Counts each comma-separated label across all briefs in m_list, then sorts the counts
		// with CF.mapSortInteger. Labels that are missing or shorter than two characters count as
		// "其他". For example, "喜剧,爱情" and "喜剧" give 喜剧=2 and 爱情=1.
		Map<String, Integer> map= new HashMap<String, Integer>();
		for (int i=0;i<m_list.size();i++){
			Brief b=(Brief) m_list.get(i);
			String labels=b.label;
			if (labels==null||labels.length()<2){
				labels="其他";
			}
			count_label(labels,map);
		}
		List<Map.Entry<String,Integer>> data_list=CF.mapSortInteger(map);
		upadate_drawer_list(data_list);
	}

	private void upadate_drawer_list(List<Map.Entry<String, Integer>> data_list) {
		ListView lv = (ListView) ((Activity) m_context).findViewById(R.id.left_drawer);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_context,R.layout.drawer_list_item);
		// Three fixed entries come first, so label entries start at drawer position 3, shown as
		// "label(count)".
		adapter.add("全部");
		adapter.add("收藏");
		adapter.add("最近观看");
		for (int i=0;i<data_list.size();i++){
			Map.Entry<String, Integer> o=data_list.get(i);
			adapter.add(o.getKey()+"("+o.getValue()+")");
		}
		lv.setAdapter(adapter);
	}

	private void count_label(String labels, Map<String, Integer> map) {
		String[] label_array=labels.split(",");
		if (label_array!=null){
			for (int i=0;i<label_array.length;i++) {
				if (map.containsKey(label_array[i])){
					Integer count=map.get(label_array[i]);
					count++;
					map.put(label_array[i], count);
				}else{
					map.put(label_array[i], 1);
				}
			}
		}
	}

	protected void refresh_title(boolean finish) {
		((ActionBarActivity) m_context).getSupportActionBar().setTitle("正在加载中...(" + m_list.size() + ")");
		String title = "";
		if (finish) {
			title = "全部(" + m_list.size() + ")";
		} else {
			title = "正在加载中...(" + m_list.size() + ")";
		}
		((ActionBarActivity) m_context).getSupportActionBar().setTitle(title);
	}

	protected void update_all_list() {
		ListView lv = (ListView) ((Activity) m_context).findViewById(R.id.list_brief);
		// Refills m_list from the database in place and then notifies the adapter already attached
		// to the list view.
		g.db.get_all_season(m_list);
		((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
	}
}
