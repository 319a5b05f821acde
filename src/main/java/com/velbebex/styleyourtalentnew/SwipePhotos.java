/*
 * Shows a full-screen, swipeable pager over the shared photo list GlobalArraylists.arrAllPhotos.
 * It opens at the index stored under positionphoto in the USER preferences, or 0 if that key is
 * missing.
 */
package com.velbebex.styleyourtalentnew;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.ViewPagerAdapter;

public class SwipePhotos extends ActionBarActivity {
	private ViewPager viewPager;
	private PagerAdapter adapter;
	private SharedPreferences shp;
	private int pos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must run before setContentView, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.swipe_photos);
		shp = getSharedPreferences("USER", Context.MODE_PRIVATE);
 pos = shp.getInt("positionphoto", 0);

		viewPager = (ViewPager) this.findViewById(R.id.pager);
		adapter = new ViewPagerAdapter(this,GlobalArraylists.arrAllPhotos,pos);
		
		
		viewPager.setAdapter(adapter);
		// setCurrentItem must follow setAdapter, since the pager has no pages to move to before
		// that.
		viewPager.setCurrentItem(pos);
		 
	}
	
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-right animation applies to the closing of this screen.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
	
}
