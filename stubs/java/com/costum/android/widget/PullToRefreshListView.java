// Stand-in for the costum pull-to-refresh list: a ListView whose header row (position 0) refreshes the list when tapped.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {
	private TextView m_header;
	private boolean m_refreshing;
	private OnRefreshListener m_refresh_listener;

	public PullToRefreshListView(Context c, AttributeSet attrs) {
		super(c, attrs);
		m_header = new TextView(c);
		m_header.setGravity(Gravity.CENTER);
		m_header.setPadding(0, 24, 0, 24);
		m_header.setText("点击刷新");
		addHeaderView(m_header);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		m_refresh_listener = l;
	}

	/**
	 * Only a tap on the header row starts a refresh in this stub, while the library's list
	 * refreshes when its header is pulled down.
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (position == 0)
			onRefresh();
		return super.performItemClick(view, position, id);
	}

	public void onRefresh() {
		if (m_refreshing || m_refresh_listener == null)
			return;
		m_refreshing = true;
		m_header.setText("正在刷新...");
		m_refresh_listener.onRefresh();
	}

	public void onRefreshComplete() {
		m_refreshing = false;
		m_header.setText("点击刷新");
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
