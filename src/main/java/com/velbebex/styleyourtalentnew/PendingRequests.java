/*
 * Shows the signed-in user's pending requests and lets them accept or reject each one. onCreate
 * reads the user id from the "USER" preferences, and init starts GetPendingRequets, which fills
 * the shared GlobalArraylists.arrPendingRequests list on a background thread. Its onPostExecute
 * then either shows the empty message or attaches CustomMessageAdapter, which reads that same list
 * by position. The Accept and Reject buttons start Accepted or Rejected with the row's searchId. A
 * successful accept opens dialogReplyChat for that row, and both a successful reject and
 * dismissing that dialog restart this activity so the list is fetched again.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.GlobalDatabase;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingRequests extends ActionBarActivity implements
		View.OnClickListener {

	private TextView textNoMsg;
	private ProgressBar progressMsgMain;
	private ListView listMessagesMain;
	private ImageView imageBackMesg;

	private CustomMessageAdapter adapter;
	private CountDownTimer mNewPostsTimer;
	private SharedPreferences shp;
	private String getUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_screen);
		// The user id saved under "USERIDNEW" becomes the suffix of the pending-requests URL; when
		// the key is missing, the default empty string is appended as-is.
		shp = getSharedPreferences("USER", MODE_PRIVATE);
		getUserId = shp.getString("USERIDNEW", "");
		// The adapter is created once here but only attached in GetPendingRequets.onPostExecute,
		// after the list has been filled.
		adapter = new CustomMessageAdapter();
		init();
	}

	void init() {
		((TextView) findViewById(R.id.textHeader)).setText("Requests");
		textNoMsg = (TextView) findViewById(R.id.textNoMsg);

		imageBackMesg = (ImageView) findViewById(R.id.imageBackMesg);
		imageBackMesg.setOnClickListener(this);

		progressMsgMain = (ProgressBar) findViewById(R.id.progressMsgMain);
		listMessagesMain = (ListView) findViewById(R.id.listMessagesMain);

		// Fetching starts only after the views above are bound, because onPreExecute and
		// onPostExecute use progressMsgMain, textNoMsg and listMessagesMain.
		new GetPendingRequets().execute();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBackMesg:
			onBackPressed();
			break;

		}

	}

	/**
	 * Rows are backed directly by the static GlobalArraylists.arrPendingRequests, so getCount and
	 * getView reflect whatever that shared list holds when the ListView asks.
	 */
	class CustomMessageAdapter extends BaseAdapter {

		/**
		 * Kept as an adapter field and reassigned on every getView call, so it always points at
		 * the row currently being bound.
		 */
		Holder holder;

		@Override
		public int getCount() {
			return GlobalArraylists.arrPendingRequests.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the list entry, so callers receive an
			// Integer.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			int size = GlobalArraylists.arrPendingRequests.size();
			Log.i("====SIZE", size + "");
			if (size != 0) {
				// A recycled row keeps its Holder in the view tag, so findViewById runs only once
				// per inflated row.
				if (convertView == null) {
					view = inflater.inflate(R.layout.custom_msgmain, null);
					holder = new Holder();
					holder.btnRqstAccept = (Button) view
							.findViewById(R.id.btnRqstAccept);
					holder.btnRqstReject = (Button) view
							.findViewById(R.id.btnRqstReject);
					holder.imageMsgMain = (ImageView) view
							.findViewById(R.id.imageMsgMain);
					holder.textNameMsgMain = (TextView) view
							.findViewById(R.id.textNameMsgMain);
					holder.textDataMsgMain = (TextView) view
							.findViewById(R.id.textDataMsgMain);
					holder.llAcceptReject = (LinearLayout) view
							.findViewById(R.id.llAcceptReject);
					view.setTag(holder);
				} else {
					holder = (Holder) view.getTag();
				}

				// The accept/reject bar is shown again on every bind because a recycled row
				// arrives with whatever visibility it had before.
				holder.llAcceptReject.setVisibility(View.VISIBLE);

				Picasso.with(PendingRequests.this)
						.load(GlobalArraylists.arrPendingRequests
								.get(position).msgUserImage)
						.into(holder.imageMsgMain);
				holder.textNameMsgMain
						.setText(GlobalArraylists.arrPendingRequests
								.get(position).msgUsername);

				String msgData = GlobalArraylists.arrPendingRequests
						.get(position).msgData;

				// Maps the one-letter type code to a label: "F" gives Friendship, "M" Marriage,
				// "R" Relationship and "C" Casual Dating; any other code, including an empty one,
				// gives the generic "Send request to you".
				if (GlobalArraylists.arrPendingRequests.get(position).msgData
						.equals("F")) {
					holder.textDataMsgMain
							.setText("Send request for " + "Friendship");
				} else if (GlobalArraylists.arrPendingRequests.get(position).msgData
						.equals("M")) {
					holder.textDataMsgMain
							.setText("Send request for " + "Marriage");
				} else if (GlobalArraylists.arrPendingRequests.get(position).msgData
						.equals("R")) {
					holder.textDataMsgMain
							.setText("Send request for " + "Relationship");
				} else if (GlobalArraylists.arrPendingRequests.get(position).msgData
						.equals("C")) {
					holder.textDataMsgMain.setText("Send request for "
							+ "Casual Dating");
				} else {
					holder.textDataMsgMain.setText("Send request to you");
				}

			}

			// Listeners are replaced on every bind so a recycled row acts on its current position;
			// position is final so the anonymous classes can capture it.
			holder.btnRqstAccept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The row's searchId is the id sent to the accept endpoint, and position is
					// passed along so the follow-up dialog reads the same row's profile id and
					// image.
					new Accepted(GlobalArraylists.arrPendingRequests
							.get(position).searchId, position).execute();

				}
			});

			holder.btnRqstReject.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only the id is passed; on success Rejected restarts the activity instead of
					// editing the list.
					new Rejected(GlobalArraylists.arrPendingRequests
							.get(position).searchId).execute();
				}
			});

			return view;
		}
	}

	/**
	 * After an accept, offers Chat and Profile actions for the row at position. Both hand that
	 * row's msgProfileId to the next screen through the "USER" preferences, so position must still
	 * index the same entry in arrPendingRequests when a button is pressed.
	 */
	public void dialogReplyChat(final int position) {
		final Dialog replyDialog = new Dialog(PendingRequests.this,
				R.style.customdialogtheme);
		replyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		replyDialog.setContentView(R.layout.custom_replychat);

		Button btnChatRC = (Button) replyDialog
				.findViewById(R.id.btnChatRC);
		Button btnInterestedRC = (Button) replyDialog
				.findViewById(R.id.btnInterestedRC);
		Button btnCommentRC = (Button) replyDialog
				.findViewById(R.id.btnCommentRC);

		btnChatRC.setText("Chat");
		btnInterestedRC.setText("Profile");

		btnChatRC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the value is stored before the next activity is
				// launched.
				shp.edit()
						.putString(
								"MSGSENDER_ID",
								GlobalArraylists.arrPendingRequests
										.get(position).msgProfileId).commit();
				startActivity(new Intent(PendingRequests.this,
						MessageSendRecieve.class));
				PendingRequests.this.overridePendingTransition(
						R.anim.trans_left_in, R.anim.trans_left_out);
			}
		});

		btnInterestedRC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// FID and FIMAGE are the same keys PeopleYouKnow writes before it opens
				// FriendProfile.
				shp.edit()
						.putString(
								"FID",
								GlobalArraylists.arrPendingRequests
										.get(position).msgProfileId)
						.putString(
								"FIMAGE",
								GlobalArraylists.arrPendingRequests
										.get(position).msgUserImage).commit();
				startActivity(new Intent(PendingRequests.this,
						FriendProfile.class));
			}
		});

		// Closing the dialog reloads the request list
		replyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				startActivity(new Intent(PendingRequests.this,
						PendingRequests.class));
				finish();
			}
		});

		replyDialog.show();
	}

	class Holder {
		ImageView imageMsgMain;
		TextView textNameMsgMain;
		TextView textDataMsgMain;
		Button btnRqstAccept;
		Button btnRqstReject;
		LinearLayout llAcceptReject;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	/**
	 * Reloads the shared list: it clears it, calls the pending-requests endpoint for the current
	 * user and adds one GlobalDatabase entry per element of the "profile" array.
	 */
	private class GetPendingRequets extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressMsgMain.setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Webservices.BASE_URL + Webservices.FINDFRIEND_REQUEST_PENDING
					+ getUserId;

			ServiceHandler service = new ServiceHandler();
			String jsonStr = service.makeServiceCall(url, 1);

			try {
				// The list is cleared before parsing, so a response that fails to parse at the
				// first element leaves it empty and onPostExecute shows "No Request Found".
				GlobalArraylists.arrPendingRequests.clear();

				JSONObject response = new JSONObject(jsonStr);

				JSONArray jsonArray = response.getJSONArray("profile");

				// Entries are added in response order, so list position matches the array index. A
				// JSONException on any element stops the loop, keeping the entries parsed before
				// it.
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);

					String profileid = jsonObject.getString("profile_id");
					String username = jsonObject.getString("username");
					String type = jsonObject.getString("type");
					String profileimage = jsonObject.getString("profileimg");
					String f_r_id = jsonObject.getString("f_r_id");

					GlobalArraylists.arrPendingRequests.add(new GlobalDatabase(
							profileid, username, profileimage, type, f_r_id, "",
							""));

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

			// Decides by list size alone; a non-empty list gets the adapter attached here, the
			// first time the ListView has one.
			if (GlobalArraylists.arrPendingRequests.size() == 0) {
				textNoMsg.setVisibility(View.VISIBLE);
				textNoMsg.setText("No Request Found");
			} else {
				listMessagesMain.setAdapter(adapter);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Accepts one request by id, reading type and msg from the JSON response; a type of "1" counts
	 * as success.
	 */
	private class Accepted extends AsyncTask<Void, Void, Void> {

		ProgressDialog progress;
		String type_id;
		/**
		 * Stays "Fatal Error" when the response cannot be parsed, so the toast always has text.
		 */
		String msg = "Fatal Error";

		String id;
		int position;

		public Accepted(String id, int position) {
			this.id = id;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(PendingRequests.this);
			progress.setMessage("Loading...");
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Webservices.BASE_URL + Webservices.FINDFRIEND_REQUEST_ACCEPT
					+ id;

			ServiceHandler service = new ServiceHandler();
			String jsonStr = service.makeServiceCall(url, 1);

			try {

				JSONObject response = new JSONObject(jsonStr);
				type_id = response.getString("type");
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

			// Comparing from the literal tolerates a null type_id, which is what a parse failure
			// leaves; any other value only shows the server message.
			if ("1".equals(type_id)) {
				Toast.makeText(getApplicationContext(), msg, 1000).show();

				// On success the reply dialog for the same row is shown, and dismissing it
				// restarts this screen.
				dialogReplyChat(position);
			} else {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Handles requests and responses the same way as Accepted, but calls the reject endpoint and
	 * needs no row position.
	 */
	private class Rejected extends AsyncTask<Void, Void, Void> {

		ProgressDialog progress;
		String type_id;
		String msg = "Fatal Error";

		String id;

		public Rejected(String id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(PendingRequests.this);
			progress.setMessage("Loading...");
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Webservices.BASE_URL + Webservices.FINDFRIEND_REQUEST_REJECT
					+ id;
			ServiceHandler service = new ServiceHandler();
			String jsonStr = service.makeServiceCall(url, 1);

			try {

				JSONObject response = new JSONObject(jsonStr);
				type_id = response.getString("type");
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

			// A successful reject relaunches PendingRequests and finishes this instance, which
			// fetches the list again.
			if ("1".equals(type_id)) {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				startActivity(new Intent(PendingRequests.this,
						PendingRequests.class));
				finish();
			} else {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
			}
			super.onPostExecute(result);
		}
	}
}
