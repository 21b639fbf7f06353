/*
 * Covers the gallery and news tabs of a season screen. tab() selects an action-bar tab, idles the
 * looper and returns the first attached fragment of the wanted type. The gallery test follows one
 * picture from the grid to the flip screen, the disk cache and a watermarked share. The news test
 * opens an item in a web view through a reader URL and shares its title and link.
 */
package com.zenlaro.TV_Chaser;

import static com.zenlaro.TV_Chaser.ShowScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.UMImage;
import com.zenlaro.TV_Chaser.Gallery.GalleryFlipActivity;
import com.zenlaro.TV_Chaser.Gallery.GalleryFragment;
import com.zenlaro.TV_Chaser.Gallery.ImageListParser;
import com.zenlaro.TV_Chaser.Gallery.MyImage;
import com.zenlaro.TV_Chaser.News.News;
import com.zenlaro.TV_Chaser.News.NewsFragment;
import com.zenlaro.TV_Chaser.News.NewsViewActivity;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyBitmap;

public class GalleryNewsTest extends AppTest
{
	/**
	 * Returns null when no attached fragment has that type, so callers fail on their next call.
	 */
	static Fragment tab(EpsGridViewActivity a, int tab, Class<?> type)
	{
		a.getSupportActionBar().setSelectedNavigationItem(tab);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return f;
		return null;
	}

	@Test
	public void gallery() throws Exception
	{
		EpsGridViewActivity a = open_show("深空边境", "2");
		ListView lv = (ListView) tab(a, 0, GalleryFragment.class).getView().findViewById(R.id.list_brief);
		GridView gv = (GridView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.gridview_gallery);
		// The first row's grid loads its 10 pictures asynchronously.
		assertTrue(wait_for(() -> gv.getAdapter().getCount() == 10));
		// a show name with a space and an ampersand reaches the query whole
		List<?>[] named = new List<?>[1];
		// The callback stores the result in a one-element array, because a lambda can only assign
		// through a captured reference.
		new ImageListParser().updateImageList("猎人 & 猎物", 1, 60, l -> named[0] = l);
		assertTrue(wait_for(() -> named[0] != null));
		assertEquals("猎人 & 猎物", ((MyImage) named[0].get(0)).shw);
		// Clicking cell 2 starts the flip screen at page 2, with the whole image list in the
		// intent.
		gv.performItemClick(null, 2, 2);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(2, it.getIntExtra("page", -1));
		GalleryFlipActivity f = Robolectric.buildActivity(GalleryFlipActivity.class, it).setup().get();
		MyImage img = (MyImage) ((ArrayList<?>) it.getSerializableExtra("imageList")).get(2);
		assertEquals("深空边境", img.shw);
		assertEquals(2, ((ViewPager) ((ViewGroup) f.findViewById(android.R.id.content)).getChildAt(0)).getCurrentItem());
		// The cache key is the fast URL when fvis is "Y" and the normal URL otherwise.
		java.io.File file = ImageLoader.getInstance().getDiskCache().get("Y".equals(img.fvis) ? img.fast_url : img.url);
		assertTrue(wait_for(() -> file.exists()));
		shadowOf(f).clickMenuItem(R.id.action_share);
		// Picking the first share target fills the gallery share entity with the image.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Bitmap shared = null;
		for (Object m : UMServiceFactory.getUMSocialService("gallery", RequestType.SOCIAL).getEntity().mMedia)
			if (m instanceof UMImage)
				shared = (Bitmap) ((UMImage) m).m_image;
		// the watermarked copy of the picture the flip screen shows
		assertTrue(shared.isMutable());
		// The shadows link the mutable copy back to the bitmap it came from, and that bitmap back
		// to the cached file's path.
		Bitmap org = ((ShadowLegacyBitmap) shadowOf(shared)).getCreatedFromBitmap();
		assertEquals(file.getPath(), ((ShadowLegacyBitmap) shadowOf(org)).getCreatedFromPath());
	}

	@Test
	public void read_news()
	{
		EpsGridViewActivity a = open_show("深空边境", "2");
		NewsFragment nf = (NewsFragment) tab(a, 1, NewsFragment.class);
		ListView lv = (ListView) nf.mView.findViewById(R.id.list_brief);
		// More than one row is needed because row 1 is clicked next.
		assertTrue(wait_for(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1));
		lv.performItemClick(null, 1, 1);
		Intent it = shadowOf(a).getNextStartedActivity();
		News n = (News) it.getSerializableExtra("news");
		assertTrue(n.title.contains("深空边境"));
		NewsViewActivity v = Robolectric.buildActivity(NewsViewActivity.class, it).setup().get();
		// The web view loads the item's link, URL-encoded into a reader page address.
		assertEquals("http://m.baidu.com/news?tn=bdbody&src=" + URLEncoder.encode(n.link, StandardCharsets.UTF_8), shadowOf((WebView) v.findViewById(R.id.webview)).getLastLoadedUrl());
		shadowOf(v).clickMenuItem(R.id.action_share);
		assertEquals(n.title + "  #美猎新闻#：" + n.link, UMServiceFactory.getUMSocialService("news", RequestType.SOCIAL).getEntity().mShareContent);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
	}
}
