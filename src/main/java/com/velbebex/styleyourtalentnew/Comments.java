/*
 * Loads and shows one item's comments and posts new ones. onCreate reads the member and item ids
 * from the USER preferences and the comment kind from GlobalArraylists, then starts GetComments.
 * GetComments builds the rows off the main thread and swaps them into arrComments on it, and the
 * adapter reads that list. PostComment sends the trimmed text. On success (type_id "1") it clears
 * the box and runs GetComments again, so the list is always the server's fresh copy.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.GlobalDatabase;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comments of the post stored as POSTID, or of the challenge with that id when
 * GlobalArraylists.commentType is "c"; the box at the bottom adds one.
 */
public class Comments extends Activity implements View.OnClickListener {

	private ListView listComments;
	private TextView textNoComments;
	private EditText editComment;
	private Button btnSendComment;
	private ProgressBar progressComments;
	private String getUserIdNew, getPostId, comment;
	private boolean challenge;
	/**
	 * Touched only on the main thread. GetComments fills its own list in the background and copies
	 * it in here in onPostExecute, so the adapter never reads a list being filled.
	 */
	private ArrayList<GlobalDatabase> arrComments = new ArrayList<GlobalDatabase>();
	SharedPreferences shp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments);
		shp = getSharedPreferences("USER", MODE_PRIVATE);
		getUserIdNew = shp.getString("USERIDNEW", "");
		getPostId = shp.getString("POSTID", "");
		// Read once here, so a later change to commentType does not switch an open screen between
		// the post and challenge endpoints.
		challenge = GlobalArraylists.commentType.equals("c");
		listComments = (ListView) findViewById(R.id.listComments);
		textNoComments = (TextView) findViewById(R.id.textNoComments);
		editComment = (EditText) findViewById(R.id.editComment);
		btnSendComment = (Button) findViewById(R.id.btnSendComment);
		progressComments = (ProgressBar) findViewById(R.id.progressComments);
		btnSendComment.setOnClickListener(this);
		// Set before any data arrives. It reads arrComments directly, so it starts empty and shows
		// rows only after notifyDataSetChanged.
		listComments.setAdapter(new CustomCommentsAdapter());
		new GetComments().execute();
	}

	public void onClick(View v) {
		// Trimming means a box holding only spaces posts nothing. The text is kept in a field
		// because PostComment reads it on its worker thread.
		comment = editComment.getText().toString().trim();
		if (!comment.equals("")) {
			new PostComment().execute();
		}
	}

	private class GetComments extends AsyncTask<Void, Void, Void> {
		/**
		 * Collected per task and handed over only in onPostExecute. On a parse error it holds the
		 * rows read before the exception.
		 */
		ArrayList<GlobalDatabase> loaded = new ArrayList<GlobalDatabase>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressComments.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Webservices.BASE_URL
					+ (challenge ? Webservices.GET_CHALLENGEDISCOMMENTS : Webservices.GET_COMMENTS)
					+ getPostId + "&member_id=" + getUserIdNew;
			String jsonStr = new ServiceHandler().makeServiceCall(url, 1);
			try {
				// An empty reply from ServiceHandler fails here as a JSONException and leaves
				// loaded empty, which shows the no-comments text.
				JSONArray array = new JSONObject(jsonStr).getJSONArray("comments");
				for (int i = 0; i < array.length(); i++) {
					JSONObject c = array.getJSONObject(i);
					// Only the first six GlobalDatabase fields are filled from the reply; the last
					// four are blank.
					loaded.add(new GlobalDatabase(c.getString("member_id"), c.getString("comment_id"),
							c.getString("profile_img"), c.getString("username"), c.getString("created_date"),
							c.getString("comment"), "", "", "", ""));
				}
			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressComments.setVisibility(View.GONE);
			// Clearing before addAll replaces the rows instead of appending, so the reload after a
			// post does not duplicate them.
			arrComments.clear();
			arrComments.addAll(loaded);
			((BaseAdapter) listComments.getAdapter()).notifyDataSetChanged();
			textNoComments.setVisibility(arrComments.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	private class PostComment extends AsyncTask<Void, Void, Void> {
		/**
		 * msg keeps "Fatal Error" unless the reply parses, so a failed call still toasts
		 * something. type_id then stays null, which the "1".equals check treats as failure.
		 */
		String type_id, msg = "Fatal Error";

		@Override
		protected Void doInBackground(Void... params) {
			String url = null;
			try {
				// The post and challenge endpoints name the id differently, post_id and cpid.
				// Encoding the comment keeps an & from splitting the query: "light & colours" goes
				// out as light+%26+colours.
				url = Webservices.BASE_URL
						+ (challenge ? Webservices.POST_CHALLENGEDISCOMMENTS + "cpid=" : Webservices.POST_COMMENT + "post_id=")
						+ getPostId + "&member_id=" + getUserIdNew
						+ "&comment=" + URLEncoder.encode(comment, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String jsonStr = new ServiceHandler().makeServiceCall(url, 1);
			try {
				JSONObject jsonobject = new JSONObject(jsonStr);
				type_id = jsonobject.getString("type_id");
				msg = jsonobject.getString("msg");
			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if ("1".equals(type_id)) {
				editComment.setText("");
				// Reloading, instead of adding the row locally, brings in the server's name, date
				// and picture for the new comment.
				new GetComments().execute();
			} else {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
			}
		}
	}

	class CustomCommentsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrComments.size();
		}

		@Override
		public Object getItem(int position) {
			return arrComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so they shift when the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows are reused as they are. Every field is set again below on each
				// call, so nothing from the previous row stays visible.
				convertView = LayoutInflater.from(Comments.this).inflate(R.layout.custom_comments, parent, false);
			}
			GlobalDatabase row = arrComments.get(position);
			((TextView) convertView.findViewById(R.id.textCommentName)).setText(row._name);
			((TextView) convertView.findViewById(R.id.textCommentDate)).setText(row._date);
			((TextView) convertView.findViewById(R.id.textCommentData)).setText(row._commentdata);
			// The profilepic placeholder shows until Picasso has loaded the row's profile image.
			Picasso.with(Comments.this).load(row._imageprofile).placeholder(R.drawable.profilepic)
					.into((ImageView) convertView.findViewById(R.id.imageComment));
			return convertView;
		}
	}
}
