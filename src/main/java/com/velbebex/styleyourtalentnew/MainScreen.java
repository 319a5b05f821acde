/*
 * Builds the six signed-in tabs, each its own activity started by an Intent, and picks the
 * starting tab from a shared flag.
 */
package com.velbebex.styleyourtalentnew;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;

/**
 * The tabs shown after sign-in. A friend-request push leaves CHECK_NOTF at "gcm", which opens
 * the Friends tab.
 */
@SuppressWarnings("deprecation")
public class MainScreen extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		addTab(tabHost, "Home", PicturegramActivity.class);
		addTab(tabHost, "Friends", FriendsActivity.class);
		addTab(tabHost, "Photos", PhotosActivity.class);
		addTab(tabHost, "Search", SearchPeople.class);
		addTab(tabHost, "Online", OnlineFriends.class);
		addTab(tabHost, "More", MoreActivity.class);
		// Tags equal the labels, so "Friends" selects the second tab. Any other CHECK_NOTF value
		// leaves the first tab, Home, showing.
		if (GlobalArraylists.CHECK_NOTF.equals("gcm")) {
			tabHost.setCurrentTabByTag("Friends");
		}
	}

	private void addTab(TabHost tabHost, String name, Class<?> screen) {
		tabHost.addTab(tabHost.newTabSpec(name).setIndicator(name)
				.setContent(new Intent(this, screen)));
	}
}
