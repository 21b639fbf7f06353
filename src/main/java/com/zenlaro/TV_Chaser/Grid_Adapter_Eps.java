/*
 * Builds the episode grid cells for a list of Brief items. Each position's cell is inflated once
 * and kept in m_view_map, so later getView calls for that position return the same view instead of
 * reusing convertView. A cell shows the episode label, a download mark and a placeholder icon
 * chosen by watched state. When the item has a poster URL, the image is then loaded in the
 * background and turned gray if the episode is unwatched.
 */
package com.zenlaro.TV_Chaser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.CF;
import com.zenlaro.TV_Chaser.common.My_BaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class Grid_Adapter_Eps extends My_BaseAdapter
{

	/**
	 * Cache of built cells by position; until clear_all empties it, each position keeps showing
	 * the cell built from the item first seen there.
	 */
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, View> m_view_map = new HashMap<Integer, View>();

	private GApp			g			= GApp.getInstance();

	public Grid_Adapter_Eps(Context c, ArrayList<Object> list)
	{
		m_context = c;
		m_list = list;
		mInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		bm_nopic = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.icon);
	}

	public void clear_all()
	{
		m_view_map.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		try
		{
			// This cast runs before the cache check, so an out-of-range position or a non-Brief
			// item is caught below and the passed-in convertView is returned.
			Brief b = (Brief) m_list.get(position);

			if (m_view_map.containsKey(position))
				return m_view_map.get(position);// 返回已经存在的View

			convertView = mInflater.inflate(R.layout.eps_poster, null);

			// 保存各子控件，避免重复查找
			ViewHolder vh = new ViewHolder();

			vh.poster = (ImageView) convertView.findViewById(R.id.image_eps);
			vh.show_eps = (TextView) convertView.findViewById(R.id.text_eps);
			vh.dl = (ImageView) convertView.findViewById(R.id.img_dl);

			convertView.setTag(vh);

			// The cell is cached before it is filled, so if a later step throws, the partly filled
			// cell is what this position shows from then on. Below, a seed_count of "3" shows the
			// download mark, while null, "" or "0" hides it.
			m_view_map.put(position, convertView);

			// 处理下载 标记：
			if (b.seed_count == null || b.seed_count.length() == 0 || b.seed_count.equals("0"))
				vh.dl.setVisibility(ViewGroup.GONE);
			else
				vh.dl.setVisibility(ViewGroup.VISIBLE);

			vh.show_eps.setText(b.eps);

			// 若看过了，则显示原图，否则显示灰色
			if (g.getUserinfo().is_eps_watched(b))
			{
				vh.poster.setImageResource(R.drawable.icon);
			}
			else
			{
				vh.poster.setImageResource(R.drawable.icon_eps);
			}

			// URLs of five characters or fewer are skipped, so those cells keep the placeholder
			// icon.
			if (b.poster_url != null && b.poster_url.length() > 5)
			{
				set_poster(vh, b.poster_url, b);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * The options cache the image in memory and on disk, decode it as RGB_565 at two bytes per
	 * pixel instead of four, subsample by a whole-number factor and fade it in over 500 ms.
	 */
	private void set_poster(final ViewHolder vh, String poster_url, final Brief b)
	{
		// 设置UImageLoader;
		DisplayImageOptions imageoption = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(500)).build();

		// 开始加载
		ImageLoader.getInstance().displayImage(poster_url, vh.poster, imageoption, new ImageLoadingListener()
		{

			@Override
			public void onLoadingStarted(String imageUri, View view)
			{

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				// 若看过了，则显示原图，否则显示灰色 (b is the episode of this cell, as posters may be shared)
				if (b != null && !g.getUserinfo().is_eps_watched(b))
				{
					// Watched state is checked when the image arrives, not when the cell was
					// built, so an episode marked watched in the meantime keeps its colour image.
					Bitmap bm = CF.toGrayscale(loadedImage);
					((ImageView)view).setImageBitmap(bm);
				}

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{

			}
		});
	}

	protected Brief get_brief_by_imageuri(String imageUri)
	{

		for (int i = 0; i < m_list.size(); i++)
		{
			Brief b = (Brief) m_list.get(i);
			if (imageUri.equals(b.poster_url))
			{
				return b;
			}
		}

		return null;
	}

	private class ViewHolder
	{
		ImageView	poster;
		TextView	show_eps;
		ImageView	dl;
	}

}
