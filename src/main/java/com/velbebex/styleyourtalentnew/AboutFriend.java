/*
 * Shows another member's profile read-only. onCreate reads the viewer and viewed member ids from
 * the "USER" preferences, binds the views in init and starts GetUserDeta. GetUserDeta fetches the
 * profile JSON off the UI thread and stores each value in the activity's fields. onPostExecute
 * then copies those fields into the text fields on the UI thread. init must run before the task
 * starts, because onPreExecute already shows the progress bar.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutFriend extends Activity
{
	
	private ImageView imageBackFAbout;
	private EditText editFirstName,editLastName,editUsername,editContact,editEmail,editGender,editDOB;
	private String getUserId,genders,getFId,getFImage,getUserIdNew,profileId,firstName,lastName,userName,contact,email,dob,cover_image,interested;
	private TextView textHeaderAbout;
	private ProgressBar progressFAbout;
	SharedPreferences shp;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.friends_detail);
		
		shp=getSharedPreferences("USER",MODE_PRIVATE);
		getUserId=shp.getString("USERID", "");
		getUserIdNew=shp.getString("USERIDNEW", "");
		// FID names the member whose profile is shown; FriendListActivity writes it when a friend
		// cell is tapped.
		getFId=shp.getString("FID", "");
		init();
		
		// The task is started before the back listener is attached, but both only need the views
		// bound by init above.
		new GetUserDeta().execute();
		
		imageBackFAbout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				onBackPressed();
			}
		});
		
	}
	
	void init()
	{
		imageBackFAbout=(ImageView)findViewById(R.id.imageBackFAbout);
		progressFAbout=(ProgressBar)findViewById(R.id.progressFAbout);
		textHeaderAbout=(TextView)findViewById(R.id.textHeaderAbout);
		editFirstName=(EditText)findViewById(R.id.editFirstFName);
		editLastName=(EditText)findViewById(R.id.editLastFName);
		editUsername=(EditText)findViewById(R.id.editFUsername);
		editGender=(EditText)findViewById(R.id.editFGender);
		editDOB=(EditText)findViewById(R.id.editFDOB);
		editEmail=(EditText)findViewById(R.id.editFEmail);
		editContact=(EditText)findViewById(R.id.editFContact);
	}
	
	private class GetUserDeta extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressFAbout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Both ids are appended to the query exactly as stored, with no encoding; an empty
			// preference gives an empty parameter.
			String url = Webservices.BASE_URL + Webservices.GET_PROFILE + "member_id=" + getFId + "&logged_in_username=" + getUserIdNew;

			ServiceHandler service = new ServiceHandler();

			String jsonStr = service.makeServiceCall(url, 1);

			try 
			{
				JSONObject jsonobject=new JSONObject(jsonStr);
				JSONArray array=jsonobject.getJSONArray("profile");
				
				// Each entry overwrites the same fields, so if the "profile" array holds several
				// objects only the last one is displayed.
				for(int i=0;i<array.length();i++)
				{
					JSONObject profile=array.getJSONObject(i);
					profileId=profile.getString("profile_id");
					firstName=profile.getString("firstname");
					lastName=profile.getString("lastname");
					userName=profile.getString("username");
					contact=profile.getString("contactno");
					email=profile.getString("email");
					dob=profile.getString("dob");
					genders=profile.getString("gender");
					cover_image=profile.getString("coverimg");
					interested=profile.getString("interested");
				}
				
			}
			catch (JSONException e) 
			{
				// On a parse error the fields keep what was read before the failing key; fields
				// never reached stay at their earlier values (null on the first load).
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			progressFAbout.setVisibility(View.GONE);
			// Runs on the UI thread after doInBackground returns, so the fields written there are
			// complete by the time they are read.
			editFirstName.setText(firstName);
			editLastName.setText(lastName);
			editUsername.setText(userName);
			editEmail.setText(email);
			editGender.setText(genders);
			editContact.setText(contact);
			editDOB.setText(dob);
			// The header repeats the username rather than a full name.
			textHeaderAbout.setText(userName);
			
			super.onPostExecute(result);
		}
		
		
		
	}
	
}
