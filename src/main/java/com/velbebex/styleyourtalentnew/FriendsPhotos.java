/*
 * Shows a member's photo albums, where the member id comes from the "FRIENDID" preference. On each
 * resume it fetches album covers and counts, then chains a second fetch of that member's profile
 * photos into the shared list GlobalArraylists.arrAllPhotos that backs the grid. Tapping an album
 * tile stores its title and type in GlobalArraylists and opens AllPics. Tapping a grid cell stores
 * its index as "positionphoto" and opens SwipePhotos. Deletion uses the index and id saved by a
 * cell's delete icon: it confirms in a dialog, calls the delete service, and on success removes
 * the entry and rebuilds the grid.
 */
package com.velbebex.styleyourtalentnew;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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

public class FriendsPhotos extends ActionBarActivity implements View.OnClickListener{
	private ImageView imageBackFriendsPhotos,imageTimelinePhotos,imageProfilePhotos,imageCoverPhotos;
	private TextView textHeaderPhotosFriends,textAddPhotoPhotos,textCoverCounts,textProfileCounts,textTimelineCounts;
	private GridView gridPhotos;
	private RelativeLayout llHeaderFriendsPhotos;
	private LinearLayout layoutCoverPic,layoutProflePic,layoutTimelinePic,imageAddPhotoPhotos;
	private SharedPreferences shp;
	/**
	 * pos and photoId are set by a cell's delete click and read later by DeleteImage, so they must
	 * be set before that task runs. pos indexes arrAllPhotos.
	 */
	private int pos;
	/**
	 * getUserId holds the FRIENDID preference value. coverPic, profilePic and timelinePic are
	 * filled by GetAlbums off the UI thread and read in its onPostExecute.
	 */
	String profilePic,coverPic,timelinePic,photoId,getUserId,username;
	PopupWindow popupWindowFullPhoto;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the no-title and fullscreen
		// settings come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.photos_layout);
		shp=getSharedPreferences("USER",MODE_PRIVATE);
		getUserId = shp.getString("FRIENDID", "");
		username=shp.getString("fname", "");
		// init must run before the listener below is attached, because it is what looks up
		// gridPhotos.
		init();
		
		gridPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// SwipePhotos receives the tapped index through the "positionphoto" preference,
				// which is committed before the activity starts. The index refers to arrAllPhotos
				// as it was last filled.
				shp.edit().putInt("positionphoto", position).commit();
				startActivity(new Intent(FriendsPhotos.this, SwipePhotos.class));
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			}
		});
	}
	
	void init(){
		textHeaderPhotosFriends=(TextView)findViewById(R.id.textHeaderPhotosFriends);
		// The header is the stored "fname" followed by " Photos"; an empty fname gives just "
		// Photos".
		textHeaderPhotosFriends.setText(username+" Photos");
		imageBackFriendsPhotos=(ImageView)findViewById(R.id.imageBackFriendsPhotos);
		llHeaderFriendsPhotos=(RelativeLayout)findViewById(R.id.llHeaderFriendsPhotos);
		llHeaderFriendsPhotos.setVisibility(View.VISIBLE);
		imageTimelinePhotos=(ImageView)findViewById(R.id.imageTimelinePhotos);
		imageProfilePhotos=(ImageView)findViewById(R.id.imageProfilePhotos);
		imageCoverPhotos=(ImageView)findViewById(R.id.imageCoverPhotos);
		imageAddPhotoPhotos=(LinearLayout)findViewById(R.id.imageAddPhotoPhotos);
		
		imageAddPhotoPhotos.setOnClickListener(this);
		textAddPhotoPhotos=(TextView)findViewById(R.id.textAddPhotoPhotos);
		textCoverCounts=(TextView)findViewById(R.id.textCoverCounts);
		textProfileCounts=(TextView)findViewById(R.id.textProfileCounts);
		textTimelineCounts=(TextView)findViewById(R.id.textTimelineCounts);
		gridPhotos=(GridView)findViewById(R.id.gridPhotos);
		layoutCoverPic=(LinearLayout)findViewById(R.id.layoutCoverPic);
		layoutProflePic=(LinearLayout)findViewById(R.id.layoutProflePic);
		layoutTimelinePic=(LinearLayout)findViewById(R.id.layoutTimelinePic);
		
		layoutTimelinePic.setOnClickListener(this);
		layoutProflePic.setOnClickListener(this);
		layoutCoverPic.setOnClickListener(this);
		
		imageBackFriendsPhotos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
				
			}
		});
		
	}
	
	

	@Override
	public void onClick(View arg0) {
		Intent intent;
		// Each album tap sets the shared CHECK_FRIENDS_USER to "friend" and sets photoTitle and
		// photoType before AllPics starts, so AllPics reads the album choice from these globals.
		GlobalArraylists.CHECK_FRIENDS_USER = "friend";
		switch (arg0.getId()) {
		case R.id.layoutCoverPic:
			GlobalArraylists.photoTitle = "Cover Photos";
			GlobalArraylists.photoType = "cover";
			intent = new Intent(FriendsPhotos.this, AllPics.class);
			startActivity(intent);
			overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			break;

		case R.id.layoutProflePic:

			GlobalArraylists.photoTitle = "Profile Photos";
			GlobalArraylists.photoType = "profile";
			intent = new Intent(FriendsPhotos.this, AllPics.class);
			startActivity(intent);
			overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			break;
		case R.id.layoutTimelinePic:

			GlobalArraylists.photoTitle = "Lifeline Photos";
			GlobalArraylists.photoType = "timeline";
			intent = new Intent(FriendsPhotos.this, AllPics.class);
			startActivity(intent);
			overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counts cached in GlobalArraylists are shown at once, and GetAlbums then refreshes them.
		// Because this runs on every resume, returning from AllPics or SwipePhotos refetches both
		// the albums and the photos.
		textCoverCounts.setText("("+GlobalArraylists.COVER_COUNT+")");
		textProfileCounts.setText("("+GlobalArraylists.PROFILE_COUNT+")");
		textTimelineCounts.setText("("+GlobalArraylists.TIMELINE_COUNT+")");
		new GetAlbums().execute();
	}

	private class GetUploadedPics extends AsyncTask<Void, Void, Void>{
		ProgressDialog progress;
		// Filled off the UI thread; handed to the grid's list in onPostExecute.
		ArrayList<GlobalDatabase> photos = new ArrayList<GlobalDatabase>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(FriendsPhotos.this);
			progress.setMessage("Loading...");
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Only the profile album of the FRIENDID member is requested, with member_id and album
			// passed as query parameters.
			String urltoSend = Webservices.BASE_URL+Webservices.GET_PICS+"member_id="+getUserId+"&album=profile";
			ServiceHandler service = new ServiceHandler();

			String jsonResponse = "";
			jsonResponse = service.makeServiceCall(urltoSend, 1);


			try {
				// The shared photo list is replaced in onPostExecute. If parsing fails, the grid
				// shows nothing, or only the entries read before the bad one.
				JSONObject jObject = new JSONObject(jsonResponse);

				JSONArray jsonArray = jObject.getJSONArray("photos");
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jobj = jsonArray.getJSONObject(i);

					String pics = jobj.getString("image_url");
					String pId = jobj.getString("post_id");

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
			// Clearing and refilling on the UI thread replaces the shared list in one step, just
			// before the new adapter reads it.
			GlobalArraylists.arrAllPhotos.clear();
			GlobalArraylists.arrAllPhotos.addAll(photos);
			gridPhotos.setAdapter(new CustomPhotosAdapter());
			super.onPostExecute(result);
		}
	}
	
	private class GetAlbums extends AsyncTask<Void, Void, Void>{
		ProgressDialog progress;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(FriendsPhotos.this);
			progress.setMessage("Loading...");
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String urltoSend = Webservices.BASE_URL+Webservices.GET_ALBUMS+getUserId;
			// Creating service handler class instance
			ServiceHandler service = new ServiceHandler();

			String jsonResponse = "";
			jsonResponse = service.makeServiceCall(urltoSend, 1);
			try {

				JSONObject jObject = new JSONObject(jsonResponse);

				 // Keys are read in order, so a missing key skips the rest. For example, without
				 // "profilecount", PROFILE_COUNT, timelinePic and TIMELINE_COUNT keep their
				 // earlier values, while coverPic, COVER_COUNT and profilePic are already updated.
				 coverPic = jObject.getString("cover");
				 GlobalArraylists.COVER_COUNT=jObject.getString("covercount");
				 profilePic = jObject.getString("profile");
				 GlobalArraylists.PROFILE_COUNT=jObject.getString("profilecount");
				 timelinePic = jObject.getString("timeline");
				 GlobalArraylists.TIMELINE_COUNT=jObject.getString("timelinecount");

			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.dismiss();
			// An empty URL skips the load, so that tile keeps whatever image it already shows.
			if(!"".equals(coverPic)){
				Picasso.with(FriendsPhotos.this).load(coverPic).placeholder(R.drawable.noimage).error(R.drawable.noimage).into(imageCoverPhotos);
			}
			if(!"".equals(profilePic)){
				Picasso.with(FriendsPhotos.this).load(profilePic).placeholder(R.drawable.noimage).error(R.drawable.noimage).into(imageProfilePhotos);
			}
			if(!"".equals(timelinePic)){
				Picasso.with(FriendsPhotos.this).load(timelinePic).placeholder(R.drawable.noimage).error(R.drawable.noimage).into(imageTimelinePhotos);
			}
			
			textCoverCounts.setText("("+GlobalArraylists.COVER_COUNT+")");
			textProfileCounts.setText("("+GlobalArraylists.PROFILE_COUNT+")");
			textTimelineCounts.setText("("+GlobalArraylists.TIMELINE_COUNT+")");
			
			// The photo grid fetch starts only after the albums finish, so the two loading dialogs
			// appear one after the other.
			new GetUploadedPics().execute();
			super.onPostExecute(result);
		}

	}
	
	class CustomPhotosAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count comes straight from the shared list, which is why every change to it in
			// this class is followed by a new adapter.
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

		@SuppressLint("NewApi") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, and convertView is not reused.
			View v = inflater.inflate(R.layout.custom_photos, null);
			
			ImageView imagePhotos = (ImageView)v.findViewById(R.id.imagePhotos);
			ImageView imageDeletePhoto = (ImageView)v.findViewById(R.id.imageDeletePhoto);
			
			// The delete icon is hidden on this screen. Its listener records the cell index and
			// photo id in the activity fields, then asks for confirmation.
			imageDeletePhoto.setVisibility(View.GONE);
			imageDeletePhoto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pos=position;
					photoId=GlobalArraylists.arrAllPhotos.get(position).pId;
					deletePhotoDialog();
				}
			});
			
			// Picasso shows R.drawable.noimage while loading and also when the load fails.
			Picasso.with(FriendsPhotos.this).load(GlobalArraylists.arrAllPhotos.get(position).pImage).placeholder(R.drawable.noimage).error(R.drawable.noimage).into(imagePhotos);
			return v;
		}

	}
	
	public void fullPhotoDialog(String path){
		///////////Custom Dialog
		final Dialog dialogFullPhoto = new Dialog(this, R.style.customdialogtheme);
		dialogFullPhoto.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogFullPhoto.setContentView(R.layout.full_photo);
		
		ImageView imageFullPhoto=(ImageView)dialogFullPhoto.findViewById(R.id.imageFullPic);
		
		Picasso.with(FriendsPhotos.this).load(path).placeholder(R.drawable.noimage).error(R.drawable.noimage).into(imageFullPhoto);
		dialogFullPhoto.show();
	}
	
	/**
	 * Builds a focusable, full-screen popup with path loaded into a GestureImageView, but does not
	 * show it; the caller must show the returned window.
	 */
	public PopupWindow popupWindowFullPhoto(String path){
		PopupWindow popupWindow = new PopupWindow(FriendsPhotos.this);
		View PopupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.full_photo, null);

		popupWindow.setFocusable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		GestureImageView imageFullPhoto = (GestureImageView) PopupView.findViewById(R.id.imageFullPic);
		
		Picasso.with(FriendsPhotos.this).load(path).into(imageFullPhoto);
		popupWindow.setContentView(PopupView);
		return popupWindow;
	}

	void deletePhotoDialog(){
		final AlertDialog alertDialog = new AlertDialog.Builder(FriendsPhotos.this).create();

		// Setting Dialog Title
		alertDialog.setTitle("Want to Delete");

		// Setting OK Button
		alertDialog.setButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// DeleteImage reads photoId and pos from the fields set by the tapped cell's
				// delete click.
				new DeleteImage().execute();
				alertDialog.dismiss();
			}
		});

		// Setting Cancel Button
		alertDialog.setButton2("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();	
			}
		});
		alertDialog.show();
	}

	private class DeleteImage extends AsyncTask<Void, Void, Void>{
		String mTypeId="",msg="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The photo id is appended directly to the delete URL.
			String urltoSend = Webservices.BASE_URL+Webservices.DELETE_PHOTO+photoId;
			// Creating service handler class instance
			ServiceHandler service = new ServiceHandler();

			String jsonResponse = "";
			jsonResponse = service.makeServiceCall(urltoSend, 1);


			try {
				JSONObject jObject = new JSONObject(jsonResponse);
				mTypeId = jObject.getString("type_id");
				msg = jObject.getString("msg");

			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only type_id "1" counts as success: it removes the entry at pos and rebuilds the
			// grid adapter. Any other value, including the empty default left after a parse
			// failure, leaves the list unchanged and only shows msg.
			if(mTypeId.equals("1")){
				GlobalArraylists.arrAllPhotos.remove(pos);
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				gridPhotos.setAdapter(new CustomPhotosAdapter());
			}else{
				Toast.makeText(getApplicationContext(), msg, 1000).show();
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The right-side transition reverses the left-side transitions this class uses when
		// opening other screens.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}
}
