/*
 * Lists the users who gave a post the pray reaction. onCreate reads the post id and timeline from
 * the "USER" preferences, then GetPeople fetches the list on a background thread and fills three
 * parallel lists of ids, names and image URLs, one index per person. onPostExecute shows either a
 * "Nobody Reacted" message or the list through CustomPeopleAdapter, which reads those lists by
 * position. Tapping a row stores that person's id and image under FID and FIMAGE in the same
 * preferences before opening FriendProfile.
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

public class PrayActivity extends Activity {

	private ListView listPeople;
	private ProgressBar progressPeople;
	private TextView textNoPeople;
	private ImageView imageBackPeople;
	/**
	 * GetPeople fills these three lists together, so index i in arrId, arrName and arrImage
	 * describes the same person; any change must add to all three or rows will mismatch.
	 */
	private ArrayList<String> arrId = new ArrayList<String>();
	private ArrayList<String> arrName = new ArrayList<String>();
	private ArrayList<String> arrImage = new ArrayList<String>();
	private SharedPreferences shp;
	private String postiid;
	private String timel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_know);

		RelativeLayout llHeaderPeople = (RelativeLayout) findViewById(R.id.llHeaderPeople);
		llHeaderPeople.setVisibility(View.GONE);

		shp = getSharedPreferences("USER", MODE_PRIVATE);
		// Both values default to an empty string when absent and go into the request URL exactly
		// as stored, with no encoding.
		postiid = shp.getString("postiid", "");
		timel = shp.getString("timel", "");

		init();
		// The item listener set below can only fire on rows, and rows exist only after
		// onPostExecute sets the adapter, so attaching it after the task starts is enough.
		new GetPeople().execute();

		listPeople.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// commit writes synchronously, so FriendProfile can read FID and FIMAGE as soon as
				// it starts; position indexes the same lists the adapter displays.
				shp.edit().putString("FID", arrId.get(position)).putString("FIMAGE", arrImage.get(position)).commit();
				Intent intent = new Intent(PrayActivity.this, FriendProfile.class);
				startActivity(intent);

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

		String type_id, msg;
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressPeople.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// For example postiid 12 and timel 3 append post_id=12&timeline=3&type=pray to the
			// base URL and endpoint.
			String mUrl = Webservices.BASE_URL + Webservices.GET_ALLLIKES + "post_id=" + postiid + "&timeline=" + timel + "&type=pray";
			ServiceHandler sh = new ServiceHandler();
			String jsonStr = sh.makeServiceCall(mUrl, 1);

			// A malformed entry or missing key throws and ends the loop there; entries already
			// added stay in the lists, and onPostExecute shows whatever was collected.
			try {
				JSONObject jsonobj = new JSONObject(jsonStr);
				JSONArray jsonArray = jsonobj.getJSONArray("profile");
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject profile = jsonArray.getJSONObject(i);
					String id = profile.getString("profile_id");
					String name = profile.getString("username");
					String dpimg = profile.getString("profileimg");
					arrId.add(id);
					arrName.add(name);
					arrImage.add(dpimg);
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
			// An empty arrId, from no reactions or from a parse failure before the first entry,
			// shows the message instead of the list.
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

	class CustomPeopleAdapter extends BaseAdapter {

		public CustomPeopleAdapter() {

		}

		@Override
		public int getCount() {

			// The row count follows arrId, so arrName and arrImage must be at least as long.
			return arrId.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than row data; getView and the click listener
			// look up the parallel lists directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View listItem;
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			listItem = inflater.inflate(R.layout.custom_msgmain, null);
			ImageView imageMsgMain = (ImageView) listItem.findViewById(R.id.imageMsgMain);
			TextView textNameMsgMain = (TextView) listItem.findViewById(R.id.textNameMsgMain);
			TextView textDataMsgMain = (TextView) listItem.findViewById(R.id.textDataMsgMain);
			Button btnSendFrndRqst = (Button) listItem.findViewById(R.id.btnSendFrndRqst);

			// The secondary text line is hidden so each row shows only the picture and the name.
			textDataMsgMain.setVisibility(View.GONE);

			String url = arrImage.get(position);

			// An empty URL skips loading and leaves the ImageView with whatever the row layout
			// supplies.
			if (!url.equals("")) {
				URL urlNew = null;
				try {
					urlNew = new URL(url);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}

				// URI convert
				URI uriNew = null;
				if (urlNew != null) {
					try {
						// The multi-argument URI constructor quotes illegal characters, so a path
						// like /img/my pic.jpg becomes /img/my%20pic.jpg, which the plain URL
						// would keep raw.
						uriNew = new URI(urlNew.getProtocol(), urlNew.getUserInfo(), urlNew.getHost(),
								urlNew.getPort(), urlNew.getPath(), urlNew.getQuery(), urlNew.getRef());
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					}
				}

				if (uriNew != null) {
					try {
						// If a stage fails, urlNew keeps its last good value: a URL parse error
						// loads nothing, while a URI error falls back to the unquoted URL.
						urlNew = uriNew.toURL();
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
				}
				if (urlNew != null) {
					String imageURL = urlNew.toString();
					if (imageURL != null) {
						// Picasso loads the image off the UI thread and sets it into the row's
						// ImageView when it arrives.
						Picasso.with(PrayActivity.this).load(imageURL)
								.into(imageMsgMain);
					}
				}
			}

			textNameMsgMain.setText(arrName.get(position));

			btnSendFrndRqst.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			return listItem;
		}

	}
}
