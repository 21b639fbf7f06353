/*
 * Serializable holder for one gallery image, with every field kept as a string, so lists of it can
 * be passed in Intent extras.
 */
package com.zenlaro.TV_Chaser.Gallery;

import java.io.Serializable;

public class MyImage  implements Serializable{
	public String url;
	public String url_tb;
	public String title;
	public String credit;
	public String height;
	public String width;
	public String shw;
	public String ssn;
	public String eps;
	public String fast_url;
	public String fast_url_tb;
	public String fvis;
}
