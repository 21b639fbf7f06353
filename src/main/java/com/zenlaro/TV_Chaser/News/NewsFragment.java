/*
 * Shows one news list for a search key. newInstance stores a number and a key as arguments, and
 * onCreate reads them back. onCreateView inflates the layout and starts a News_List_Refresher,
 * which later fills the list and dismisses m_pd.
 */
package com.zenlaro.TV_Chaser.News;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlaro.TV_Chaser.GApp;
import com.zenlaro.TV_Chaser.R;

public class NewsFragment extends Fragment {
	public ProgressDialog m_pd;
	int mNum;
	private Activity m_ma; // 父activity
	public String mKey;
	public View mView;

	private GApp g;

	/**
	 * Create a new instance of NewsFragment, providing "num" and "key" as
	 * arguments.
	 */
	public static NewsFragment newInstance(int num, String key) {
		NewsFragment f = new NewsFragment();

		// Supply num and key as arguments.
		Bundle args = new Bundle();
		args.putInt("num", num);
		args.putString("key", key);
		f.setArguments(args);

		return f;
	}

	/**
	 * When creating, retrieve this instance's number and key from its arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		g = GApp.getInstance();
		mNum = getArguments().getInt("num");
		// The key argument must be present; a missing key makes toString throw.
		mKey = getArguments().getString("key").toString();
		this.m_ma = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mView is assigned before the refresher starts, because the refresher's completion code
		// looks up the list inside mView.
		mView = inflater.inflate(R.layout.news_list, null);

		this.init_news_list(mView);
		return mView;
	}

	private void init_news_list(View v) {
		m_pd = new ProgressDialog(m_ma);
		m_pd.setTitle("请稍等");
		m_pd.setMessage("拼命加载中......");
		m_pd.setCancelable(true);
		News_List_Refresher rr = new News_List_Refresher(this);
		rr.refresh();

	}
}
