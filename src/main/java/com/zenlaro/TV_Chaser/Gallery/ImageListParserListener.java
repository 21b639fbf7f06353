/*
 * Callback that receives the parsed image list on the UI thread.
 */
package com.zenlaro.TV_Chaser.Gallery;

import java.util.List;

public interface ImageListParserListener {
	void onGetImageList(List<Object> list);
}
