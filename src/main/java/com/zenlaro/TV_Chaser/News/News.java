/*
 * Plain serializable news record, so it can travel as an Intent extra.
 */
package com.zenlaro.TV_Chaser.News;

import java.io.Serializable;

public class News implements Serializable {

	public String title =  "";
	public String desc = "";
	public String img_url = "";
	public String link ="";
	public String pbdt ="";
	public String src = "";
	
}
