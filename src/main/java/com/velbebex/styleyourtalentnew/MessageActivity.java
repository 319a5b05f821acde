/*
 * Inbox screen listing one entry per conversation partner, held in the shared
 * GlobalArraylists.arrMainMessages. onCreate reads the member id and builds the adapter, then init
 * runs GetMainMessages, which fills the list and attaches the adapter. onResume starts a repeating
 * 15 s timer that runs the silent GetMainMessages1 refresh, and it also starts ServiceCheckOnline.
 * onPause cancels the timer and stops the service. Each load finishes by running
 * DeleteUnreadMessagesAsync, and tapping a row stores that sender's id under MSGSENDER_ID for
 * MessageSendRecieve.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.GlobalDatabase;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends Activity implements View.OnClickListener {
	private ImageView imageBackMesg;
	private ListView listMessagesMain;
	private ProgressBar progressMsgMain;
	private TextView textNoMsg;
	
	private CustomMessageAdapter adapter;
	/**
	 * Created in onResume, so the cancel calls in onPause and onBackPressed depend on onResume
	 * having run first.
	 */
	private CountDownTimer mNewPostsTimer;
	private String getUserId;
	private SharedPreferences shp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.message_screen);
		
		shp = getSharedPreferences("USER", MODE_PRIVATE);
		// Appended to both the message-list URL and the delete-unread URL.
		getUserId = shp.getString("USERIDNEW", "");
		adapter = new CustomMessageAdapter();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		startNewsNotificationThread();
		startService(new Intent(this,ServiceCheckOnline.class));
	}

	@Override
	protected void onPause() {
		super.onPause();
		mNewPostsTimer.cancel();
		stopService(new Intent(this,ServiceCheckOnline.class));
	}

	void init() {
		textNoMsg=	(TextView)findViewById(R.id.textNoMsg);
		imageBackMesg = (ImageView) findViewById(R.id.imageBackMesg);
		imageBackMesg.setOnClickListener(this);
		progressMsgMain = (ProgressBar) findViewById(R.id.progressMsgMain);
		listMessagesMain = (ListView) findViewById(R.id.listMessagesMain);
		new GetMainMessages().execute();
		listMessagesMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes the shared list directly, the same list the adapter counts, so
				// the tapped row maps to its entry.
				shp.edit().putString("MSGSENDER_ID", GlobalArraylists.arrMainMessages.get(position).msgProfileId).commit();
				startActivity(new Intent(MessageActivity.this, MessageSendRecieve.class));
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageBackMesg:
				onBackPressed();
			break;
			
			default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the timer is cancelled so no refresh fires into a
		// finishing screen. MainScreen is then started explicitly, and the right-side animations
		// mirror the left ones used when a conversation is opened.
		super.onBackPressed();
		mNewPostsTimer.cancel();
		startActivity(new Intent(MessageActivity.this,MainScreen.class));
		MessageActivity.this.finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}
	
	private void startNewsNotificationThread() {
		// Only onFinish does work. Every 15000 ms it runs a refresh and calls start() again on the
		// same timer, which makes a loop until cancel. For example, resuming at t=0 gives
		// refreshes near 15 s, 30 s, 45 s and so on.
		mNewPostsTimer = new CountDownTimer(15000, 5000) {
	        public void onTick(long millisUntilFinished) {}
	        public void onFinish() {
	        	// The silent loader shows no progress bar; it puts the new entries into the list
	        	// and notifies the adapter.
	        	new GetMainMessages1().execute();
	        	mNewPostsTimer.start();
	        }
		}.start();
	}
	private class GetMainMessages1 extends AsyncTask<Void, Void, Void> {
		// Filled off the UI thread; put into the shared list in onPostExecute, and only when the answer parsed.
		private ArrayList<GlobalDatabase> messages = new ArrayList<GlobalDatabase>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Webservices.BASE_URL + Webservices.GET_MAINMSGS;

			// The member id is appended directly after the path constant.
			url += getUserId;

			ServiceHandler service = new ServiceHandler();
			String jsonStr = service.makeServiceCall(url,
					1);
			try {
				JSONArray jsonArray = new JSONObject(jsonStr)
						.getJSONArray("messages");
				// A missing key in any entry throws and sets messages to null, so a partly parsed
				// batch is never shown.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String profileid = jsonObject.getString("profileid"), username = jsonObject
							.getString("username"), msg = jsonObject
							.getString("msg"), profileimage = jsonObject
							.getString("profileimage");

					messages
							.add(new GlobalDatabase(profileid, username,
									profileimage, msg, "", "", ""));
				}
			} catch (JSONException e) {
				// A failed refresh keeps the entries already shown.
				messages = null;
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (messages != null) {
				// The list's contents are replaced in place, keeping the same object the adapter
				// reads.
				GlobalArraylists.arrMainMessages.clear();
				GlobalArraylists.arrMainMessages.addAll(messages);
			}
			adapter.notifyDataSetChanged();
			// Unlike the first load, this also hides the empty text once entries exist.
			textNoMsg.setVisibility(GlobalArraylists.arrMainMessages.size() == 0 ? View.VISIBLE : View.GONE);
			super.onPostExecute(result);
			// Runs after every refresh, so the unread-clearing call repeats about every 15 s while
			// the screen is resumed.
			new DeleteUnreadMessagesAsync().execute();
		}
	}
	private class GetMainMessages extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressMsgMain.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Webservices.BASE_URL + Webservices.GET_MAINMSGS;

			url += getUserId;

			ServiceHandler service = new ServiceHandler();
			String jsonStr = service.makeServiceCall(url,
					1);

			try {
				// The shared list is cleared before parsing. If entry two of three throws, only
				// entry one remains and the adapter shows that one.
				GlobalArraylists.arrMainMessages.clear();
				JSONArray jsonArray = new JSONObject(jsonStr)
						.getJSONArray("messages");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String profileid = jsonObject.getString("profileid"), username = jsonObject
							.getString("username"), msg = jsonObject
							.getString("msg"), profileimage = jsonObject
							.getString("profileimage");

					GlobalArraylists.arrMainMessages
							.add(new GlobalDatabase(profileid, username,
									profileimage, msg, "", "", ""));
				}
			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressMsgMain.setVisibility(View.GONE);
			// The adapter is attached only here, even to an empty inbox; later timer refreshes
			// notify it and hide the empty text once entries arrive.
			if(GlobalArraylists.arrMainMessages.size() == 0)
			{
				textNoMsg.setVisibility(View.VISIBLE);
			}
			listMessagesMain.setAdapter(adapter);
			super.onPostExecute(result);
			new DeleteUnreadMessagesAsync().execute();
		}
	}
	
	/**
	 * Sends the member id to the delete-unread endpoint after each load. Its parsed reply is
	 * stored only in mTypeId and does not change what is shown.
	 */
	private class DeleteUnreadMessagesAsync extends AsyncTask<Void, Void, Void>
	{
		String mTypeId = "";
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			String url = Webservices.BASE_URL + Webservices.DELETE_UNREAD_MSGS + "member_id=" + getUserId;
			ServiceHandler service = new ServiceHandler();
			String jsonStr = service.makeServiceCall(url, 1);
			try
			{
				mTypeId = new JSONObject(jsonStr).getString("type_id");
			}catch (JSONException e)
			{
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads the shared list on every call, so notifyDataSetChanged after a refresh is enough to
	 * redraw. getItem returns the position itself, not the entry.
	 */
	class CustomMessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return GlobalArraylists.arrMainMessages.size();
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
		public View getView(int position, View view, ViewGroup arg2) {
			LayoutInflater inflater = (LayoutInflater) MessageActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int size = GlobalArraylists.arrMainMessages.size();
			Log.i("====SIZE",""+size);
			if (size != 0) {
				Holder holder;
				// A row is inflated only when no recycled view is passed in; the three child
				// lookups are cached in the tag and reused.
				if (view == null) {
					view = inflater.inflate(R.layout.custom_msgmain, null);
					holder = new Holder();
					holder.imageMsgMain = (ImageView) view
							.findViewById(R.id.imageMsgMain);
					holder.textNameMsgMain = (TextView) view
							.findViewById(R.id.textNameMsgMain);
					holder.textDataMsgMain = (TextView) view
							.findViewById(R.id.textDataMsgMain);
					view.setTag(holder);
				} else {
					holder = (Holder) view.getTag();
				}
				// Picasso loads the image URL asynchronously into the row's ImageView. A recycled
				// view gets the new row's image once it is loaded.
				Picasso.with(MessageActivity.this)
						.load(GlobalArraylists.arrMainMessages.get(position).msgUserImage)
						.into(holder.imageMsgMain);

				holder.textNameMsgMain
						.setText(GlobalArraylists.arrMainMessages.get(position).msgUsername);

				holder.textDataMsgMain
						.setText(GlobalArraylists.arrMainMessages.get(position).msgData);
			}
			return view;
		}

	}

	/**
	 * Per-row cache of the image and two text views, stored as the row view's tag.
	 */
	class Holder {
		ImageView imageMsgMain;
		TextView textNameMsgMain, textDataMsgMain;
	}
}
