/*
 * Lists the people who gave one post the "love" reaction, using a post id and timeline value
 * stored in the "USER" preferences. After onCreate finds the views through init, it launches
 * GetPeople. GetPeople shows the spinner, fetches the reaction list from the web service off the
 * UI thread, and fills three parallel lists with each profile's id, name and image link. It then
 * shows either "Nobody Reacted" or a CustomPeopleAdapter built over those lists. Tapping a row
 * saves that person's id and image as "FID" and "FIMAGE" and opens FriendProfile.
 */
package com.velbebex.likescounts;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class LoveActivity extends Activity {

	private ImageView imageBackPeople;
	private ListView listPeople;
	private ProgressBar progressPeople;
	private TextView textNoPeople;
	private SharedPreferences shp;
	/**
	 * Taken from preferences once in onCreate and used as query parameters; missing keys become
	 * empty strings.
	 */
	private String postiid, timel;

	/**
	 * Parallel lists appended in step by GetPeople, one index per person; the adapter and the row
	 * click both look people up by that index.
	 */
	private ArrayList<String> arrId = new ArrayList<String>();
	private ArrayList<String> arrName = new ArrayList<String>();
	private ArrayList<String> arrImage = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_know);

		RelativeLayout llHeaderPeople = (RelativeLayout) findViewById(R.id.llHeaderPeople);
		// This screen hides the header row of the people_know layout.
		llHeaderPeople.setVisibility(View.GONE);

		shp = getSharedPreferences("USER", MODE_PRIVATE);
		postiid = shp.getString("postiid", "");
		timel = shp.getString("timel", "");

		// Must come before GetPeople and the click listener, which use the views init finds.
		init();

		new GetPeople().execute();

		listPeople.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2, the tapped position, picks the matching entry in arrId and arrImage;
				// commit stores the values synchronously before FriendProfile is launched.
				shp.edit().putString("FID", arrId.get(arg2))
						.putString("FIMAGE", arrImage.get(arg2)).commit();

				startActivity(new Intent(LoveActivity.this, FriendProfile.class));

			}
		});

	}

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

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();
	}

	/**
	 * Row count is the size of arrId, and getItem and getItemId hand back the position itself.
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
		public View getView(int position, View arg1, ViewGroup arg2) {

			// A new row view is inflated for every position; the recycled view in arg1 is ignored.
			View listItem = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_msgmain, null);

			ImageView imageMsgMain = (ImageView) listItem
					.findViewById(R.id.imageMsgMain);
			TextView textNameMsgMain = (TextView) listItem
					.findViewById(R.id.textNameMsgMain);
			TextView textDataMsgMain = (TextView) listItem
					.findViewById(R.id.textDataMsgMain);
			Button btnSendFrndRqst = (Button) listItem
					.findViewById(R.id.btnSendFrndRqst);

			// Hiding the second text line leaves a picture and a name in each row.
			textDataMsgMain.setVisibility(View.GONE);

			String imageSrc = arrImage.get(position);
			// Rows whose image link is empty show the layout's default picture.
			if (!imageSrc.equals("")) {
				URL url = null;
				try {
					url = new URL(imageSrc);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}
				if (url != null) {
					// re-encode the path so characters such as spaces are escaped
					URI uri = null;
					try {
						// The multi-argument URI constructor escapes characters that are illegal
						// in each part, turning a path like /u/new pic.jpg into /u/new%20pic.jpg;
						// if this throws, the URL parsed above is loaded.
						uri = new URI(url.getProtocol(), url.getUserInfo(),
								url.getHost(), url.getPort(), url.getPath(),
								url.getQuery(), url.getRef());
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					if (uri != null) {
						try {
							url = uri.toURL();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					}

					final String imgNew = url.toString();
					if (imgNew != null) {
						// Picasso downloads the image asynchronously and sets it on this row's
						// ImageView.
						Picasso.with(LoveActivity.this).load(imgNew)
								.into(imageMsgMain);
					}
				}
			}

			textNameMsgMain.setText(arrName.get(position));
			btnSendFrndRqst.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}

			});

			return listItem;

		}

	}

	/**
	 * Spinner and result handling run on the UI thread, while the request and parsing run on a
	 * worker thread that alone adds to the lists.
	 */
	private class GetPeople extends AsyncTask<Void, Void, Void> {

		ProgressDialog progress;
		String msg, type_id;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressPeople.setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(Void... params) {

			// type=love chooses the reaction; the stored values are concatenated unencoded, so
			// post 42 on timeline 7 yields post_id=42&timeline=7&type=love.
			String url = Webservices.BASE_URL + Webservices.GET_ALLLIKES
					+ "post_id=" + postiid + "&timeline=" + timel + "&type=love";
			String jsonStr = new ServiceHandler()
					.makeServiceCall(url, 1);

			try {
				JSONObject jsonobject = new JSONObject(jsonStr);

				// The reply must be an object holding a "profile" array of entries with
				// profile_id, username and profileimg.
				JSONArray jsonArray = jsonobject.getJSONArray("profile");

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject profile = jsonArray.getJSONObject(i);

					String profileId = profile
							.getString("profile_id");
					String username = profile.getString("username");
					String profileimg = profile.getString("profileimg");

					arrId.add(profileId);
					arrName.add(username);
					arrImage.add(profileimg);
				}

			} catch (JSONException e) {
				// Any profiles read before the error stay in the lists and are still displayed.
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			progressPeople.setVisibility(View.GONE);

			// With no entries, whether nobody reacted or the reply failed to parse, the message
			// replaces the list.
			if (arrId.size() == 0) {

				textNoPeople.setVisibility(View.VISIBLE);
				listPeople.setVisibility(View.GONE);
				textNoPeople.setText("Nobody Reacted");

			} else {

				listPeople.setVisibility(View.VISIBLE);
				textNoPeople.setVisibility(View.GONE);
				// Attaching the adapter here means rows are built only after the lists stop
				// growing.
				listPeople.setAdapter(new CustomPeopleAdapter());

			}

			super.onPostExecute(result);

		}
	}
}
