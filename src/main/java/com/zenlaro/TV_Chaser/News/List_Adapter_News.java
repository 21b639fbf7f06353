/*
 * Binds News items to list rows, showing the title, the formatted date and an image loaded through
 * the shared image loader.
 */
package com.zenlaro.TV_Chaser.News;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlaro.TV_Chaser.common.My_BaseAdapter;
import com.zenlaro.TV_Chaser.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class List_Adapter_News extends My_BaseAdapter {

	public List_Adapter_News(Context context, ArrayList<Object> slist) {
		super();
		this.m_context = context;
		this.m_list = slist;
		mInflater = (LayoutInflater) m_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			News val = (News) this.m_list.get(position);
			ViewHolder vh;
			// A recycled row already carries its ViewHolder as its tag, so the child view lookups
			// run only when a row is first inflated.
			if (convertView != null) {
				vh = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.news, null);
				vh = new ViewHolder();
				vh.text_title = (TextView) convertView
						.findViewById(R.id.text_title);
				vh.text_date = (TextView) convertView
						.findViewById(R.id.text_date);
				vh.img = (ImageView) convertView
						.findViewById(R.id.image_news);
				convertView.setTag(vh);
			}
			vh.text_title.setText(val.title);
			vh.text_date.setText(val.pbdt);

			// The image is requested from the shared loader, which fills the view once the image
			// is ready.
			ImageLoader.getInstance().displayImage(val.img_url, vh.img);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return convertView;
	}

	static class ViewHolder {
		TextView text_title;
		TextView text_desc;
		TextView text_date;
		ImageView img;
	}
}
