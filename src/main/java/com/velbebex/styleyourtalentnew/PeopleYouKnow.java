/*
 * Lists suggested people for the signed-in user and lets them send a friend request or open a
 * profile. GetPeople fetches the suggestions into three parallel lists of ids, names and image
 * URLs that share indexes, and its onPostExecute attaches CustomPeopleAdapter only when at least
 * one person came back. Tapping a row stores that person's id and image under "FID" and "FIMAGE"
 * and opens FriendProfile. The row button stores the id in getFId and runs AddFriend, which on
 * success relaunches this activity so the list is reloaded.
 */
package com.velbebex.styleyourtalentnew;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class PeopleYouKnow extends Activity {

	private TextView textNoPeople;
	private ProgressBar progressPeople;
	private ListView listPeople;
	private ImageView imageBackPeople;

	private SharedPreferences shp;
	private String getUserId;
	/**
	 * arrId, arrName and arrImage are filled together, one entry each per profile, so index i in
	 * all three describes the same person.
	 */
	private ArrayList<String> arrId = new ArrayList<String>();
	private ArrayList<String> arrName = new ArrayList<String>();
	private ArrayList<String> arrImage = new ArrayList<String>();
	/**
	 * Set by the row button just before AddFriend runs; its background thread reads it to build
	 * the request URL.
	 */
	private String getFId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.people_know);

		shp = getSharedPreferences("USER", MODE_PRIVATE);
		getUserId = shp.getString("USERIDNEW", "");

		// init runs before GetPeople because GetPeople.onPreExecute uses progressPeople.
		init();
		new GetPeople().execute();

		// Row taps index the parallel lists by position; the listener is set before any data
		// arrives but can only fire once the adapter is attached.
		listPeople.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				shp.edit().putString("FID", arrId.get(position))
						.putString("FIMAGE", arrImage.get(position)).commit();
				startActivity(new Intent(PeopleYouKnow.this, FriendProfile.class));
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
			public void onClick(View v) {
				onBackPressed();

			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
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
			String url = Webservices.BASE_URL + Webservices.GET_PEOPLEKNOW
					+ getUserId;

			ServiceHandler service = new ServiceHandler();
			String jsonStr = service.makeServiceCall(url, 1);

			try {

				JSONObject response = new JSONObject(jsonStr);
				JSONArray jsonArray = response.getJSONArray("profile");
				for (int i = 0; i < jsonArray.length(); i++) {

					// Each element is fully read before anything is added, so a JSONException on
					// one element never leaves the three lists with different lengths; entries
					// added before it are kept.
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					String possible_friend_id = jsonObject
							.getString("possible_friend_id");
					String username = jsonObject.getString("username");
					String profileimg = jsonObject.getString("profileimg");

					arrId.add(possible_friend_id);
					arrName.add(username);
					arrImage.add(profileimg);

				}

			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			progressPeople.setVisibility(View.GONE);

			// arrId's size stands for all three lists; with no entries the list is hidden and the
			// empty text shown.
			if (arrId.size() == 0) {
				textNoPeople.setVisibility(View.VISIBLE);
				listPeople.setVisibility(View.GONE);
			} else {
				listPeople.setVisibility(View.VISIBLE);
				textNoPeople.setVisibility(View.GONE);
				listPeople.setAdapter(new CustomPeopleAdapter());
			}

			super.onPostExecute(result);
		}
	}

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and convertView is not reused, so no state
			// carries over between rows.
			View view = inflater.inflate(R.layout.custom_msgmain, null);

			ImageView imageMsgMain = (ImageView) view
					.findViewById(R.id.imageMsgMain);
			TextView textNameMsgMain = (TextView) view
					.findViewById(R.id.textNameMsgMain);
			TextView textDataMsgMain = (TextView) view
					.findViewById(R.id.textDataMsgMain);

			Button btnSendFrndRqst = (Button) view
					.findViewById(R.id.btnSendFrndRqst);

			// The layout's detail text is hidden; this screen shows only the image, the name and
			// the request button.
			textDataMsgMain.setVisibility(View.GONE);

			String path = arrImage.get(position);
			// An empty path skips image loading and leaves the ImageView as the layout defines it.
			if (!path.equals("")) {
				// Rebuild the image URL through URI so unsafe characters get escaped
				URL url = null;
				try {
					url = new URL(path);
					URI uri = null;
					try {
						// The multi-argument URI constructor quotes characters that are illegal in
						// each part, so a path like /img/my photo.jpg becomes /img/my%20photo.jpg;
						// if it throws, the unescaped URL from new URL(path) is used instead.
						uri = new URI(url.getProtocol(), url.getUserInfo(),
								url.getHost(), url.getPort(), url.getPath(),
								url.getQuery(), url.getRef());
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					if (uri != null) {
						url = uri.toURL();
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				// url is null only when new URL(path) failed, and then no image is requested.
				String imgUrl = url != null ? url.toString() : null;

				if (imgUrl != null) {
					Picasso.with(PeopleYouKnow.this).load(imgUrl)
							.into(imageMsgMain);
				}

			}

			textNameMsgMain.setText(arrName.get(position));

			btnSendFrndRqst.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getFId = arrId.get(position);
					new AddFriend().execute();
				}
			});

			return view;
		}
	}

	/**
	 * Sends a friend request from the current user to getFId; a type_id of "1" in the response
	 * counts as success.
	 */
	private class AddFriend extends AsyncTask<Void, Void, Void> {

		ProgressDialog progress;
		String type_id;
		String msg = "Fatal Error";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(PeopleYouKnow.this);
			progress.setMessage("Loading...");
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The current user goes in logged_in_username and the chosen person in page_owner.
			String url = Webservices.BASE_URL + Webservices.ADD_FRIEND
					+ "logged_in_username=" + getUserId + "&page_owner="
					+ getFId + "&page=vpb_add_as_friend";

			ServiceHandler service = new ServiceHandler();
			String jsonStr = service.makeServiceCall(url, 1);

			try {

				JSONObject response = new JSONObject(jsonStr);
				type_id = response.getString("type_id");
				msg = response.getString("msg");

			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.dismiss();

			// On success the activity relaunches itself and finishes, so GetPeople runs again with
			// fresh lists; otherwise only the message is shown, which is "Fatal Error" when the
			// response could not be parsed.
			if ("1".equals(type_id)) {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				startActivity(new Intent(PeopleYouKnow.this,
						PeopleYouKnow.class));
				finish();
			} else {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
			}
			super.onPostExecute(result);
		}
	}
}
