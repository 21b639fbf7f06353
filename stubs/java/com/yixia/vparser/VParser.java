// Stand-in for the yixia vparser: reads a page's <a class="video" data-quality="sd|ed|720|1080" href> links; the first is the default.
package com.yixia.vparser;

import android.content.Context;

import com.yixia.vparser.model.Video;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class VParser {
	public VParser(Context c) {
	}

	// null when the page cannot be fetched or holds no video link
	public Video parse(String page_url) {
		Video v = new Video();
		try {
			for (Element a : Jsoup.connect(page_url).get().select("a.video[href]")) {
				String url = a.absUrl("href");
				String q = a.attr("data-quality");
				if (v.videoUri == null)
					v.videoUri = url;
				if (q.equals("sd"))
					v.videoUriSD = url;
				else if (q.equals("ed"))
					v.videoUriED = url;
				else if (q.equals("720"))
					v.videoUriHD720 = url;
				else if (q.equals("1080"))
					v.videoUriHD1080 = url;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return v.videoUri == null ? null : v;
	}
}
