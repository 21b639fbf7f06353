// Stand-in for the Umeng social SDK: the QQ share.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
	public QQShareContent(UMediaObject media) {
		super(media);
	}
}
