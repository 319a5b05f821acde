/*
 * Shows a tab screen for friends. On creation it reads two user ids from the "USER" preferences
 * and starts a background fetch of friend requests into the shared list
 * GlobalArraylists.arrFriendRequests. When the fetch finishes, the tabs are built on the UI
 * thread: a Requests tab labelled with the request count, and a Friends tab. The Requests tab is
 * added only when both stored ids match. A back press asks for confirmation; on Yes it resets the
 * stored group values and copies USERIDNEW back into USERID before finishing.
 */
package com.velbebex.styleyourtalentnew;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.GlobalDatabase;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsActivity extends TabActivity {
	
	TabHost tabHost;
	private SharedPreferences shp;
	String getUserId,getUserIdNew;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_layout);
		GlobalArraylists.CHECK_NOTF="";
		shp=getSharedPreferences("USER",MODE_PRIVATE);
		getUserId = shp.getString("USERID", "");
		getUserIdNew = shp.getString("USERIDNEW", "");
		// No tabs are added here. They are built in the task's onPostExecute, so the TabHost stays
		// empty until the request call returns.
		new GetRequestsFriends().execute();
	}

	@Override
	public void onBackPressed() {
		goOutsideorNot();
	}
	
	void goOutsideorNot(){

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title

		alertDialogBuilder.setTitle("Exit?");

		// set dialog message

		alertDialogBuilder
				.setMessage("Want to exit!")

				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								String userid = shp.getString("USERIDNEW", "");
								// On Yes, USERID is overwritten with the USERIDNEW value and the
								// group keys are reset to "Home", so the next reader of these
								// preferences sees those values. commit writes synchronously
								// before finish runs.
								shp.edit().putString("groupname","Home").putString("groupid", "").putString("HOME","home").putString("USERID", userid).commit();
								FriendsActivity.this.finish();
							}
						})

						.setNegativeButton("No", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}

						});

		// create alert dialog

		final AlertDialog alertDialog = alertDialogBuilder.create();

		// show it

		alertDialog.show();
	}

	private class GetRequestsFriends extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The id appended to the request URL is USERIDNEW, not USERID.
			String urltoSend = Webservices.BASE_URL+Webservices.GET_FRIENDREQUETS+getUserIdNew;
			// Creating service handler class instance
			ServiceHandler service = new ServiceHandler();

			String jsonResponse = service.makeServiceCall(urltoSend, 1);

			try {
				// The list is cleared before parsing. A response that fails to parse leaves it
				// empty, or holding only the entries read before the failing one.
				GlobalArraylists.arrFriendRequests.clear();
				JSONObject jObject = new JSONObject(jsonResponse);

				JSONArray jsonFriends = jObject.getJSONArray("friends");
				for(int i=0;i<jsonFriends.length();i++){
					JSONObject jobj = jsonFriends.getJSONObject(i);
					String profileid = jobj.getString("friend_id");
					String username = jobj.getString("username");
					String city = jobj.getString("city");

					String profileimage = jobj.getString("image");
					GlobalArraylists.arrFriendRequests.add(new GlobalDatabase(profileid, username, profileimage,city,"","",""));
				}
			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			tabHost = getTabHost();
			
			TabSpec requestsSpec;
			// A first entry whose msgProfileId is empty is treated the same as no requests. Both
			// branches open RequestActivity; only the tag and label differ. For example, 3 parsed
			// entries give "(3) Requests".
			if(GlobalArraylists.arrFriendRequests.isEmpty() || GlobalArraylists.arrFriendRequests.get(0).msgProfileId.equals("")){
				 requestsSpec = tabHost.newTabSpec("No Requests");
				 requestsSpec.setIndicator("No Requests");
				 Intent requestsIntent = new Intent(FriendsActivity.this,RequestActivity.class);
				 requestsSpec.setContent(requestsIntent);
				 
			}else{
				requestsSpec = tabHost.newTabSpec("("+GlobalArraylists.arrFriendRequests.size()+") Requests");
				requestsSpec.setIndicator("("+GlobalArraylists.arrFriendRequests.size()+") Requests");
				Intent requestsIntent = new Intent(FriendsActivity.this,RequestActivity.class);
				requestsSpec.setContent(requestsIntent);
			}
			
			//Friends Tab
			TabSpec friendsSpec = tabHost.newTabSpec("Friends");
			friendsSpec.setIndicator("Friends");
			Intent friendsIntent = new Intent(FriendsActivity.this,FriendListActivity.class);
			friendsSpec.setContent(friendsIntent);
			
			// The Requests tab is added only when USERID and USERIDNEW hold the same value;
			// otherwise the Friends tab is the only tab.
			if(getUserId.equals(getUserIdNew)){
				tabHost.addTab(requestsSpec);
				tabHost.addTab(friendsSpec);
			}else{
				tabHost.addTab(friendsSpec);
			}
			
			//Tab title colour
			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
				TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
				tv.setTextColor(Color.parseColor("#000000"));
			}

	        // With both tabs added, index 1 is the Friends tab, so that tab opens first.
	        tabHost.setCurrentTab(1);
			super.onPostExecute(result);
		}

	}
	
}
