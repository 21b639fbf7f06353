/*
 * Opens a URL as a stream; any failure is printed and returns null, so callers must check the
 * result.
 */
package com.zenlaro.TV_Chaser.common;

import java.io.InputStream;
import java.net.URL;

public class Http_File_Dler {
	public InputStream dl_is(String url) {
		try {
			return new URL(url).openStream();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
