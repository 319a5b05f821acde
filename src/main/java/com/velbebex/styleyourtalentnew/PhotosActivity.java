/*
 * Shows the signed-in member's three photo albums (cover, profile and timeline) as tiles with a
 * thumbnail and a count each, and a grid of profile photos that can be opened or deleted. Each
 * onResume runs GetAlbums, and its onPostExecute starts GetUploadedPics, so the tiles and counts
 * are refreshed before the grid list reloads. The album choice, the counts and the grid's photo
 * list are shared with other screens through static fields of GlobalArraylists. The tapped grid
 * index is passed on through the "USER" shared preferences. A delete goes from the grid button to
 * deletePhotoDialog and then to DeleteImage, which reads the pos and photoId fields that the
 * button set.
 */
package com.velbebex.styleyourtalentnew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.GlobalDatabase;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;
import com.polites.android.GestureImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotosActivity extends Activity implements View.OnClickListener {

	private LinearLayout layoutTimelinePic, layoutProflePic, layoutCoverPic,
			imageAddPhotoPhotos;
	private ImageView imageTimelinePhotos, imageProfilePhotos,
			imageCoverPhotos;
	private TextView textAddPhotoPhotos, textCoverCounts, textProfileCounts,
			textTimelineCounts;
	private SharedPreferences shp;
	/**
	 * A grid row's delete button sets photoId and pos together, and DeleteImage reads them later.
	 * getUserId is read once in onCreate and is appended to every request URL.
	 */
	String photoId, getUserId;
	PopupWindow popupWindowFullPhoto;
	/**
	 * GetAlbums writes these thumbnail URLs on its background thread and reads them in its
	 * onPostExecute. They stay null until a reply first parses.
	 */
	String coverPic, profilePic, timelinePic;
	private GridView gridPhotos;
	private int pos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_layout);
		shp = getSharedPreferences("USER", MODE_PRIVATE);
		// If no "USERID" is stored, the empty default is sent as-is in the request URLs.
		getUserId = shp.getString("USERID", "");
		init();

		gridPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				
				// The swipe screen gets the tapped index only through "positionphoto" in the
				// preferences, not through the Intent. commit() writes the value synchronously,
				// before startActivity runs.
				shp.edit().putInt("positionphoto", position).commit();
				startActivity(new Intent(PhotosActivity.this, SwipePhotos.class));
				// This assumes the activity is embedded in a parent activity, because getParent()
				// returns null otherwise.
				getParent().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			}
		});
	}

	void init() {
		imageTimelinePhotos = (ImageView) findViewById(R.id.imageTimelinePhotos);
		imageProfilePhotos = (ImageView) findViewById(R.id.imageProfilePhotos);
		imageCoverPhotos = (ImageView) findViewById(R.id.imageCoverPhotos);
		imageAddPhotoPhotos = (LinearLayout) findViewById(R.id.imageAddPhotoPhotos);
		imageAddPhotoPhotos.setOnClickListener(this);

		textAddPhotoPhotos = (TextView) findViewById(R.id.textAddPhotoPhotos);
		textCoverCounts = (TextView) findViewById(R.id.textCoverCounts);
		textProfileCounts = (TextView) findViewById(R.id.textProfileCounts);
		textTimelineCounts = (TextView) findViewById(R.id.textTimelineCounts);

		gridPhotos = (GridView) findViewById(R.id.gridPhotos);

		layoutCoverPic = (LinearLayout) findViewById(R.id.layoutCoverPic);
		layoutProflePic = (LinearLayout) findViewById(R.id.layoutProflePic);
		layoutTimelinePic = (LinearLayout) findViewById(R.id.layoutTimelinePic);

		layoutTimelinePic.setOnClickListener(this);
		layoutProflePic.setOnClickListener(this);
		layoutCoverPic.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each tile passes its title and album type to AllPics only through these static fields,
		// never through the Intent.
		GlobalArraylists.CHECK_FRIENDS_USER = "user";
		switch (v.getId()) {
		case R.id.layoutCoverPic:
			GlobalArraylists.photoTitle = "Cover Photos";	
			GlobalArraylists.photoType = "cover";
			startActivity(new Intent(PhotosActivity.this, AllPics.class));
			getParent().overridePendingTransition(R.anim.trans_left_in,
					R.anim.trans_left_out);
			break;
		case R.id.layoutProflePic:
			GlobalArraylists.photoTitle = "Profile Photos";
			GlobalArraylists.photoType = "profile";
			startActivity(new Intent(PhotosActivity.this, AllPics.class));
			getParent().overridePendingTransition(R.anim.trans_left_in,
					R.anim.trans_left_out);
			break;
		case R.id.layoutTimelinePic:
			GlobalArraylists.photoTitle = "Lifeline Photos";
			GlobalArraylists.photoType = "timeline";
			startActivity(new Intent(PhotosActivity.this, AllPics.class));
			getParent().overridePendingTransition(R.anim.trans_left_in,
					R.anim.trans_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The last known counts are shown at once, possibly from an earlier visit. GetAlbums then
		// fetches fresh values and rewrites them, so every return to this screen repeats both
		// requests.
		textCoverCounts.setText("(" + GlobalArraylists.COVER_COUNT + ")");
		textProfileCounts.setText("(" + GlobalArraylists.PROFILE_COUNT + ")");
		textTimelineCounts.setText("(" + GlobalArraylists.TIMELINE_COUNT + ")");
		new GetAlbums().execute();
	}

	/**
	 * Opens a title-less dialog with the image at path, showing noimage while it loads and if it
	 * fails.
	 */
	public void fullPhotoDialog(String path) {
		final Dialog dialogFullPhoto = new Dialog(PhotosActivity.this,
				com.velbebex.styleyourtalentnew.R.style.customdialogtheme);
		dialogFullPhoto.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialogFullPhoto.setContentView(R.layout.full_photo);

		ImageView imageFullPhoto = (ImageView) dialogFullPhoto
				.findViewById(R.id.imageFullPic);

		Picasso.with(this).load(path).placeholder(R.drawable.noimage)
				.error(R.drawable.noimage).into(imageFullPhoto);

		dialogFullPhoto.show();
	}

	@Override
	public void onBackPressed() {
		goOutsideorNot();
	}

	/**
	 * setCancelable(false) means the dialog can only be closed by a button, not by Back or an
	 * outside touch. Yes resets the session preferences, stops ServiceCheckOnline and finishes. No
	 * only cancels the dialog.
	 */
	void goOutsideorNot() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				PhotosActivity.this);

		// set title
		alertDialogBuilder.setTitle("Exit?");

		// set dialog message
		alertDialogBuilder
				.setMessage("Want to exit!")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// "USERID" is overwritten with "USERIDNEW", or with an empty
								// string if that key is absent, and the group is reset to Home.
								String userId = shp.getString("USERIDNEW", "");
								shp.edit().putString("groupname", "Home").putString("groupid", "").putString("HOME", "home").putString("USERID", userId).commit();
								stopService(new Intent(PhotosActivity.this, ServiceCheckOnline.class));
								finish();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Builds a full-screen, focusable popup whose GestureImageView holds the image at path, but
	 * does not show it; the caller must show it. Unlike fullPhotoDialog, it sets no placeholder or
	 * error image.
	 */
	public PopupWindow popupWindowFullPhoto(String path) {
		PopupWindow popupWindow = new PopupWindow(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.full_photo, null);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		GestureImageView imageFullPhoto = (GestureImageView) view.findViewById(R.id.imageFullPic);

		Picasso.with(PhotosActivity.this).load(path).into(imageFullPhoto);
		popupWindow.setContentView(view);
		return popupWindow;
	}

	/**
	 * First of the two chained loads. It keeps a progress dialog open from onPreExecute until
	 * onPostExecute.
	 */
	private class GetAlbums extends AsyncTask<Void, Void, Void> {
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(PhotosActivity.this);
			progress.setMessage("Loading...");
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The user id is appended raw, with no URL encoding.
			String url = Webservices.BASE_URL + Webservices.GET_ALBUMS+getUserId;
			String jsonStr = new ServiceHandler().makeServiceCall(url, 1);
			// A missing key throws at that field. Fields assigned before it keep their new values,
			// and the rest keep their old ones.
			try {
				JSONObject response = new JSONObject(jsonStr);

				coverPic = response.getString("cover");
				GlobalArraylists.COVER_COUNT = response.getString("covercount"); 
				profilePic = response.getString("profile");
				GlobalArraylists.PROFILE_COUNT = response.getString("profilecount");
				timelinePic = response.getString("timeline");
				GlobalArraylists.TIMELINE_COUNT = response.getString("timelinecount");
			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.dismiss();

			// Putting the "" literal first avoids a NullPointerException while a URL is still
			// null. An empty URL leaves the tile's current image unchanged.
			if (!"".equals(coverPic)) {
				Picasso.with(PhotosActivity.this).load(coverPic)
						.placeholder(R.drawable.noimage).error(R.drawable.noimage)
						.into(imageCoverPhotos);
			}

			

			if (!"".equals(profilePic)) {
				Picasso.with(PhotosActivity.this).load(profilePic)
						.placeholder(R.drawable.noimage).error(R.drawable.noimage)
						.into(imageProfilePhotos);
			}

			if (!"".equals(timelinePic)) {
				Picasso.with(PhotosActivity.this).load(timelinePic)
						.placeholder(R.drawable.noimage).error(R.drawable.noimage)
						.into(imageTimelinePhotos);
			}
			
			
			// The counts are rewritten from the statics even when parsing failed, so stale counts
			// stay on screen.
			textCoverCounts.setText("(" + GlobalArraylists.COVER_COUNT + ")");
			textProfileCounts.setText("(" + GlobalArraylists.PROFILE_COUNT + ")");
			textTimelineCounts.setText("(" + GlobalArraylists.TIMELINE_COUNT + ")");
			
			
			// The grid load starts only after the album results are shown, so the two progress
			// dialogs appear one after the other rather than together.
			new GetUploadedPics().execute();
			super.onPostExecute(result);
		}
	}

	/**
	 * YES runs DeleteImage for whatever photoId holds at that moment. NO only dismisses the
	 * dialog.
	 */
	void deletePhotoDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(
				PhotosActivity.this).create();

		alertDialog.setTitle("Want to Delete");

		alertDialog.setButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				new DeleteImage().execute();
				alertDialog.dismiss();
			}
		});
		alertDialog.setButton2("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
	/**
	 * Runs without any progress indicator. mTypeId starts as "", so a reply that fails to parse
	 * falls into the else branch instead of dereferencing null.
	 */
	private class DeleteImage extends AsyncTask<Void, Void, Void> {

		String mTypeId = "";
		String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// photoId is appended raw, like the user id in the other requests.
			String url = Webservices.BASE_URL+Webservices.DELETE_PHOTO+photoId;
			String jsonStr = new ServiceHandler().makeServiceCall(url, 1);

			try {
				JSONObject response = new JSONObject(jsonStr);
				mTypeId = response.getString("type_id");
				msg = response.getString("msg");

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
			super.onPostExecute(result);
				// "1" means the server deleted the photo. The local entry is removed by pos, the
				// index captured when the button was tapped, so the list must not have reloaded in
				// between or a different entry goes.
				if (mTypeId.equals("1"))
				{
					GlobalArraylists.arrAllPhotos.remove(pos);
					Toast.makeText(getApplicationContext(), msg, 1000).show();
					
					// A new adapter makes the grid redraw from the shortened list.
					gridPhotos.setAdapter(new CustomPhotosAdapter());
					// The count is recomputed locally from the list size rather than fetched
					// again. For example, 5 photos with one deleted shows "(4)". Only the profile
					// count changes, because the grid holds only that album.
					GlobalArraylists.PROFILE_COUNT = "" + GlobalArraylists.arrAllPhotos.size();
					textProfileCounts.setText("(" + GlobalArraylists.PROFILE_COUNT + ")");

				} 
				else
				{
					Toast.makeText(getApplicationContext(), msg, 1000).show();
				}

		}
	}
	/**
	 * Sends a logout request for getUserId. On type_id "1" it does the same preference reset and
	 * service stop as the exit dialog's Yes, then finishes. Otherwise it toasts msg, which stays
	 * "Fatal Error" if the reply never parsed.
	 */
	private class PostLogout extends AsyncTask<Void, Void, Void> {

		ProgressDialog progress;
		String type_id;
		String msg = "Fatal Error";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progress = new ProgressDialog(PhotosActivity.this);
			progress.setMessage("Loading...");
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = "http://talentsite.example/webservices/logout.php?member_id="+getUserId;
			String jsonStr = new ServiceHandler().makeServiceCall(url, 1);

			try {
				JSONObject response = new JSONObject(jsonStr);
				type_id = response.getString("type_id");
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

			// Putting "1" first makes a null type_id, left by a failed parse, simply not match.
			if ("1".equals(type_id)) {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				String userId = shp.getString("USERIDNEW", "");
				shp.edit().putString("groupname", "Home").putString("groupid", "").putString("HOME", "home").putString("USERID", userId).commit();
				stopService(new Intent(PhotosActivity.this, ServiceCheckOnline.class));
				finish();

			} else {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
			}
			super.onPostExecute(result);
		}

	}
	/**
	 * Loads the list of profile-album photos that backs the grid.
	 */
	private class GetUploadedPics extends AsyncTask<Void, Void, Void> {

		ProgressDialog progress;
		// Filled off the UI thread; handed to the grid's list in onPostExecute.
		ArrayList<GlobalDatabase> photos = new ArrayList<GlobalDatabase>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progress = new ProgressDialog(PhotosActivity.this);
			progress.setMessage("Loading...");
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// album=profile is fixed here, which is why DeleteImage updates only the profile
			// count.
			String url = Webservices.BASE_URL+Webservices.GET_PICS+"member_id="+getUserId+"&album=profile";
			String jsonStr = new ServiceHandler().makeServiceCall(url, 1);

			try {
				JSONObject response = new JSONObject(jsonStr);
				JSONArray jsonArray = response.getJSONArray("photos");
				// Each entry becomes GlobalDatabase(post_id, image_url). An error part-way through
				// keeps the entries already added, so 3 good entries followed by a bad 4th still
				// shows 3.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);

					String pics = jsonObject1.getString("image_url");
					String pId = jsonObject1.getString("post_id");

					photos.add(new GlobalDatabase(pId, pics));
				}
			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.dismiss();
			// The shared list is swapped on the UI thread only after the download finishes, so the
			// adapter never sees a half-filled list. Clearing first stops repeated onResume loads
			// from duplicating entries.
			GlobalArraylists.arrAllPhotos.clear();
			GlobalArraylists.arrAllPhotos.addAll(photos);
			gridPhotos.setAdapter(new CustomPhotosAdapter());
			super.onPostExecute(result);
		}

	}
	/**
	 * Reads GlobalArraylists.arrAllPhotos directly, so its count and its rows follow that shared
	 * list. getItem and getItemId both return the position.
	 */
	class CustomPhotosAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return GlobalArraylists.arrAllPhotos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			
			// A new row is inflated on every call, and the recycled view arg1 is not reused.
			LayoutInflater inflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view=inflater.inflate(R.layout.custom_photos, null);
			ImageView imagePhotos=(ImageView) view.findViewById(R.id.imagePhotos);
			ImageView imageDeletePhoto=(ImageView) view.findViewById(R.id.imageDeletePhoto);
			imageDeletePhoto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The position and post id are stored in activity fields before confirmation,
					// because deletePhotoDialog and DeleteImage take no arguments.
					pos = position;
					photoId=GlobalArraylists.arrAllPhotos.get(position).pId;
					deletePhotoDialog();
				}
			});
			Picasso.with(PhotosActivity.this).load(GlobalArraylists.arrAllPhotos.get(position).pImage).placeholder(R.drawable.noimage).error(R.drawable.noimage).into(imagePhotos);
			return view;
		}


		
		
	}
}
