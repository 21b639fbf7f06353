// Stand-in for the Umeng social SDK: a shared video link with its title and thumbnail.
package com.umeng.socialize.media;

public class UMVideo implements UMediaObject {
	public final String m_url;
	public String m_title;
	public String m_thumb;

	public UMVideo(String url) {
		m_url = url;
	}

	public void setThumb(String thumb) {
		m_thumb = thumb;
	}

	public void setTitle(String title) {
		m_title = title;
	}
}
