/*
 * Shows one posted video with its rating, lists the challenge videos posted against it, and lets
 * the user rate, like, dislike, delete, comment on or upload a challenge video. onCreate reads the
 * post id, owner, date and status from the "USER" preferences, binds the views in init and starts
 * GetChallengePosts, which fills GlobalArraylists.arrVideoChallenge and the main-post fields
 * before the list adapter and header are set. Uploads go through the popup: a recorded or picked
 * video sets path, then ImageUpload sends it with the message through getHTTPResponse. The vote,
 * like, dislike and delete tasks read activity fields such as chalngId, numStars, groupId and
 * getUserIdnew set just before execute, and on success restart this activity so everything reloads
 * from the server.
 */
package com.velbebex.styleyourtalentnew;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbebex.styleyourtalentnew.utility.EmojiTextView;
import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.GlobalDatabase;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoChallenge extends Activity
{

	/**
	 * Request code for the gallery pick; onActivityResult tells it apart from VIDEO_CAPTURE (1337)
	 * to know whether to only set path or to set path and upload at once.
	 */
	int RESULT_LOAD_IMAGE = 123;
	/**
	 * popupWindowUpload() assigns popupWindow and returns that same object, so both fields hold
	 * one popup; the record listener dismisses it through popupWindow.
	 */
	PopupWindow popupWindow, popupWindowUpload;
	private TextView textNameChallenge, textTimeChallenge, textRating,
			textRatingTotal, textVoteCast;
	private EmojiTextView textStatusChallenge;
	private ImageView imageProfileChallenge, imagePostedChallenge,
			imageBackVideoChallenge;
	private Button btnUploadChallengeVideo;
	private ListView listChallengVideos;
	private ProgressBar progressGridChallenge;
	private String postId;
	/**
	 * ownerId is sent as page_owner when loading the challenges.
	 */
	private String getUserId, ownerId, owner_id;
	/**
	 * Filled by GetChallengePosts from the "video" array; each loop pass overwrites them, so with
	 * several entries the last one wins. They stay null until that load finishes, which the header
	 * click and onPostExecute check for.
	 */
	private String user_image, username, video_drive, you_tube, rating,
			outof, totalVotes, thumbnailVideo;
	int currentPos;
	/**
	 * Target file of the camera recording; it is saved in onSaveInstanceState because the activity
	 * can be recreated while the camera app runs, and onActivityResult needs it to find the
	 * recorded file.
	 */
	Uri imageCarmeraUri;
	/**
	 * path is the local file of the video to upload and stays null until one is picked or
	 * recorded. statusText starts as "" and is only set by the send button, so an upload started
	 * straight from a recording carries "" or the last sent message.
	 */
	private String path, date, status, statusText = "", getUserIdnew;
	private SharedPreferences shp;
	private static final int VIDEO_CAPTURE = 1337;
	private RatingBar ratingChallengeVideo;
	/**
	 * numStars holds a rating as text, e.g. 3.5f becomes "3.5"; both rating bars and both submit
	 * buttons write it. chalngId is the challenge row last acted on and is read by ChallVote,
	 * PostLikes and PostDislikes.
	 */
	private String numStars, post_id, chalngId;
	float rate;
	int totalLikes, totalDisLikes;
	/**
	 * Timeline value sent with every request; an empty stored groupid becomes "index".
	 */
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise the
		// framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_challenge);
		shp = getSharedPreferences("USER", MODE_PRIVATE);
		groupId = shp.getString("groupid", "");
		if (groupId.equals("")) {
			groupId = "index";
		}
		// Built once, before init; the upload button only shows this same instance again.
		popupWindowUpload = popupWindowUpload();
		getUserId = shp.getString("USERID", "");
		getUserIdnew = shp.getString("USERIDNEW", "");

		// Id of the post whose challenges this screen shows; onResume writes it back because
		// opening a challenge's comments overwrites POSTID.
		postId = shp.getString("POSTID", "");
		ownerId = shp.getString("OWNERID", "");
		date = shp.getString("DATE", "");
		status = shp.getString("STATUS", "");
		// Restores the camera target after recreation so a capture result can still be located.
		if (savedInstanceState != null)
			imageCarmeraUri = savedInstanceState.getParcelable("imageCarmeraUri");
		// Must run before the task and listeners below, since GetChallengePosts.onPreExecute and
		// the listeners use the view fields bound there.
		init();
		new GetChallengePosts().execute();
		imagePostedChallenge.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				// video_drive stays null until GetChallengePosts reads a "video" entry, so taps
				// before that, or when none came back, do nothing.
				if (video_drive == null)
					return;
				// A non-empty drive URL is played in VideoPlayActivity; otherwise the you_tube
				// value is opened. Either way it is stored under VPATH first.
				if (!video_drive.equals("")) {
					shp.edit().putString("VPATH", video_drive).commit();
					startActivity(new Intent(VideoChallenge.this,
							VideoPlayActivity.class));
				} else {
					shp.edit().putString("VPATH", you_tube).commit();
					watchYoutubeVideo(you_tube);
				}
			}
		});
		btnUploadChallengeVideo.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				popupWindowUpload.showAtLocation(v, Gravity.TOP, 0, 0);
			}
		});
		ratingChallengeVideo
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// For example a change to 4 stars stores "4.0"; the submit button reads
						// the bar again, so this value is not what MainVote sends.
						numStars = rating + "";

					}
				});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageCarmeraUri", imageCarmeraUri);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A challenge's comments leave its id in POSTID; the restarts read this screen's post again
		shp.edit().putString("POSTID", postId).commit();
	}

	void init() {
		textNameChallenge = (TextView) findViewById(R.id.textNameChallenge);
		textTimeChallenge = (TextView) findViewById(R.id.textTimeChallenge);
		textStatusChallenge = (EmojiTextView) findViewById(R.id.textStatusChallenge);
		imageProfileChallenge = (ImageView) findViewById(R.id.imageProfileChallenge);
		imagePostedChallenge = (ImageView) findViewById(R.id.imagePostedChallenge);
		btnUploadChallengeVideo = (Button) findViewById(R.id.btnUploadChallengeVideo);
		listChallengVideos = (ListView) findViewById(R.id.listChallengVideos);
		progressGridChallenge = (ProgressBar) findViewById(R.id.progressGridChallenge);
		imageBackVideoChallenge = (ImageView) findViewById(R.id.imageBackVideoChallenge);
		ratingChallengeVideo = (RatingBar) findViewById(R.id.ratingChallengeVideo);
		textRating = (TextView) findViewById(R.id.textRating);
		textRatingTotal = (TextView) findViewById(R.id.textRatingTotal);
		textVoteCast = (TextView) findViewById(R.id.textVoteCast);
		// Submits the rating of the main post (postId) through MainVote.
		Button btnSubmitRate = (Button) findViewById(R.id.btnSubmitRate);
		btnSubmitRate.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Read from the bar at click time because the row rating bars also write numStars;
				// MainVote copies numStars when it is constructed on the next line.
				numStars = ratingChallengeVideo.getRating() + "";
				new MainVote().execute();

			}
		});
		imageBackVideoChallenge.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				onBackPressed();
			}
		});
	}

	public PopupWindow popupWindowUpload() {

		// Kept in a field so the record listener can dismiss the popup after starting the camera.
		popupWindow = new PopupWindow(this);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.status_popup, null);
		// Focusable so the EditText inside the popup can receive keyboard input.
		popupWindow.setFocusable(true);
		popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout layoutPublic = (LinearLayout) view
				.findViewById(R.id.layoutPublic);
		// status_popup is a shared layout; here the public, emoji and camera controls are hidden
		// and the record-video text is shown instead.
		layoutPublic.setVisibility(View.GONE);
		final EditText editStatus = (EditText) view
				.findViewById(R.id.editStatus);
		editStatus.setHint("Enter message");
		Button imagestatusSend = (Button) view
				.findViewById(R.id.imagestatusSend);

		ImageView imageMainEmoji = (ImageView) view
				.findViewById(R.id.imageMainEmoji);
		imageMainEmoji.setVisibility(View.GONE);
		TextView textRecordVideoChalng = (TextView) view
				.findViewById(R.id.textRecordVideoChalng);
		textRecordVideoChalng.setVisibility(View.VISIBLE);
		ImageView imagestatusCam = (ImageView) view
				.findViewById(R.id.imagestatusCam);
		imagestatusCam.setVisibility(View.GONE);
		ImageView imagestatusVideo = (ImageView) view
				.findViewById(R.id.imagestatusVideo);
		textRecordVideoChalng.setOnClickListener(new View.OnClickListener() {

			public void onClick(View clickedView) {

				final Intent captureIntent = new Intent(
						MediaStore.ACTION_VIDEO_CAPTURE);
				// Creates the "Style Talent" folder on external storage if needed so the camera
				// can write the output file into it.
				File mediaStorageDir = new File(
						Environment.getExternalStorageDirectory(),
						"/Style Talent/");
				if (!mediaStorageDir.exists()) {
					mediaStorageDir.mkdirs();
				}
				// The file name is the current millisecond count plus ".mp4", e.g.
				// 1234567890123.mp4, so each recording gets its own file.
				String imagePath = Environment.getExternalStorageDirectory()
						+ "/Style Talent/" + System.currentTimeMillis() + ".mp4";
				File carmeraFile = new File(imagePath);
				imageCarmeraUri = Uri.fromFile(carmeraFile);
				// Limits recording to 45 seconds; quality 0 asks for low quality, and EXTRA_OUTPUT
				// tells the camera app to write to imageCarmeraUri.
				captureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 45);
				captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageCarmeraUri);
				startActivityForResult(captureIntent, VIDEO_CAPTURE);

				// Dismissed right away; the upload for a recording starts from onActivityResult
				// without the send button.
				popupWindow.dismiss();

			}
		});
		imagestatusVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picks from the MediaStore video collection; the result only sets path, and the
				// user still has to press send.
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(i, RESULT_LOAD_IMAGE);
			}
		});

		imagestatusSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				// Checks run in order: empty message first, then no video chosen; only with both
				// present does ImageUpload start.
				statusText = editStatus.getText().toString();
				if (statusText.equalsIgnoreCase("")) {
					Toast.makeText(getApplicationContext(),
							"Enter your status", 1000).show();
				} else if (path == null) {
					Toast.makeText(getApplicationContext(),
							"Select a video first", 1000).show();
				} else {

					new ImageUpload().execute();
				}

			}
		});
		popupWindow.setContentView(view);
		return popupWindow;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Gallery result: the content URI is queried for its DATA column, which holds the file
		// path on disk that FileBody later reads.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			path = cursor.getString(columnIndex);
			cursor.close();
		}
		// Recording result: path comes from the file URI given to the camera and the upload starts
		// at once with the current statusText.
		if (requestCode == VIDEO_CAPTURE && resultCode == RESULT_OK) {
			path = imageCarmeraUri.getPath();

			new ImageUpload().execute();

		}

	}

	/**
	 * Uploads the chosen video and message off the UI thread. type_id stays null and msg keeps
	 * "Fatal Error" if the reply cannot be parsed, so that text is then shown.
	 */
	class ImageUpload extends AsyncTask<String, String, String> {
		private ProgressDialog progressDialog;
		String type_id, msg = "Fatal Error";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(VideoChallenge.this);
			progressDialog.setMessage("Uploading...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// getHTTPResponse returns "" when the request fails, and new JSONObject("") throws
			// JSONException, which leaves type_id null.
			String response = getHTTPResponse(Webservices.BASE_URL
					+ Webservices.POSTVIDEO_CHALENGE);
			JSONObject mObject;
			try {
				mObject = new JSONObject(response);

				type_id = mObject.getString("type_id");
				msg = mObject.getString("msg");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// "1" is the success code; the literal-first equals also covers a null type_id.
			if ("1".equals(type_id)) {
				messageVideoUploaded();
			} else {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
			}

		}

	}

	// Posts the message and the selected video as a multipart request
	public String getHTTPResponse(String url) {
		// Builds the multipart POST: member_id, message, the post id as upstatusvideoid, the
		// timeline and the video as file1.
		StringBuilder builder = new StringBuilder();

		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity entityMultipart = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			entityMultipart.addPart("member_id", new StringBody(getUserIdnew));
			entityMultipart.addPart("message", new StringBody(statusText));
			entityMultipart.addPart("upstatusvideoid", new StringBody(postId));
			entityMultipart.addPart("upstatusvideotimeline",
					new StringBody(groupId));
			// path must be set here, since a File cannot be built from null; both the send button
			// check and the capture result set it before ImageUpload runs.
			entityMultipart.addPart("file1", new FileBody(new File(path)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(entityMultipart);
		try {
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			// The body is read for both 200 and 500; any other status returns "", which the caller
			// then fails to parse.
			if (statusCode == 200 || statusCode == 500) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				// Lines are joined without separators, which keeps a JSON reply intact.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Any IOException during the request also ends here with whatever was read so far, often
		// "".
		return builder.toString();
	}

	// Alert for video upload
	void messageVideoUploaded() {
		// The dialog is not cancelable, so the only way out is Ok, which restarts this activity to
		// reload the list and finishes the old instance.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Video Uploaded");
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage("Video has been uploaded")
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(VideoChallenge.this,
								VideoChallenge.class);
						startActivity(intent);
						finish();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}

	public void watchYoutubeVideo(String id) {
		try {
			Intent appIntent;
			if (id.contains("http")) {
				appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
			} else {
				appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"
						+ id));
			}
			// Limits the intent to the YouTube app; when it is not installed, startActivity throws
			// ActivityNotFoundException and the catch opens the same URL with any handler.
			appIntent.setPackage("com.google.android.youtube");
			startActivity(appIntent);
		} catch (ActivityNotFoundException ex) {
			Intent webIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(id.contains("http") ? id : "http://" + id));
			startActivity(webIntent);
		}
	}

	/**
	 * Sets up the likes/dislikes dialog; it is only shown by GetLikeDsislikes.onPostExecute once
	 * the list has been loaded.
	 */
	void dialogLikesDislike(String type, String typeHeader, String postIdLD) {

		final Dialog dialogLD = new Dialog(this);
		dialogLD.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogLD.setContentView(R.layout.message_screen);
		ImageView imageBackMesg = (ImageView) dialogLD
				.findViewById(R.id.imageBackMesg);
		TextView textHeader = (TextView) dialogLD.findViewById(R.id.textHeader);
		ProgressBar progressMsgMain = (ProgressBar) dialogLD
				.findViewById(R.id.progressMsgMain);
		ListView listMessagesMain = (ListView) dialogLD
				.findViewById(R.id.listMessagesMain);
		imageBackMesg.setVisibility(View.GONE);

		textHeader.setText(typeHeader);
		new GetLikeDsislikes(postIdLD, type, progressMsgMain, listMessagesMain,
				dialogLD).execute();
	}

	// Adapter for the list of users who liked or disliked a challenge
	class CustomAdapterLikeDislikes extends BaseAdapter {
		/**
		 * Reads the shared static list that GetLikeDsislikes clears and refills before this
		 * adapter is set.
		 */
		public int getCount() {
			return GlobalArraylists.arrLikesDislikes.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "NewApi", "ResourceAsColor" })
		public View getView(final int position, View view, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final LikeDislikeHolder holder;
			int size = GlobalArraylists.arrLikesDislikes.size();
			Log.i("====SIZE", "" + size);
			// With an empty list nothing is bound and the passed view is returned unchanged.
			if (size != 0) {
				// Recycled rows reuse the holder stored in the view tag instead of looking the
				// children up again.
				if (view == null) {
					view = inflater.inflate(R.layout.custom_likesdislikes, null);
					holder = new LikeDislikeHolder();

					holder.imageMsgMain = (ImageView) view
							.findViewById(R.id.imageMsgMainL);
					holder.textNameMsgMain = (TextView) view
							.findViewById(R.id.textNameMsgMainL);

					view.setTag(holder);
				}

				else {
					holder = (LikeDislikeHolder) view.getTag();
				}
				// Set on every bind so the click uses the position this row shows now, not the one
				// it had before recycling.
				holder.textNameMsgMain.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stores the tapped user's profile id and image under FID and FIMAGE
						// before opening FriendProfile.
						shp.edit()
								.putString(
										"FID",
										GlobalArraylists.arrLikesDislikes
												.get(position).msgProfileId)
								.putString(
										"FIMAGE",
										GlobalArraylists.arrLikesDislikes
												.get(position).msgUserImage)
								.commit();
						startActivity(new Intent(VideoChallenge.this,
								FriendProfile.class));

					}
				});
				Picasso.with(VideoChallenge.this)
						.load(GlobalArraylists.arrLikesDislikes
								.get(position).msgUserImage)
						.into(holder.imageMsgMain);
				holder.textNameMsgMain
						.setText(GlobalArraylists.arrLikesDislikes
								.get(position).msgUsername);
			}

			return view;
		}

	}

	class LikeDislikeHolder {
		ImageView imageMsgMain;
		TextView textNameMsgMain;

	}

	/**
	 * Loads the users who liked or disliked one challenge into GlobalArraylists.arrLikesDislikes,
	 * then attaches the adapter and shows the dialog.
	 */
	private class GetLikeDsislikes extends AsyncTask<Void, Void, Void> {
		ProgressBar progress1;
		ListView list;
		String type, postIdLD;
		Dialog dialogLD;
		ProgressDialog progressDialog;

		public GetLikeDsislikes(String postIdLD, String type,
				ProgressBar progress1, ListView list, Dialog dialogLD) {
			this.progress1 = progress1;
			this.list = list;
			this.type = type;
			this.postIdLD = postIdLD;

			this.dialogLD = dialogLD;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(VideoChallenge.this);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Example query: post_id=42&timeline=index&type=like, where type is "like" or
			// "dislike" as passed by the row's click listener.
			String url = Webservices.BASE_URL + Webservices.GET_CHALLENGELIKES + "post_id="
					+ postIdLD
					+ "&timeline="
					+ groupId
					+ "&type="
					+ type;
			ServiceHandler service = new ServiceHandler();
			String jsonStr = service.makeServiceCall(url, 1);
			try {
				// Cleared before parsing so names from an earlier dialog do not remain; if parsing
				// fails the list stays empty and the dialog shows no rows.
				GlobalArraylists.arrLikesDislikes.clear();
				JSONObject jsonObject = new JSONObject(jsonStr);

				JSONArray jsonArray = jsonObject.getJSONArray("profile");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
					String profileid = jsonObjectSub.getString("profile_id");
					// The shown name is firstname and lastname joined by one space.
					String username = jsonObjectSub.getString("firstname") + " "
							+ jsonObjectSub.getString("lastname");
					String profileimage = jsonObjectSub
							.getString("profileimg");

					GlobalArraylists.arrLikesDislikes.add(new GlobalDatabase(
							profileid, username, profileimage, "", "", "", ""));
				}

			}

			catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// The adapter is attached and the dialog shown only after the background load, so the
			// dialog opens already filled.
			list.setAdapter(new CustomAdapterLikeDislikes());
			dialogLD.show();

			super.onPostExecute(result);
		}

	}

	/**
	 * Deletes the challenge whose id was passed in; on success the activity restarts to reload the
	 * list, otherwise it stays and shows msg.
	 */
	private class PostDelete extends AsyncTask<Void, Void, Void> {

		String member_id, type_id, msg = "Fatal Error", chId;

		ProgressDialog progress;

		public PostDelete(String chId) {
			this.chId = chId;

		}

		protected void onPreExecute() {
			super.onPreExecute();

			progress = new ProgressDialog(VideoChallenge.this);
			progress.setMessage("Loading...");
			progress.show();

		}

		protected Void doInBackground(Void... params) {

			// The challenge id is appended directly to the DELETE_CHALLENGE path.
			String url = Webservices.BASE_URL + Webservices.DELETE_CHALLENGE
					+ chId;
			ServiceHandler service = new ServiceHandler();
			String jsonStr = service.makeServiceCall(url, 1);

			try {

				JSONObject jsonObject = new JSONObject(jsonStr);

				type_id = jsonObject.getString("type_id");

				msg = jsonObject.getString("msg");

			}

			catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			return null;

		}

		protected void onPostExecute(Void result) {
			progress.dismiss();

			if ("1".equals(type_id)) {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				startActivity(new Intent(VideoChallenge.this, VideoChallenge.class));
				finish();

			}

			else {
				Toast.makeText(getApplicationContext(), msg, 1000).show();

			}

			super.onPostExecute(result);

		}

	}

	/**
	 * Rates one challenge. num copies numStars when the task is constructed, so later changes to
	 * numStars do not affect a request already created.
	 */
	private class ChallVote extends AsyncTask<Void, Void, Void> {

		String member_id, type_id, msg = "Fatal Error", num = numStars;

		ProgressDialog progress;

		protected void onPreExecute() {
			super.onPreExecute();

			progress = new ProgressDialog(VideoChallenge.this);
			progress.setMessage("Loading...");
			progress.show();

		}

		protected Void doInBackground(Void... params) {
			// pid is chalngId as read when doInBackground runs; fromvid marks the vote as coming
			// from a challenge.
			String url = Webservices.BASE_URL + Webservices.POST_CHALLVOTE
					+ "member_id=" + getUserIdnew + "&pid=" + chalngId
					+ "&timeline=" + groupId + "&num=" + num
					+ "&fromvid=challange";
			ServiceHandler service = new ServiceHandler();
			String jsonStr = service.makeServiceCall(url, 1);

			try {

				JSONObject jsonObject = new JSONObject(jsonStr);

				type_id = jsonObject.getString("type_id");

				msg = jsonObject.getString("msg");

			}

			catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			return null;

		}

		protected void onPostExecute(Void result) {
			progress.dismiss();

			// Both branches restart the activity, so the screen reloads whether or not the vote
			// was accepted.
			if ("1".equals(type_id)) {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				startActivity(new Intent(VideoChallenge.this, VideoChallenge.class));
				finish();

			}

			else {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				startActivity(new Intent(VideoChallenge.this, VideoChallenge.class));
				finish();

			}

			super.onPostExecute(result);

		}

	}

	/**
	 * Rates the main post (postId) rather than a challenge, with fromvid=index; otherwise it works
	 * like ChallVote, including the restart in both branches.
	 */
	private class MainVote extends AsyncTask<Void, Void, Void> {

		String member_id, type_id, msg = "Fatal Error", num = numStars;

		ProgressDialog progress;

		protected void onPreExecute() {
			super.onPreExecute();

			progress = new ProgressDialog(VideoChallenge.this);
			progress.setMessage("Loading...");
			progress.show();

		}

		protected Void doInBackground(Void... params) {
			String url = Webservices.BASE_URL + Webservices.POST_MAINVOTE
					+ "member_id=" + getUserIdnew + "&pid=" + postId
					+ "&timeline=" + groupId + "&num=" + num
					+ "&fromvid=index";
			ServiceHandler service = new ServiceHandler();
			String jsonStr = service.makeServiceCall(url, 1);

			try {

				JSONObject jsonObject = new JSONObject(jsonStr);

				type_id = jsonObject.getString("type_id");

				msg = jsonObject.getString("msg");

			}

			catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			return null;

		}

		protected void onPostExecute(Void result) {
			progress.dismiss();

			if ("1".equals(type_id)) {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				startActivity(new Intent(VideoChallenge.this, VideoChallenge.class));
				finish();

			}

			else {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				startActivity(new Intent(VideoChallenge.this, VideoChallenge.class));
				finish();

			}

			super.onPostExecute(result);

		}

	}

	/**
	 * Sends a dislike for chalngId as the logged-in user; only success restarts the activity.
	 */
	private class PostDislikes extends AsyncTask<Void, Void, Void> {

		String member_id, type_id, msg = "Fatal Error";

		ProgressDialog progress;

		protected void onPreExecute() {
			super.onPreExecute();

			progress = new ProgressDialog(VideoChallenge.this);
			progress.setMessage("Loading...");
			progress.show();

		}

		protected Void doInBackground(Void... params) {
			String url = Webservices.BASE_URL
					+ Webservices.POST_CHALLENGEDISLIKES
					+ "post_id="
					+ chalngId
					+ "&loginid=" + getUserIdnew
					+ "&timeline=" + groupId;
			ServiceHandler service = new ServiceHandler();
			String jsonStr = service.makeServiceCall(url, 1);

			try {

				JSONObject jsonObject = new JSONObject(jsonStr);

				type_id = jsonObject.getString("type_id");

				msg = jsonObject.getString("msg");

			}

			catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			return null;

		}

		protected void onPostExecute(Void result) {
			progress.dismiss();

			if ("1".equals(type_id)) {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				startActivity(new Intent(VideoChallenge.this, VideoChallenge.class));
				finish();

			}

			else {
				Toast.makeText(getApplicationContext(), msg, 1000).show();

			}

			super.onPostExecute(result);

		}

	}

	/**
	 * Sends a like for chalngId as the logged-in user; only success restarts the activity, a
	 * failure just shows msg.
	 */
	private class PostLikes extends AsyncTask<Void, Void, Void> {

		String member_id, type_id, msg = "Fatal Error";

		ProgressDialog progress;

		protected void onPreExecute() {
			super.onPreExecute();

			progress = new ProgressDialog(VideoChallenge.this);
			progress.setMessage("Loading...");
			progress.show();

		}

		protected Void doInBackground(Void... params) {
			String url = Webservices.BASE_URL
					+ Webservices.POST_CHALLENGELIKES
					+ "post_id="
					+ chalngId + "&loginid=" + getUserIdnew
					+ "&timeline=" + groupId;
			ServiceHandler service = new ServiceHandler();
			String jsonStr = service.makeServiceCall(url, 1);

			try {

				JSONObject jsonObject = new JSONObject(jsonStr);

				type_id = jsonObject.getString("type_id");

				msg = jsonObject.getString("msg");

			}

			catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			return null;

		}

		protected void onPostExecute(Void result) {
			progress.dismiss();

			if ("1".equals(type_id)) {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				startActivity(new Intent(VideoChallenge.this, VideoChallenge.class));
				finish();

			}

			else {
				Toast.makeText(getApplicationContext(), msg, 1000).show();

			}

			super.onPostExecute(result);

		}

	}

	/**
	 * Builds one row per entry of GlobalArraylists.arrVideoChallenge, wiring each row's rating,
	 * like, dislike, comment, play and delete actions to that entry.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	class CustomChallengeAdapter extends BaseAdapter {
		public int getCount() {
			return GlobalArraylists.arrVideoChallenge.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call without reuse, so each row's listeners always
			// refer to the position they were built for.
			View view = inflater.inflate(R.layout.custom_lifeline, null);
			RelativeLayout layoutRelativeChallengeRate = (RelativeLayout) view
					.findViewById(R.id.layoutRelativeChallengeRate);
			// custom_lifeline is a shared row layout; the challenge rating section is switched on
			// for this list.
			layoutRelativeChallengeRate.setVisibility(View.VISIBLE);
			ImageView imageProfileLifeline = (ImageView) view
					.findViewById(R.id.imageProfileLifeline);
			ImageView imagePosted = (ImageView) view
					.findViewById(R.id.imagePosted);
			ImageView imageLikes = (ImageView) view
					.findViewById(R.id.imageLikes);
			ImageView imageDislikes = (ImageView) view
					.findViewById(R.id.imageDislikes);
			ImageView imageThumbnail = (ImageView) view
					.findViewById(R.id.imageThumbnail);
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.layoutNmbrPeopleChallenge);
			RelativeLayout layoutPeopleChallenge = (RelativeLayout) view
					.findViewById(R.id.layoutPeopleChallenge);
			TextView textNameLifeline = (TextView) view
					.findViewById(R.id.textNameLifeline);
			TextView textDate = (TextView) view.findViewById(R.id.textDate);
			TextView textTime = (TextView) view.findViewById(R.id.textTime);
			TextView textStatusLifeline = (TextView) view
					.findViewById(R.id.textStatus1);
			TextView textLikes = (TextView) view.findViewById(R.id.textLikes);
			TextView textDislikes = (TextView) view
					.findViewById(R.id.textDislikes);

			TextView textComments = (TextView) view
					.findViewById(R.id.textComments);
			TextView textRatingLifeline = (TextView) view
					.findViewById(R.id.textRating1);
			TextView textRatingTotalLifeline = (TextView) view
					.findViewById(R.id.textRatingTotal1);
			TextView textVoteCastLifeline = (TextView) view
					.findViewById(R.id.textVoteCast1);
			ImageView imageDelete = (ImageView) view
					.findViewById(R.id.imageDelete);
			imageThumbnail.setVisibility(View.VISIBLE);
			// The delete icon is shown only on challenges whose userId matches the logged-in
			// getUserIdnew.
			if (GlobalArraylists.arrVideoChallenge.get(position).userId
					.equals(getUserIdnew)) {
				imageDelete.setVisibility(View.VISIBLE);
			} else {
				imageDelete.setVisibility(View.GONE);
			}
			textLikes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View clickedView) {
					// The count arrives as text; "0" leaves the tap without effect, while any
					// positive count opens the list of users who liked it.
					int likeCount = Integer
							.parseInt(GlobalArraylists.arrVideoChallenge
									.get(position).challngeLike);
					if (likeCount > 0) {
						dialogLikesDislike(
								"like",
								"People who like this",
								GlobalArraylists.arrVideoChallenge.get(position).chalngId);
					}
				}
			});
			textDislikes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View clickedView) {
					int dislikeCount = Integer
							.parseInt(GlobalArraylists.arrVideoChallenge
									.get(position).chalngeDislike);
					if (dislikeCount > 0) {
						dialogLikesDislike(
								"dislike",
								"People who dislike this",
								GlobalArraylists.arrVideoChallenge.get(position).chalngId);
					}
				}
			});
			textComments.setText("Comments "
					+ GlobalArraylists.arrVideoChallenge.get(position)._comments);

			textRatingLifeline
					.setText("Rating: "
							+ GlobalArraylists.arrVideoChallenge.get(position).chalngRating);

			textRatingTotalLifeline
					.setText("/"
							+ GlobalArraylists.arrVideoChallenge.get(position).chalngTotalRate);

			textVoteCastLifeline
					.setText("("
							+ GlobalArraylists.arrVideoChallenge.get(position).challngTotalVotes
							+ " vote casts" + ")");

			RatingBar ratingChallengeVideoRate = (RatingBar) view
					.findViewById(R.id.ratingChallengeVideoRate);
			ratingChallengeVideoRate
					.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
						public void onRatingChanged(RatingBar ratingBar,
								float rating, boolean fromUser) {
							numStars = rating + "";

						}
					});
			Button btnSubmitRate1 = (Button) view
					.findViewById(R.id.btnSubmitRate1);
			btnSubmitRate1.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// chalngId and numStars are set before ChallVote is constructed, because it
					// copies numStars at construction and reads chalngId in the background.
					chalngId = GlobalArraylists.arrVideoChallenge.get(position).chalngId;
					numStars = ratingChallengeVideoRate.getRating() + "";
					new ChallVote().execute();

				}
			});
			imageDelete.setOnClickListener(new OnClickListener() {
				public void onClick(View clickedView) {
					String chId = GlobalArraylists.arrVideoChallenge.get(position).chalngId;

					new PostDelete(chId).execute();
				}
			});

			// The server rating is text, e.g. "3.5" fills three and a half stars.
			float rateChallenge = Float
					.parseFloat(GlobalArraylists.arrVideoChallenge
							.get(position).chalngRating);
			ratingChallengeVideoRate.setRating(rateChallenge);
			textLikes
					.setText("Likes "
							+ GlobalArraylists.arrVideoChallenge.get(position).challngeLike);
			textDislikes
					.setText("Dislikes "
							+ GlobalArraylists.arrVideoChallenge
									.get(position).chalngeDislike);

			textNameLifeline
					.setText(GlobalArraylists.arrVideoChallenge.get(position).userName);
			textTime.setText("checked on "
					+ GlobalArraylists.arrVideoChallenge.get(position).dateChallenge);
			String status = GlobalArraylists.arrVideoChallenge.get(position).decsChallenge;
			// An empty description hides the status line instead of showing a blank one.
			if (status.equals("")) {
				textStatusLifeline.setVisibility(View.GONE);
			} else {
				textStatusLifeline.setText(status);

			}

			Picasso.with(VideoChallenge.this)
					.load(GlobalArraylists.arrVideoChallenge
							.get(position).imageProfileChallenge)
					.into(imageProfileLifeline);
			Picasso.with(VideoChallenge.this)
					.load(GlobalArraylists.arrVideoChallenge
							.get(position)._videoThumbnail)
					.into(imagePosted);
			// Plays this challenge's video through VideoPlayActivity, which gets the path under
			// VPATH.
			imagePosted.setOnClickListener(new View.OnClickListener() {
				public void onClick(View clickedView) {

					String videoPath = GlobalArraylists.arrVideoChallenge
							.get(position).videoChallenge;
					shp.edit().putString("VPATH", videoPath).commit();
					startActivity(new Intent(VideoChallenge.this,
							VideoPlayActivity.class));
				}
			});
			textComments.setOnClickListener(new View.OnClickListener() {
				public void onClick(View clickedView) {
					// Opens comments for this challenge: commentType "c" and POSTID set to the
					// challenge id; onResume puts this screen's post id back afterwards.
					GlobalArraylists.commentType = "c";
					shp.edit()
							.putString(
									"POSTID",
									GlobalArraylists.arrVideoChallenge
											.get(position).chalngId).commit();
					startActivity(new Intent(VideoChallenge.this,
							Comments.class));
				}
			});
			imageLikes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View clickedView) {
					// The row's challenge id must be in chalngId before the task runs, since
					// PostLikes builds its URL from it.
					chalngId = GlobalArraylists.arrVideoChallenge.get(position).chalngId;

					new PostLikes().execute();
				}
			});
			imageDislikes.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					chalngId = GlobalArraylists.arrVideoChallenge.get(position).chalngId;
					new PostDislikes().execute();

				}
			});

			return view;
		}

	}

	/**
	 * Loads the main post and its challenges. It runs on every start, including each restart after
	 * a vote, like, dislike, delete or upload.
	 */
	private class GetChallengePosts extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressGridChallenge.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// pid is the main post id; page_owner and timeline come from the stored preferences.
			String url = Webservices.BASE_URL + Webservices.VIDEO_CHALENGE
					+ "member_id=" + getUserIdnew + "&page_owner=" + ownerId
					+ "&timeline=" + groupId + "&pid=" + postId;

			ServiceHandler service = new ServiceHandler();
			String jsonStr = service.makeServiceCall(url, 1);
			try {
				// Cleared first so a reload replaces rows; a parse error stops the loop, keeping
				// only rows added before it.
				GlobalArraylists.arrVideoChallenge.clear();
				JSONObject jsonObject = new JSONObject(jsonStr);

				// Fills the main-post fields; each entry overwrites the previous one, so the last
				// entry is what the header shows.
				JSONArray videoArray = jsonObject.getJSONArray("video");
				for (int i = 0; i < videoArray.length(); i++) {
					JSONObject videoObject = videoArray.getJSONObject(i);
					user_image = videoObject.getString("user_image");
					username = videoObject.getString("username");
					video_drive = videoObject.getString("video_drive");
					you_tube = videoObject.getString("you_tube");
					rating = videoObject.getString("rating");
					outof = videoObject.getString("outof");
					totalVotes = videoObject.getString("totalvotes");
					thumbnailVideo = videoObject.getString("video_thumb_url");
				}
				JSONArray challengeArray = jsonObject
						.getJSONArray("challanges");

				for (int i = 0; i < challengeArray.length(); i++) {
					JSONObject challengeObject = challengeArray
							.getJSONObject(i);
					String challange_id = challengeObject
							.getString("challange_id");
					String user_id = challengeObject.getString("user_id");
					String user_name = challengeObject.getString("user_name");
					String video = challengeObject.getString("video");
					String discription = challengeObject
							.getString("discription");
					// These locals shadow the activity fields date and rating, so challenge rows
					// never change the header values.
					String date = challengeObject.getString("date");
					String profile_image = challengeObject
							.getString("profile_image");
					String like = challengeObject.getString("like");
					String unlike = challengeObject.getString("unlike");
					String rating = challengeObject.getString("rating");
					String outOf = challengeObject.getString("outof");
					String totalvotes = challengeObject
							.getString("totalvotes");
					String video_thumb_url = challengeObject
							.getString("video_thumb_url");
					String comments = challengeObject.getString("comments");
					GlobalArraylists.arrVideoChallenge.add(new GlobalDatabase(
							challange_id, user_id, user_name, video,
							discription, date, profile_image, like, unlike,
							rating, outOf, totalvotes, video_thumb_url,
							comments));

				}
			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressGridChallenge.setVisibility(View.GONE);
			// The adapter is attached even after a failed load and shows whatever rows were
			// parsed.
			listChallengVideos.setAdapter(new CustomChallengeAdapter());
			// rating stays null when no "video" entry was read; returning here keeps
			// Float.parseFloat from receiving null.
			if (rating == null) {
				Toast.makeText(getApplicationContext(), "Fatal Error", Toast.LENGTH_LONG).show();
				return;
			}
			rate = Float.parseFloat(rating);

			ratingChallengeVideo.setRating(rate);
			textRating.setText("Rating: " + rating);
			textRatingTotal.setText("/" + outof);
			textVoteCast.setText("(" + totalVotes + " vote casts)");
			textNameChallenge.setText(username);
			// date and status come from the stored preferences, not from the server reply.
			textTimeChallenge.setText("checked on " + date);
			if (status.equals(""))
				textStatusChallenge.setVisibility(View.GONE);
			else {
				textStatusChallenge.setEmojiText(status);
			}
			Picasso.with(VideoChallenge.this).load(user_image)
					.into(imageProfileChallenge);
			Picasso.with(VideoChallenge.this).load(thumbnailVideo)
					.into(imagePostedChallenge);
			super.onPostExecute(result);
		}
	}

}
