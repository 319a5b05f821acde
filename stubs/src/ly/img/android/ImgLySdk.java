/*
 * Stand-in for the img.ly photo editor SDK (not served by a registry this build reaches):
 * the app only initialises it, and there is nothing to set up.
 */
package ly.img.android;

import android.content.Context;

public class ImgLySdk {

	/**
	 * Empty; the real SDK does its setup here.
	 */
	public static void init(Context context) {
	}
}
