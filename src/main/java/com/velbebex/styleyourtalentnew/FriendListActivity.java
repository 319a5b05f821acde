/*
 * Lists the viewer's friends in a grid. onCreate reads USERID and calls init, which binds the
 * views and starts GetFriendsList. GetFriendsList refills the shared GlobalArraylists.arrFriends,
 * then sets the adapter and the count label. Tapping a friend stores FID and FIMAGE and opens
 * FriendProfile. ServiceCheckOnline is started on resume and stopped on pause. Back asks for
 * confirmation instead of leaving directly.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.GlobalDatabase;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListActivity extends Activity
{
	private TextView textFriendsCount;
	private LinearLayout lllFrndsCount;
	private GridView gridFriends;
	private String getUserId;
	private SharedPreferences shp;
	ProgressBar progressFriends;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendlist_layout);

		shp = getSharedPreferences("USER", MODE_PRIVATE);
		getUserId=shp.getString("USERID", "");
		init();
	}
	
		@Override
	protected void onResume()
	{
			super.onResume();
			
			// Starting here and stopping in onPause ties the service to this screen being in the
			// foreground.
			startService(new Intent(FriendListActivity.this, ServiceCheckOnline.class));
	}
		@Override
		protected void onPause()
		{
			super.onPause();
			
			stopService(new Intent(FriendListActivity.this, ServiceCheckOnline.class));
		}
		
	void init()
	{
		textFriendsCount=(TextView)findViewById(R.id.textFriendsCount);
		lllFrndsCount=(LinearLayout)findViewById(R.id.lllFrndsCount);
		progressFriends=(ProgressBar)findViewById(R.id.progressFriends);
		gridFriends=(GridView)findViewById(R.id.gridFriends);
		
		new GetFriendsList().execute();
		
		gridFriends.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
			{
				// FID is read by AboutFriend to choose whose profile to load; commit writes
				// synchronously, so both values are stored before FriendProfile starts.
				shp.edit().putString("FID", GlobalArraylists.arrFriends.get(pos)._fId)
				.putString("FIMAGE", GlobalArraylists.arrFriends.get(pos)._fImage).commit();
				startActivity(new Intent(FriendListActivity.this, FriendProfile.class));
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			}
		});
		
	}
	
	
	@Override
	public void onBackPressed()
	{
		// super is not called, so back never leaves on its own; only the dialog's Yes finishes the
		// activity.
		goOutsideorNot();
	}
	
	void goOutsideorNot()
	{

		// The parent activity is the dialog's context, so this screen must run embedded in another
		// activity; getParent returns null otherwise.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getParent());


		alertDialogBuilder.setTitle("Exit?");


		alertDialogBuilder
				.setMessage("Want to exit!")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								String userId=shp.getString("USERIDNEW", "");
								// Before leaving, USERIDNEW is copied back into USERID and the
								// group keys are reset to Home.
								shp.edit().putString("groupname", "Home").putString("groupid", "").putString("HOME", "home").putString("USERID", userId).commit();
								// The service is also stopped here, using the parent's context.
								stopService(new Intent(FriendListActivity.this.getParent(), ServiceCheckOnline.class));
								finish();

							}
						})

				.setNegativeButton("No",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();

							}
						});


		AlertDialog alertDialog = alertDialogBuilder.create();




		alertDialog.show();

	}
	private class GetFriendsList extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressFriends.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			String url=Webservices.BASE_URL+Webservices.GET_FRIENDS+getUserId;
			ServiceHandler service=new ServiceHandler();
			String jsonStr=service.makeServiceCall(url, 1);
			try
			{
				// The shared list is cleared on the background thread before parsing; after a
				// parse error it holds only the friends read before the failure.
				GlobalArraylists.arrFriends.clear();
				JSONObject jsonObject=new JSONObject(jsonStr);
				JSONArray jsonArray=jsonObject.getJSONArray("friends");
				for(int i=0;i<jsonArray.length();i++)
				{
					JSONObject friend=jsonArray.getJSONObject(i);
					String fId=friend.getString("friend_id");
					String fImage=friend.getString("image");
					String fCity=friend.getString("city");
					String fUsername=friend.getString("username");
					
					// Only id, image, city and username are known here, so the other four fields
					// are blank strings.
					GlobalArraylists.arrFriends.add(new GlobalDatabase(fId, fImage, fCity, fUsername, "", "", "", ""));
				}
			}
			catch (JSONException e)
			{
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			progressFriends.setVisibility(View.GONE);
			gridFriends.setAdapter(new CustomFriendListAdapter());
			lllFrndsCount.setVisibility(View.VISIBLE);
			// The label shows the refilled list's size, e.g. three friends give "Friends(3)".
			textFriendsCount.setText("Friends("+GlobalArraylists.arrFriends.size()+")");
			super.onPostExecute(result);
		}
		
	}
	
	class CustomFriendListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return GlobalArraylists.arrFriends.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2)
		{
			LayoutInflater inflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v=inflater.inflate(R.layout.custom_friendlist, null);
			ImageView imageFriends=(ImageView) v.findViewById(R.id.imageFriends);
			TextView textFriendName=(TextView) v.findViewById(R.id.textFriendName);
			textFriendName.setText(GlobalArraylists.arrFriends.get(position)._fUsername);
			String path=GlobalArraylists.arrFriends.get(position)._fImage;
		
			// An empty path skips loading, so the cell keeps whatever image the layout defines.
			if (!path.equals(""))
			{

				 URL url = null;

				try {
					url = new URL(path);
				} catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
				 URI uri = null;
				 
				if (url != null)
				{
				try {
					// The multi-argument URI constructor quotes illegal characters, e.g. a path
					// "/a b.jpg" becomes "/a%20b.jpg", which Picasso can then load.
					uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(),
					                 url.getPath(), url.getQuery(), url.getRef());
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				}
				 
				 // If building the URI failed, url still holds the original parse; only a failed
				 // first parse leaves url null.
				 if (uri != null)
				 {
				 try {
					url = uri.toURL();
				} catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
				 }
				 
				// skip the image when the path could not be turned into a URL
				if (url != null)
				{
				// Picasso shows the profilepic drawable if the download fails.
				Picasso.with(FriendListActivity.this).load(url.toString()).error(R.drawable.profilepic).into(imageFriends);
				}


			}
			
			return v;
		}
		
	}
}
