/*
 * Gives adapters over m_list their count, items and ids, where the id is the position. Subclass
 * constructors must set m_list before use, because getCount reads it without a check.
 */
package com.zenlaro.TV_Chaser.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class My_BaseAdapter extends BaseAdapter {
	protected Context m_context;
	protected List<Object> m_list;
	protected LayoutInflater mInflater;
	protected Bitmap bm_nopic;

	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
