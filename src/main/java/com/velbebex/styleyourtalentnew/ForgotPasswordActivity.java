/*
 * Asks the web service to handle a forgotten password for the email entered. A click checks that
 * the box is not empty and starts ForgotPassword. ForgotPassword shows the spinner and sends the
 * encoded email in a GET. It then hides the spinner and toasts the service's msg; only a type_id
 * of "1" closes the screen.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity implements View.OnClickListener {

	private EditText editEmailForgot;
	private Button btnForgotPassword;
	private ProgressBar progressForgot;
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		editEmailForgot = (EditText) findViewById(R.id.editEmailForgot);
		btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);
		progressForgot = (ProgressBar) findViewById(R.id.progressForgot);
		btnForgotPassword.setOnClickListener(this);
	}

	public void onClick(View v) {
		// The text is not trimmed, so a box holding only spaces passes the check below and is sent
		// as typed.
		email = editEmailForgot.getText().toString();
		if (!email.equals("")) {
			new ForgotPassword().execute();
		} else {
			Toast.makeText(getApplicationContext(), "Enter your email first", 1000).show();
		}
	}

	private class ForgotPassword extends AsyncTask<Void, Void, Void> {
		/**
		 * msg starts as "Fatal Error", so a failed call or an unreadable reply still toasts.
		 * type_id then stays null and the screen stays open.
		 */
		String type_id, msg = "Fatal Error";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressForgot.setVisibility(View.VISIBLE);
		}

		protected Void doInBackground(Void... arg0) {
			String URL = null;
			try {
				URL = Webservices.BASE_URL + Webservices.FORGOT_PASSWORD
						+ "email=" + URLEncoder.encode(email, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String jsonStr = new ServiceHandler().makeServiceCall(URL, 1);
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
			progressForgot.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), msg, 1000).show();
			// The toast is shown before finish, so the message is seen whether or not the screen
			// closes.
			if ("1".equals(type_id)) {
				finish();
			}
		}
	}
}
