// Stand-in for the Umeng social SDK: a shared image, from a bitmap or a URL.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage implements UMediaObject {
	public final Object m_image;

	public UMImage(Context c, Bitmap bitmap) {
		m_image = bitmap;
	}

	public UMImage(Context c, String url) {
		m_image = url;
	}
}
