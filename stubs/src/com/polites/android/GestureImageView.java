/*
 * Stand-in for the GestureImageView library (not served by a registry this build reaches):
 * an ImageView that layouts can name; it adds no pinch or pan.
 */
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	/**
	 * Gesture settings in attrs are ignored, unlike the library.
	 */
	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
