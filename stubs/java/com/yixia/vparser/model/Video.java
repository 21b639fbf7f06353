// Stand-in for the yixia vparser: the video links found on a page.
package com.yixia.vparser.model;

public class Video {
	public String videoUri;
	public String videoUriSD;
	public String videoUriED;
	public String videoUriHD720;
	public String videoUriHD1080;
}
