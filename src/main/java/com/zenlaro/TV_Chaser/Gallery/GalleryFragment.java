/*
 * Lists one show's pictures. onCreateView builds the adapter over m_image_list, then asks
 * ImageListParser for the pictures with itself as listener. onGetImageList replaces the list
 * contents and refreshes the adapter, which keeps the same list object throughout.
 */
package com.zenlaro.TV_Chaser.Gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenlaro.TV_Chaser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The show's pictures: one page from ImageListParser shown as a grid.
 */
public class GalleryFragment extends Fragment implements ImageListParserListener {
	/**
	 * Created once and only refilled, so the adapter made in onCreateView keeps seeing the current
	 * data.
	 */
	private ArrayList<Object> m_image_list = new ArrayList<Object>();
	private List_Adapter_Gallery_List m_adapter;

	public static GalleryFragment newInstance(String showName) {
		GalleryFragment f = new GalleryFragment();
		Bundle args = new Bundle();
		args.putString("name", showName);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_fragment_pager, null);
		ListView lv = (ListView) v.findViewById(R.id.list_brief);
		m_adapter = new List_Adapter_Gallery_List(getActivity(), m_image_list);
		lv.setAdapter(m_adapter);
		new ImageListParser().updateImageList(getArguments().getString("name"), 1, 60, this);
		return v;
	}

	@Override
	public void onGetImageList(List<Object> list) {
		// Clearing first keeps a repeated callback from doubling the pictures.
		m_image_list.clear();
		m_image_list.addAll(list);
		m_adapter.notifyDataSetChanged();
	}
}
