/*
 * Feeds a ViewPager the pages of one show: position 0 gets a GalleryFragment, 1 a NewsFragment,
 * and any later position an EpsGridFragment. getCount returns only what set_page_count last
 * stored, so the pager stays empty until that call.
 */
package com.zenlaro.TV_Chaser.EpsGridFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenlaro.TV_Chaser.Gallery.GalleryFragment;
import com.zenlaro.TV_Chaser.News.NewsFragment;

/**
 * Pages of one show: 0 its gallery, 1 its news, i >= 2 the season m_ssn_list[i - 2].
 */
public class EpsGridFragmentPagerAdapter extends FragmentPagerAdapter {
	private String m_show_name;
	private int m_page_count = 0;

	public EpsGridFragmentPagerAdapter(FragmentManager fm, String showName) {
		super(fm);
		m_show_name = showName;
	}

	public void set_page_count(int count) {
		m_page_count = count;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0)
			return GalleryFragment.newInstance(m_show_name);
		if (position == 1)
			return NewsFragment.newInstance(1, "title:" + m_show_name);
		// The position is passed on unchanged, so it still counts the gallery and news pages ahead
		// of it.
		return EpsGridFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return m_page_count;
	}
}
