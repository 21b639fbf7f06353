// Stand-in for the Umeng social SDK: the Sina Weibo share.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
	public SinaShareContent(UMediaObject media) {
		super(media);
	}
}
