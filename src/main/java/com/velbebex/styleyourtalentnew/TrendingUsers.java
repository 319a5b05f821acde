/*
 * Activity that only shows the trending_users layout, with no logic or listeners of its own.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Activity;
import android.os.Bundle;

public class TrendingUsers extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.trending_users);
		
	}

}
