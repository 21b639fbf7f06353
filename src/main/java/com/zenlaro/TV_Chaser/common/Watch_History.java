/*
 * Serializable holder of one live list; CF.save_brief_2_recent_list edits what getList returns in
 * place.
 */
package com.zenlaro.TV_Chaser.common;

import java.io.Serializable;
import java.util.ArrayList;

public class Watch_History implements Serializable {
	private ArrayList<Object> list;

	public Watch_History() {
		list = new ArrayList<Object>();
	}

	public ArrayList<Object> getList() {
		return list;
	}
}
