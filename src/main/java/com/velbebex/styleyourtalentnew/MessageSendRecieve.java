/*
 * Shows one chat thread between the signed-in member and another member in a pull-to-refresh grid.
 * Both member ids come from the "USER" preferences. The grid is backed by the shared list
 * GlobalArraylists.arrMesgsDisplay, which is kept newest first at index 0. GetMessages loads page
 * 1 on start, and each pull appends the next page, tracked by the field page. While the activity
 * is resumed, a 15 second timer polls page 1 and prepends anything newer than the id saved under
 * "newmsg". The first load, the poll and a sent message all update that id, so none of them adds
 * the same message twice.
 */
package com.velbebex.styleyourtalentnew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.GlobalDatabase;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSendRecieve extends Activity {

	private PullToRefreshGridView listmsgSendReceive;
	private ImageView imageBackMesgSR;
	private String friendId, message;
	private EditText inputAddComment;
	private Button addCommentBtn;
	private SharedPreferences shp;
	private String getUserId;
	private ProgressBar progressSendReceieve;
	private RelativeLayout newPostsLayoutMsg;
	/**
	 * Created anew in every onResume and cancelled in onPause. Android always calls onResume
	 * before onPause, so the timer exists when it is cancelled.
	 */
	private CountDownTimer mNewPostsTimer;
	private CustomAdapterMessages adapter;
	/**
	 * Next page to request. GetMessages asks for page 1 and each load task bumps the number after
	 * finishing. Only the poll ignores it and always asks for page 1.
	 */
	int page = 1;
	/**
	 * Ids of the latest pull-up page. GetMessagesReferesh refills it in the background and reads
	 * it afterwards to find where the old rows end.
	 */
	private ArrayList<String> arrId = new ArrayList <String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.message_sendrecieve);
		shp = getSharedPreferences("USER", MODE_PRIVATE);
		getUserId = shp.getString("USERID", "");

		// The other member of this chat. Every request pairs it with getUserId, and a missing key
		// sends an empty id.
		friendId = shp.getString("MSGSENDER_ID", "");
		// Built before init(), because init starts GetMessages, whose onPostExecute attaches this
		// adapter.
		adapter = new CustomAdapterMessages();
		init();

		listmsgSendReceive.setOnRefreshListener(new OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Fetches the next page, appends it, and leaves the grid scrolled to the
						// newest message.
						new GetMessagesRefereshTop().execute();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						
						// Fetches the same next page but keeps the selection on the last row shown
						// before the page arrived.
						new GetMessagesReferesh().execute();

					}
				});

		imageBackMesgSR.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});
		newPostsLayoutMsg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Index 0 is the newest row, so this jumps to what the poll just prepended.
				listmsgSendReceive.getRefreshableView().setSelection(0);
				newPostsLayoutMsg.setVisibility(View.GONE);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		startNewsNotificationThread();
		// Runs only while the chat is in the foreground; onPause stops it again.
		startService(new Intent(MessageSendRecieve.this, ServiceCheckOnline.class));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mNewPostsTimer.cancel();
		stopService(new Intent(MessageSendRecieve.this, ServiceCheckOnline.class));
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops polling as soon as the user leaves; the slide-out animation follows the finish
		// that super started.
		mNewPostsTimer.cancel();
		overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
	}

	void init() {
		progressSendReceieve = (ProgressBar) findViewById(R.id.progressSendReceieve);
		newPostsLayoutMsg = (RelativeLayout) findViewById(R.id.newPostsLayoutMsg);
		imageBackMesgSR = (ImageView) findViewById(R.id.imageBackMesgSR);
		inputAddComment = (EditText) findViewById(R.id.inputAddComment);
		listmsgSendReceive = (PullToRefreshGridView) findViewById(R.id.listmsgSendReceive);
		addCommentBtn = (Button) findViewById(R.id.addCommentBtn);
		addCommentBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(addCommentBtn.getWindowToken(), 0);
				// Kept in a field because PostComment reads it on its background thread. Empty
				// text never posts, but whitespace-only text does.
				message = inputAddComment.getText().toString();

				if (!(message.equalsIgnoreCase(""))) {

					new PostComment().execute();
					// Scrolls to the top at once, before the post returns.
					listmsgSendReceive.getRefreshableView().setSelection(0);
				}
			}
		});
		// Started from init, so the full load runs once per onCreate.
		new GetMessages().execute();		

	}

	/**
	 * posi is handed on, but PostDelete removes the row by messageId, not by position.
	 */
	void MessageDelete(final String messageId, final int posi) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Delete?");
		alertDialogBuilder
				.setMessage("Want to delete!")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						new PostDelete(messageId, posi).execute();

						dialog.cancel();

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	/** Create and start a timer that checks for new messages every 15 seconds */
    private void startNewsNotificationThread(){
        // 15000 ms total with 5000 ms ticks. Ticks do nothing; onFinish polls and restarts the
        // same timer, so a poll runs every 15 seconds until cancel is called.
        mNewPostsTimer = new CountDownTimer(15000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
            	new GetMessages1().execute();
            	mNewPostsTimer.start();
            }
        };
        
        mNewPostsTimer.start();
        
        
    }
    
    /**
     * Poll task. It parses page 1 into GlobalArraylists.arrMesgsDisplayCheck, so the shown list is
     * untouched until onPostExecute picks out the new rows.
     */
    class GetMessages1 extends AsyncTask<Void, Void, Void> {
		String loginResponse = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Always page 1, because the newest messages are there.
			String url = Webservices.BASE_URL + Webservices.GET_ALLMSGS
					+ "member_id=" + getUserId + "&chat_with=" + friendId
					+ "&page=" + 1;

			ServiceHandler sh = new ServiceHandler();

			String jsonStr = sh.makeServiceCall(url, 1);
			
			

			try {
				String profileid;
				String username;
				String msg;
				String messageId;
				String profileimage;
				// Cleared on each poll. A JSON error leaves only the rows parsed before it.
				GlobalArraylists.arrMesgsDisplayCheck.clear();
				JSONObject obj = new JSONObject(jsonStr);
				JSONArray jArray = obj.getJSONArray("messages");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jobj = jArray.getJSONObject(i);
					messageId = jobj.getString("id");
					profileid = jobj.getString("from");
					username = jobj.getString("from_name");
					msg = jobj.getString("msg");
					profileimage = jobj.getString("profileimage");
					
					GlobalArraylists.arrMesgsDisplayCheck.add(new GlobalDatabase(
							profileid, username,profileimage, msg,
							messageId,"",""));
				}
				

			} catch (JSONException e) {

				Log.e("Error", e.getMessage());
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(GlobalArraylists.arrMesgsDisplayCheck.size()!=0){
				String saveId = shp.getString("newmsg", "");
					
				// The first row of page 1 is the newest id on the server; matching the saved id
				// means nothing new arrived.
				String check = GlobalArraylists.arrMesgsDisplayCheck.get(0).searchId;
				if (!(saveId.equals(check))) {
					
					// Saved before the loop, while the local saveId keeps the old value for the
					// comparisons below.
					shp.edit().putString("newmsg",GlobalArraylists.arrMesgsDisplayCheck.get(0).searchId).commit();
					// Every message newer than the saved one, oldest first, so the newest ends at index 0.
					for (int i = GlobalArraylists.arrMesgsDisplayCheck.size() - 1; i >= 0; i--) {
						GlobalDatabase message = GlobalArraylists.arrMesgsDisplayCheck.get(i);
						// Ids are compared as numbers, so "9" is below "10". With saved "40" and a
						// poll of 43, 42, 41, 40, the loop skips 40 and inserts 41, 42, 43 at
						// index 0, so the list starts 43, 42, 41, 40. An empty saveId adds every
						// row.
						if (saveId.equals("") || Long.parseLong(message.searchId) > Long.parseLong(saveId))
							GlobalArraylists.arrMesgsDisplay.add(0, message);
					}
					adapter.notifyDataSetChanged();
					// After an empty first load the grid still shows "No Data Found!": attach the messages.
					if (listmsgSendReceive.getRefreshableView().getAdapter() != adapter) listmsgSendReceive.setAdapter(adapter);
					// The banner stays up until tapped.
					newPostsLayoutMsg.setVisibility(View.VISIBLE);
					
				}
				
			}

				
			
		}

	}
    private class PostDelete extends AsyncTask<Void, Void, Void> {

		String type_id;
		/**
		 * Shown in the toast when the response fails to parse.
		 */
		String msg = "Fatal Error";
		String id;
		int pos;
		ProgressDialog progress;

		public PostDelete(String id, int posi) {
			super();
			this.id = id;
			this.pos = posi;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressSendReceieve.setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(Void... params) {

			// The message id goes straight after the endpoint, with no parameter name.
			String url = Webservices.BASE_URL + Webservices.MESSAGE_DELETE + id;
			
			ServiceHandler serviceHandler = new ServiceHandler();
			String response = serviceHandler.makeServiceCall(url,
					1);
			

			try {

				JSONObject responseJson = new JSONObject(response);
				type_id = responseJson.getString("type_id");
				msg = responseJson.getString("msg");
				

			} catch (JSONException e) {

				Log.e("Error", e.getMessage());
				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressSendReceieve.setVisibility(View.GONE);
			// type_id stays null if parsing failed, and "1".equals(null) is false, so the error
			// toast shows.
			if ("1".equals(type_id)) {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				// By id: a poll or a sent message may have moved it since it was tapped.
				for (int i = GlobalArraylists.arrMesgsDisplay.size() - 1; i >= 0; i--) {
					// Walking backwards keeps removal from skipping the next entry, and every row
					// with this id is removed.
					if (GlobalArraylists.arrMesgsDisplay.get(i).searchId.equals(id)) GlobalArraylists.arrMesgsDisplay.remove(i);
				}
				adapter.notifyDataSetChanged();

			} else {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Reads the shared list directly. Any change to GlobalArraylists.arrMesgsDisplay must be
	 * followed by notifyDataSetChanged on the UI thread.
	 */
	class CustomAdapterMessages extends BaseAdapter {

		@Override
		public int getCount() {
			return GlobalArraylists.arrMesgsDisplay.size();
		}

		@Override
		public Object getItem(int posotion) {
			// Returns the position, not the message.
			return posotion;
		}

		@Override
		public long getItemId(int posotion) {
			return posotion;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;

			LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and convertView is ignored. Each row starts
			// with both bubbles present, and one is hidden below.
			view = mInflater.inflate(R.layout.custom_messagetext, null);

			TextView textMessage1 = (TextView) view
					.findViewById(R.id.textCustomMessage1);
			TextView textMessage2 = (TextView) view
					.findViewById(R.id.textCustomMessage2);
			RelativeLayout layoutMessage2 = (RelativeLayout) view
					.findViewById(R.id.layoutMessage2);
			RelativeLayout layoutMessage3 = (RelativeLayout) view
					.findViewById(R.id.layoutMessage3);
			ImageView imageMessageOther = (ImageView) view
					.findViewById(R.id.imageMessageOther);
			ImageView imageMessageMy = (ImageView) view
					.findViewById(R.id.imageMessageMy);
			ImageView imageMessageDelete1 = (ImageView) view
					.findViewById(R.id.imageMessageDelete1);
			ImageView imageMessageDelete2 = (ImageView) view
					.findViewById(R.id.imageMessageDelete2);

			String path = GlobalArraylists.arrMesgsDisplay
					.get(position).msgUserImage;

			// Own messages fill textMessage2 and imageMessageMy and hide layoutMessage2. Others
			// fill textMessage1 and imageMessageOther and hide layoutMessage3.
			if (GlobalArraylists.arrMesgsDisplay.get(position).msgProfileId.equals(getUserId)) {

				if (path.equals("")) {
					// Picasso throws on an empty path, so an empty image path is swapped for a
					// fixed URL. If nothing decodes from it, the error drawable appears.
					path = "http://www.google.com";

				}
				textMessage2.setText(GlobalArraylists.arrMesgsDisplay.get(position).msgData);
				Picasso.with(MessageSendRecieve.this).load(path).error(R.drawable.android).placeholder(R.drawable.android).into(imageMessageMy);
				layoutMessage2.setVisibility(View.GONE);

			} else {

				if (path.equals("")) {
					path = "http://www.google.com";

				}
				textMessage1.setText(GlobalArraylists.arrMesgsDisplay.get(position).msgData);
				Picasso.with(MessageSendRecieve.this).load(path).error(R.drawable.android).placeholder(R.drawable.android).into(imageMessageOther);
				
				layoutMessage3.setVisibility(View.GONE);
				
			}

			// position is fixed when the row is drawn, but the id is looked up only when the icon
			// is tapped.
			imageMessageDelete1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String deleteId = (GlobalArraylists.arrMesgsDisplay
							.get(position).searchId);

					MessageDelete(deleteId, position);
				}
			});
			
			imageMessageDelete2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String deleteId = (GlobalArraylists.arrMesgsDisplay
							.get(position).searchId);

					MessageDelete(deleteId, position);
				}
			});

			return view;
		}

	}

	/**
	 * Fields mirror the views of a custom_messagetext row.
	 */
	class Holder {
		TextView textMessage1;
		TextView textMessage2;
		RelativeLayout layoutMessage2;
		RelativeLayout layoutMessage3;
		ImageView imageMessageOther;
		ImageView imageMessageMy;
		ImageView imageMessageDelete1;
		ImageView imageMessageDelete2;
	}
	
	/**
	 * Pull-down task: fetches page `page` and adds its rows after those already shown.
	 */
	class GetMessagesRefereshTop extends AsyncTask<Void, Void, Void> {
		String loginResponse = "";
		// Filled off the UI thread; added to the shown list in onPostExecute.
		ArrayList<GlobalDatabase> older = new ArrayList<GlobalDatabase>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			String url = Webservices.BASE_URL + Webservices.GET_ALLMSGS
					+ "member_id=" + getUserId + "&chat_with=" + friendId
					+ "&page=" + page;

			ServiceHandler sh = new ServiceHandler();

			String jsonStr = sh.makeServiceCall(url, 1);
			
			

			try {
				String profileid;
				String username;
				String msg;
				String messageId;
				String profileimage;
				

				JSONObject obj = new JSONObject(jsonStr);
				JSONArray jArray = obj.getJSONArray("messages");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jobj = jArray.getJSONObject(i);
					messageId = jobj.getString("id");
					profileid = jobj.getString("from");
					username = jobj.getString("from_name");
					msg = jobj.getString("msg");
					profileimage = jobj.getString("profileimage");
					
					older.add(new GlobalDatabase(
							profileid, username,profileimage, msg,
							messageId,"",""));
				}
				

			} catch (JSONException e) {

				Log.e("Error", e.getMessage());
				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Rows go at the end, after the rows of earlier pages.
			GlobalArraylists.arrMesgsDisplay.addAll(older);

			// Bumped even when the page was empty or failed to parse, so repeated pulls keep
			// asking for higher pages.
			page++;
			if (GlobalArraylists.arrMesgsDisplay.size() != 0) {

				
				// Setting the adapter again also replaces the "No Data Found!" adapter left by an
				// empty first load.
				listmsgSendReceive.setAdapter(adapter);
				listmsgSendReceive.getRefreshableView().setSelection(GlobalArraylists.arrMesgsDisplay.size()-1);

			} else {
				// A one-row ArrayAdapter stands in for the messages. The poll and PostComment
				// check for it and reattach the real adapter.
				listmsgSendReceive.setAdapter(new ArrayAdapter<String>(
						MessageSendRecieve.this,
						android.R.layout.simple_list_item_1,
						new String[] { "No Data Found!" }));

			}
			listmsgSendReceive.onRefreshComplete();
			
			// This later call wins, so after a pull-down the grid rests on index 0.
			listmsgSendReceive.getRefreshableView().setSelection(0);
			
		}

	}
	
	/**
	 * Pull-up task: same request and append as the pull-down task, but it records the page's ids
	 * to place the selection.
	 */
	class GetMessagesReferesh extends AsyncTask<Void, Void, Void> {
		String loginResponse = "";
		// Filled off the UI thread; added to the shown list in onPostExecute.
		ArrayList<GlobalDatabase> older = new ArrayList<GlobalDatabase>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			String url = Webservices.BASE_URL + Webservices.GET_ALLMSGS
					+ "member_id=" + getUserId + "&chat_with=" + friendId
					+ "&page=" + page;

			ServiceHandler sh = new ServiceHandler();

			String jsonStr = sh.makeServiceCall(url, 1);
			
			

			try {
				String profileid;
				String username;
				String msg;
				String messageId;
				String profileimage;
				// Cleared at the start of each run, so it only ever holds the latest page.
				arrId.clear();

				JSONObject obj = new JSONObject(jsonStr);
				JSONArray jArray = obj.getJSONArray("messages");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jobj = jArray.getJSONObject(i);
					messageId = jobj.getString("id");
					profileid = jobj.getString("from");
					username = jobj.getString("from_name");
					msg = jobj.getString("msg");
					profileimage = jobj.getString("profileimage");
					
					arrId.add(messageId);
					
					older.add(new GlobalDatabase(
							profileid, username,profileimage, msg,
							messageId,"",""));
				}
				

			} catch (JSONException e) {

				Log.e("Error", e.getMessage());
				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			GlobalArraylists.arrMesgsDisplay.addAll(older);

			page++;
			if (GlobalArraylists.arrMesgsDisplay.size() != 0) {

				
				listmsgSendReceive.setAdapter(adapter);
				// Selects the last row from before this page. With 20 rows shown and a 10-row
				// page, the size becomes 30 and the selection 30 - (10 + 1) = 19.
				listmsgSendReceive.getRefreshableView().setSelection(GlobalArraylists.arrMesgsDisplay.size()-(arrId.size()+1));

			} else {
				listmsgSendReceive.setAdapter(new ArrayAdapter<String>(
						MessageSendRecieve.this,
						android.R.layout.simple_list_item_1,
						new String[] { "No Data Found!" }));

			}
			listmsgSendReceive.onRefreshComplete();
		}

	}

	/**
	 * First load: replaces the whole list with page 1 behind a modal progress dialog.
	 */
	class GetMessages extends AsyncTask<Void, Void, Void> {
		String loginResponse = "";
		ProgressDialog mProgressDialog;

		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(MessageSendRecieve.this);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setMessage("Please wait...");
			// Touching outside does not close the dialog, so the grid is hidden until the load
			// ends.
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			String url = Webservices.BASE_URL + Webservices.GET_ALLMSGS
					+ "member_id=" + getUserId + "&chat_with=" + friendId
					+ "&page=" + page;

			ServiceHandler sh = new ServiceHandler();

			String jsonStr = sh.makeServiceCall(url, 1);
			
			

			try {
				String profileid;
				String username;
				String msg;
				String messageId;
				String profileimage;
				// Replaces the list rather than adding to it, so rows from any earlier pages are
				// dropped.
				GlobalArraylists.arrMesgsDisplay.clear();
				JSONObject obj = new JSONObject(jsonStr);
				JSONArray jArray = obj.getJSONArray("messages");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jobj = jArray.getJSONObject(i);
					messageId = jobj.getString("id");
					profileid = jobj.getString("from");
					username = jobj.getString("from_name");
					msg = jobj.getString("msg");
					profileimage = jobj.getString("profileimage");
					
					GlobalArraylists.arrMesgsDisplay.add(new GlobalDatabase(
							profileid, username,profileimage, msg,
							messageId,"",""));
				}
				

			} catch (JSONException e) {

				Log.e("Error", e.getMessage());
				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			adapter.notifyDataSetChanged();
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// page becomes 2 here, so the first pull asks for page 2.
			page++;
			if (GlobalArraylists.arrMesgsDisplay.size() != 0) {

				// Seeds "newmsg" with the newest id, the baseline the poll compares against. On an
				// empty result the saved value is left as it was.
				shp.edit().putString("newmsg",GlobalArraylists.arrMesgsDisplay.get(0).searchId).commit();
				listmsgSendReceive.setAdapter(adapter);
				listmsgSendReceive.getRefreshableView().setSelection(GlobalArraylists.arrMesgsDisplay.size()-1);

			} else {
				listmsgSendReceive.setAdapter(new ArrayAdapter<String>(
						MessageSendRecieve.this,
						android.R.layout.simple_list_item_1,
						new String[] { "No Data Found!" }));

			}
			adapter.notifyDataSetChanged();
			// Like the pull-down task, the last selection wins and the grid opens on the newest
			// message.
			listmsgSendReceive.getRefreshableView().setSelection(0);
		}

	}
	
	/**
	 * Posts the typed text. On success it puts the server's copy of the message at the top of the
	 * list.
	 */
	class PostComment extends AsyncTask<Void, Void, Void> {
		String loginResponse = "";
		ProgressDialog mProgressDialog;
		String itemReturned = "";
		String typeFlag = "";
		String msgId = "";
		String image = "";
		String msgSend = "";
		String username = "";
		String profileId = "";
		
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
			progressSendReceieve.setVisibility(View.VISIBLE);
			

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Encoding keeps spaces, & and = in the text from breaking the query. UTF-8 is always
			// supported in Java, so the catch is not reached in practice.
			String url = null;
			try {
				url = Webservices.BASE_URL + Webservices.POST_MESSAGE + "from="
						+ getUserId + "&to=" + friendId + "&message="
						+ URLEncoder.encode(message, "UTF-8");
			} catch (UnsupportedEncodingException e1) {

				e1.printStackTrace();
			}

			ServiceHandler sh = new ServiceHandler();

			String jsonStr = sh.makeServiceCall(url, 1);
			

			// Any missing field throws. Fields read before it keep their values, the rest stay "",
			// and a missing type_id sends the task to the error toast.
			try {
				JSONObject response = new JSONObject(jsonStr);

				typeFlag = response.getString("type_id");
				itemReturned = response.getString("msg");
				msgId =response.getString("id");
				image = response.getString("profileimage");
				msgSend = response.getString("message");
				username = response.getString("from_name");
				profileId =response.getString("from");
				
				
			} catch (Exception e) {

				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			String saveId = shp.getString("newmsg", "");
			progressSendReceieve.setVisibility(View.GONE);
			if (typeFlag.equals("1")) {
				inputAddComment.setText("");
				// A poll may already have prepended this message and saved its id; the check stops
				// it from being added twice.
				if (!(saveId.equals(msgId))) {
					GlobalArraylists.arrMesgsDisplay.add(0, new GlobalDatabase(
							profileId, username, image, msgSend, msgId, "", ""));
					
					// Saving the id also keeps the next poll from adding this message again.
					shp.edit().putString("newmsg",GlobalArraylists.arrMesgsDisplay.get(0).searchId).commit();
					adapter.notifyDataSetChanged();
					// Reattaches the real adapter if the first load was empty and the grid still
					// shows "No Data Found!".
					if (listmsgSendReceive.getRefreshableView().getAdapter() != adapter) listmsgSendReceive.setAdapter(adapter);
					
				}
				
			}else{
				// Shows the server's message, or a fixed text when none was parsed.
				Toast.makeText(MessageSendRecieve.this, itemReturned.equals("") ? "Message not sent" : itemReturned, Toast.LENGTH_SHORT).show();
			}
			
		}
	}

}
