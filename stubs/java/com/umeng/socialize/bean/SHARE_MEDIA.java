// Stand-in for the Umeng social SDK: the share and sign-in platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN_CIRCLE, SINA, WEIXIN, QQ, QZONE, DOUBAN, RENREN, EMAIL, SMS
}
