// Stand-in for the costum pull-to-refresh list: also asks for more rows when a scroll reaches the list's end.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public class PullAndLoadListView extends PullToRefreshListView implements AbsListView.OnScrollListener {
	private boolean m_loading;
	private int m_scroll_state = SCROLL_STATE_IDLE;
	private OnLoadMoreListener m_load_listener;

	public PullAndLoadListView(Context c, AttributeSet attrs) {
		super(c, attrs);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		m_load_listener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		m_scroll_state = state;
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		if (m_scroll_state != SCROLL_STATE_IDLE && first + visible >= total)
			onLoadMore();
	}

	public void onLoadMore() {
		if (m_loading || m_load_listener == null)
			return;
		m_loading = true;
		m_load_listener.onLoadMore();
	}

	public void onLoadMoreComplete() {
		m_loading = false;
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
