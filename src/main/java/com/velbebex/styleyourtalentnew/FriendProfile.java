/*
 * Shows another member's header and builds the About and Photos tabs once the profile has loaded.
 * onCreate reads FID and FIMAGE, copies FID to FRIENDID and starts GetProfile. GetProfile fetches
 * the profile off the main thread, then sets the name, stores the username and only then adds the
 * tabs. photosScreen is the hook UserProfile overrides to swap the Photos screen.
 */
package com.velbebex.styleyourtalentnew;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile of the member whose id the caller stored as FID (picture FIMAGE): About and Photos
 * tabs. It hands the member on to the Photos tab as FRIENDID, and their username as fname.
 */
@SuppressWarnings("deprecation")
public class FriendProfile extends TabActivity {

	private ImageView imageProfile;
	private TextView textProfileName;
	private ProgressBar progressProfile;
	private String getFId, getFImage;
	/**
	 * Package-visible, so UserProfile can open the same preferences before this onCreate runs.
	 */
	SharedPreferences shp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_tabs);
		shp = getSharedPreferences("USER", MODE_PRIVATE);
		getFId = shp.getString("FID", "");
		getFImage = shp.getString("FIMAGE", "");
		// commit writes synchronously, so FRIENDID is stored before any tab screen starts.
		shp.edit().putString("FRIENDID", getFId).commit();
		imageProfile = (ImageView) findViewById(R.id.imageProfile);
		textProfileName = (TextView) findViewById(R.id.textProfileName);
		progressProfile = (ProgressBar) findViewById(R.id.progressProfile);
		// With an empty FIMAGE, which UserProfile stores, nothing is loaded and the layout's own
		// image stays.
		if (!getFImage.equals("")) {
			Picasso.with(this).load(getFImage).placeholder(R.drawable.profilepic).into(imageProfile);
		}
		new GetProfile().execute();
	}

	/** The screen of the Photos tab. */
	protected Class<?> photosScreen() {
		return FriendsPhotos.class;
	}

	/**
	 * Each tab's content is a separate activity started from the Intent. Data reaches it only
	 * through the preferences written here.
	 */
	private void addTab(TabHost tabHost, String name, Class<?> screen) {
		tabHost.addTab(tabHost.newTabSpec(name).setIndicator(name)
				.setContent(new Intent(this, screen)));
	}

	private class GetProfile extends AsyncTask<Void, Void, Void> {
		/**
		 * Both start empty, so a reply with no profile row, or a failed parse, shows a blank name
		 * and stores an empty fname.
		 */
		String userName = "", fullName = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressProfile.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Webservices.BASE_URL + Webservices.GET_PROFILE + "member_id=" + getFId;
			String jsonStr = new ServiceHandler().makeServiceCall(url, 1);
			try {
				JSONArray array = new JSONObject(jsonStr).getJSONArray("profile");
				if (array.length() > 0) {
					JSONObject profile = array.getJSONObject(0);
					userName = profile.getString("username");
					// For example, firstname Anna and lastname Berg give "Anna Berg".
					fullName = profile.getString("firstname") + " " + profile.getString("lastname");
				}
			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressProfile.setVisibility(View.GONE);
			textProfileName.setText(fullName);
			// The tabs start only now, so that the Photos tab finds fname.
			shp.edit().putString("fname", userName).commit();
			TabHost tabHost = getTabHost();
			// The tab tags equal their labels, About and Photos.
			addTab(tabHost, "About", AboutFriend.class);
			addTab(tabHost, "Photos", photosScreen());
		}
	}
}
