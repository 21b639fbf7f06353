/*
 * Builds the list of shows that are returning: it downloads forenotice briefs from today on,
 * parses them into m_new_list and keeps those worth showing in m_return_list. The UI thread then
 * copies m_return_list into the shared GApp return list and binds it to the fragment's list view.
 * Each brief is matched against the local season database, with the previous season as a fallback,
 * to drop air dates that are already known and to borrow posters.
 */
package com.zenlaro.TV_Chaser.MainFragment;

import android.os.AsyncTask;
import android.widget.ListView;

import com.zenlaro.TV_Chaser.GApp;
import com.zenlaro.TV_Chaser.List_Adapter_Brief;
import com.zenlaro.TV_Chaser.MainActivity;
import com.zenlaro.TV_Chaser.R;
import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.Parse_Jason_Brief;
import com.yixia.vparser.model.Video;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Return_List_Refresher extends Base_List_Refresher {
	ArrayList<Object> m_new_list = new ArrayList<Object>();
	/**
	 * The filtered result of m_new_list, and the only list that reaches the shared return list.
	 */
	ArrayList<Object> m_return_list = new ArrayList<Object>();
	MainFragment mFragment;
    MainActivity mActivity;
    private GApp g;
	
	public Return_List_Refresher(MainFragment fragment) {
		mFragment = fragment;
		mActivity = (MainActivity)mFragment.getActivity();
		g = GApp.getInstance();
	}
	
	public void refresh() {
		new AsyncTask<Object, Void, Video>() {
            @Override
            protected Video doInBackground(Object... params) {
                Video result = null;
                try {
                	get_return_brief();
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
                return result;
            }
            @Override
            protected void onPostExecute(Video video) {
                super.onPostExecute(video);

                try {
                	update_return_list();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }

        }.execute();
	}
	
	protected void update_return_list() {
		if (MainActivity.m_pd.isShowing()){
                MainActivity.m_pd.dismiss();
        }
		g.getReturn_list().clear();
		// Changed in place so MainFragment's brief_list, which is the same object, matches the
		// rows shown.
		g.getReturn_list().addAll(m_return_list);
		ListView lv = (ListView)mFragment.mView.findViewById(R.id.list_brief);
		List_Adapter_Brief adapter = new List_Adapter_Brief(mActivity, g.getReturn_list(), 2000);
		lv.setAdapter(adapter);
	}
	
	private void get_return_brief() {
		get_json();
		parse_return_json();
	}
	
	private boolean parse_return_json() {
		Parse_Jason_Brief pj = new Parse_Jason_Brief();
		try {
			// m_return_list is rebuilt from m_new_list after filtering; the shared list takes it on
			// the UI thread.
			m_return_list.clear();
			pj.parse(m_is, m_new_list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The loop runs even if parsing failed, over whatever briefs were parsed. A brief whose
		// matched season has a pbdt equal to its airdt_chn is dropped. Otherwise a matched season
		// lends its poster_url, and a brief with no match is kept unchanged. A non-numeric ssn
		// throws here, which ends the loop and leaves the list partial.
		for (int i = 0; i < m_new_list.size(); i++) {
			Brief b = (Brief)m_new_list.get(i);
			Brief bb = g.getDb().get_season_by_name_ssn(b.name, b.ssn);
			if (bb == null) {
				// If season 3 is missing, season 2 is tried; season 1 has no fallback.
				int nssn = Integer.valueOf(b.ssn);
				if (nssn > 1) {
					nssn--;
					String ssn = Integer.toString(nssn);
					bb = g.getDb().get_season_by_name_ssn(b.name, ssn);
				}
			}
			if (bb != null) {
				if (b.airdt_chn.equals(bb.pbdt)) {
					continue;
				}
				b.poster_url = bb.poster_url;
			}
			m_return_list.add(b);
		}
		return true;
	}
	
	private void get_json() {
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        // Today's local date in four-digit year, month and day form, sent as the bdt parameter.
        String date = sDateFormat.format(new Date());
		String url = "http://media.showfeed.example:8081/show/forenotice?"
				+ "recent=1&"
				+ "pgcnt=50&"
				+ "ord=frdt&"
				+ "bdt=" + date;

		get_is(url);
	}
}
