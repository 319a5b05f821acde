/*
 * Shows a swipeable stack of profile cards and sends a request of the chosen type for the top
 * candidate. onCreate reads the stored user id and gender index from the "USER" preferences,
 * builds the gender popup and starts GetFindFrnd. GetFindFrnd fills the shared
 * GlobalArraylists.arrFindFrnds with a placeholder at index 0 and the fetched profiles after it,
 * then draws cards for the first two entries. Taps and far-right swipes run GetFindFrnd1, which
 * posts reqstFor for the entry at index 1. On success, and after a gender change, the activity
 * relaunches itself and finishes, so every refresh is a new fetch.
 */
package com.velbebex.styleyourtalentnew;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the four category layouts, the heart and the looking-for image all
 * go through the single onClick switch.
 */
public class RequestAcceptRejectLR extends ActionBarActivity implements OnClickListener
{
	private ImageView imageLookingFor,imageHeart,imageBackFriendFind,imagePlayFindaFriend; 
	private LinearLayout layoutC,layoutM,layoutR,layoutF;
	private ProgressBar progressSearch;
	RelativeLayout parentView;
	private Context m_context;
	/**
	 * x and y hold the finger offset inside the touched view from ACTION_DOWN, x_cord and y_cord
	 * the latest raw screen position, and screenCenter half the display width, the pivot for swipe
	 * direction.
	 */
	int x, y, x_cord, y_cord, screenCenter;
	/**
	 * Swipe verdict, set on ACTION_MOVE and acted on at ACTION_UP: 0 snaps the card back, 1 means
	 * a far-left swipe and 2 a far-right swipe.
	 */
	int Likes = 0;
	int windowwidth;
	/**
	 * Starts the like and dislike badges fully transparent.
	 */
	float alphaValue = 0;
	SharedPreferences shp;
	PopupWindow popupWindowHome;
	/**
	 * reqstFor is set by onClick just before GetFindFrnd1 runs and goes into its URL; memberId and
	 * videoUrl are set per card in GetFindFrnd and read by the play button.
	 */
	private String reqstFor = "",friendId,firstName,lastName,gender,profileImage,memberId="",videoUrl="";
	private String getUserId;
	private String genderFinal;
	/**
	 * Stored index 0, 1 or 2; it picks genderFinal and the pre-checked popup row, and any other
	 * value leaves genderFinal null.
	 */
	private int getGender;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_tinder);
		
		shp = getSharedPreferences("USER", MODE_PRIVATE);
		getUserId =shp.getString("USERIDNEW", "");
		getGender =shp.getInt("GENDER", 0);
		// Same 0/1/2 order as the popup list, so the row position the popup saves maps straight
		// back to a gender string here.
		if (getGender == 0) 
		{
			genderFinal = "male";
		}
		else if (getGender == 1) 
		{
			genderFinal = "female";
		}
		else if (getGender == 2) 
		{
			genderFinal = "both";
		}
		
		m_context = this;
		// Built only after getGender is read, because the popup uses it to check the current row.
		popupWindowHome =	popupWindowHome();
		layoutC = (LinearLayout) findViewById(R.id.layoutC);
		layoutM	 = (LinearLayout) findViewById(R.id.layoutM);
		layoutR	= (LinearLayout) findViewById(R.id.layoutR);
		layoutF	 = (LinearLayout) findViewById(R.id.layoutF);
			
		layoutC.setOnClickListener(this);
		layoutM.setOnClickListener(this);
		layoutR.setOnClickListener(this);
		layoutF.setOnClickListener(this);
		
		progressSearch = (ProgressBar)findViewById(R.id.progressFindFrnds);
		imageLookingFor = (ImageView)findViewById(R.id.imageLookingFor);
		imageBackFriendFind = (ImageView)findViewById(R.id.imageBackFriendFind);
		imagePlayFindaFriend = (ImageView)findViewById(R.id.imagePlayFindaFriend);
		imagePlayFindaFriend.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// memberId and videoUrl hold whichever of the first two entries last had a video,
				// while the button's visibility follows the last entry drawn.
				shp.edit().putString("VPATH", videoUrl).putString("POSTID", memberId).commit();
				startActivity(new Intent(RequestAcceptRejectLR.this,VideoPlayActivity.class));
			}
		});
		imageLookingFor.setOnClickListener(this);
		imageHeart = (ImageView)findViewById(R.id.imageHeart);
		imageHeart.setOnClickListener(this);
		parentView = (RelativeLayout) findViewById(R.id.layoutview);
		// Width in pixels; for a 1080 wide display screenCenter is 540, the base for every swipe
		// threshold below.
		windowwidth = getWindowManager().getDefaultDisplay().getWidth();
		screenCenter = windowwidth / 2;
		// Until this fetch finishes arrFindFrnds can be empty or hold an older list, which is why
		// the handlers check its size.
		new GetFindFrnd().execute();
		
		Button btnProfileRL = (Button)findViewById(R.id.btnProfileRL);
		btnProfileRL.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Index 1 is the first real profile, the top card, since index 0 is the
				// placeholder.
				if (GlobalArraylists.arrFindFrnds.size() < 2) return; // no candidate card yet
				shp.edit().putString("FID", GlobalArraylists.arrFindFrnds.get(1)._fId).putString("FIMAGE", GlobalArraylists.arrFindFrnds.get(1)._fImage).commit();
				startActivity(new Intent(RequestAcceptRejectLR.this,FriendProfile.class));
			}
		});
		
		imageBackFriendFind.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				onBackPressed();			
			}
		});
	}

	@Override
	public void onClick(View v) 
	{
		
		// Category taps and the heart only set reqstFor and send it for the card at index 1;
		// imageLookingFor opens the gender popup 5 pixels to the right of the image.
		switch (v.getId()) 
		{
		case R.id.imageLookingFor:
			popupWindowHome.showAsDropDown(v,5,0);
			break;
			
		case R.id.imageHeart:
			reqstFor = "flirt";
			new GetFindFrnd1().execute();
			break;
			
		case R.id.layoutC:
			reqstFor = "C";
			new GetFindFrnd1().execute();
			break;
			
		case R.id.layoutM:
			reqstFor = "M";
			new GetFindFrnd1().execute();
			break;
			
		case R.id.layoutR:
			reqstFor = "R";
			new GetFindFrnd1().execute();
			break;
			
		case R.id.layoutF:
			reqstFor = "F";
			new GetFindFrnd1().execute();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds a focusable popup listing Male, Female and Both in single-choice mode with the stored
	 * gender checked; choosing a row saves its position as GENDER and relaunches the activity, so
	 * onCreate reads the new value and fetches again.
	 */
	public PopupWindow popupWindowHome() 
	{
		PopupWindow popupWindow = new PopupWindow(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.gender_layout,null);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		final ArrayList<String> arrGender = new ArrayList<String>();
		arrGender.add("Male");
		arrGender.add("Female");
		arrGender.add("Both");
		
		ListView listGender = (ListView)popupView.findViewById(R.id.listGender);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_single_choice, arrGender);
		listGender.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listGender.setAdapter(adapter);
		if (getGender == 0) 
		{
			listGender.setItemChecked(0, true);
		}
		else if (getGender == 1) 
		{
			listGender.setItemChecked(1, true);
		}
		else if (getGender == 2) 
		{
			listGender.setItemChecked(2, true);
		}
		listGender.setOnItemClickListener(new OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int pos, long id) 
			{
				// The row position is stored as is, so the list order must stay in step with the
				// 0/1/2 mapping in onCreate.
				shp.edit().putInt("GENDER", pos).commit();
				startActivity(new Intent(RequestAcceptRejectLR.this,RequestAcceptRejectLR.class));
				finish();
			}
		});
		popupWindow.setContentView(popupView);
		return popupWindow;
	}

	
	/**
	 * Same request and response pattern as GetFindFrnd1, against a flirt endpoint with friendId;
	 * msg and type stay empty if parsing fails, which leads to the non-success branch.
	 */
	private class PostFlirtRqst extends AsyncTask<Void, Void, Void> 
	{
		private ProgressDialog progressDialog;
		private String msg = "";
		private String type = "";

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(RequestAcceptRejectLR.this);
			progressDialog.setMessage("Request in progress please wait...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			
			  String url = "http://service-host.example/webservices/flirt.php?member_id="+getUserId+"&friend_id="+friendId;
			   
			  ServiceHandler service = new ServiceHandler();
			  String jsonStr = service.makeServiceCall(url,1);
			  
			  try 
				{ 
					JSONObject jsonObject = new JSONObject(jsonStr);
					msg = jsonObject.getString("msg");
					type = jsonObject.getString("type");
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
			if(progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
			}

			if (type.equals("1")) 
			{
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				startActivity(new Intent(RequestAcceptRejectLR.this,RequestAcceptRejectLR.class));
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
	 * Sends the request type in reqstFor for the top candidate; type "1" relaunches the activity,
	 * any other reply only shows the server message.
	 */
	private class GetFindFrnd1 extends AsyncTask<Void, Void, Void> 
	{
		private ProgressDialog progressDialog;
		private String msg = "";
		private String type = "";

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(RequestAcceptRejectLR.this);
			progressDialog.setMessage("Request in progress please wait...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			  // Returning early leaves type empty, so onPostExecute only dismisses the dialog and
			  // takes the non-success branch.
			  if (GlobalArraylists.arrFindFrnds.size() < 2) return null; // no candidate card
			  // The candidate is always index 1, and genderFinal goes along with the request type.
			  String url = Webservices.BASE_URL+Webservices.FINDFRIEND_REQUEST+"member_id="+getUserId+"&friend_id="+GlobalArraylists.arrFindFrnds.get(1)._fId+"&type="+reqstFor+"&gender="+genderFinal;
			   
			  ServiceHandler service = new ServiceHandler();
			  String jsonStr = service.makeServiceCall(url,1);
			  
			  try 
				{ 
					JSONObject jsonObject = new JSONObject(jsonStr);
					
					msg = jsonObject.getString("msg");
					type = jsonObject.getString("type");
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
			if(progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
			}

			// Relaunching and finishing rebuilds the cards from a fresh fetch instead of removing
			// the handled profile in place.
			if (type.equals("1")) 
			{
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				startActivity(new Intent(RequestAcceptRejectLR.this,RequestAcceptRejectLR.class));
			
			finish();
			}
			else
			{
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	
/**
 * Fetches profiles for genderFinal in the background and draws the two top cards on the UI thread.
 */
private class GetFindFrnd extends AsyncTask<Void, Void, Void> 
{
		// filled here, taken into arrFindFrnds on the UI thread
		private ArrayList<GlobalDatabase> profiles = new ArrayList<GlobalDatabase>();
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Shown for the whole fetch and hidden again in onPostExecute.
			progressSearch.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			 String url = Webservices.BASE_URL+Webservices.FIND_FRIEND+genderFinal;
		   
		  ServiceHandler service = new ServiceHandler();
		  String jsonStr = service.makeServiceCall(url,1);
		  
		  try 
			{
				
				JSONObject response = new JSONObject(jsonStr);
				
				// A missing "profile" array throws before the placeholder is added, leaving
				// profiles empty and no cards drawn; a bad entry later keeps the placeholder and
				// the entries before it.
				JSONArray jsonArray = response.getJSONArray("profile");
				
				// first card is the swipe hint placeholder
				profiles.add(new GlobalDatabase("", "2130838111", "", "", "", "", "", ""));
				for (int item = 0; item < jsonArray.length(); item++) 
				{
					JSONObject profile = jsonArray.getJSONObject(item);
					
					// These locals shadow the activity fields of the same names, so those fields
					// are not set here.
					String friendId = profile.getString("profile_id");
					String firstName = profile.getString("firstname");
					String lastName = profile.getString("lastname");
					String gender = profile.getString("gender");
					String profileImage = profile.getString("profileimg");						
					String video = profile.getString("video");	
					
					profiles.add(new GlobalDatabase(friendId, profileImage, gender,firstName+" "+lastName,video,"","",""));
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
			progressSearch.setVisibility(View.GONE);
			// The list is swapped here on the UI thread, not filled from doInBackground, so click
			// handlers see either the old list or the complete new one.
			GlobalArraylists.arrFindFrnds.clear();
			GlobalArraylists.arrFindFrnds.addAll(profiles);
			
			// Only two cards are drawn: the placeholder at index 0 and the first profile at index
			// 1; with no profiles only the placeholder shows.
			for(int i=0;i<2 && i<GlobalArraylists.arrFindFrnds.size();i++)
			{
				LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View m_view = inflater.inflate(R.layout.custom_layout, null);
				final RoundedImageView m_image = (RoundedImageView) m_view.findViewById(R.id.sp_image);
				TextView textNameReqstUser = (TextView) m_view.findViewById(R.id.textNameReqstUser);
				LinearLayout m_topLayout = (LinearLayout) m_view.findViewById(R.id.sp_color);
				LinearLayout m_nameLayout = (LinearLayout) m_view.findViewById(R.id.sp_linh);
				// Card width is the display width minus 80 and its x is 40, leaving 40 pixels each
				// side; on a 1080 display the card is 1000 wide.
				m_view.setLayoutParams(new android.widget.LinearLayout.LayoutParams(windowwidth - 80,800+200));
				m_view.setX(40);
				m_view.setY(5);
				m_view.setTag(i);
				
				
				// Each entry overwrites the play button state, so the second card decides whether
				// it is visible.
				if(GlobalArraylists.arrFindFrnds.get(i)._video.equals(""))
				{
					imagePlayFindaFriend.setVisibility(View.GONE);
				}
				else
				{
					memberId = GlobalArraylists.arrFindFrnds.get(i)._fId;
					videoUrl = GlobalArraylists.arrFindFrnds.get(i)._video;
					imagePlayFindaFriend.setVisibility(View.VISIBLE);
				}
				textNameReqstUser.setText(GlobalArraylists.arrFindFrnds.get(i)._fUsername);
				String image = GlobalArraylists.arrFindFrnds.get(i)._fImage;
				// Only http images load remotely with the name row shown; anything else, including
				// the placeholder, shows the swipe drawable with the name hidden.
				if(image.startsWith("http"))
				{
					Picasso.with(RequestAcceptRejectLR.this).load(image).into(m_image);
					m_nameLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					
					Picasso.with(RequestAcceptRejectLR.this).load(R.drawable.swipe).into(m_image);
					m_nameLayout.setVisibility(View.GONE);
				}
						        
				// Small tilts of -1 and -5 degrees make the two stacked cards visibly offset.
				if(i==0)
				{
					m_view.setRotation(-1f);
				}
				else if(i==1)
				{
					m_view.setRotation(-5f);	
				}
				
				final Button imageLike = new Button(m_context);
				imageLike.setLayoutParams(new android.widget.LinearLayout.LayoutParams(100, 50));
				imageLike.setBackgroundDrawable(getResources().getDrawable(R.drawable.like));
				imageLike.setX(20);
				imageLike.setY(-250);
				// Both badges start hidden; the touch handler raises their alpha to 1 as direction
				// feedback.
				imageLike.setAlpha(alphaValue);
				
				final Button imagePass = new Button(m_context);
				imagePass.setLayoutParams(new android.widget.LinearLayout.LayoutParams(100, 50));
				imagePass.setBackgroundDrawable(getResources().getDrawable(R.drawable.dislike));
				imagePass.setX(260);
				imagePass.setY(-300);
				imagePass.setAlpha(alphaValue);
				
				// Touching the card's top strip drags the whole card.
				m_topLayout.setOnTouchListener(new View.OnTouchListener()
				{
					
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						// Every event first places the card from raw coordinates, shifted by
						// screenCenter minus 40 and up 150; the ACTION_MOVE case then replaces
						// this with the grab-offset position.
						x_cord = (int) event.getRawX();

						y_cord = (int) event.getRawY();
						m_view.setX(x_cord - screenCenter+40);
						m_view.setY(y_cord-150);

						 switch (event.getAction()) 
						 {
					        case MotionEvent.ACTION_DOWN:
					        	
					            // Subtracted on ACTION_MOVE so the point the finger grabbed stays
					            // under it.
					            x = (int) event.getX();
					            y = (int) event.getY(); 
					            
					            Log.v("On touch", x + " " + y);
					 
					            break;
					 
					        case MotionEvent.ACTION_MOVE:
					 
					        	
					            x_cord = (int) event.getRawX();
					            y_cord = (int) event.getRawY();
					 
					            m_view.setX(x_cord - x);
					            m_view.setY(y_cord - y);  
					            if(x_cord >= screenCenter)
								{
					            	// setRotation takes degrees, so on a 1080 display a finger at
					            	// x 640 gives (640 - 540) * pi/32, about 9.8 degrees
					            	// clockwise; left of center the value turns negative.
					            	m_view.setRotation((float) ((x_cord - screenCenter) * (Math.PI / 32)));
									
					            	// With screenCenter 540, the like badge shows past x 810 and
					            	// Likes becomes 2 past 1080 - 135 = 945; on the left, the pass
					            	// badge shows below 270 and Likes becomes 1 below 135.
					            	if(x_cord > screenCenter + (screenCenter/2))
									{
					            		imageLike.setAlpha(1);
									    if(x_cord > (windowwidth - (screenCenter/4)))
										{	
					                        Likes = 2;
										}
									    else
									    {
									    	Likes = 0;
									    }
									}
					            	else
					            	{
					            		Likes = 0;
					            		imageLike.setAlpha(0);
					            	}
									imagePass.setAlpha(0);
								}
								else
								{
									m_view.setRotation((float) ((x_cord - screenCenter) * (Math.PI / 32)));
									
									if(x_cord < screenCenter/2)
									{
										  imagePass.setAlpha(1);
										  if(x_cord < (screenCenter/4))
								          {	
					                          Likes = 1;
											
				                     	 }
										  else
										  {
											  Likes = 0;  
										  }
				                    }
									else
									{
										Likes = 0;
										imagePass.setAlpha(0);
									}  
									imageLike.setAlpha(0);
					            }
					            break;
					 
					        case MotionEvent.ACTION_UP:
					        	
					        	x_cord = (int) event.getRawX();
					            y_cord = (int) event.getRawY();
									Log.e("X Point", "" + x_cord + " , Y " + y_cord);
									
									imagePass.setAlpha(0);
									imageLike.setAlpha(0);
									// Likes keeps the value from the last ACTION_MOVE: 0 resets
									// the card to (40, 40) unrotated, 1 removes it and relaunches
									// without a request, 2 removes it and sends reqstFor as last
									// set.
									if(Likes==0)
									{
										m_view.setX(40);
										m_view.setY(40);
										m_view.setRotation(0);
									}
									else if(Likes==1)
					        	    {
										parentView.removeView(m_view);
										startActivity(new Intent(RequestAcceptRejectLR.this,RequestAcceptRejectLR.class));
										finish();      
									}
									if(Likes==2)
					        	    {
										parentView.removeView(m_view);
										new GetFindFrnd1().execute();
										}
					 
					            break;
					    }
						    // Returning true consumes ACTION_DOWN, so this view keeps getting the
						    // ACTION_MOVE and ACTION_UP events of the drag.
						    return true;
					}
				});
				
				// Added in loop order, so index 1 is drawn above the placeholder.
				parentView.addView(m_view);
			}
			super.onPostExecute(result);
		}
	}
}
