// Stand-in for the Umeng social SDK: what a share service posts, its text and the media set since the last clear.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;

public class SocializeEntity {
	public final String mDescriptor;
	public String mShareContent;
	public ArrayList<UMediaObject> mMedia = new ArrayList<UMediaObject>();

	public SocializeEntity(String descriptor) {
		mDescriptor = descriptor;
	}
}
