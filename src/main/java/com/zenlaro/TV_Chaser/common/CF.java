/*
 * Static helpers used across the app. They cover the application object, a lazily configured image
 * loader, JSON and dialog shortcuts, sorting a count map, season lookup, recent-history upkeep,
 * source logos, and bitmap editing and saving. A flag on GApp guards the image loader setup, so
 * the one global loader is configured only on first use.
 */
package com.zenlaro.TV_Chaser.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Environment;

import com.zenlaro.TV_Chaser.GApp;
import com.zenlaro.TV_Chaser.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CF {
	public static GApp get_g(Context c) {
		return (GApp) c.getApplicationContext();
	}

	public static void init_image_loader(Context c) {
		GApp g = get_g(c);
		if (g.is_imageloader_init())
			return;
		DisplayImageOptions o = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(g).defaultDisplayImageOptions(o).build());
		g.set_imageloader_init(true);
	}

	public static ImageLoader get_image_loader(Context c) {
		init_image_loader(c);
		return ImageLoader.getInstance();
	}

	public static String get_string(JSONObject o, String key) {
		// A missing key or JSON null gives Java null, where optString alone would return the text
		// "null".
		return o.isNull(key) ? null : o.optString(key);
	}

	public static void hide_pd(ProgressDialog pd) {
		if (pd.isShowing())
			pd.dismiss();
	}

	public static List<Map.Entry<String, Integer>> mapSortInteger(Map<String, Integer> map) {
		List<Map.Entry<String, Integer>> l = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());
		Collections.sort(l, new Comparator<Map.Entry<String, Integer>>() {
			@Override
			public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
				// Compares b to a, so the largest count comes first: {x=2, y=5} sorts as y, x.
				return b.getValue().compareTo(a.getValue());
			}
		});
		return l;
	}

	// "name::第N季" -> the stored season, null when there is none
	public static Brief get_brief_by_actext(Context c, String s) {
		// For "Name::第3季", i points at "::第". The name is "Name" and the season is "3", with the
		// final 季 dropped.
		int i = s.lastIndexOf("::第");
		return get_g(c).getDb().get_season_by_name_ssn(s.substring(0, i), s.substring(i + 3, s.length() - 1));
	}

	public static void save_brief_2_recent_list(Context c, Brief b) {
		ArrayList<Object> l = get_g(c).getHistory().getList();
		// Removing from the end drops every earlier entry with the same name and season, so the
		// season appears once, newest at index 0.
		for (int i = l.size() - 1; i >= 0; i--) {
			Brief o = (Brief) l.get(i);
			if (b.name.equals(o.name) && b.ssn.equals(o.ssn))
				l.remove(i);
		}
		l.add(0, b);
	}

	public static int get_srclogo_id(String src) {
		if ("yk".equals(src))
			return R.drawable.src_yk;
		if ("le".equals(src))
			return R.drawable.src_le;
		if ("qq".equals(src))
			return R.drawable.src_qq;
		if ("iq".equals(src))
			return R.drawable.src_iq;
		if ("sh".equals(src))
			return R.drawable.src_sh;
		// Returns 0 for any other source, null included.
		return 0;
	}

	public static Bitmap toGrayscale(Bitmap bm) {
		Bitmap r = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 turns each colour into its grey level.
		cm.setSaturation(0);
		Paint p = new Paint();
		p.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(r).drawBitmap(bm, 0, 0, p);
		return r;
	}

	public static Bitmap createBitmapWithString(Bitmap bm, String s) {
		// Draws on a mutable copy so the input bitmap is untouched. The text size is a twentieth
		// of the width, so a 640 px image gets 32 px text, drawn 10 px in from the bottom-left
		// corner.
		Bitmap r = bm.copy(Bitmap.Config.ARGB_8888, true);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		p.setTextSize(r.getWidth() / 20f);
		new Canvas(r).drawText(s, 10, r.getHeight() - 10, p);
		return r;
	}

	public static String get_capture_path(Brief b) {
		File f = new File(Environment.getExternalStorageDirectory(), "TV_Chaser/capture/" + b.name);
		// Creates the per-show folder if needed; the returned path ends with a slash so a file
		// name can be appended directly.
		f.mkdirs();
		return f.getPath() + "/";
	}

	public static void saveBitmap(String path, Bitmap bm) throws IOException {
		FileOutputStream os = new FileOutputStream(path);
		bm.compress(Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
	}
}
