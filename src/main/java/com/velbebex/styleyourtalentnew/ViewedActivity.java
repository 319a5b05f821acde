/*
 * Shows a full-screen list of users returned by the viewed-users web service for the stored user
 * id, and opens a friend profile when a row is tapped. onCreate reads ids from the "USER"
 * preferences and binds the views, then starts GetViewedUsers, which fills three parallel lists
 * off the main thread. Its onPostExecute either reveals the empty-state text or attaches
 * CustomViewedAdapter, which reads those same lists by position. Tapping a row stores the chosen
 * id and image back into preferences before FriendProfile starts.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewedActivity extends Activity {

	private String getUserId, getUserIdNew;
	
	private SharedPreferences shp;
	
	private ImageView imageBackFViewed;
	
	private ListView listViewed;
	private TextView textNoViewed;
	private ProgressBar progressViewed;
	
	/**
	 * These lists are parallel: index i of each holds one user's profile id, image URL and
	 * username, so they are appended together and always read with the same position.
	 */
	private ArrayList<String> arrId = new ArrayList<String>();
	private ArrayList<String> arrImages = new ArrayList<String>();
	private ArrayList<String> arrName = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.viewed);
		
		shp = getSharedPreferences("USER", Context.MODE_PRIVATE);
		getUserId = shp.getString("USERID", "");
		getUserIdNew = shp.getString("USERIDNEW", "");
		
		init();
		
		// Started after init so that onPreExecute and onPostExecute find the progress bar, list
		// and empty text already bound.
		new GetViewedUsers().execute();
		
		listViewed.setOnItemClickListener(itemClick);
		
		imageBackFViewed.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	void init() {
		
		imageBackFViewed = (ImageView)findViewById(R.id.imageBackFViewed);
		
		listViewed = (ListView)findViewById(R.id.listViewed);
		textNoViewed = (TextView) findViewById(R.id.textNoViewed);
		progressViewed = (ProgressBar) findViewById(R.id.progressViewed);
		
	}
	
	public OnItemClickListener itemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {
			
			// The selection travels only through the "USER" preferences, not Intent extras; commit
			// writes synchronously, so the values are stored before the next activity is launched.
			shp.edit().putString("FID", arrId.get(postion)).putString("FIMAGE", arrImages.get(postion)).commit();

			Intent profile = new Intent(ViewedActivity.this,FriendProfile.class);
			startActivity(profile);
		}
	};
	
	class CustomViewedAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater)ViewedActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is ignored, so nothing from a
			// recycled row can leak into this one.
			View item = inflater.inflate(R.layout.custom_msgmain, null);
			
			ImageView imageMsgMain = (ImageView)item.findViewById(R.id.imageMsgMain);
			TextView textNameMsgMain = (TextView)item.findViewById(R.id.textNameMsgMain);
			TextView textDataMsgMain = (TextView)item.findViewById(R.id.textDataMsgMain);
			// The shared row layout also has a date text and two buttons; hiding them leaves only
			// the picture and the name.
			textDataMsgMain.setVisibility(View.GONE);
			
			Button btnSendFrndRqst = (Button)item.findViewById(R.id.btnSendFrndRqst);
			btnSendFrndRqst.setVisibility(View.GONE);
			btnSendFrndRqst.setText("Reply");
			Button btnDeleteNotf = (Button)item.findViewById(R.id.btnDeleteNotf);
			btnDeleteNotf.setVisibility(View.GONE);
			
			String path = arrImages.get(position);
			// An empty image string skips Picasso, so the ImageView keeps whatever the layout
			// gives it.
			if(!path.equals("")) {
				Picasso.with(ViewedActivity.this).load(path).into(imageMsgMain);
			}

			String name = arrName.get(position);
			textNameMsgMain.setText(name);
			
			return item;
		}
	}
	
	private class GetViewedUsers extends AsyncTask<Void, Void, Void> {

		String type_id, member_id, msg;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressViewed.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			String url = Webservices.BASE_URL + Webservices.GET_VIEWEDUSERS + getUserIdNew;
			
			String jsonStr = new ServiceHandler().makeServiceCall(url, 1);

			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONArray jsonArray = jsonObj.getJSONArray("friends");
				for (int i = 0; i < jsonArray.length(); i++) {
					// If any field is missing, getString throws and the loop stops; users parsed
					// earlier stay, and because all three values are read before any is added, the
					// lists remain the same length.
					JSONObject object = jsonArray.getJSONObject(i);
					
					String id = object.getString("profileid");
					String image = object.getString("image");
					String username = object.getString("username");
					
					arrId.add(id);
					arrImages.add(image);
					arrName.add(username);
				}

			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressViewed.setVisibility(View.GONE);
			// An empty result, whether from no entries or a JSON error, shows the no-viewed text
			// and never sets an adapter.
			if(arrId.size() == 0) {
				textNoViewed.setVisibility(View.VISIBLE);
			}else {
				listViewed.setAdapter(new CustomViewedAdapter());
			}
			super.onPostExecute(result);
		}
	}
}
