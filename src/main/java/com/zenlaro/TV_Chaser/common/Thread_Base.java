/*
 * Base thread that lets subclasses open a download stream for a URL and keep it in m_is.
 */
package com.zenlaro.TV_Chaser.common;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class Thread_Base extends Thread{

	protected Context  m_context=null;
	protected InputStream m_is = null;
	
	protected boolean get_is(String url)
	{
		boolean r = false;
		
		// A null URL or one shorter than six characters returns false and leaves m_is as it was.
		// Otherwise any old stream is closed first.
		if (url!=null && url.length()>=6)
		{
			if (m_is != null)
			{
				try
				{
					m_is.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				m_is = null;
			}
			Http_File_Dler dler = new Http_File_Dler();
			m_is = dler.dl_is(url);
			if (m_is != null)
				r = true;
		}
		
		return r;
	}
}
