// Stand-in for the Umeng social SDK: the WeChat and Moments share titles.
package com.umeng.socialize.sso;

public class UMWXHandler extends UMSsoHandler {
	public String m_title;

	public void setWXTitle(String title) {
		m_title = title;
	}

	public void setCircleTitle(String title) {
		m_title = title;
	}
}
