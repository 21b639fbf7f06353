/*
 * Downloads a season brief list in the background and parses it into m_new_list. On the UI thread
 * it then copies that list into the shared GApp good list and rebinds the fragment's list view.
 * refresh must start after the fragment's view exists, because update_good_list finds the list
 * view through mFragment.mView; MainFragment starts it from onCreateView after mView is set.
 */
package com.zenlaro.TV_Chaser.MainFragment;

import android.os.AsyncTask;
import android.widget.ListView;

import com.zenlaro.TV_Chaser.GApp;
import com.zenlaro.TV_Chaser.List_Adapter_Brief;
import com.zenlaro.TV_Chaser.MainActivity;
import com.zenlaro.TV_Chaser.R;
import com.zenlaro.TV_Chaser.common.Parse_Jason_Brief;
import com.yixia.vparser.model.Video;

import java.util.ArrayList;

public class Good_List_Refresher extends Base_List_Refresher {
	MainFragment mFragment;
    MainActivity mActivity;
    private GApp g;
	ArrayList<Object> m_new_list = new ArrayList<Object>();
	
	public Good_List_Refresher(MainFragment fragment) {
		mFragment = fragment;
		mActivity = (MainActivity)mFragment.getActivity();
		g = GApp.getInstance();
	}
	
	public void refresh() {
		new AsyncTask<Object, Void, Video>() {
            @Override
            protected Video doInBackground(Object... params) {
                // The Video result is always null, since the task is used only for its background
                // phase and its UI-thread phase.
                Video result = null;
                try {
                	get_good_brief();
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
                	// Runs even after a failed download or parse, so the progress dialog is still
                	// dismissed and the view is rebuilt.
                	update_good_list();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }

        }.execute();
	}
	
	protected void update_good_list() {
		if (MainActivity.m_pd.isShowing()){
                MainActivity.m_pd.dismiss();
        }
		// The shared list is changed in place because MainFragment's brief_list holds the same
		// object, so its item clicks index the rows now shown.
		g.getGood_list().clear();
		g.getGood_list().addAll(m_new_list);
		ListView lv = (ListView)mFragment.mView.findViewById(R.id.list_brief);
		List_Adapter_Brief adapter = new List_Adapter_Brief(mActivity, g.getGood_list(), 4000);
		lv.setAdapter(adapter);
	}
	
	private void get_good_brief() {
		get_json();
		parse_good_json();
	}
	
	private boolean parse_good_json() {
		Parse_Jason_Brief pj = new Parse_Jason_Brief();
		try {
			// Parses into m_new_list; the shared GApp list takes it on the UI thread. If parsing
			// fails, the view is still rebuilt, with an empty or partial list.
			m_new_list.clear();
			pj.parse(m_is, m_new_list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	private void get_json() {
		// The query is fixed: every refresh sends the same ord and pgcnt=50 parameters.
		String url = "http://media.showfeed.example:8081/show/season?ord=gpnt-desc&pgcnt=50";
		get_is(url);
	}
}
