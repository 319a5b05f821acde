/*
 * Lists the profiles the likes service returns for one post with the type set to cry. onCreate
 * reads the post and timeline values from the "USER" preferences, binds views in init and starts
 * GetPeople. GetPeople fills three parallel lists off the UI thread, then either shows "Nobody
 * Reacted" or attaches CustomPeopleAdapter. The adapter reads those lists by position, and tapping
 * a row saves that profile's id and image under FID and FIMAGE before opening FriendProfile.
 */
package com.velbebex.likescounts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbebex.styleyourtalentnew.FriendProfile;
import com.velbebex.styleyourtalentnew.R;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_know);
		RelativeLayout llHeaderPeople = (RelativeLayout) findViewById(R.id.llHeaderPeople);
		llHeaderPeople.setVisibility(View.GONE);
		shp = getSharedPreferences("USER", MODE_PRIVATE);
		postiid = shp.getString("postiid", "");
		timel = shp.getString("timel", "");
		// init must run before GetPeople starts and before the listener below is set, because
		// onPreExecute and the listener use views that init assigns; swapping the order gives a
		// NullPointerException.
		init();
		new GetPeople().execute();

		listPeople.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position, which indexes all three lists in the order the service
				// returned them; commit writes synchronously, so FriendProfile can read FID and
				// FIMAGE as soon as it starts.
				shp.edit().putString("FID", arrId.get(arg2))
						.putString("FIMAGE", arrImage.get(arg2)).commit();
				startActivity(new Intent(CryActivity.this, FriendProfile.class));
			}
		});
	}

	/**
	 * arrId, arrName and arrImage are parallel: index i of each describes the same profile, and
	 * only GetPeople appends to them.
	 */
	private ArrayList<String> arrId = new ArrayList<String>();
	private ArrayList<String> arrName = new ArrayList<String>();
	private ArrayList<String> arrImage = new ArrayList<String>();
	private ProgressBar progressPeople;
	private TextView textNoPeople;
	private SharedPreferences shp;
	/**
	 * Read once in onCreate, defaulting to an empty string, and concatenated into the request
	 * query without encoding.
	 */
	private String postiid, timel;

	void init() {
		progressPeople = (ProgressBar) findViewById(R.id.progressPeople);
		textNoPeople = (TextView) findViewById(R.id.textNoPeople);
		listPeople = (ListView) findViewById(R.id.listPeople);
		imageBackPeople = (ImageView) findViewById(R.id.imageBackPeople);

		imageBackPeople.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

	}

	/**
	 * The row count comes from arrId; getItem and getItemId both return the position, so callers
	 * get indexes rather than profile data.
	 */
	class CustomPeopleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrId.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call; the recycled view passed as arg1 is not
			// reused.
			View view = inflater.inflate(R.layout.custom_msgmain, null);
			ImageView imageMsgMain = (ImageView) view
					.findViewById(R.id.imageMsgMain);
			TextView textNameMsgMain = (TextView) view
					.findViewById(R.id.textNameMsgMain);
			TextView textDataMsgMain = (TextView) view
					.findViewById(R.id.textDataMsgMain);

			Button btnSendFrndRqst = (Button) view
					.findViewById(R.id.btnSendFrndRqst);

			textDataMsgMain.setVisibility(View.GONE);
			String imageSrc = arrImage.get(position);
			// An empty image string skips loading, leaving the image view as the layout defines
			// it.
			if (!imageSrc.equals("")) {
				// Rebuild the URL through URI so illegal characters get escaped
				URL url = null;
				try {
					url = new URL(imageSrc);
					URI uri = null;
					try {
						uri = new URI(url.getProtocol(), url.getUserInfo(),
								url.getHost(), url.getPort(), url.getPath(),
								url.getQuery(), url.getRef());
					} catch (URISyntaxException e) {
						// On failure uri stays null and the URL parsed above is used unchanged.
						e.printStackTrace();
					}
					if (uri != null) {
						url = uri.toURL();
					}
				} catch (MalformedURLException e) {
					// url stays null only when new URL itself fails; a failing toURL leaves the
					// earlier parse in place.
					e.printStackTrace();
				}
				String imageUrl = null;
				if (url != null) {
					imageUrl = url.toString();
				}

				// Nothing is loaded when the source could not be parsed at all.
				if (imageUrl != null) {
					Picasso.with(CryActivity.this).load(imageUrl)
							.into(imageMsgMain);
				}
			}
			textNameMsgMain.setText(arrName.get(position));

			btnSendFrndRqst.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});

			return view;
		}
	}

	private class GetPeople extends AsyncTask<Void, Void, Void> {
		ProgressDialog progress;
		String type_id;
		String msg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressPeople.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// With postiid "42" and timel "7", this ends in "post_id=42&timeline=7&type=cry".
			String url = Webservices.BASE_URL + Webservices.GET_ALLLIKES
					+ "post_id=" + postiid + "&timeline=" + timel
					+ "&type=cry";
			ServiceHandler sh = new ServiceHandler();
			String jsonStr = sh.makeServiceCall(url, 1);
			// Getting JSON Array node
			try {
				// On a JSONException, profiles appended before the failure stay in the lists, so a
				// partial list can still be shown.
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONArray jsonArray = jsonObject.getJSONArray("profile");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject profile = jsonArray.getJSONObject(i);
					String profileId = profile
							.getString("profile_id");
					String username = profile.getString("username");
					String profileimg = profile
							.getString("profileimg");
					// The three adds happen only after all three getString calls succeed, so a
					// missing key stops the loop without leaving the lists out of step.
					arrId.add(profileId);
					arrName.add(username);
					arrImage.add(profileimg);
				}
			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			// The result travels through the shared lists, not through the return value.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressPeople.setVisibility(View.GONE);
			// Runs on the UI thread after doInBackground, so the lists are complete here; an empty
			// list hides the ListView and shows the message instead.
			if (arrId.size() == 0) {
				textNoPeople.setVisibility(View.VISIBLE);
				listPeople.setVisibility(View.GONE);
				textNoPeople.setText("Nobody Reacted");
			} else {
				listPeople.setVisibility(View.VISIBLE);
				textNoPeople.setVisibility(View.GONE);
				listPeople.setAdapter(new CustomPeopleAdapter());
			}
			super.onPostExecute(result);
		}
	}

	private ImageView imageBackPeople;
	private ListView listPeople;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
