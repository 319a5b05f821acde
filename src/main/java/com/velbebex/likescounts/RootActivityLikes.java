/*
 * Builds a post's reactions screen as seven tabs: all reactions, likes, dislikes, pray, cry, love
 * and middle finger. Each tab's count is read as a string from the "USER" preferences and shown in
 * brackets next to its icon, and each tab hosts its own activity through an Intent. Every tab spec
 * is built first and all are added at the end, so the addTab order sets their order on screen.
 */
package com.velbebex.likescounts;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.velbebex.styleyourtalentnew.R;

public class RootActivityLikes extends TabActivity {

	private TabHost tabHost;
	private SharedPreferences shp;
	private String allKindesLikes;
	private String allLikes;
	private String allDislikes;
	private String allPray;
	private String allCry;
	private String allLove;
	private String allFinger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// no Title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// setContentView comes after requestWindowFeature, which the platform only accepts before
		// content is added.
		setContentView(R.layout.friends_layout);
		// TabActivity finds its host only through the android.R.id.tabhost id, so the layout must
		// use that id.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		shp = getSharedPreferences("USER", MODE_PRIVATE);
		// Every count defaults to an empty string, so a missing value shows in its tab as "()".
		allKindesLikes = shp.getString("all_kindelikes", "");
		allLikes = shp.getString("all_likes", "");
		allDislikes = shp.getString("all_dislikes", "");
		allPray = shp.getString("all_pray", "");
		allCry = shp.getString("all_cry", "");
		allLove = shp.getString("all_love", "");
		allFinger = shp.getString("all_finger", "");

		// Tab for all reactions
		View view = LayoutInflater.from(this).inflate(
				R.layout.custom_likestabs, null);
		TextView tv = (TextView) view.findViewById(R.id.textLikesTab);
		tv.setText("(" + allKindesLikes + ")");

		final ImageView iv = (ImageView) view.findViewById(R.id.imageAllTab);
		iv.setImageResource(R.drawable.all_likes);
		// TextView and ImageView are instantiated based on xml file

		Intent allIntent = new Intent(this, AllActivity.class);
		// Each tab gets its own inflated copy of the same indicator layout, because one View can
		// have only one parent and cannot serve two tabs.
		TabHost.TabSpec allSpec = tabHost.newTabSpec("All")
				.setIndicator(view).setContent(allIntent);

		// Tab for likes
		View view1 = LayoutInflater.from(this).inflate(
				R.layout.custom_likestabs, null);
		TextView tv1 = (TextView) view1.findViewById(R.id.textLikesTab);
		tv1.setText("(" + allLikes + ")");
		final ImageView iv1 = (ImageView) view1.findViewById(R.id.imageAllTab);
		iv1.setImageResource(R.drawable.like1);

		TabSpec likesSpec = tabHost.newTabSpec("Likes");
		likesSpec.setIndicator(view1);

		Intent likesIntent = new Intent(this, LikesActivity.class);
		// Only the Likes intent carries CLEAR_TOP; the other tabs start their activities with
		// plain intents.
		likesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		likesSpec.setContent(likesIntent);

		// Tab for dislikes
		View view2 = LayoutInflater.from(this).inflate(R.layout.custom_likestabs, null);
		TextView tv2 = (TextView) view2.findViewById(R.id.textLikesTab);
		tv2.setText("(" + allDislikes + ")");
		final ImageView iv2 = (ImageView) view2.findViewById(R.id.imageAllTab);
		iv2.setImageResource(R.drawable.dislike);

		TabSpec dislikesSpec = tabHost.newTabSpec("Dislikes");
		dislikesSpec.setIndicator(view2);
		Intent dislikesIntent = new Intent(this, DislikeActivity.class);
		dislikesSpec.setContent(dislikesIntent);

		// Tab for prayers
		View view3 = LayoutInflater.from(this).inflate(R.layout.custom_likestabs, null);
		TextView tv3 = (TextView) view3.findViewById(R.id.textLikesTab);
		tv3.setText("(" + allPray + ")");
		final ImageView iv3 = (ImageView) view3.findViewById(R.id.imageAllTab);
		iv3.setImageResource(R.drawable.praying_hands);

		TabSpec praySpec = tabHost.newTabSpec("Pray");
		praySpec.setIndicator(view3);

		// PrayActivity reads postiid and timel from the same "USER" preferences, so those must be
		// stored before this screen opens or its request carries empty values.
		Intent prayIntent = new Intent(this, PrayActivity.class);
		praySpec.setContent(prayIntent);
		
		// Tab for cries
		View view4 = LayoutInflater.from(this).inflate(R.layout.custom_likestabs, null);
		TextView tv4 = (TextView) view4.findViewById(R.id.textLikesTab);
		tv4.setText("(" + allCry + ")");
		final ImageView iv4 = (ImageView) view4.findViewById(R.id.imageAllTab);
		iv4.setImageResource(R.drawable.crying);

		TabSpec crySpec = tabHost.newTabSpec("Cry");
		crySpec.setIndicator(view4);

		Intent cryIntent = new Intent(this, CryActivity.class);
		crySpec.setContent(cryIntent);
		
		// Tab for love
		View view5 = LayoutInflater.from(this).inflate(R.layout.custom_likestabs, null);
		TextView tv5 = (TextView) view5.findViewById(R.id.textLikesTab);
		tv5.setText("(" + allLove + ")");
		final ImageView iv5 = (ImageView) view5.findViewById(R.id.imageAllTab);
		iv5.setImageResource(R.drawable.love);

		TabSpec loveSpec = tabHost.newTabSpec("Love");
		loveSpec.setIndicator(view5);

		Intent loveIntent = new Intent(this, LoveActivity.class);
		loveSpec.setContent(loveIntent);
		
		// Tab for middle fingers
		View view6 = LayoutInflater.from(this).inflate(R.layout.custom_likestabs, null);
		TextView tv6 = (TextView) view6.findViewById(R.id.textLikesTab);
		tv6.setText("(" + allFinger + ")");
		final ImageView iv6 = (ImageView) view6.findViewById(R.id.imageAllTab);
		iv6.setImageResource(R.drawable.middle_finger);

		TabSpec fingerSpec = tabHost.newTabSpec("Finger");
		fingerSpec.setIndicator(view6);

		Intent fingerIntent = new Intent(this, FingerActivity.class);
		fingerSpec.setContent(fingerIntent);

		// Adding all TabSpec to TabHost
		tabHost.addTab(allSpec);
		// Tabs appear in the order they are added, and the first one added, All, is the tab shown
		// when the screen opens.
		tabHost.addTab(likesSpec);
		tabHost.addTab(dislikesSpec);
		tabHost.addTab(praySpec);
		tabHost.addTab(crySpec);
		tabHost.addTab(loveSpec);
		tabHost.addTab(fingerSpec);
	}
}
