/*
 * Shows the logged-in user's friends with their online state, fetched from a web service and
 * filtered by a name prefix typed in a search field. onCreate checks connectivity, reads the user
 * id from preferences and starts GetOnlineFriends, which parses the JSON reply off the UI thread.
 * Back on the UI thread it replaces GlobalArraylists.arrOnlineFriends and runs the search listener
 * with an empty query. That rebuilds five parallel *_sort lists, which the adapter reads by row
 * position. Tapping a row saves that friend's id in preferences and opens MessageSendRecieve, and
 * ServiceCheckOnline runs only between onResume and onPause.
 */
package com.velbebex.styleyourtalentnew;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.velbebex.styleyourtalentnew.utility.AppStatus;
import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.GlobalDatabase;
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

/**
 * OnlineFriends represents a class where the online friends of logged-in user are listed. 
 */
public class OnlineFriends extends ActionBarActivity {
	 private SharedPreferences shp;
	 private String getUserId;
	 private ListView listOnlineFriends;
	 private SearchView search;
	 private EditText editSearchOnline;
	 private ProgressBar progressOnline;
	 private CountDownTimer mNewPostsTimer;
	 
	 /**
	  * These five lists are parallel: index i in each describes the same friend, and both the
	  * adapter and the click handler depend on that. They must only be cleared and filled
	  * together, as the search listener does.
	  */
	 private ArrayList<String> id_sort=new ArrayList<String>(); // Friends Id List.
	 private ArrayList<String> array_sort=new ArrayList<String>();  // Friends Username List.
	 private ArrayList<String> image_sort=new ArrayList<String>();
	 private ArrayList<String> time_sort=new ArrayList<String>();
	 private ArrayList<String> online_sort=new ArrayList<String>();
	 
