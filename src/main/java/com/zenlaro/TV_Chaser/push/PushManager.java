/*
 * Starts the JPush client and keeps the device's push tags in step with the user's subscribed
 * shows. init_push must run first, because both tag methods return without doing anything until it
 * has set bPushInit. The tags are show names. add_tags sends the whole subscription list in one
 * setTags call, and remove_all_tags sends an empty set.
 */
package com.zenlaro.TV_Chaser.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.zenlaro.TV_Chaser.common.Brief;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class PushManager {

	/**
	 * Set true only after init succeeds, and checked by both tag methods before they do anything.
	 */
	public static boolean bPushInit = false;
	public static void init_push(Context c) {
		try {
			JPushInterface.setDebugMode(false);
			JPushInterface.init(c.getApplicationContext());
			bPushInit = true;
			// Start-up ends by sending an empty tag set.
			remove_all_tags(c);
		}catch (Exception e){
			e.printStackTrace();
			bPushInit = false;
			return;
		}
	}
	public static void add_tags(Context c, ArrayList<Object> sub_briefs_objects) {
		if(!bPushInit)
			return;
		if(c==null||sub_briefs_objects==null||sub_briefs_objects.size()<=0)
			return;
		// LinkedHashSet drops duplicate show names but keeps list order. Every element must be a
		// Brief, or the cast throws ClassCastException.
		Set<String> set = new LinkedHashSet<String>();
		for(int i=0;i<sub_briefs_objects.size(); i++)
		{
			Brief b = (Brief) sub_briefs_objects.get(i);
			set.add(b.name);
		}
		// filterValidTags drops names the push service rejects as tags, so the set sent may be
		// smaller than the list.
		set = JPushInterface.filterValidTags(set);

		try {
			JPushInterface.setTags(c, set, null);
		}catch (Exception e){
			e.printStackTrace();
			return;
		}
	}

	public static void remove_all_tags(Context c) {
		if(!bPushInit)
			return;
		if(c==null)
			return;
		Set<String> set = new LinkedHashSet<String>();
		try {
			JPushInterface.setTags(c, set, null);
		}catch (Exception e){
			e.printStackTrace();
			return;
		}
	}
}
