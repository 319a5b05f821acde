/*
 * Shows the signed-in user's notifications as a list and lets them open, delete or answer each
 * one. GetNotifications fetches the list once from onCreate and fills eleven parallel lists, where
 * one index across all of them describes one notification; CustomNotifAdapter renders rows from
 * those lists by position. Row buttons copy the chosen row's values into activity fields before
 * starting DeleteNotification or opening the reply dialog, whose Chat and NotInterested tasks read
 * those fields to build their requests. A success reply from any of these three tasks restarts
 * this activity, which fetches the list afresh; tapping a row instead stores its keys in the USER
 * preferences and opens a screen chosen by its type.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velbebex.styleyourtalentnew.utility.EmojiTextView;
import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications extends Activity
{
	private ImageView imageBackFNotif;
	private ListView listNotif;
	private TextView textNoNotif;
	private SharedPreferences shp;
	/**
	 * getUserId and getUserIdNew are read from the USER preferences in onCreate; getDeleteId,
	 * getType and getFid are filled by the row buttons just before a request task or the reply
	 * dialog reads them.
	 */
	private String getUserId="",getDeleteId,getType,getFid,getUserIdNew="";
	private ProgressBar progressNotif;
	/**
	 * Parallel lists filled by GetNotifications: the same index in each describes one
	 * notification, and entries are only ever appended, so all eleven stay the same length. arrFid
	 * holds the JSON member field and arrRFID holds f_r_id.
	 */
	private ArrayList<String> arrId=new ArrayList<String>();
	private ArrayList<String> arrTypeGroup=new ArrayList<String>();
	private ArrayList<String> arrImages=new ArrayList<String>();
	private ArrayList<String> arrMesg=new ArrayList<String>();
	private ArrayList<String> arrTime=new ArrayList<String>();
	private ArrayList<String> arrType=new ArrayList<String>();
	private ArrayList<String> arrReplyStatus=new ArrayList<String>();
	private ArrayList<String> arrFid=new ArrayList<String>();
	private ArrayList<String> arrPid=new ArrayList<String>();
	private ArrayList<String> arrRFID=new ArrayList<String>();
	private ArrayList<String> arrLikeType=new ArrayList<String>();
	/**
	 * Type and pid of the row whose Reply button was last pressed, read by dialogReplyChat and its
	 * Comment button.
	 */
	private String type="",pid="";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
		setContentView(R.layout.notifications);
		
		// Both user ids default to an empty string when absent, and that value then goes into the
		// request URLs as is.
		shp=getSharedPreferences("USER", MODE_PRIVATE);
		getUserId=shp.getString("USERID", "");
		getUserIdNew=shp.getString("USERIDNEW", "");
	 	init();
	 	// The fetch is asynchronous, so the click listener only has rows to act on once
	 	// onPostExecute has attached an adapter.
	 	new GetNotifications().execute();
	 	listNotif.setOnItemClickListener(itemClick);
	}
	
	@Override
	protected void onResume()
	                {
	                        super.onResume();
	                        // ServiceCheckOnline runs only while this screen is in the foreground:
	                        // it is started here and stopped in onPause.
	                        startService(new Intent(this, ServiceCheckOnline.class));
	               
	                }
	               
	               
	                @Override
	                protected void onPause()
	                {
	                        super.onPause();
	                        stopService(new Intent(this, ServiceCheckOnline.class));
	                      
	   
	                }
	
	void init()
	{
		imageBackFNotif=(ImageView)findViewById(R.id.imageBackFNotif);
	 	listNotif=(ListView)findViewById(R.id.listNotif);
	 	textNoNotif=(TextView)findViewById(R.id.textNoNotif);
	 	progressNotif=(ProgressBar)findViewById(R.id.progressNotif);
	 	
	 	// The on-screen back image goes through onBackPressed, so it also leads to MainScreen.
	 	imageBackFNotif.setOnClickListener(new OnClickListener()
	 	{
			
			@Override
			public void onClick(View arg0)
			{
				onBackPressed();
			}
		});
	}
	
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// After the default back handling, MainScreen is started explicitly and this activity
		// finished, so leaving this screen always lands there, with the right-slide animation.
		startActivity(new Intent(Notifications.this, MainScreen.class));
		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}
	
	private class GetNotifications extends AsyncTask<Void, Void, Void>
	{
		String type_id,msg,member_id;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressNotif.setVisibility(View.VISIBLE);
		}
		
		
		@Override
		protected Void doInBackground(Void... arg0)
		{
			// The user id is appended straight onto the endpoint. Every request in this class
			// passes 1 as the second argument to makeServiceCall.
			String url=Webservices.BASE_URL+Webservices.GET_NOTIFICATIONS+getUserIdNew;
			
			ServiceHandler service=new ServiceHandler();
			String jsonStr=service.makeServiceCall(url, 1);
			try
			{
				// A missing products key or any missing field throws JSONException, which ends the
				// loop. Rows parsed before that point are kept, and because every field is read
				// before any list is appended, the lists never get out of step.
				JSONObject response=new JSONObject(jsonStr);
				JSONArray jsonArray=response.getJSONArray("products");
				
				for(int i=0;i<jsonArray.length();i++)
				{
					final JSONObject jsonObject=jsonArray.getJSONObject(i);
					String id=jsonObject.getString("id");
					String image=jsonObject.getString("image");
					String typeGroup=jsonObject.getString("timeline");
					String message=jsonObject.getString("message");		
					String time=jsonObject.getString("time");
					String type=jsonObject.getString("type");
					String reply_status=jsonObject.getString("reply_status");
					String member=jsonObject.getString("member");
					String pid=jsonObject.getString("pid");
					String f_r_id=jsonObject.getString("f_r_id");
					String likeType=jsonObject.getString("like_type");

					arrId.add(id);
					arrImages.add(image);
					arrTypeGroup.add(typeGroup);
					arrMesg.add(message);
					arrTime.add(time);
					arrType.add(type);
					arrReplyStatus.add(reply_status);
					arrFid.add(member);
					arrPid.add(pid);
					arrRFID.add(f_r_id);
					arrLikeType.add(likeType);

				}
			} catch (JSONException e)
			{
				// Parse errors are only logged; onPostExecute then shows the empty text if no row
				// was added.
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			progressNotif.setVisibility(View.GONE);
			// With no rows no adapter is set, and the empty-list text is shown instead.
			if(arrMesg.size()==0)
			{
				textNoNotif.setVisibility(View.VISIBLE);
			}
			else
			{
				// Stores the id of the first returned notification under NOTF in the USER
				// preferences before the list is shown.
				shp.edit().putString("NOTF", arrId.get(0)).commit();
				listNotif.setAdapter(new CustomNotifAdapter());
			}
			
			super.onPostExecute(result);
		}
	    
	}
	
	class CustomNotifAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// The row count comes from arrMesg; since the parallel lists match in length, any of
			// them would give the same count.
			return arrMesg.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than row data; the click handlers read the
			// parallel lists by position instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call and convertView is not reused, so each row
			// starts from the layout's default visibilities.
			LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView1=inflater.inflate(R.layout.custom_notifications, null);
			
			ImageView imageMsgMain1=(ImageView)convertView1.findViewById(R.id.imageMsgMain1);
		 	EmojiTextView textNameMsgMain1=(EmojiTextView)convertView1.findViewById(R.id.textNameMsgMain1);
		 	TextView textDataMsgMain1=(TextView)convertView1.findViewById(R.id.textDataMsgMain1);
		 	
		 	ImageView imageBlakLikeNotify=(ImageView)convertView1.findViewById(R.id.imageBlakLikeNotify);
		 	ImageView imageLikeNotify=(ImageView)convertView1.findViewById(R.id.imageLikeNotify);
		 	ImageView imageDislikeNotify=(ImageView)convertView1.findViewById(R.id.imageDislikeNotify);
		 	ImageView imagePrayNotify=(ImageView)convertView1.findViewById(R.id.imagePrayNotify);
		 	ImageView imageCryeNotify=(ImageView)convertView1.findViewById(R.id.imageCryeNotify);
		 	ImageView imageLoveNotify=(ImageView)convertView1.findViewById(R.id.imageLoveNotify);
		 	ImageView imageFingureNotify=(ImageView)convertView1.findViewById(R.id.imageFingureNotify);
		 	
		 	Button btnSendFrndRqst1=(Button)convertView1.findViewById(R.id.btnSendFrndRqst1);
		 	
		 	// Shows at most one reaction icon, chosen by like_type: like, unlike, pray, cry, love
		 	// and finger each reveal their own icon, and any other value hides them all.
		 	// imageBlakLikeNotify is hidden in every branch.
		 	if(arrLikeType.get(position).equals("like"))
		 	{
		 		imageLikeNotify.setVisibility(View.VISIBLE);
		 		imageDislikeNotify.setVisibility(View.GONE);
		 		imagePrayNotify.setVisibility(View.GONE);
		 		imageCryeNotify.setVisibility(View.GONE);
		 		imageLoveNotify.setVisibility(View.GONE);
		 		imageFingureNotify.setVisibility(View.GONE);
		 		imageBlakLikeNotify.setVisibility(View.GONE);
		 	}
		 	
		 	else if(arrLikeType.get(position).equals("unlike"))
		 	{
		 		imageLikeNotify.setVisibility(View.GONE);
		 		imageDislikeNotify.setVisibility(View.VISIBLE);
		 		imagePrayNotify.setVisibility(View.GONE);
		 		imageCryeNotify.setVisibility(View.GONE);
		 		imageLoveNotify.setVisibility(View.GONE);
		 		imageFingureNotify.setVisibility(View.GONE);
		 		imageBlakLikeNotify.setVisibility(View.GONE);
		 	}
		 	else if(arrLikeType.get(position).equals("pray"))
		 	{
		 		imageLikeNotify.setVisibility(View.GONE);
		 		imageDislikeNotify.setVisibility(View.GONE);
		 		imagePrayNotify.setVisibility(View.VISIBLE);
		 		imageCryeNotify.setVisibility(View.GONE);
		 		imageLoveNotify.setVisibility(View.GONE);
		 		imageFingureNotify.setVisibility(View.GONE);
		 		imageBlakLikeNotify.setVisibility(View.GONE);
		 	}
		 	else if(arrLikeType.get(position).equals("cry"))
		 	{
		 		imageLikeNotify.setVisibility(View.GONE);
		 		imageDislikeNotify.setVisibility(View.GONE);
		 		imagePrayNotify.setVisibility(View.GONE);
		 		imageCryeNotify.setVisibility(View.VISIBLE);
		 		imageLoveNotify.setVisibility(View.GONE);
		 		imageFingureNotify.setVisibility(View.GONE); 
		 		imageBlakLikeNotify.setVisibility(View.GONE);
		 	}
		 	else if(arrLikeType.get(position).equals("love"))
		 	{
		 		imageLikeNotify.setVisibility(View.GONE);
		 		imageDislikeNotify.setVisibility(View.GONE);
		 		imagePrayNotify.setVisibility(View.GONE);
		 		imageCryeNotify.setVisibility(View.GONE);
		 		imageLoveNotify.setVisibility(View.VISIBLE);
		 		imageFingureNotify.setVisibility(View.GONE);
		 		imageBlakLikeNotify.setVisibility(View.GONE);
		 	}
		 	else if(arrLikeType.get(position).equals("finger"))
		 	{
		 		imageLikeNotify.setVisibility(View.GONE);
		 		imageDislikeNotify.setVisibility(View.GONE);
		 		imagePrayNotify.setVisibility(View.GONE);
		 		imageCryeNotify.setVisibility(View.GONE);
		 		imageLoveNotify.setVisibility(View.GONE);
		 		imageFingureNotify.setVisibility(View.VISIBLE);
		 		imageBlakLikeNotify.setVisibility(View.GONE);
		 	}
		 	else
		 	{
		 		imageLikeNotify.setVisibility(View.GONE);
		 		imageDislikeNotify.setVisibility(View.GONE);
		 		imagePrayNotify.setVisibility(View.GONE);
		 		imageCryeNotify.setVisibility(View.GONE);
		 		imageLoveNotify.setVisibility(View.GONE);
		 		imageFingureNotify.setVisibility(View.GONE);
		 		imageBlakLikeNotify.setVisibility(View.GONE);
		 	}
		 	
		 	
		 	// The Reply button is made visible only when reply_status is not "1"; when it is "1",
		 	// the button keeps the visibility the row layout gives it.
		 	if(!arrReplyStatus.get(position).equals("1"))
		 	{
		 		btnSendFrndRqst1.setVisibility(View.VISIBLE);
		 	}
		 	
		 	btnSendFrndRqst1.setText("Reply");
		 	
		 	Button btnDeleteNotf1=(Button)convertView1.findViewById(R.id.btnDeleteNotf1);
		 	btnDeleteNotf1.setVisibility(View.VISIBLE);

		 	// Copies this row's pid, type, id and member into activity fields before opening the
		 	// dialog, because dialogReplyChat, Chat and NotInterested read those fields rather
		 	// than taking arguments.
		 	btnSendFrndRqst1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0)
				{
					pid=arrPid.get(position);
					type=arrType.get(position);
					getDeleteId=arrId.get(position);
					getFid=arrFid.get(position);
					
					dialogReplyChat();
				}
			});
		 	
		 	// The task reads getDeleteId and getType when it builds its URL, so both are set from
		 	// this row first.
		 	btnDeleteNotf1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0)
				{
					getDeleteId=arrId.get(position);
					getType=arrType.get(position);

					
					new DeleteNotification().execute();
				}
			});
		 	
		 	
			// An empty image string leaves the row image as the layout defines it.
			String url=arrImages.get(position);
			if(!url.equals(""))
			{
				URL url_value = null;
		  
				try 
				{
					url_value = new URL(url);
				} catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
		  
				URI uri = null;
				try 
				{
					if(url_value != null)
						uri = new URI(url_value.getProtocol(), url_value.getUserInfo(), url_value.getHost(), url_value.getPort(), url_value.getPath(), url_value.getQuery(), url_value.getRef());
				} catch (URISyntaxException e) 
				{
					e.printStackTrace();
				}
		  
				try
				{
					if(uri != null)
						url_value = uri.toURL(); 
				} catch (MalformedURLException e)
				{
					e.printStackTrace();
				}

				String p = url_value != null ? url_value.toString() : null;	
				if(p!=null)
				{
					Picasso.with(Notifications.this).load(p).into(imageMsgMain1);
				}
			}
							
		 	textNameMsgMain1.setEmojiText(arrMesg.get(position));
		 	textDataMsgMain1.setText(arrTime.get(position));
		 	
			return convertView1;
		}
		
	}
	
	
	// Delete notification
	
	private class DeleteNotification extends AsyncTask<Void, Void, Void>
	{
		/**
		 * msg starts as "Fatal Error" so a failed or unparsable response still has toast text.
		 * type_id then stays null, and the check in onPostExecute treats that as failure.
		 */
		String type_id,msg="Fatal Error",member_id;
		
		ProgressDialog progress;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		 	progress=new ProgressDialog(Notifications.this);
			progress.setMessage("Loading...");
			progress.show();
		}
		
		
		@Override
		protected Void doInBackground(Void... arg0)
		{
			// Query parameters are concatenated without encoding: userlogin comes from USERIDNEW,
			// and notiid and type come from the row's delete button.
			String url=Webservices.BASE_URL+Webservices.GET_DELETENOTIFICATIONS+"userlogin="+getUserIdNew+"&notiid="+getDeleteId+"&type="+getType;
			
			
			ServiceHandler service=new ServiceHandler();
			String jsonStr=service.makeServiceCall(url, 1);
			try
			{
				JSONObject response=new JSONObject(jsonStr);
				type_id=response.getString("type_id");
				msg=response.getString("msg");
			} catch (JSONException e)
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
			// "1".equals(type_id) is false for a null type_id, so a failed parse falls to the else
			// branch. On success the activity starts a fresh copy of itself and finishes, which
			// refetches the list, since the lists are never cleared in place.
			if("1".equals(type_id))
			{
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				startActivity(new Intent(Notifications.this, Notifications.class));
				finish();
			}
			else
			{
				Toast.makeText(getApplicationContext(), msg, 1000).show();
			}
			
			super.onPostExecute(result);
		}
	    
	}
	
	/**
	 * Row taps choose a destination by the notification's type and pass its keys through the USER
	 * preferences rather than the intent. findfriendAccept stores member as FID for FriendProfile;
	 * findfriendrequest and flirt store f_r_id for SwipwAcceptRL; posttofriend, post_mention and
	 * every other type store PID and TYPEGP for NotificatonDetail.
	 */
	public OnItemClickListener itemClick=new OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3)
		{
			if(arrType.get(postion).equals("findfriendAccept"))
			{
				   shp.edit().putString("FID", arrFid.get(postion)).commit();
				   startActivity(new Intent(Notifications.this,FriendProfile.class));
			}
			else if(arrType.get(postion).equals("findfriendrequest"))
			{
				   shp.edit().putString("f_r_id", arrRFID.get(postion)).commit();
				   startActivity(new Intent(Notifications.this,SwipwAcceptRL.class));
			}
			else if(arrType.get(postion).equals("posttofriend"))
			{
				shp.edit().putString("PID", arrPid.get(postion)).
				putString("TYPEGP", arrTypeGroup.get(postion)).commit();
				startActivity(new Intent(Notifications.this,NotificatonDetail.class));
			}
			else if(arrType.get(postion).equals("post_mention"))
			{
				shp.edit().putString("PID", arrPid.get(postion)).
				putString("TYPEGP", arrTypeGroup.get(postion)).commit();
				startActivity(new Intent(Notifications.this,NotificatonDetail.class));
			}
			else if(arrType.get(postion).equals("flirt"))
			{
				   shp.edit().putString("f_r_id", arrRFID.get(postion)).commit();
				   startActivity(new Intent(Notifications.this,SwipwAcceptRL.class));
			}
			else
			{
				shp.edit().putString("PID", arrPid.get(postion)).
				putString("TYPEGP", arrTypeGroup.get(postion)).commit();
				startActivity(new Intent(Notifications.this,NotificatonDetail.class));
				
			}
		
		}
	};
	
	
	
	// Dialog reply chat
		
		public void dialogReplyChat()
		{
			// Expects type and pid to have been set by the row's Reply button; Chat and
			// NotInterested also read getFid and getDeleteId, which that button sets.
			final Dialog replyDialog=new Dialog(Notifications.this, R.style.customdialogtheme);
			replyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			replyDialog.setContentView(R.layout.custom_replychat);
			
			
			Button btnChatRC=(Button)replyDialog.findViewById(R.id.btnChatRC);
			Button btnInterestedRC=(Button)replyDialog.findViewById(R.id.btnInterestedRC);
			Button btnCommentRC=(Button)replyDialog.findViewById(R.id.btnCommentRC);
			
			// The Comment button is shown only when type equals "commnent"; otherwise it keeps the
			// layout's visibility.
			if(type.equals("commnent"))
			{
				btnCommentRC.setVisibility(View.VISIBLE);
			}
			
			btnInterestedRC.setText("Not Interested");
			
			// Chat and Not Interested do not dismiss the dialog; on success the activity restart
			// replaces the screen, and on failure the dialog stays open.
			btnChatRC.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					new Chat().execute();
				}
			});
			
			btnInterestedRC.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					new NotInterested().execute();
				}
			});
			
			btnCommentRC.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					// Sets the shared static comment mode and stores pid as POSTID before starting
					// Comments, then closes the dialog.
					GlobalArraylists.commentType="s";
					GlobalArraylists.commentNotfType="notf";
					shp.edit().putString("POSTID", pid).commit();
					startActivity(new Intent(Notifications.this, Comments.class));
					replyDialog.dismiss();
				}
			});
			
			
			replyDialog.show();
			}
		
		
		
		private class NotInterested extends AsyncTask<Void, Void, Void>
		{
			String type_id,msg="Fatal Error",member_id;
			
			ProgressDialog progress;
			
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			 	progress=new ProgressDialog(Notifications.this);
				progress.setMessage("Loading...");
				progress.show();
			}
			
			
			@Override
			protected Void doInBackground(Void... arg0)
			{
				// Same endpoint as Chat, differing only in sub_action=not_interested. It sends
				// getUserId (USERID), whereas the listing and delete calls send getUserIdNew.
				String url=Webservices.BASE_URL+Webservices.GET_CHATWITHYOU+"user_id="+getUserId+"&receiver_id="+getFid+"&sub_action=not_interested&id="+getDeleteId;
				
				
				ServiceHandler service=new ServiceHandler();
				String jsonStr=service.makeServiceCall(url, 1);
				try
				{
					JSONObject response=new JSONObject(jsonStr);
					type_id=response.getString("type_id");
					msg=response.getString("msg");
				} catch (JSONException e)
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
				// As in DeleteNotification, only type_id "1" restarts the screen; otherwise the
				// server message, or "Fatal Error" when parsing failed, is shown as a toast.
				if("1".equals(type_id))
				{
					Toast.makeText(getApplicationContext(), msg, 1000).show();
					startActivity(new Intent(Notifications.this, Notifications.class));
					finish();
				}
				else
				{
					Toast.makeText(getApplicationContext(), msg, 1000).show();
				}
				
				super.onPostExecute(result);
			}
		    
		}
		
		
		private class Chat extends AsyncTask<Void, Void, Void>
		{
			String type_id,msg="Fatal Error",member_id;
			
			ProgressDialog progress;
			
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			 	progress=new ProgressDialog(Notifications.this);
				progress.setMessage("Loading...");
				progress.show();
			}
			
			
			@Override
			protected Void doInBackground(Void... arg0)
			{
				// Sends sub_action=chat with the row's member as receiver_id and its notification
				// id as id.
				String url=Webservices.BASE_URL+Webservices.GET_CHATWITHYOU+"user_id="+getUserId+"&receiver_id="+getFid+"&sub_action=chat&id="+getDeleteId;
				
				
				ServiceHandler service=new ServiceHandler();
				String jsonStr=service.makeServiceCall(url, 1);
				try
				{
					JSONObject response=new JSONObject(jsonStr);
					type_id=response.getString("type_id");
					msg=response.getString("msg");
				} catch (JSONException e)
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
				// A success reply restarts the activity the same way as the other request tasks,
				// so the refreshed list reflects the chat action.
				if("1".equals(type_id))
				{
					Toast.makeText(getApplicationContext(), msg, 1000).show();
					startActivity(new Intent(Notifications.this, Notifications.class));
					finish();
				}
				else
				{
					Toast.makeText(getApplicationContext(), msg, 1000).show();
				}
				
				super.onPostExecute(result);
			}
		    
		}
	
}