	 CustomOnlineFriendsAdapter adapter;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		
		 // Window features must be requested before setContentView, otherwise Android throws an
		 // AndroidRuntimeException.
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		 super.onCreate(savedInstanceState);
		 getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN); 
		 setContentView(R.layout.online_friends); 
		 // Runs when Internet available
		 if(AppStatus.getInstance(OnlineFriends.this).isOnline()){
			 // init must run before the fetch starts, because the task's onPreExecute shows
			 // progressOnline and onPostExecute binds listOnlineFriends.
			 init();
			 shp = getSharedPreferences("USER", MODE_PRIVATE);
			 // Falls back to an empty id, which is then appended unchanged to the request URL.
			 getUserId=shp.getString("USERIDNEW", "");
			 adapter=new CustomOnlineFriendsAdapter();
			 new GetOnlineFriends().execute();	
			 listOnlineFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// position indexes id_sort, which holds exactly the rows the adapter shows for
					// the current filter. commit writes synchronously, so the id is stored before
					// MessageSendRecieve starts.
					shp.edit().putString("MSGSENDER_ID", id_sort.get(position)).commit();
					startActivity(new Intent(OnlineFriends.this, MessageSendRecieve.class));
			        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				}
			});
		 }
		 else
		 {
			 // Without a connection init and the fetch never run, and the activity closes at once.
			 Toast.makeText(OnlineFriends.this, "No Internet connect found", Toast.LENGTH_LONG).show();
			 finish();
		 }
	}
	 
	 /*
	  * Intializing to intializing layout variables and displaying searchview and search text font.
	  */
	 @SuppressLint("NewApi")
	 void init(){
		 progressOnline=(ProgressBar)findViewById(R.id.progressOnline);
		 search=(SearchView)findViewById(R.id.editSearchOnline);
		 // Opens the SearchView as an expanded text field instead of a collapsed search icon.
		 search.onActionViewExpanded();
		 listOnlineFriends=(ListView)findViewById(R.id.listOnlineFriends);
		 
		 search.setOnQueryTextListener(searchListener);
		 search.setQueryHint("Search by Name");
		 // getIdentifier returns 0 when the platform lacks this internal id, so findViewById then
		 // finds no view; the null checks cover that.
		 int searchPlateId = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		 View searchPlate = search.findViewById(searchPlateId);
		  if (searchPlate!=null) {
			  searchPlate.setBackgroundColor(Color.parseColor("#4285b0"));
		      int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		      TextView searchText = (TextView) searchPlate.findViewById(searchTextId);
		      if (searchText!=null) {
		          searchText.setTextColor(Color.parseColor("#ffffff"));
		          searchText.setHintTextColor(Color.parseColor("#ffffff"));
		      }
		  }
	 }
	 
	 /*
	  * This method runs when activity resumes. And starts the ServiceCheckOnline service.
	  * @see android.support.v4.app.FragmentActivity#onResume()
	  */
	 @Override
		protected void onResume() {
		    super.onResume();
		    // Paired with stopService in onPause, so ServiceCheckOnline runs only while this
		    // screen is in the foreground.
		    startService(new Intent(OnlineFriends.this,ServiceCheckOnline.class));
		}
	 
	 private void startNewsNotificationThread() {
			// Counts down 15000 ms with 5000 ms ticks that do nothing. onFinish fetches the
			// friends again and restarts the same timer, so a refresh repeats every 15 seconds
			// until the timer is cancelled. The field is set by the time onFinish first runs,
			// because start() returns this timer.
			mNewPostsTimer = new CountDownTimer(15 * 1000, 5 * 1000) {
			@SuppressLint("NewApi")
			public void onTick(long millisUntilFinished) {}
			@SuppressLint("NewApi")
			public void onFinish() {
					new GetOnlineFriends1().execute();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("thread","after");
					}
				});
			mNewPostsTimer.start();
			}
			}.start();
		}
	 
	 // functionality for back button pressed.
	 @Override
		public void onBackPressed() {
		     super.onBackPressed();
		     overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
		}
	 
	 @Override
		protected void onPause() {
			super.onPause();
			stopService(new Intent(OnlineFriends.this,ServiceCheckOnline.class));
		}
	 
	 /*
	  * To update listview with user account details.
	  */
	 public void AppendList(ArrayList<String> str,ArrayList<String> id1,ArrayList<String> image1,ArrayList<String> count,ArrayList<String> sub){
			String[] listview_arr = new String[str.size()];
			listview_arr = str.toArray(listview_arr);
			String[] listview_arr1 = new String[id1.size()];
			listview_arr1 = id1.toArray(listview_arr1);
			String[] listview_arr2 = new String[image1.size()];
			listview_arr2= image1.toArray(listview_arr2);
			String[] listview_arr3 = new String[count.size()];
			listview_arr3 = count.toArray(listview_arr3);
			String[] listview_arr4 = new String[sub.size()];
			listview_arr4 = sub.toArray(listview_arr4);
			// Setting the adapter makes the ListView call getCount and getView afresh, so the rows
			// reflect the current *_sort lists.
			listOnlineFriends.setAdapter(adapter);
	 }

	 
	/**
	 * Performs the same fetch as GetOnlineFriends but without the progress bar, as used by the
	 * periodic refresh.
	 */
	private class GetOnlineFriends1 extends AsyncTask<Void, Void, Void> {
		// filled in the background, taken into the shown lists on the UI thread
		private ArrayList<GlobalDatabase> friends = new ArrayList<GlobalDatabase>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
       @Override
       protected Void doInBackground(Void... params) {
    	   
          String url = Webservices.BASE_URL + Webservices.ONLINE_FRIENDS + getUserId;

          // Creating service handler class instance
          ServiceHandler sh = new ServiceHandler();

          // Making a request to url and getting response
          String jsonStr = sh.makeServiceCall(url, 1);
          // getString throws JSONException when a key is missing. The catch then ends the loop, so
          // friends keeps only the entries parsed before the bad one, and a reply that cannot be
          // parsed leaves it empty.
          try {
        	  JSONObject response = new JSONObject(jsonStr);
        	  JSONArray jsonArray = response.getJSONArray("friends");
        	  for (int j = 0; j < jsonArray.length(); j++) { 
        	    JSONObject jsonObject = jsonArray.getJSONObject(j); 
        	    String uid = jsonObject.getString("friend_id");
        	    String pimage = jsonObject.getString("image");
        	    String status = jsonObject.getString("online");
        	    String time = jsonObject.getString("last_login");
        	    String nameuser = jsonObject.getString("username");
        	    
    		    // Adding to the fetched friends list
    		    friends.add(new GlobalDatabase(uid, pimage,time, nameuser,status,""));
        	  } 
          }

          catch(JSONException e){
               Log.e("Error", e.getMessage());
               e.printStackTrace();

          }
          return null;
      }
      @Override
      protected void onPostExecute(Void result) {
    	  // Runs on the UI thread, the same thread the adapter reads on, so the global list is
    	  // never swapped while rows are drawn. Clearing first makes each fetch replace the list
    	  // rather than add to it.
    	  GlobalArraylists.arrOnlineFriends.clear();
    	  GlobalArraylists.arrOnlineFriends.addAll(friends);
    	  searchListener.onQueryTextChange(""); // the shown lists: every friend, as an empty search gives
    	  // Any text still in the search box is not reapplied, because the refilter above used an
    	  // empty query.
    	  adapter.notifyDataSetChanged();
          super.onPostExecute(result);
      }
       
    }
	
	/**
	 * Performs the first load when the screen opens, showing progressOnline while the request is
	 * in flight.
	 */
	private class GetOnlineFriends extends AsyncTask<Void, Void, Void> {
		// filled in the background, taken into the shown lists on the UI thread
		private ArrayList<GlobalDatabase> friends = new ArrayList<GlobalDatabase>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressOnline.setVisibility(View.VISIBLE);
		}
		
       @Override
       protected Void doInBackground(Void... params) {
    	   
          String url = Webservices.BASE_URL + Webservices.ONLINE_FRIENDS + getUserId;

          // Creating service handler class instance
          ServiceHandler sh = new ServiceHandler();

          // Making a request to url and getting response
          String jsonStr = sh.makeServiceCall(url, 1);
          try {
        	  JSONObject response = new JSONObject(jsonStr);
        	  JSONArray jsonArray = response.getJSONArray("friends");
        	  for (int j = 0; j < jsonArray.length(); j++) { 
        	    JSONObject jsonObject = jsonArray.getJSONObject(j); 
        	    String uid = jsonObject.getString("friend_id");
        	    String pimage = jsonObject.getString("image");
        	    String status = jsonObject.getString("online");
        	    String time = jsonObject.getString("last_login");
        	    String nameuser = jsonObject.getString("username");
        	    
    		    // Adding to the fetched friends list
    		    friends.add(new GlobalDatabase(uid, pimage,time, nameuser,status,""));
        	  } 
          }

          catch(JSONException e){
               Log.e("Error", e.getMessage());
               e.printStackTrace();

          }
          return null;
      }
      @Override
      protected void onPostExecute(Void result) {
    	  // Hidden before the list is filled, and also when the fetch failed and the list comes
    	  // out empty.
    	  progressOnline.setVisibility(View.GONE);
    	  GlobalArraylists.arrOnlineFriends.clear();
    	  GlobalArraylists.arrOnlineFriends.addAll(friends);
    	  searchListener.onQueryTextChange(""); // the shown lists: every friend, as an empty search gives
    	  listOnlineFriends.setAdapter(adapter);
          super.onPostExecute(result);
      }
       
    }
	 
	 /*
	  * Custom Adapter for diplaying online friends list.
	  */
	 class CustomOnlineFriendsAdapter extends BaseAdapter {

			/**
			 * Counts the filtered id_sort rather than the global list, so the number of rows
			 * follows the current search text.
			 */
			@Override
			public int getCount() {

				return id_sort.size();
			}

			@Override
			public Object getItem(int position) {

				// Returns the boxed position, not a friend record; callers must index the *_sort
				// lists themselves.
				return position;
			}

			@Override
			public long getItemId(int position) {

				return position;
			}

			@SuppressLint({ "NewApi", "InflateParams" })
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {

				LayoutInflater inflater = (LayoutInflater) OnlineFriends.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
				int num = id_sort.size();
				Log.i("====SIZE", num + "");
				if (num != 0) {
					Holder holder;
					// A recycled row already carries its Holder in its tag, so the findViewById
					// lookups run only once per inflated row.
					if (convertView == null) {
						convertView = inflater.inflate(
								R.layout.custom_onlinefriends, null);
						holder = new Holder();
						
						holder.imageFriend = (ImageView) convertView
								.findViewById(R.id.imageFriendOnline);
						holder.imageOnline = (ImageView) convertView
								.findViewById(R.id.imageOnline);
						holder.textNameOnlineFrnd = (TextView) convertView
								.findViewById(R.id.textNameOnlineFrnd);
						holder.textTimeOnlineFrnds = (TextView) convertView
								.findViewById(R.id.textTimeOnlineFrnds);

						convertView.setTag(holder);
					} else {
						holder = (Holder) convertView.getTag();
					}
					
					// An empty image string means the friend has no picture, and the row shows the
					// placeholder drawable instead.
					String image = image_sort.get(position);
					if(!image.equals("")){
						URL url = null;
				        try {
				            url = new URL(image);
				            // Rebuilding through URI so that unsafe characters get encoded
				            URI uri = null;
				            try {
				                uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(),
				                        url.getPath(), url.getQuery(), url.getRef());
				            } catch (URISyntaxException e) {
				                e.printStackTrace();
				            }
				            if (uri != null) {
				                url = uri.toURL();
				            }
				        } catch (MalformedURLException e) {
				            e.printStackTrace();
				        }
				        image = url != null ? url.toString() : null;
						if(image != null){
					    	 Picasso.with(OnlineFriends.this).load(image).into(holder.imageFriend);
						}
					} else {
						// Cancelling matters because a recycled row may still have a pending load
						// for the previous friend's picture, which would otherwise later overwrite
						// the placeholder.
						Picasso.with(OnlineFriends.this).cancelRequest(holder.imageFriend);
						holder.imageFriend.setImageResource(R.drawable.android);
					}
					holder.textNameOnlineFrnd.setText(array_sort.get(position));
					holder.textTimeOnlineFrnds.setText(time_sort.get(position));
					String status = online_sort.get(position);
					// Only the exact string "1" counts as online and shows the online icon. Any
					// other value hides the icon and shows the last-login text instead.
					if (status.equals("1")) {
						holder.imageOnline.setVisibility(View.VISIBLE);
						holder.textTimeOnlineFrnds.setVisibility(View.GONE);
					} else {
						holder.imageOnline.setVisibility(View.GONE);
						holder.textTimeOnlineFrnds.setVisibility(View.VISIBLE);
					}
				}
				return convertView;
			}
		}
	 
	 
	 /**
	  * Caches the four child views of one row; it is stored as the row view's tag.
	  */
	 class Holder {

			ImageView imageFriend, imageOnline;
			TextView textNameOnlineFrnd, textTimeOnlineFrnds;

		}
	 
	 /*
	  * Search listener
	  */
	 private SearchView.OnQueryTextListener searchListener =new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning true consumes the submit; filtering happens only as the text changes.
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newstring) {
				try{
					
				// Rebuilds all five *_sort lists from the global friends list, keeping the friends
				// whose username starts with the query, ignoring case, and keeping the original
				// order.
				int textlength=newstring.length();
				array_sort.clear(); 
				id_sort.clear();
				image_sort.clear();
				online_sort.clear();
				time_sort.clear();
				for (int i = 0; i < GlobalArraylists.arrOnlineFriends.size(); i++) {		
					// Skipping usernames shorter than the query keeps subSequence within bounds.
					// For example, "annabel" is never compared against "Anna".
					if (textlength <= GlobalArraylists.arrOnlineFriends.get(i)._fOUsername.length()) 
					{	   	
					// For example, the query "an" matches "Anna" (subSequence(0,2) is "An") but
					// not "Dan". An empty query matches every username, because "" equals "" for
					// any length.
					if (newstring.equalsIgnoreCase((String) GlobalArraylists.arrOnlineFriends.get(i)._fOUsername
					        .subSequence(0, textlength))) 
					{
					     // All five appends happen together for each match, which keeps the lists
					     // aligned by index.
					     array_sort.add(GlobalArraylists.arrOnlineFriends.get(i)._fOUsername);
					     id_sort.add(GlobalArraylists.arrOnlineFriends.get(i)._fOId);
					     online_sort.add(GlobalArraylists.arrOnlineFriends.get(i)._fOnline);
					     image_sort.add(GlobalArraylists.arrOnlineFriends.get(i)._fOImage);
					     time_sort.add(GlobalArraylists.arrOnlineFriends.get(i)._fOTime);
					}
					}
				  }
				// Rebinds the adapter so the list redraws from the freshly filtered lists; the
				// arguments themselves are the same field lists.
				AppendList(array_sort,id_sort, image_sort,online_sort,time_sort);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				return true;
			}
		};
	
}
