/*
 * Reuses FriendProfile for the signed-in member by rewriting its inputs before it reads them.
 */
package com.velbebex.styleyourtalentnew;

import android.os.Bundle;

/**
 * The signed-in member's own profile: About (AboutFriend, with FID set to USERIDNEW) and Photos
 * (PhotosActivity).
 */
public class UserProfile extends FriendProfile {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		shp = getSharedPreferences("USER", MODE_PRIVATE);
		// Must run before super.onCreate, which reads FID and FIMAGE. The empty FIMAGE skips the
		// header image load.
		shp.edit().putString("FID", shp.getString("USERIDNEW", "")).putString("FIMAGE", "").commit();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Class<?> photosScreen() {
		return PhotosActivity.class;
	}
}
