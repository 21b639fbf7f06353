/*
 * One pager page showing a brief list chosen by the num argument: 1 loads the update list, 2 the
 * return list, 3 the good list and 4 the recently watched list, each backed by a shared GApp list.
 * Pages 1 to 3 show the shared progress dialog and start a refresher that fills the list and sets
 * the adapter later. Page 4 binds its adapter at once. Tapping a row looks the season up in the
 * local database and opens EpsGridViewActivity for it.
 */
package com.zenlaro.TV_Chaser.MainFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenlaro.TV_Chaser.EpsGridViewActivity;
import com.zenlaro.TV_Chaser.GApp;
import com.zenlaro.TV_Chaser.List_Adapter_Brief;
import com.zenlaro.TV_Chaser.MainActivity;
import com.zenlaro.TV_Chaser.R;
import com.zenlaro.TV_Chaser.common.Brief;

import java.util.ArrayList;

public class MainFragment extends Fragment {
	int mNum;
	public View mView = null;
    private GApp g;
    private ListView mBriefList;
    boolean mInit = false;
    MainActivity mActivity;
    ArrayList<Object> brief_list;
    
    public static MainFragment newInstance(int num) {
        MainFragment f = new MainFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        g = GApp.getInstance();
        // The fragment must be built through newInstance, because without arguments getArguments
        // returns null and this line throws.
        mNum = getArguments().getInt("num");
        mActivity = (MainActivity)getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        // mView is assigned before init_brief_list so the refreshers started there can find the
        // list view when they finish.
        mView = inflater.inflate(R.layout.main_fragment_pager, null);
        init_brief_list(mView);
		return mView;
	}
    
    public void init_brief_list(View view) {
    	mBriefList = (ListView)view.findViewById(R.id.list_brief);
		mBriefList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// brief_list must be the same list object the adapter shows, so that position
					// selects the tapped row.
					Brief b = (Brief)brief_list.get(position);
					Brief season = g.getDb().get_season_by_name_ssn(b.name, b.ssn);
					if (season == null) {
						// If the exact season is missing, the previous season is tried: ssn 3
						// falls back to 2, but ssn 1 has no fallback. A non-numeric ssn throws,
						// and the exception is logged.
						int ssn = Integer.valueOf(b.ssn);
						if (ssn > 1) {
							ssn--;
							season = g.getDb().get_season_by_name_ssn(b.name, Integer.toString(ssn));
						}
						if (season == null) {
							// When neither season exists, a short toast is shown and nothing is
							// opened.
							Toast.makeText(mActivity, "猎物没到手，小猎努力中！", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					g.get_src_play_way().init();
					Intent intent = new Intent(getActivity(), EpsGridViewActivity.class);
					intent.putExtra("name", season.name);
					intent.putExtra("ssn", season.ssn);
					intent.putExtra("poster_url", season.poster_url);
					intent.putExtra("src", season.src);
					getActivity().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Any other mNum, such as 0, only sets the click listener and leaves the list without an
		// adapter.
		switch (mNum) {
		case 1:
			init_update_list(view);
			break;
		case 2:
			init_return_list(view);
			break;
		case 3:
			init_good_list(view);
			break;
		case 4:
			init_recent_list(view);
			break;
		}
    }
    
    private void init_good_list(View view) {
    	brief_list = g.getGood_list();
		// The refresher dismisses this dialog in its UI-thread update.
		MainActivity.m_pd.show();
    	Good_List_Refresher refresher=new Good_List_Refresher(this);
        refresher.refresh();
    }
    
    private void init_recent_list(View view) {
    	brief_list = g.getRecent_list();
    	List_Adapter_Brief adapter = new List_Adapter_Brief(mActivity, brief_list, 1000);
    	g.setRecent_list_adapter(adapter);
    	mBriefList.setAdapter(adapter);
    	// The title shows the size of the recent list in parentheses, counted when the page is
    	// created.
    	mActivity.getSupportActionBar().setTitle("最近观看(" + g.getRecent_list().size() + ")");
    }
    
    private void init_ranking_list(View view) {
    	brief_list = g.getRanking_list();
    	MainActivity.m_pd.show();
    	Ranking_List_Refresher refresher=new Ranking_List_Refresher(this);
        refresher.refresh();
    }
    
    private void init_return_list(View view) {
    	MainActivity.m_pd.show();
    	brief_list = g.getReturn_list();
    	Return_List_Refresher refresher = new Return_List_Refresher(this);
        refresher.refresh();
    }
    
    private void init_update_list(View view) {
    	brief_list = g.getAll_list();
    	g.setMain_list(g.getAll_list());
		g.setMain_list_view(mBriefList);
		MainActivity.m_pd.show();
    	Update_List_Refresher refresher=new Update_List_Refresher(this);
        refresher.refresh();
    }
}
