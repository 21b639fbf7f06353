// Stand-in for the Umeng social SDK: the QZone share.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
	public QZoneShareContent(UMediaObject media) {
		super(media);
	}
}
