/*
 * Shows a full-screen ViewPager over the image list passed in the intent. It builds one ImageView
 * per page on demand and loads the picture through the shared image loader. onCreate fills m_list
 * before attaching the adapter, because getCount and get_url both read it. get_url chooses the
 * address for both display and sharing, so the shared picture is the one on screen.
 */
package com.zenlaro.TV_Chaser.Gallery;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenlaro.TV_Chaser.R;
import com.zenlaro.TV_Chaser.common.CF;
import com.zenlaro.TV_Chaser.common.MyBaseActionBarActivity;
import com.zenlaro.TV_Chaser.share.ShareManager;

import java.util.ArrayList;

/**
 * Pages through the "imageList" extra from the "page" extra on; the menu shares the shown picture.
 */
public class GalleryFlipActivity extends MyBaseActionBarActivity {
	private ArrayList<Object> m_list;
	private ViewPager m_pager;
	private ShareManager m_sm;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is read as a list of MyImage; each element is cast back in get_url and in the
		// share handler.
		m_list = (ArrayList<Object>) getIntent().getSerializableExtra("imageList");
		m_sm = new ShareManager(this);
		m_pager = new ViewPager(this);
		m_pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return m_list.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is keyed by its ImageView itself, which instantiateItem returns and
				// destroyItem removes.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(GalleryFlipActivity.this);
				container.addView(iv);
				CF.get_image_loader(GalleryFlipActivity.this).displayImage(get_url(position), iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Called after setAdapter so the pager has pages to move to; without the extra it opens on
		// the first picture.
		m_pager.setCurrentItem(getIntent().getIntExtra("page", 0));
		setContentView(m_pager);
	}

	private String get_url(int position) {
		MyImage img = (MyImage) m_list.get(position);
		// Only an fvis of exactly "Y" selects fast_url; any other value, null included, falls back
		// to url.
		return "Y".equals(img.fvis) ? img.fast_url : img.url;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.news, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_share) {
			int i = m_pager.getCurrentItem();
			MyImage img = (MyImage) m_list.get(i);
			m_sm.umeng_share_gallery_pic(this, get_url(i), "#" + img.shw + "#");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
