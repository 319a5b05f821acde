/*
 * Shows one pending friend request as a swipeable card stack and sends the user's accept or reject
 * decision to the server. onCreate reads the request id from the USER preferences and starts
 * GetRequestFrnd. That task loads the requester's profile into GlobalArraylists.arrAcceptRqstFrnds
 * and then builds two stacked cards on the UI thread. Dragging the top card past a threshold sets
 * Likes, and on release a reject starts Rejected, which returns to MainScreen. An accept starts
 * Accepted, whose success opens the reply dialog leading to FriendProfile or MainScreen. All three
 * tasks append the same getFRID to their URLs, and the touch handling shares the fields x_cord,
 * y_cord, x, y and Likes.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.GlobalDatabase;
import com.velbebex.styleyourtalentnew.utility.RoundedImageView;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwipwAcceptRL extends ActionBarActivity {

	PopupWindow popupWindowHome;
	RelativeLayout parentView;
	private Context m_context;
	private LinearLayout layoutC,layoutM,layoutR,layoutF;
	/**
	 * friendId through type are overwritten by each entry in GetRequestFrnd's parsing loop, so
	 * afterwards they hold the last profile in the response; friendId and profileImage are what
	 * the profile buttons store for FriendProfile.
	 */
	private String getFRID,friendId,firstName,lastName,gender,profileImage,type;
	private ImageView imageBackFriendFind;
	private TextView textRequestFor;
	private ProgressBar progressSearch;
	SharedPreferences shp;
	// Likes: 0 = no decision, 1 = swiped left (reject), 2 = swiped right (accept)
	int x_cord, y_cord,x,y,windowwidth,screenCenter,Likes=0;
	/**
	 * Starting alpha of the like and dislike badges; 0 keeps them invisible until a drag crosses a
	 * threshold.
	 */
	float alphaValue=0f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.swipe_accept);
		shp=getSharedPreferences("USER",MODE_PRIVATE);
		// Read once here and appended to the URL by GetRequestFrnd, Accepted and Rejected alike.
		getFRID=shp.getString("f_r_id","");
		
		m_context = this;
		
		layoutC = (LinearLayout) findViewById(R.id.layoutCS);
		layoutM= (LinearLayout) findViewById(R.id.layoutMS);
		layoutR= (LinearLayout) findViewById(R.id.layoutRS);
		layoutF= (LinearLayout) findViewById(R.id.layoutFS);
		textRequestFor= (TextView) findViewById(R.id.textRequestFor);
		progressSearch= (ProgressBar) findViewById(R.id.progressRequestAccept);
		imageBackFriendFind=(ImageView) findViewById(R.id.imageBackReqstAccpt);
		parentView = (RelativeLayout) findViewById(R.id.layoutviewRequestR);
		
		
		windowwidth=getWindowManager().getDefaultDisplay().getWidth();
		// Screen width drives every swipe threshold: on a 1080-pixel screen screenCenter is 540. A
		// drag right of 810 shows the like badge and right of 945 accepts. A drag left of 270
		// shows the dislike badge and left of 135 rejects.
		screenCenter=windowwidth/2;
		
		// The cards are built only when this fetch finishes, in its onPostExecute.
		new GetRequestFrnd().execute();
		
		  imageBackFriendFind.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onBackPressed();
						
					}
				});
		  
		  Button btnProfileAcceptRL=(Button)findViewById(R.id.btnProfileAcceptRL);
			
			btnProfileAcceptRL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// The friend id reaches FriendProfile through shared preferences, not the
					// intent; friendId is set only once GetRequestFrnd has parsed at least one
					// profile.
					shp.edit().putString("FID", friendId).commit();
					Intent frdProfile=new Intent(SwipwAcceptRL.this, FriendProfile.class);
					startActivity(frdProfile);


				}
			});
		
	}// onCreate
	
	  /**
	   * Shown only after a successful accept. When the dialog is dismissed, MainScreen is started
	   * and this activity finishes.
	   */
	  public void dialogReplyChat() {

			final Dialog replyDialog = new Dialog(SwipwAcceptRL.this,R.style.customdialogtheme);
		    replyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		    replyDialog.setContentView(R.layout.custom_replychat);
		    
		    Button btnChatRC=(Button) replyDialog.findViewById(R.id.btnChatRC);
		    Button btnInterestedRC=(Button) replyDialog.findViewById(R.id.btnInterestedRC);
		    Button btnCommentRC=(Button) replyDialog.findViewById(R.id.btnCommentRC);
		    
		    // With the chat button GONE its click listener below cannot fire, leaving Profile as
		    // the working button.
		    btnChatRC.setVisibility(View.GONE);
		    btnChatRC.setText("Chat");
		    btnInterestedRC.setText("Profile");

		    btnChatRC.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					shp.edit().putString("MSGSENDER_ID", friendId).commit();
					
					Intent messaging=new Intent(SwipwAcceptRL.this, MessageSendRecieve.class);
					startActivity(messaging);
					overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
					
				}
			});
		    
		    btnInterestedRC.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// FriendProfile reads the friend id and image from the FID and FIMAGE keys.
					shp.edit().putString("FID", friendId)
					.putString("FIMAGE", profileImage).commit();
					Intent frdProfile=new Intent(SwipwAcceptRL.this, FriendProfile.class);
					startActivity(frdProfile);
					overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
					
				}
			});
		    
		   
		    replyDialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					Intent mainScreen=new Intent(SwipwAcceptRL.this,MainScreen.class);
					startActivity(mainScreen);
					finish();
					
				}
			});
		    replyDialog.show();
	  }
	  
	  /**
	   * Posts the accept for getFRID. msg defaults to Fatal Error so a failed parse still shows a
	   * toast; type_id then stays null and the else branch runs.
	   */
	  private class Accepted extends AsyncTask<Void, Void, Void> {
			ProgressDialog progress;

			String type_id,msg="Fatal Error";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Showing progress dialog
				progress = new ProgressDialog(SwipwAcceptRL.this);
				progress.setMessage("Loading...");
				progress.show();

			}

			@Override
			protected Void doInBackground(Void... arg0) {

				String url = Webservices.BASE_URL + Webservices.FINDFRIEND_REQUEST_ACCEPT
						+ getFRID;
				ServiceHandler service = new ServiceHandler();
				String jsonStr = service.makeServiceCall(url,
						1);
				
				try {
					// A response that isn't JSON or lacks type or msg throws JSONException; it is
					// only logged, so type_id and msg keep whatever was set before the failure.
					JSONObject response = new JSONObject(jsonStr);
					type_id = response.getString("type");	
					msg= response.getString("msg");
				} catch (JSONException e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				progress.dismiss();
				// Only a type of "1" counts as success; putting the literal first keeps a null
				// type_id from throwing.
				if ("1".equals(type_id)) {
					Toast.makeText(getApplicationContext(), msg, 1000).show();
					dialogReplyChat();
										
				} else {Toast.makeText(getApplicationContext(), msg, 1000).show();}

				super.onPostExecute(result);
			}
		}
	  
	  /**
	   * Same request flow as Accepted but against the reject endpoint; success goes straight to
	   * MainScreen and finishes instead of opening the reply dialog.
	   */
	  private class Rejected extends AsyncTask<Void, Void, Void> {
			ProgressDialog progress;

			String type_id,msg="Fatal Error";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Showing progress dialog
				progress = new ProgressDialog(SwipwAcceptRL.this);
				progress.setMessage("Loading...");
				progress.show();

			}

			@Override
			protected Void doInBackground(Void... arg0) {

				String url = Webservices.BASE_URL + Webservices.FINDFRIEND_REQUEST_REJECT
						+ getFRID;
				ServiceHandler service = new ServiceHandler();
				String jsonStr = service.makeServiceCall(url,
						1);
				
				try {
					JSONObject response = new JSONObject(jsonStr);
					type_id = response.getString("type");	
					msg= response.getString("msg");
				} catch (JSONException e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				progress.dismiss();
				if ("1".equals(type_id)) {
					Toast.makeText(getApplicationContext(), msg, 1000).show();
					Intent mainScreen=new Intent(SwipwAcceptRL.this,MainScreen.class);
					startActivity(mainScreen);
					finish();					
				} else {Toast.makeText(getApplicationContext(), msg, 1000).show();}

				super.onPostExecute(result);
			}
		}
	  
	/**
	 * Loads the request's profile list and renders the card stack. doInBackground writes the
	 * shared arrAcceptRqstFrnds list and the activity's profile fields, and onPostExecute then
	 * reads them on the UI thread.
	 */
	private class GetRequestFrnd extends AsyncTask<Void, Void, Void> {

		JSONArray jsonArray;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressSearch.setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Webservices.BASE_URL + Webservices.FINDFRIEND_REQUEST_VIEW
					+ getFRID;
			ServiceHandler service = new ServiceHandler();
			String jsonStr = service.makeServiceCall(url,
					1);
			try {
				// Clearing first stops a previous screen's entries from showing. The placeholder
				// is added only after the response parses with a profile array, so a failed fetch
				// leaves the list empty and the size check below closes the screen.
				GlobalArraylists.arrAcceptRqstFrnds.clear();
				JSONObject response = new JSONObject(jsonStr);
				jsonArray = response.getJSONArray("profile");
				
				// first card is a placeholder whose image is a drawable resource id
				GlobalArraylists.arrAcceptRqstFrnds.add(new GlobalDatabase("", "2130838112", "", "", "", "", "", ""));
				
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Every iteration overwrites these fields, so with several profiles only the
					// last one's id, image and type remain.
					friendId =jsonObject.getString("profile_id");
					firstName =jsonObject.getString("firstname");
					lastName =jsonObject.getString("lastname");
					gender =jsonObject.getString("gender");
					profileImage =jsonObject.getString("profileimg");
					type =jsonObject.getString("type");
					
					// Requests start at index 1, after the placeholder; the display name is first
					// and last name joined by a space.
					GlobalArraylists.arrAcceptRqstFrnds.add(new GlobalDatabase(friendId, profileImage, gender, firstName+" "+lastName, "", "", "", ""));

				}

			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			progressSearch.setVisibility(View.GONE);
			
			 // no request card (none came back, or the fetch failed): nothing to answer
			 if (GlobalArraylists.arrAcceptRqstFrnds.size() < 2 || GlobalArraylists.arrAcceptRqstFrnds.get(1)._fId.equals("")) {
					// The toast uses the application context, so it still shows after the activity
					// starts closing.
					onBackPressed();
					 Toast.makeText(getApplicationContext(), "Request Already Processed",
							 1000).show();
				 } else {


			// type comes from the last parsed profile. It picks the heading and fills one of the
			// four rings C, M, F or R, while flirt and any unknown type leave all rings empty.
			if (type.equals("C")) {
					textRequestFor.setText("Request for Casual Dating");
					
					layoutC.setBackgroundResource(R.drawable.ringfilled);
					layoutR.setBackgroundResource(R.drawable.ring);
					layoutM.setBackgroundResource(R.drawable.ring);
					layoutF.setBackgroundResource(R.drawable.ring);
					
					
					}
			else if (type.equals("M")) {
				textRequestFor.setText("Request for Marriage");
				
				layoutC.setBackgroundResource(R.drawable.ring);
				layoutR.setBackgroundResource(R.drawable.ring);
				layoutM.setBackgroundResource(R.drawable.ringfilled);
				layoutF.setBackgroundResource(R.drawable.ring);
				
				
				
				}
			
			else if (type.equals("F")) {
				textRequestFor.setText("Request for Friendship");
				
				layoutC.setBackgroundResource(R.drawable.ring);
				layoutR.setBackgroundResource(R.drawable.ring);
				layoutM.setBackgroundResource(R.drawable.ring);
				layoutF.setBackgroundResource(R.drawable.ringfilled);
				
				}
			
			else if (type.equals("R")) {
				textRequestFor.setText("Request for Relationship");
				
				layoutC.setBackgroundResource(R.drawable.ring);
				layoutR.setBackgroundResource(R.drawable.ringfilled);
				layoutM.setBackgroundResource(R.drawable.ring);
				layoutF.setBackgroundResource(R.drawable.ring);
				
				}
			
			else if (type.equals("flirt")) {
				textRequestFor.setText("Request for Flirt");
				
				layoutC.setBackgroundResource(R.drawable.ring);
				layoutR.setBackgroundResource(R.drawable.ring);
				layoutM.setBackgroundResource(R.drawable.ring);
				layoutF.setBackgroundResource(R.drawable.ring);
				
				}else {
					textRequestFor.setText("Send you a Request");
					
					layoutC.setBackgroundResource(R.drawable.ring);
					layoutR.setBackgroundResource(R.drawable.ring);
					layoutM.setBackgroundResource(R.drawable.ring);
					layoutF.setBackgroundResource(R.drawable.ring);
					}

			LayoutInflater inflater = (LayoutInflater) m_context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		

			// Exactly two cards are built: index 0 is the placeholder and index 1 the first
			// request. Adding them to parentView in that order draws the request card on top, and
			// each card gets its own badges and touch listener.
			for (int i = 0; i < 2; i++) {

				final View  m_view = inflater.inflate(R.layout.custom_layout, null);

				final RoundedImageView m_image = (RoundedImageView) m_view.findViewById(R.id.sp_image);
				TextView textNameReqstUser = (TextView) m_view.findViewById(R.id.textNameReqstUser);
				LinearLayout m_topLayout= (LinearLayout) m_view.findViewById(R.id.sp_color);
				LinearLayout m_nameLayout= (LinearLayout) m_view.findViewById(R.id.sp_linh);
				
				// Cards are 80 pixels narrower than the screen and shifted 40 pixels right, which
				// centres them horizontally; the tag records the card's index.
				m_view.setLayoutParams(new LinearLayout.LayoutParams(windowwidth-80, 750));
				m_view.setX(40);
				m_view.setY(5);
				m_view.setTag(i);
				
				textNameReqstUser.setText(GlobalArraylists.arrAcceptRqstFrnds.get(i)._fUsername);

				String image= GlobalArraylists.arrAcceptRqstFrnds.get(i)._fImage;
				
				 // An http URL is loaded as a remote image and shows the name bar. Any other
				 // value, such as the placeholder's, loads the swipeaccept drawable and hides the
				 // name bar.
				 if (image.startsWith("http")){
					 Picasso.with(SwipwAcceptRL.this).load(image).into(m_image);	
					 m_nameLayout.setVisibility(View.VISIBLE);
				    } 
				    else
				    {
				    	Picasso.with(SwipwAcceptRL.this).load(R.drawable.swipeaccept).into(m_image);
				    	m_nameLayout.setVisibility(View.GONE);
				    }
				

				// The two tilts of -1 and -5 degrees make the cards look stacked.
				if (i == 0) {
					m_view.setRotation(-1);
				} else if (i == 1) {
					m_view.setRotation(-5);
				}
				
				// Both badges start at alphaValue; drag thresholds switch them between 0 and 1,
				// and ACTION_UP hides them again.
				final Button imageLike = new Button(m_context);
				imageLike.setLayoutParams(new LinearLayout.LayoutParams(100,50));
				imageLike.setBackgroundDrawable(getResources().getDrawable(R.drawable.like));
				imageLike.setX(20);
				imageLike.setY(-250);
				imageLike.setAlpha(alphaValue);
				
				final Button imagePass = new Button(m_context);
				imagePass.setLayoutParams(new LinearLayout.LayoutParams(100,50));
				imagePass.setBackgroundDrawable(getResources().getDrawable(R.drawable.dislike));
				imagePass.setX(260);
				imagePass.setY(-300);
				imagePass.setAlpha(alphaValue);
				
				// Only drags that start on the card's top colour strip move it. Returning true
				// consumes every event so MOVE and UP keep arriving.
				m_topLayout.setOnTouchListener(new OnTouchListener() {
			
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						x_cord = (int) event.getRawX();
				          y_cord = (int) event.getRawY();
				          
				          m_view.setX(x_cord - screenCenter+40);
				          m_view.setY(y_cord-500 );
					    
				        switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Offset of the finger within the strip at touch-down, subtracted from
							// the raw position during MOVE.
							x = (int) event.getX();
							y = (int) event.getY();
							
							Log.v("On touch", x + " " + y);
							break;

						case MotionEvent.ACTION_MOVE:

							x_cord = (int) event.getRawX();
							y_cord = (int) event.getRawY();

							m_view.setX(x_cord - x);
							m_view.setY(y_cord - y);

							if (x_cord >= screenCenter) {
								// Rotation grows by pi/32 degrees per pixel from centre: x 640 on
								// a 1080 screen is 100 pixels right, giving about 9.8 degrees.
								m_view.setRotation((float) ((x_cord - screenCenter) * (Math.PI / 32)));
								
								if(x_cord > (screenCenter+screenCenter/2)){
									imageLike.setAlpha(1f);
									
									
									// Likes becomes 2 only in the outermost right band. Between
									// the badge threshold and that band the like badge shows, but
									// releasing does not accept.
									if(x_cord > windowwidth-(screenCenter/4)){
										 Likes=2;
									}
									else{
										 Likes=0;
									}
								}
								
								else{Likes=0;
								imageLike.setAlpha(0f);
								}
								
								
								imagePass.setAlpha(0f);

							} else {
								m_view.setRotation((float) ((x_cord - screenCenter) * (Math.PI / 32)));
								
								if(x_cord < (screenCenter/2)){
									imagePass.setAlpha(1f);
									
									// Mirror of the right side: the dislike badge shows left of
									// screenCenter/2, but only a release left of screenCenter/4
									// sets Likes to 1.
									if(x_cord < (screenCenter/4)){
										 Likes=1;
									}
									else{
										 Likes=0;
									}
									
								}
								
								else{Likes=0;
								imagePass.setAlpha(0f);
								}
								
								imageLike.setAlpha(0f);
								
							}

							break;
						case MotionEvent.ACTION_UP:
							x_cord = (int) event.getRawX();
							y_cord = (int) event.getRawY();
							Log.e("X Point", x_cord+" , Y "+y_cord);
							imagePass.setAlpha(0f);
							imageLike.setAlpha(0f);
							
							// Releasing with no decision snaps the card back upright at 40,40. A
							// decision removes the card from parentView before the web call, and
							// it stays removed whatever the response.
							if(Likes==0){
								m_view.setX(40);
						        m_view.setY(40);
						        m_view.setRotation(0f);
							}
							
							else if(Likes==1){
								  
									parentView.removeView(m_view);
									new Rejected().execute();							
							}
							else if(Likes==2){
								 
								parentView.removeView(m_view);
								new Accepted().execute();							
							}
							
							break;
						default:
							break;
						}
						return true;
					
					}
				});
				
				parentView.addView(m_view);

			}// for
			}
			super.onPostExecute(result);
		}
	}
}
