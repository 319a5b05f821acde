/*
 * Collects registration details and checks locally that all five text fields are filled and that
 * both passwords match. It then posts them as an encoded form through Register, and on success
 * opens Login and finishes. The gender comes from the label of the checked radio button, and both
 * the back image and the system Back key lead to Login.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Registered extends Activity implements View.OnClickListener {
	private RadioGroup radioSexGroup;
	private RadioButton radioSexButton;
	private TextView textTermCndtn;
	private ImageView imageBackRegister;
	private ProgressBar progressRegister;
	private EditText editFullname, editUsername, editEmailId, editPwd,
			editCPwd;
	private Button btnRegistered;
	/**
	 * onClick fills these just before Register runs, and Register's doInBackground reads them.
	 */
	private String finalSex = "", fullName, useraName, emailId, paswd, cPaswd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.registered);
		init();

		textTermCndtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Registered.this,
						com.velbebex.styleyourtalentnew.TermAndCondition.class));
			}
		});
	}

	void init() {

		radioSexGroup = (RadioGroup) findViewById(R.id.radioGender);
		textTermCndtn = (TextView) findViewById(R.id.textTermCndtn);

		progressRegister = (ProgressBar) findViewById(R.id.progressRegister);
		imageBackRegister = (ImageView) findViewById(R.id.imageBackRegister);
		imageBackRegister.setOnClickListener(this);
		btnRegistered = (Button) findViewById(R.id.btnRegistered);
		btnRegistered.setOnClickListener(this);
		editFullname = (EditText) findViewById(R.id.editFullname);
		editUsername = (EditText) findViewById(R.id.editUsername);
		editEmailId = (EditText) findViewById(R.id.editEmailId);
		editPwd = (EditText) findViewById(R.id.editPwd);
		editCPwd = (EditText) findViewById(R.id.editCPwd);
	}

	/**
	 * Any menu item, including the home/up item, closes the screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBackRegister:
			onBackPressed();
			break;
		case R.id.btnRegistered:
			int selectedId = radioSexGroup.getCheckedRadioButtonId();

			// A radio button must be checked. With none checked, getCheckedRadioButtonId gives -1,
			// findViewById returns null, and the next line throws. Any label other than exactly
			// "Male" maps to "female".
			radioSexButton = (RadioButton) findViewById(selectedId);

			if (radioSexButton.getText().toString().equals("Male")) {

				finalSex = "male";
			} else {
				finalSex = "female";
			}
			fullName = editFullname.getText().toString();
			useraName = editUsername.getText().toString();
			emailId = editEmailId.getText().toString();
			paswd = editPwd.getText().toString();
			cPaswd = editCPwd.getText().toString();
			// equalsIgnoreCase("") only tests for emptiness, so whitespace-only input still
			// passes.
			if (!fullName.equalsIgnoreCase("")
					&& !useraName.equalsIgnoreCase("")
					&& !emailId.equalsIgnoreCase("")
					&& !paswd.equalsIgnoreCase("")
					&& !cPaswd.equalsIgnoreCase("")) {
				// The passwords are compared case-sensitively.
				if (paswd.equals(cPaswd)) {
					new Register().execute();
				} else {
					Toast.makeText(Registered.this,
							"Password and Confirm password  not match", Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				Toast.makeText(Registered.this, "Complete you all fields first",
						Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Starting Login explicitly makes Back always land there, whatever is below this screen in
		// the back stack.
		super.onBackPressed();
		startActivity(new Intent(Registered.this,
				com.velbebex.styleyourtalentnew.Login.class));
		finish();
	}

	private class Register extends AsyncTask<Void, Void, Void> {

		String type_id;
		String msg;
		String member_id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress bar stays visible until onPostExecute hides it, whether or not the
			// request succeeded.
			progressRegister.setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Webservices.BASE_URL+Webservices.REGISTER, body = null;
			// Every Java platform must support UTF-8, so this catch is not expected to run; if it
			// did, body would stay null.
			try {
				// Each value is URL-encoded, so "a b&c" becomes "a+b%26c", and spaces or
				// ampersands cannot split or inject fields.
				body = "username="
						+ URLEncoder.encode(useraName, "UTF-8") + "&email="
						+ URLEncoder.encode(emailId, "UTF-8") + "&password="
						+ URLEncoder.encode(paswd, "UTF-8") + "&fullname="
						+ URLEncoder.encode(fullName, "UTF-8") + "&gender="
						+ URLEncoder.encode(finalSex, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
							
			String jsonStr = new ServiceHandler().makeServiceCall(url, 2, body);
			try {
				// If "member_id" is missing, the type_id and msg already parsed are kept.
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
			progressRegister.setVisibility(View.GONE);

			// "1" means the account was created. Any other result shows the server's msg, or
			// "Registration failed" when nothing was parsed.
			if ("1".equals(type_id)) {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

				Intent intentMain = new Intent(Registered.this, Login.class);
				startActivity(intentMain);
				finish();

			} else {
				Toast.makeText(getApplicationContext(), msg == null ? "Registration failed" : msg, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

}
