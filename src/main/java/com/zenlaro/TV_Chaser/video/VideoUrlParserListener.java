/*
 * Callback that receives the Video resolved by parse, or null when resolution failed.
 */
package com.zenlaro.TV_Chaser.video;

import com.yixia.vparser.model.Video;

public interface VideoUrlParserListener {
	public void on_get_video_url(Video result); //call after loaded
}
