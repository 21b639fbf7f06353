// Stand-in for the Umeng social SDK: one platform's share, its media and text.
package com.umeng.socialize.media;

public class BaseShareContent implements UMediaObject {
	public final UMediaObject m_media;
	public String m_content;

	public BaseShareContent(UMediaObject media) {
		m_media = media;
	}

	public void setShareContent(String content) {
		m_content = content;
	}
}
