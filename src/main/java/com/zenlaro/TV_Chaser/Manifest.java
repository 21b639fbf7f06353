/*
 * Holds the custom permission name used for push messages as a string constant.
 */
package com.zenlaro.TV_Chaser;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.zenlaro.TV_Chaser.permission.JPUSH_MESSAGE";
	}
}
