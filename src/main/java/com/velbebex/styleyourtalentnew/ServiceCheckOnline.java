/*
 * Runs as a started Android service that reads a stored user id once when created, then polls a
 * chat-status web endpoint for that user every 30 seconds and logs the returned message.
 * onStartCommand starts a plain thread that sleeps and then launches a PostBackService AsyncTask.
 * The task does the network call and JSON parsing off the main thread and logs in onPostExecute.
 * The volatile stopped flag is shared between onDestroy and the thread, so the loop ends at its
 * next check after the service is destroyed.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCheckOnline extends Service {
	private static final String TAG = "HelloService";
	private volatile boolean stopped = false;
	SharedPreferences shp;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
String getUserIdNew;
Context _context;
		@Override
		public void onCreate() {
			Log.i(TAG, "Service onCreate");
			 shp = getSharedPreferences("USER", Context.MODE_PRIVATE);
			 // The id is read only here, so a later change to USERIDNEW is not seen until the
			 // service is recreated, and a missing key appends an empty id to the URL.
			 getUserIdNew=shp.getString("USERIDNEW","");

			stopped = false;
		}
		
		@Override
		public void onStart(Intent intent, int startId) {
		}		
		
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			new Thread(new Runnable() {
			public void run() {

			// Every 30 seconds, report the chat status until the service is destroyed
			while (!stopped) {
			try {Thread.sleep(30000);Log.i(TAG, "Thread running");}
			catch (Exception e) {}
			// Rechecking after the sleep keeps a destroy that arrived during the 30-second wait
			// from sending one more request.
			if(!stopped){
				new PostBackService().execute();
			Log.i(TAG, "Service running");}else{Log.i(TAG, "Service not running");}
			}	

			}
			}).start();
			// START_STICKY asks the system to restart the service after it is killed for memory,
			// which calls onCreate and this method again.
			return Service.START_STICKY;
		}
		
		@Override
		public void onDestroy() {
			stopped = true;				
			Log.i(TAG, "Service onDestroy");
		}	

		

		private class PostBackService extends
		AsyncTask<Void, Void, Void> {
		/**
		 * These defaults stay empty when parsing fails, so onPostExecute then logs an empty
		 * message.
		 */
		String type_id = "";
		String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
		// Creating service handler class instance
		ServiceHandler sh = new ServiceHandler();
		String url = Webservices.BASE_URL + Webservices.UPDATE_CHAT_STATUS + getUserIdNew;
		// Making a request to url and getting response
		String jsonStr = sh.makeServiceCall(url,1);

		JSONObject response;
		try {
			
			response = new JSONObject(jsonStr);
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
		if (type_id.equals("1")){
			Log.i(TAG, ""+msg);
		} else {
			Log.i(TAG, ""+msg);
		}
		super.onPostExecute(result);
		}

		}

}
