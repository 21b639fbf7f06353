// Stand-in for Vitamio: the stand-in player needs no native libraries, so they are always there.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity a) {
		return true;
	}
}
