/*
 * Adapts a list of MyImage objects to center-cropped thumbnail views 120 dp tall. It reuses a
 * recycled ImageView when one is given and loads the thumbnail through the shared image loader.
 */
package com.zenlaro.TV_Chaser.Gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.zenlaro.TV_Chaser.common.CF;
import com.zenlaro.TV_Chaser.common.My_BaseAdapter;

import java.util.List;

/**
 * One thumbnail per MyImage; clicks are handled by List_Adapter_Gallery_List.
 */
public class Grid_Adapter_Gallery extends My_BaseAdapter {
	public Grid_Adapter_Gallery(Context c, List<Object> list) {
		m_context = c;
		m_list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(m_context);
			// Converts 120 dp to pixels: on a screen of density 2.0 this gives 240.
			int h = (int) (120 * m_context.getResources().getDisplayMetrics().density);
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		MyImage img = (MyImage) m_list.get(position);
		// Applies the same "Y" rule as the full pictures, but chooses between the thumbnail
		// addresses.
		String url = "Y".equals(img.fvis) ? img.fast_url_tb : img.url_tb;
		CF.get_image_loader(m_context).displayImage(url, iv);
		return iv;
	}
}
