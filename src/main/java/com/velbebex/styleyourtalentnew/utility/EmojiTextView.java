/*
 * Adds no drawing or parsing of its own: setEmojiText only passes the string on to setText.
 */
package com.velbebex.styleyourtalentnew.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for statuses and messages; emoji come through as the text's own characters.
 */
public class EmojiTextView extends TextView {

	public EmojiTextView(Context context) {
		super(context);
	}

	/**
	 * This constructor lets layouts inflate the view from XML.
	 */
	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEmojiText(String text) {
		setText(text);
	}
}
