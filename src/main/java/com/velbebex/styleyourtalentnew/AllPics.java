/*
 * Shows a grid of one member's photos from the album named by GlobalArraylists.photoType.
 * GetUploadedPics fetches the list and replaces the shared GlobalArraylists.arrAllPhotos, which
 * the adapter reads directly. Tapping a cell stores its index and opens SwipePhotos. When the
 * viewed member is the viewer, each cell shows a delete button. That button records the index and
 * photo id in fields, asks for confirmation, and runs DeleteImage. On success DeleteImage removes
 * the entry, rebuilds the grid and updates the album's shared count.
 */
package com.velbebex.styleyourtalentnew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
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

public class AllPics extends Activity
{

	private GridView gridPhotos;
	private ArrayList<String> arrPics = new ArrayList<String>();
	private String getUserId, photoId, getUserIdNew;
	private SharedPreferences shp;
	private ProgressBar progressAllPhotos;
	private int pos;
	private TextView textHeaderPhotos;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.all_pics);

		shp = getSharedPreferences("USER", MODE_PRIVATE);

		// In the "user" branch both ids come from USERID, so the adapter shows delete buttons.
		// Otherwise the viewed member is FRIENDID while the viewer stays USERID.
		if (GlobalArraylists.CHECK_FRIENDS_USER == "user")
		{
			getUserId = shp.getString("USERID", "");
			getUserIdNew = shp.getString("USERID", "");
		}
		else
		{
			getUserId = shp.getString("FRIENDID", "");
			getUserIdNew = shp.getString("USERID", "");

		}
		init();
		gridPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3)
			{
				// The tapped index is saved in preferences before SwipePhotos is opened; commit
				// writes synchronously, so the value is stored before the next activity starts.
				shp.edit().putInt("positionphoto", position).commit();
				startActivity(new Intent(AllPics.this, SwipePhotos.class));
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);


			}
		});
	}

	void init()
	{
		progressAllPhotos = (ProgressBar) findViewById(R.id.progressAllPhotos);
		textHeaderPhotos=(TextView)findViewById(R.id.textHeaderPhotos);
		textHeaderPhotos.setText(GlobalArraylists.photoTitle);
		gridPhotos = (GridView) findViewById(R.id.gridAllPhots);
		// Loading starts here, after the progress bar and grid it touches have been bound.
		new GetUploadedPics().execute();
	}

	PopupWindow popupWindowFullPhoto;
	/**
	 * Builds a title-less themed dialog and shows it at once; Picasso fills the image
	 * asynchronously, so the dialog may briefly appear empty.
	 */
	public void fullPhotoDialog(String path)
	{
		final Dialog dialogFullPhoto = new Dialog(AllPics.this,R.style.customdialogtheme);
		dialogFullPhoto.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogFullPhoto.setContentView(R.layout.full_photo);
		ImageView imageFullPhoto = (ImageView) dialogFullPhoto.findViewById(R.id.imageFullPic);

		Picasso.with(AllPics.this).load(path).into(imageFullPhoto);

		dialogFullPhoto.show();
	}

	
	/**
	 * Returns a focusable full-screen popup with a pinch-zoom image; the caller is responsible for
	 * showing it.
	 */
	public PopupWindow popupWindowFullPhoto(String path)
	{
		PopupWindow popupWindow=new PopupWindow(AllPics.this);
		LayoutInflater inflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v=inflater.inflate(R.layout.full_photo, null);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		GestureImageView imageFullPhoto=(GestureImageView)v.findViewById(R.id.imageFullPic);
		Picasso.with(AllPics.this).load(path).into(imageFullPhoto);
		popupWindow.setContentView(v);
		return popupWindow;
	}
	/**
	 * YES runs DeleteImage, which reads the pos and photoId fields set by the cell's delete button
	 * just before this dialog opened.
	 */
	void deletePhotoDialog()
	{
		final AlertDialog alertDialog = new AlertDialog.Builder(AllPics.this).create();
		alertDialog.setTitle("Want to Delete");

		alertDialog.setButton("YES", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				new DeleteImage().execute();

				alertDialog.dismiss();

			}
		});

		alertDialog.setButton2("NO", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	private class DeleteImage extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Defaults are empty so that onPostExecute can call equals even when parsing failed; ""
		 * never matches "1", so a failure takes the error toast.
		 */
		String mTypeId = "", msg = "";

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The photo id is appended directly to the delete endpoint.
			String url = Webservices.BASE_URL + Webservices.DELETE_PHOTO + photoId;

			ServiceHandler service = new ServiceHandler();

			String jsonStr = service.makeServiceCall(url, 1);

			try
			{
				JSONObject jsonobject = new JSONObject(jsonStr);
				mTypeId = jsonobject.getString("type_id");
				msg = jsonobject.getString("msg");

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
			// A type_id of "1" is treated as success; any other value just toasts the server's
			// msg.
			if (mTypeId.equals("1"))
			{
				// pos is an int, so this removes by index, e.g. pos 2 drops the third photo.
				GlobalArraylists.arrAllPhotos.remove(pos);
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				gridPhotos.setAdapter(new CustomPhotosAdapter());

				// Only the counter for the current album is refreshed, e.g. a cover album of 5
				// becomes "4" after one delete.
				if (GlobalArraylists.photoType.equals("cover"))
				{
					GlobalArraylists.COVER_COUNT = "" + GlobalArraylists.arrAllPhotos.size();
				}
				else if (GlobalArraylists.photoType.equals("profile"))
				{
					GlobalArraylists.PROFILE_COUNT = "" + GlobalArraylists.arrAllPhotos.size();
				}
				else if (GlobalArraylists.photoType.equals("timeline"))
				{
					GlobalArraylists.TIMELINE_COUNT = "" + GlobalArraylists.arrAllPhotos.size();
				}

			}
			else
			{
				Toast.makeText(getApplicationContext(), msg, 1000).show();
			}
		}

	}

	/**
	 * Reads GlobalArraylists.arrAllPhotos on every call, so replacing that list and setting a new
	 * adapter is what refreshes the grid.
	 */
	class CustomPhotosAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return GlobalArraylists.arrAllPhotos.size();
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

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View arg1, ViewGroup arg2)
		{
			// A fresh row is inflated on every call and the recycled view is ignored.
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.custom_photos, null);
			ImageView imagePhotos = (ImageView) v.findViewById(R.id.imagePhotos);
			ImageView imageDeletePhoto=(ImageView)v.findViewById(R.id.imageDeletePhoto);
			
			// The delete button appears only when the viewed member's id equals the viewer's id.
			if(getUserId.equals(getUserIdNew))
			{
				imageDeletePhoto.setVisibility(View.VISIBLE);
			}
			else
			{
				imageDeletePhoto.setVisibility(View.GONE);
			}
			
			imageDeletePhoto.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					// The clicked index and photo id are kept in activity fields because the
					// dialog and DeleteImage read them later.
					pos=position;
					photoId=GlobalArraylists.arrAllPhotos.get(position).pId;
					deletePhotoDialog();
				}
			});

			// The noimage drawable shows while loading and also if loading fails.
			Picasso.with(AllPics.this).load(GlobalArraylists.arrAllPhotos.get(position).pImage).placeholder(R.drawable.noimage).error(R.drawable.noimage)
					.into(imagePhotos);
			
			return v;
		}

	}

	private class GetUploadedPics extends AsyncTask<Void, Void, Void>
	{
		// Filled off the UI thread; handed to the grid's list in onPostExecute.
		ArrayList<GlobalDatabase> photos = new ArrayList<GlobalDatabase>();

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressAllPhotos.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			String url = Webservices.BASE_URL + Webservices.GET_PICS + "member_id=" + getUserId + "&album=" + GlobalArraylists.photoType;

			ServiceHandler service = new ServiceHandler();

			String jsonStr = service.makeServiceCall(url, 1);

			try
			{
				// Replaced in onPostExecute so reloads don't accumulate. A parse error leaves only
				// the photos read so far.
				JSONObject jsonObject = new JSONObject(jsonStr);
				// Each entry must carry image_url and post_id; a missing key ends parsing at that
				// entry.
				JSONArray jsonArray = jsonObject.getJSONArray("photos");
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonObject1=jsonArray.getJSONObject(i);
					String pics=jsonObject1.getString("image_url");
					String pId=jsonObject1.getString("post_id");
					photos.add(new GlobalDatabase(pId, pics));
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
			progressAllPhotos.setVisibility(View.GONE);
			// Clearing and refilling on the UI thread keeps the adapter from seeing a half-built
			// list; a failed fetch leaves the grid empty.
			GlobalArraylists.arrAllPhotos.clear();
			GlobalArraylists.arrAllPhotos.addAll(photos);
			gridPhotos.setAdapter(new CustomPhotosAdapter());
			super.onPostExecute(result);
		}

	}

}
