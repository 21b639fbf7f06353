// Stand-in for the Umeng social SDK: the WeChat share.
package com.umeng.socialize.media;

public class WeiXinShareContent extends BaseShareContent {
	public WeiXinShareContent(UMediaObject media) {
		super(media);
	}
}
