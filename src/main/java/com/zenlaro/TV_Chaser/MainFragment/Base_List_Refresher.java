/*
 * Base for the list refreshers: get_is replaces m_is with a stream downloaded from a URL, closing
 * any earlier stream first, and reports whether the download returned a stream.
 */
package com.zenlaro.TV_Chaser.MainFragment;

import android.content.Context;

import com.zenlaro.TV_Chaser.common.Http_File_Dler;

import java.io.IOException;
import java.io.InputStream;

public class Base_List_Refresher {
	protected Context m_context = null;
	protected InputStream m_is = null; 

	protected boolean get_is(String url) {
		boolean ret = false;
		// A null URL or one shorter than 6 characters returns false and leaves m_is as it was.
		if (url == null || url.length() < 6)
			return ret;
		if (m_is != null) {
			try {
				m_is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_is = null;
		}
		Http_File_Dler dler = new Http_File_Dler();
		m_is = dler.dl_is(url);
		if (m_is != null)
			ret = true;
		return ret;
	}
}
