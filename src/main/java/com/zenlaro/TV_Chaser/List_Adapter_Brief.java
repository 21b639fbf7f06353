/*
 * Binds Brief objects to season rows showing a poster, a name, the season number and one info
 * line. The info line is chosen by the m_type given at construction. Rows are recycled through a
 * ViewHolder kept in each view's tag. Any failure while binding a row is printed, and the row view
 * is still returned.
 */
package com.zenlaro.TV_Chaser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.CF;
import com.zenlaro.TV_Chaser.common.My_BaseAdapter;

import java.util.ArrayList;

/**
 * Season rows. m_type says which list it is: 1000 all/recent, 2000 return, 3000 ranking, 4000 good.
 */
public class List_Adapter_Brief extends My_BaseAdapter {
	private int m_type;

	public List_Adapter_Brief(Context c, ArrayList<Object> list) {
		// Without a type, rows take the default branch and show the pbdt date.
		this(c, list, 1000);
	}

	public List_Adapter_Brief(Context c, ArrayList<Object> list, int type) {
		m_context = c;
		m_list = list;
		m_type = type;
		mInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Brief b = (Brief) m_list.get(position);
			ViewHolder vh;
			// A recycled view carries the ViewHolder that was set on it when it was first inflated
			// below.
			if (convertView != null) {
				vh = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.brief_item, null);
				vh = new ViewHolder();
				vh.poster = (ImageView) convertView.findViewById(R.id.image_brief);
				vh.name = (TextView) convertView.findViewById(R.id.text_name);
				vh.ssn = (TextView) convertView.findViewById(R.id.text_ssn);
				vh.info = (TextView) convertView.findViewById(R.id.text_info);
				convertView.setTag(vh);
			}
			vh.name.setText(b.name);
			// Wraps the season number as 第N季, so ssn "3" shows as 第3季.
			vh.ssn.setText("第" + b.ssn + "季");
			switch (m_type) {
			case 2000:
				vh.info.setText(b.airdt_chn + " 回归");
				break;
			case 3000:
				vh.info.setText("播放 " + b.play_count);
				break;
			case 4000:
				vh.info.setText("赞 " + b.like_count);
				break;
			// Any type other than 2000, 3000 or 4000 lands here, 1000 included.
			default:
				vh.info.setText(b.pbdt + " 更新");
			}
			CF.get_image_loader(m_context).displayImage(b.poster_url, vh.poster);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView poster;
		TextView name;
		TextView ssn;
		TextView info;
	}
}
