// Stand-in for the Umeng social SDK: the WeChat Moments share.
package com.umeng.socialize.media;

public class CircleShareContent extends BaseShareContent {
	public CircleShareContent(UMediaObject media) {
		super(media);
	}
}
