// Stand-in for the Umeng social SDK: the Tencent Weibo share.
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
	public TencentWbShareContent(UMediaObject media) {
		super(media);
	}
}
