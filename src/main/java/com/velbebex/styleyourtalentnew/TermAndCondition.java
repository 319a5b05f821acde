/*
 * Shows the terms-and-conditions layout and nothing else; it keeps no state and handles no input.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Activity;
import android.os.Bundle;

public class TermAndCondition extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.term_and_condition);
	}
}
