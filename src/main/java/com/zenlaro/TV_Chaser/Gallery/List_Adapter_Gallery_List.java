/*
 * Shows a whole image list as a single row that holds a grid. The constructor wraps the list as
 * the only element of m_list, and getView builds a MyGridView with a Grid_Adapter_Gallery over it.
 * Tapping a grid cell opens GalleryFlipActivity with the full list and the index of the tapped
 * cell.
 */
package com.zenlaro.TV_Chaser.Gallery;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenlaro.TV_Chaser.common.My_BaseAdapter;
import com.zenlaro.TV_Chaser.R;

import java.util.ArrayList;
import java.util.List;

public class List_Adapter_Gallery_List extends My_BaseAdapter {
	
	private class ViewHolder {
		MyGridView gridView;
		Grid_Adapter_Gallery adapter;
	}
	
	public List_Adapter_Gallery_List(Context c, List<Object> imageList) {
		m_context = c;
		m_list = new ArrayList<Object>();
		// The list reference is stored as given, so later changes to it appear once
		// notifyDataSetChanged runs.
		m_list.add(imageList);
		mInflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			List<Object> imageList = (List<Object>)m_list.get(position);
			final ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder)convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.gallery_grid, null);
				holder = new ViewHolder();
				holder.gridView = (MyGridView)convertView.findViewById(R.id.gridview_gallery);
				holder.adapter = new Grid_Adapter_Gallery(m_context, imageList);
				holder.gridView.setAdapter(holder.adapter);
				holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(m_context, GalleryFlipActivity.class);
						// The list passed to the constructor must be an ArrayList, or this cast
						// fails. The position here is the grid cell's index, not the outer row's.
						intent.putExtra("imageList", (ArrayList<Object>)m_list.get(0));
						intent.putExtra("page", position);
						try {
							m_context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				convertView.setTag(holder);
			}
			// A recycled row keeps the adapter it was built with, so this only refreshes the grid
			// against that same list.
			holder.adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
