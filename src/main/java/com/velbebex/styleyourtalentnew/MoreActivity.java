/*
 * The screen lists account actions: each row either opens another screen or shows a dialog, and
 * creating the screen fetches the trending user and then the challenge winner from the web
 * service. The "USER" preferences carry state across screens: the member id is read once in
 * onCreate, FID and FIMAGE are written before FriendProfile is opened, and a successful logout
 * clears the whole file. Each network call runs in an AsyncTask whose doInBackground writes fields
 * of this activity; its onPostExecute reads them on the UI thread, and onClick reads them later.
 * TrendingUser's onPostExecute starts ChallengeWinner, so the two lookups run one after the other.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MoreActivity extends Activity implements View.OnClickListener
{
	/**
	 * Preferences file "USER"; it is read for the member id and gcm id, written for the friend
	 * profile and exit state, and cleared on successful logout.
	 */
	private SharedPreferences shp;
	Dialog dialogChangePassword;
	/**
	 * Member id read once in onCreate and sent as member_id by both the change-password and logout
	 * requests; it is an empty string if none is stored.
	 */
	private String getUserIdNew;
	private LinearLayout layoutFindFriends,layoutFindFriendsRequests, layoutPeopleKnow, layoutTradingUser, layoutProfile, layoutLogout,layoutMessages, layoutNotifications, layoutViewed, layoutChallengeWinner,layoutChangePassword;
	/**
	 * Set by TrendingUser in the background; these stay null until it finishes, or if the response
	 * fails to parse, and onClick treats that as no trending user.
	 */
	private String profile_id,username, profileimg;
	/**
	 * Set by ChallengeWinner in the same way, and checked the same way in onClick and in
	 * ChallengeWinner.onPostExecute.
	 */
	private String profileIdWin,usernameWin, profileImgWin;
	private TextView textChellengeWinner, textTrendingUser;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout);
		shp = getSharedPreferences("USER", MODE_PRIVATE);
		// The id is read before the tasks start because the POST tasks encode it into their
		// parameters.
		getUserIdNew=shp.getString("USERIDNEW", "");
		init();
		// Only the first lookup is started here; the challenge-winner lookup is chained from its
		// onPostExecute.
		new TrendingUser().execute();
		
	}
	/**
	 * Binds the two text views that the lookup tasks fill and registers this activity as the
	 * listener for every row, so onClick can dispatch on the view id.
	 */
	void init()
	{
		textChellengeWinner=(TextView)findViewById(R.id.textChellengeWinner);
		textTrendingUser=(TextView)findViewById(R.id.textTrendingUser);
		
		layoutPeopleKnow=(LinearLayout)findViewById(R.id.layoutPeopleKnow);
		layoutPeopleKnow.setOnClickListener(this);
		
		layoutTradingUser=(LinearLayout)findViewById(R.id.layoutTradingUser);
		layoutTradingUser.setOnClickListener(this);
		
		layoutProfile=(LinearLayout)findViewById(R.id.layoutProfile);
		layoutProfile.setOnClickListener(this);
		
		layoutLogout=(LinearLayout)findViewById(R.id.layoutLogout);
		layoutLogout.setOnClickListener(this);
		
		layoutMessages=(LinearLayout)findViewById(R.id.layoutMessages);
		layoutMessages.setOnClickListener(this);
		
		layoutNotifications=(LinearLayout)findViewById(R.id.layoutNotifications);
		layoutNotifications.setOnClickListener(this);
		
		layoutChallengeWinner=(LinearLayout)findViewById(R.id.layoutChallengeWinner);
		layoutChallengeWinner.setOnClickListener(this);
		
		layoutViewed=(LinearLayout)findViewById(R.id.layoutViewed);
		layoutViewed.setOnClickListener(this);
		
		layoutChangePassword=(LinearLayout)findViewById(R.id.layoutChangePassword);
		layoutChangePassword.setOnClickListener(this);
		
		layoutFindFriends=(LinearLayout)findViewById(R.id.layoutFindFriends);
		layoutFindFriends.setOnClickListener(this);
		
		layoutFindFriendsRequests=(LinearLayout)findViewById(R.id.layoutFindFriendsRequests);
		layoutFindFriendsRequests.setOnClickListener(this);
	}
	@Override
	public void onClick(View v)
	{
		// Rows not listed fall through to default and do nothing.
		switch (v.getId())
		{
			case R.id.layoutProfile:
				startActivity(new Intent(this, UserProfile.class));
				break;
			case R.id.layoutMessages:
				startActivity(new Intent(this, MessageActivity.class));
				break;
			case R.id.layoutNotifications:
				startActivity(new Intent(this,Notifications.class));
				break;
				
			case R.id.layoutPeopleKnow:
				startActivity(new Intent(this,PeopleYouKnow.class));
				break;
				
			case R.id.layoutTradingUser:
				// The id is null if the lookup has not finished or failed to parse, and empty if
				// the server sent an empty id; both cases show the toast instead of opening a
				// profile.
				if(profile_id == null || profile_id.equals(""))
				{
					Toast.makeText(getApplicationContext(), "No Treding User found", 1000).show();
				}
				else
				{
					// commit writes synchronously, so FID and FIMAGE are stored before the next
					// screen starts.
					shp.edit().putString("FID", profile_id).putString("FIMAGE",profileimg).commit();
					startActivity(new Intent(this,FriendProfile.class));
				}
				break;
				
			case R.id.layoutChallengeWinner:
				if(profileIdWin == null || profileIdWin.equals(""))
				{
					Toast.makeText(getApplicationContext(), "No Challenge Winner found", 1000).show();
				}
				else
				{
					// Uses the same FID and FIMAGE keys as the trending row, so whichever row was
					// tapped last decides what is stored.
					shp.edit().putString("FID", profileIdWin).putString("FIMAGE",profileImgWin).commit();
					startActivity(new Intent(this,FriendProfile.class));
				}
				break;
			case R.id.layoutViewed:
				startActivity(new Intent(this,ViewedActivity.class));
				break;
			case R.id.layoutChangePassword:
				dialogChangePassword();
				break;
				
			case R.id.layoutFindFriends:
				startActivity(new Intent(this,RequestAcceptRejectLR.class));
				// The slide animation is applied because overridePendingTransition is called right
				// after startActivity.
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				break;
			case R.id.layoutFindFriendsRequests:
				startActivity(new Intent(this,PendingRequests.class));
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				break;
			case R.id.layoutLogout:
				logout();
				break;

			default:
				break;
		}
	}
	@Override
	public void onBackPressed()
	{
		// Back does not close the screen directly; it opens a confirmation dialog.
		goOutsideorNot();
	}
	void goOutsideorNot()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// Setting Dialog Title
		alertDialogBuilder.setTitle("Exit?");
		// Setting Dialog Message
		alertDialogBuilder.setMessage("Want to exit!").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				String userId = shp.getString("USERIDNEW", "");
				// On confirm, the group keys are reset to the Home values and USERIDNEW is copied
				// into USERID before the online-check service is stopped and the screen finishes.
				shp.edit().putString("groupname", "Home").putString("groupid", "").putString("HOME", "home").putString("USERID", userId).commit();
				stopService(new Intent(MoreActivity.this, ServiceCheckOnline.class));
				MoreActivity.this.finish();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	void logout()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// Setting Dialog Title
		alertDialogBuilder.setTitle("Logout?");
		// Setting Dialog Message
		alertDialogBuilder.setMessage("Want to logout!").setCancelable(true).setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// The gcm id is read at tap time; if none is stored it is sent as an empty
				// parameter.
				new PostLogout(shp.getString("gcmid", "")).execute();
				
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Percent-encodes a value for a form body or query string, for example "a b&c" becomes
	 * "a+b%26c". UTF-8 is always supported, so the checked exception is rethrown unchecked.
	 */
	private static String encodeParam(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Builds a new untitled dialog each time it is called, with a transparent background, centred,
	 * and not dimming the screen behind it.
	 */
	void dialogChangePassword()
	{
		dialogChangePassword = new Dialog(this);
		dialogChangePassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogChangePassword.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		Window window = dialogChangePassword.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		
		wlp.gravity = Gravity.CENTER;
		// AND with the inverted mask clears only the dim flag and leaves the other window flags
		// set.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		
		// The content is set after requestWindowFeature, because window features must be requested
		// before content is added.
		dialogChangePassword.setContentView(R.layout.custom_changepaswd);
		
		final EditText editChangePassword = (EditText)dialogChangePassword.findViewById(R.id.editChangePassword);
		final EditText editConfirmChangePassword = (EditText)dialogChangePassword.findViewById(R.id.editConfirmChangePassword);
		Button btnSubmitChangePassword    = (Button)dialogChangePassword.findViewById(R.id.btnSubmitChangePassword);
		btnSubmitChangePassword.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// The two fields are compared as exact strings, so two empty fields count as a
				// match and are submitted.
				if((editChangePassword.getText().toString()).equals(editConfirmChangePassword.getText().toString()))
				{
					String password = editChangePassword.getText().toString();
					new PostChangePassword(password).execute();
				}
				else
				{
					Toast.makeText(MoreActivity.this, "Password and confirm password does not match", 1000).show();
				}
			}
		});
		dialogChangePassword.show();
	}
	/**
	 * Sends the new password for the stored member id and shows the server's msg. The dialog is
	 * closed only when type_id is "1".
	 */
	private class PostChangePassword extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog progress;
		String type_id,msg,member_id;
		String _password;

		public PostChangePassword(String password)
		{
			this._password=password;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			 progress = new ProgressDialog(MoreActivity.this);
			 progress.setMessage("Loading...");
			 progress.show();
		}
		
		@Override
		protected Void doInBackground(Void... arg0)
		{
			String url = Webservices.BASE_URL+Webservices.POST_CHANGEPASSWORD;
			// Both values are encoded, so a password such as "p&ss" is sent as "p%26ss" and cannot
			// split the body into extra parameters.
			String body = "member_id="+encodeParam(getUserIdNew)+"&password="+encodeParam(_password);
			
			ServiceHandler servicehandler = new ServiceHandler();
			// This call passes mode 2 with a separate body, whereas PostLogout passes 1 and puts
			// its parameters in the URL.
			String jsonStr = servicehandler.makeServiceCall(url, 2, body);
			try
			{
				JSONObject response = new JSONObject(jsonStr);
				// getString throws JSONException when a key is missing; the exception is caught,
				// leaving type_id and msg null.
				type_id=response.getString("type_id");
				msg=response.getString("msg");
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
			progress.dismiss();
			// Calling equals on the literal means a null type_id falls to the else branch without
			// throwing.
			if("1".equals(type_id))
			{
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				// The dialog is dismissed only on success, so after a failure the user can edit
				// the fields and submit again.
				dialogChangePassword.dismiss();
			}
			else
			{
				// If the response could not be parsed, msg is null and a fixed message is shown
				// instead.
				Toast.makeText(getApplicationContext(), msg == null ? "Password not changed" : msg, 1000).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Tells the server that this member id and gcm id have logged out. On type_id "1" it stops the
	 * online-check service, clears the preferences and opens Login.
	 */
	private class PostLogout extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog progress;
		String type_id,msg,_gcmId;

		public PostLogout(String gcm_id)
		{
			this._gcmId=gcm_id;
			
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			 progress = new ProgressDialog(MoreActivity.this);
			 progress.setMessage("Loading...");
			 progress.show();
		}
		
		@Override
		protected Void doInBackground(Void... arg0)
		{
			// The encoded parameters are appended directly after Webservices.LOGOUT; no separator
			// is added here.
			String url = Webservices.BASE_URL+Webservices.LOGOUT+"member_id="+encodeParam(getUserIdNew)+"&gcm_id="+encodeParam(_gcmId);
			
			ServiceHandler servicehandler = new ServiceHandler();
			String jsonStr = servicehandler.makeServiceCall(url, 1);
			try
			{
				JSONObject response = new JSONObject(jsonStr);
				
				type_id=response.getString("type_id");
				msg=response.getString("msg");
				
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
			progress.dismiss();
			if("1".equals(type_id))
			{
				stopService(new Intent(MoreActivity.this, ServiceCheckOnline.class));
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				// clear removes every key in "USER", including the member id, gcm id, FID and
				// FIMAGE, before Login is started.
				getSharedPreferences("USER", MODE_PRIVATE).edit().clear().commit();
				startActivity(new Intent(MoreActivity.this,Login.class));
				finish();
				finish();
			}
			else
			{
				Toast.makeText(getApplicationContext(), msg == null ? "Logout failed" : msg, 1000).show();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Fetches the challenge winner into the activity's profileIdWin, usernameWin and profileImgWin
	 * fields. It runs only after TrendingUser has finished.
	 */
	private class ChallengeWinner extends AsyncTask<Void, Void, Void>
	{
		String type_id,msg;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... arg0)
		{
			String url = Webservices.BASE_URL+Webservices.GET_CHALLENGEWINNER;
			
			ServiceHandler servicehandler = new ServiceHandler();
			String jsonStr = servicehandler.makeServiceCall(url, 1);
			try
			{
				JSONObject response = new JSONObject(jsonStr);
				// These fields are written on the background thread and read on the UI thread in
				// onPostExecute and onClick.
				profileIdWin=response.getString("profile_id");
				usernameWin=response.getString("username");
				profileImgWin=response.getString("profileimg");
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
			// A null id means the response failed to parse; an empty id means the server returned
			// none. Both cases show the no-record text.
			if (profileIdWin == null || profileIdWin.equals(""))
			{
				textChellengeWinner.setText("No Record for Challenge Winner");
			}
			else
			{
				textChellengeWinner.setText(usernameWin + " is a Challenge Winner");
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Fetches the trending user into profile_id, username and profileimg, updates its text view,
	 * and then starts the challenge-winner lookup.
	 */
	private class TrendingUser extends AsyncTask<Void, Void, Void>
	{
		String type_id,msg;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... arg0)
		{
			String url = Webservices.BASE_URL+Webservices.GET_TRENDINGUSER;
			
			ServiceHandler servicehandler = new ServiceHandler();
			String jsonStr = servicehandler.makeServiceCall(url, 1);
			try
			{
				JSONObject response = new JSONObject(jsonStr);
				profile_id=response.getString("profile_id");
				username=response.getString("username");
				profileimg=response.getString("profileimg");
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
			if (profile_id == null || profile_id.equals(""))
			{
				textTrendingUser.setText("No Record for Trending User");
			}
			else
			{
				textTrendingUser.setText(username + " is most Trending User");
			}
			// Started here, not in onCreate, so the requests run in sequence; it starts whether or
			// not the trending lookup succeeded.
			new ChallengeWinner().execute();
			super.onPostExecute(result);
		}
	}
}
