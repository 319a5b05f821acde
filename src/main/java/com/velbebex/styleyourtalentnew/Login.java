/*
 * Login screen that ties together push registration, a stored session and a form login. On create
 * it needs a connection: offline it shows a toast and closes. Online it loads the saved push id
 * from the "USER" prefs into GlobalArraylists.GCM_ID, starting a background registration if none
 * is saved, and goes straight to MainScreen if a USERID is stored. Otherwise the login button runs
 * LoginUser, which sends email, password and whatever push id is in the global at that moment. A
 * reply with type_id "1" saves the member id and opens MainScreen.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velbebex.styleyourtalentnew.utility.AppStatus;
import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Login extends Activity implements View.OnClickListener {

	private TextView textForgotPassword;
	private EditText editUsernameLogin, editPaswdLogin;
	private Button btnLogin;
	private TextView textNewRegister;
	private String email, paswd;
	private ProgressBar progressLogin;
	RequestParams params = new RequestParams();
	EditText emailET;
	ProgressDialog prgDialog;
	GoogleCloudMessaging gcmObj;
	/**
	 * Holds the activity itself; the registration task uses it for the GCM instance and for
	 * storing the id.
	 */
	Context applicationContext = this;
	String regId = "";
	AsyncTask<Void, Void, String> createRegIdTask;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String REG_ID = "regId";
	public static final String EMAIL_ID = "eMailId";
	SharedPreferences shp;
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.login);
		boolean checkConnection = AppStatus.getInstance(this).isOnline();

		if (checkConnection) {
			
			// shp is set only on this online path; storeRegIdinSharedPref and
			// LoginUser.onPostExecute both read it and can only run after this point.
			shp = getSharedPreferences("USER", MODE_PRIVATE);
			String getUserId = shp.getString("USERID", "");
			// Reads back the id that storeRegIdinSharedPref saves under "gcmid", so registration
			// runs only on launches where none was saved yet.
			GlobalArraylists.GCM_ID = shp.getString("gcmid", "");
			if(GlobalArraylists.GCM_ID.equals(""))
			{
				registerInBackground();
			}
			// USERID is written by LoginUser after a successful login, so its presence means a
			// session from an earlier launch.
			if (!getUserId.equals("")) {
				startActivity(new Intent(Login.this, MainScreen.class));
				this.finish();
			}
			init();
			textForgotPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(Login.this,
							ForgotPasswordActivity.class));
				}
			});
		} else {
			Toast.makeText(Login.this, "No Internet connect found", 8000)
					.show();
			finish();
		}
	}

	void init() {
		textForgotPassword = (TextView) findViewById(R.id.textForgotPassword);
		progressLogin = (ProgressBar) findViewById(R.id.progressLogin);
		editUsernameLogin = (EditText) findViewById(R.id.editUsernameLogin);
		editPaswdLogin = (EditText) findViewById(R.id.editPaswdLogin);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		textNewRegister = (TextView) findViewById(R.id.textNewRegister);
		textNewRegister.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			email = editUsernameLogin.getText().toString();
			paswd = editPaswdLogin.getText().toString();
			// Only when both fields hold text does a request start; otherwise the user is asked to
			// fill them in.
			if (!email.equalsIgnoreCase("")
					&& !paswd.equalsIgnoreCase("")) {
				new LoginUser().execute();
			} else {
				Toast.makeText(getApplicationContext(),
						"Complete your all field first", 1000).show();
			}
			break;
		case R.id.textNewRegister:
			startActivity(new Intent(Login.this, Registered.class));
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * register() blocks on the network, so it runs in doInBackground; it writes the regId field,
	 * which onPostExecute then reads on the UI thread. The returned msg string is not used there.
	 * On an IOException regId stays empty, nothing is stored, and the next launch tries again
	 * because "gcmid" is still empty.
	 */
	private void registerInBackground(){
		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try{
					if(gcmObj==null){
						gcmObj = GoogleCloudMessaging.getInstance(applicationContext);
					}
					regId = gcmObj.register("YOUR_GCM_SENDER_ID");
					msg = "Registration ID :"+regId;
				}catch(IOException ex){
					msg = "Error :"+ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg){
				if(!TextUtils.isEmpty(regId)){
					storeRegIdinSharedPref(applicationContext, regId);
					GlobalArraylists.GCM_ID = regId;
				}
			}
		}.execute(null, null, null);
	}
	/**
	 * Saves under "gcmid", the key onCreate reads to decide whether to register.
	 */
	private void storeRegIdinSharedPref(Context context,String regId){
		shp.edit().putString("gcmid", regId).commit();
	}
	
	/**
	 * The three fields are filled from the reply in doInBackground and read in onPostExecute. Any
	 * that were not parsed stay null.
	 */
	private class LoginUser extends AsyncTask<Void, Void, Void> {
		String type_id, msg, member_id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressLogin.setVisibility(View.VISIBLE);
		}

		protected Void doInBackground(Void... arg0) {
			String URL = Webservices.BASE_URL + Webservices.LOGIN, body = null;
			try {
				// Every value is URL-encoded and posted as a form, so the password stays out of the
				// URL. UTF-8 is always supported in Java, so the catch is not reached in practice
				// and body is set.
				body = "email="+URLEncoder.encode(email, "UTF-8")
						+"&password="+URLEncoder.encode(paswd, "UTF-8")
						+"&gcm_id="+URLEncoder.encode(GlobalArraylists.GCM_ID, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(URL, 2, body);
			// getString throws on a missing key, so the fields parsed before that point keep their
			// values and the rest stay null. For example, a reply without "msg" leaves msg null
			// and member_id null.
			try {
				JSONObject response = new JSONObject(jsonStr);
				type_id = response.getString("type_id");
				msg = response.getString("msg");
				member_id = response.getString("member_id");
			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressLogin.setVisibility(View.GONE);
			// Comparing from the literal side is null-safe. A null type_id, from a failed parse,
			// takes the failure branch.
			if ("1".equals(type_id)) {
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				// USERID is the key onCreate checks to skip this screen; MessageActivity reads
				// USERIDNEW for its requests.
				shp.edit()
				.putString("USERID", member_id)
				.putString("groupname", "Home")
				.putString("HOME", "home")
				.putString("USERIDNEW", member_id)
				.commit();
				
				startActivity(new Intent(Login.this, MainScreen.class));
				finish();
			} else {
				// Falls back to a fixed text when the reply gave no message.
				Toast.makeText(getApplicationContext(), msg == null ? "Login failed" : msg, 1000).show();
			}

			super.onPostExecute(result);

		}
	}

}
