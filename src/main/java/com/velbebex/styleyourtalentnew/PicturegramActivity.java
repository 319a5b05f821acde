/*
 * Shows a scrolling feed of posts that carry an image, an uploaded video or a YouTube link,
 * fetched page by page from a web service into the shared GlobalArraylists.arrPicturegram list
 * that CustomLifelineAdapter reads directly. GetPosts appends each page, and the lazy-loading
 * scroll listener asks for the next page once the first one has parsed. Four never-ending
 * CountDownTimers scroll the list by small steps, and the up/down row buttons stop or restart
 * them. Tapping or long-pressing a reaction icon first records the row in currentPos, post_id and
 * owner_id, and only then runs PostLikes. PostLikes reads those fields when it builds its request
 * and again when it writes the server's counts back into that row and refreshes the adapter.
 */
package com.velbebex.styleyourtalentnew;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.velbebex.lazyloading.OnLazyLoadingListener;
import com.velbebex.likescounts.RainActivity;
import com.velbebex.likescounts.RootActivityLikes;
import com.velbebex.styleyourtalentnew.utility.EmojiTextView;
import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.GlobalDatabase;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;
import com.polites.android.GestureImageView;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own AnimationListener only so the reaction-popup animations have a listener; all
 * three callbacks are empty.
 */
public class PicturegramActivity extends Activity implements AnimationListener{
	
	/**
	 * image1 to image6 are the six reaction choices inside the long-press popup; they are assigned
	 * in popupWindowLikes() and are null until that method has run.
	 */
	ImageView image1,image2,image3,image4;
	/**
	 * image1n to image6n are the enlarged copies of the six choices, and at most one of them is
	 * made visible after a choice is tapped.
	 */
	ImageView image5,image6,image1n,image2n;
	ImageView image3n,image4n,image5n,image6n;
	/**
	 * Container of the enlarged copies; it is INVISIBLE rather than GONE while the popup opens, so
	 * it keeps its space in the popup layout.
	 */
	LinearLayout layoutEmoziLarge;
	/**
	 * Loaded in popupWindowLikes(); on long press they start on the six choices, one animation per
	 * choice, from animZoomOut200 on image1 up to animZoomOut1100 on image6.
	 */
	Animation animZoomOut1000,animZoomOut800,animZoomOut600;
	Animation animZoomOut400,animZoomOut200,animZoomOut1100;
	/**
	 * popupWindowLikes is built once in onCreate and reused for every row; popupWindowFullPhoto is
	 * rebuilt on each tap of a posted image.
	 */
	PopupWindow popupWindowLikes,popupWindowFullPhoto;
	
	private PullToRefreshGridView gridLifeline;
	ProgressBar progressLifeline;
	private ListView listLifeline;
	private TextView textNoTextLifeline;
	private String getHome,getUserId;
	private String groupId;
	private String statusText = "";
	private String path = "";
	/**
	 * One-based page number sent to the feed service. GetPosts increments it after each completed
	 * request, so the next scroll-triggered request asks for the following page.
	 */
	int page = 1;
	/**
	 * Shared by the up/down buttons of every row: false means the auto-scroll may be running and
	 * the next press stops all four timers; true means it is stopped and the next press restarts
	 * one timer.
	 */
	boolean flagScroll = false;
	/**
	 * All four timers scroll listLifeline by 8 pixels every 20 ms and are cancelled in onDestroy.
	 */
	CountDownTimer timerUp,timerDown;
	CountDownTimer timerUpSpeed,timerDownSpeed;
	LinearLayout lll;
	private View mFooter;
	private SharedPreferences shp;
	/**
	 * Set by the row reaction handlers to the post's current count plus or minus one before
	 * PostLikes is started.
	 */
	int totalLikes;
	/**
	 * Read by PostDislikes when it writes a row's dislike count.
	 */
	int totalDisLikes;
	/**
	 * Index into arrPicturegram of the row whose reaction is being posted. PostLikes reads it in
	 * onPostExecute, so a tap on another row before the request finishes changes which row
	 * receives the result.
	 */
	int currentPos;
	/**
	 * Sent in the reaction request URL; both are copied from the tapped row before PostLikes runs.
	 */
	private String post_id,owner_id;
	
	/**
	 * Short sound played on every reaction tap; one player is reused, so a tap while it is still
	 * playing does not start a second copy.
	 */
	MediaPlayer mp;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen, reads the stored user and group, sets up the popup, views and timers,
        // and then requests the first page of posts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lifeline_layout);
        
        // The list is static and shared, so rows from an earlier visit would otherwise sit ahead
        // of page 1.
        GlobalArraylists.arrPicturegram.clear();
        mp = MediaPlayer.create(this, R.raw.sound);
        
        shp = getSharedPreferences("USER", Context.MODE_PRIVATE);
        // HOME and USERID come from the "USER" preferences; getUserId goes into every request URL
        // in this class.
        getHome = shp.getString("HOME", "");
		getUserId = shp.getString("USERID", "");
		groupId = shp.getString("groupid", "");		
		// An empty stored group falls back to "index"; groupId is later sent as the timeline in
		// reaction requests.
		if(groupId.equals("")){
			groupId = "index";
		}
		
		// Must come before any row's getView, because every row's reaction handlers use the image
		// and animation fields this call assigns.
		popupWindowLikes = popupWindowLikes();
		
		// init() posts a runnable that starts timerUp, and timerUp is created only two lines
		// below. This works because the posted runnable runs after onCreate returns, when the
		// timer field is already set.
		init();
		initDownCountDown();
		initUpCountDown();
		initDownCountDownSpeed();
		initUpCountDownSpeed();

		// The "loading more" footer view, added and removed by the lazy-loading listener while a
		// page is pending.
		mFooter = createFooterListView();
		// OnLazyLoadingListener decides when the list nears its end; the three callbacks show the
		// footer, fetch a page and hide the footer.
		listLifeline.setOnScrollListener(new OnLazyLoadingListener() {

			@Override
			public void onRemoveLazyLoading() {
				try {
					// removeFooterView can throw IllegalStateException in some list states; the
					// exception is swallowed so scrolling carries on.
					listLifeline.removeFooterView(mFooter);
				} catch (IllegalStateException e) {

				}
			}

			@Override
			public void onLoadingData() {
				try {
					// isLoadedFirstTime becomes false only after a GetPosts response has parsed.
					// So scroll-triggered loads wait until the first page has arrived, and if no
					// page ever parses, scrolling never asks for more.
					if (!isLoadedFirstTime) {
						new GetPosts().execute();
					}
				} catch (IllegalStateException e) {

				}
			}

			@Override
			public void onAddLazyLoading() {
				try {
					// Footer add errors are swallowed like the removal above.
					listLifeline.addFooterView(mFooter);

				} catch (IllegalStateException e) {

				}
			}
		});
		
		// First page; later pages come only from onLoadingData.
		new GetPosts().execute();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The four endless auto-scroll timers tick until cancelled.
    	timerUp.cancel();
    	timerDown.cancel();
    	timerUpSpeed.cancel();
    	timerDownSpeed.cancel();
    }
    
    
    
    
    
    /**
     * Looks up the views, hides the lll layout and the pull-to-refresh grid, shows the plain list,
     * and queues the initial auto-scroll.
     */
    void init(){
    	lll = (LinearLayout) findViewById(R.id.lll);
    	lll.setVisibility(View.GONE);
		textNoTextLifeline = (TextView) findViewById(R.id.textNoTextLifeline);
		progressLifeline = (ProgressBar) findViewById(R.id.progressLifeline);
		gridLifeline = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		gridLifeline.setVisibility(View.GONE);
		listLifeline = (ListView) findViewById(R.id.listLifeline);
		listLifeline.setVisibility(View.VISIBLE);
		
		// This queues timerUp rather than starting it, so the timer fields only need to exist by
		// the time the list's message queue runs the runnable.
		scrollerUpList();
    }
    
    
    
	 /**
	  * Posting to the list defers timerUp.start() to the UI message queue, after the current
	  * layout pass and after onCreate has finished.
	  */
	 void scrollerUpList() {
		listLifeline.post(new Runnable() {

			@Override
			public void run() {
				timerUp.start();
			}
		});
	}

	/**
	 * Starts timerUpSpeed; the image Down button calls this when flagScroll is true.
	 */
	void scrollerUpListSpeed() {
		listLifeline.post(new Runnable() {

			@Override
			public void run() {
				timerUpSpeed.start();
			}
		});
	}

	/**
	 * Starts timerDownSpeed, the same timer scrollerDownListSpeed starts.
	 */
	void scrollerDownList() {
		listLifeline.post(new Runnable() {

			@Override
			public void run() {
				timerDownSpeed.start();
			}
		});
	}

	/**
	 * Starts timerDownSpeed; the image Up button calls this when flagScroll is true.
	 */
	void scrollerDownListSpeed() {
		listLifeline.post(new Runnable() {

			@Override
			public void run() {
				timerDownSpeed.start();
			}
		});
	}

	/**
	 * A duration of Long.MAX_VALUE ms means the timer effectively never finishes, and it ticks
	 * every 20 ms. That is 50 ticks a second at 8 pixels each, so about 400 pixels a second until
	 * cancel() is called.
	 */
	void initUpCountDown() {
		timerUp = new CountDownTimer(Long.MAX_VALUE, 20) {

			@SuppressLint("NewApi")
			public void onTick(long millisUntilFinished) {
				// Positive amount: scrollListBy moves the list by this many pixels toward its
				// later rows. scrollListBy exists only from API 19 on, which is why NewApi is
				// suppressed.
				listLifeline.scrollListBy(8);
			}

			public void onFinish() {
				// Reached only if the huge duration ever runs out; cancelling then just ends the
				// timer.
				timerUp.cancel();
			}
		};

	}

	/**
	 * Same step and interval as timerUp; only the buttons start this one, through
	 * scrollerUpListSpeed.
	 */
	void initUpCountDownSpeed() {
		timerUpSpeed = new CountDownTimer(Long.MAX_VALUE, 20) {

			@SuppressLint("NewApi")
			public void onTick(long millisUntilFinished) {
				listLifeline.scrollListBy(8);
			}

			public void onFinish() {
				timerUpSpeed.cancel();
			}
		};

	}

	/**
	 * Mirror of timerUp with a negative step, moving the list 8 pixels toward its earlier rows per
	 * 20 ms tick.
	 */
	void initDownCountDown() {
		timerDown = new CountDownTimer(Long.MAX_VALUE, 20) {

			@SuppressLint("NewApi")
			public void onTick(long millisUntilFinished) {
				// Negative amount reverses the direction of timerUp's scroll.
				listLifeline.scrollListBy(-8);
			}

			public void onFinish() {
				timerDown.cancel();
			}
		};

	}

	/**
	 * Same negative step as timerDown; the buttons start it through scrollerDownListSpeed and
	 * scrollerDownList.
	 */
	void initDownCountDownSpeed() {
		timerDownSpeed = new CountDownTimer(Long.MAX_VALUE, 20) {

			@SuppressLint("NewApi")
			public void onTick(long millisUntilFinished) {
				listLifeline.scrollListBy(-8);
			}

			public void onFinish() {
				timerDownSpeed.cancel();
			}
		};

	}
	
	/**
	 * Opens a title-less dialog with the full-photo layout and lets Picasso load the given URL
	 * into its image view asynchronously; the dialog is shown before the image arrives.
	 */
	public void fullPhotoDialog(String path) {
		Dialog dialogFullPhoto = new Dialog(this, R.style.customdialogtheme);
		dialogFullPhoto.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogFullPhoto.setContentView(R.layout.full_photo);

		ImageView imageFullPhoto = (ImageView) dialogFullPhoto
				.findViewById(R.id.imageFullPic);
		Picasso.with(PicturegramActivity.this).load(path).into(imageFullPhoto);
		
		dialogFullPhoto.show();
	}
	
	@Override
	public void onBackPressed() {
		// Back no longer closes the screen directly; it asks first through goOutsideorNot.
		goOutsideorNot();
	}
	
	/**
	 * Asks whether to leave. "Yes" resets the stored group to Home, restores USERID from
	 * USERIDNEW, stops ServiceCheckOnline and finishes; "No" only closes the dialog.
	 */
	void goOutsideorNot(){
 		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Exit?");
		// setCancelable(false) means the back key cannot dismiss this dialog, so one of the two
		// buttons has to be chosen.
		alertDialogBuilder.setMessage("Want to exit!").setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String userId = shp.getString("USERIDNEW", "");
						// commit() writes synchronously, so the reset values are stored before
						// finish() runs.
						shp.edit().putString("groupname", "Home").putString("groupid","").putString("HOME", "home").putString("USERID", userId).commit();
						stopService(new Intent(PicturegramActivity.this,ServiceCheckOnline.class));
						finish();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
 	}
	
	@SuppressWarnings("deprecation")
	public PopupWindow popupWindowFullPhoto(String path) {

		PopupWindow popupWindow = new PopupWindow(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.full_photo, null);

		popupWindow.setFocusable(true);
		popupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.FILL_PARENT);

		GestureImageView imageFullPhoto = (GestureImageView) view.findViewById(R.id.imageFullPic);

		 // For an empty path no image load is started, and the popup shows the layout's default
		 // content.
		 if(!path.equals("")){
			 
				 // rebuild the URL through URI so unsafe characters in the path get encoded
				 URL url = null;
				 try {
					 url = new URL(path);
				 } catch (MalformedURLException e1) {
					 e1.printStackTrace();
				 }
				 URI uri = null;
				try {
					uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				try {
					url = uri.toURL();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				 String p = url.toString();
				 if(p!=null){
					 Picasso.with(PicturegramActivity.this).load(p).into(imageFullPhoto);
				 }
		 }

		popupWindow.setContentView(view);

		return popupWindow;

	}
	
	 public void watchYoutubeVideo(String id){
	       
	        try {
	        	Intent intent = null;
	        	if(id.contains("http")){
	        		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
	        	}else{
	        		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+id));
	        	}
	            
	            // Pinning the YouTube app package makes startActivity throw
	            // ActivityNotFoundException when that app is missing, which the catch handles.
	            intent.setPackage("com.google.android.youtube");
	            startActivity(intent);
	        } catch (ActivityNotFoundException ex) {
	        	// Fallback without a package, so any installed app that handles the URL, such as a
	        	// browser, opens it.
	        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(id.contains("http") ? id : "http://"+id));
	            startActivity(intent);
	        }
	    }
	/**
	 * Prepares a title-less list dialog for the people who gave a reaction of the given type to
	 * postIdLD, and hands it to GetLikeDsislikes. That task shows the dialog only after the list
	 * has loaded.
	 */
	void dialogLikesDislike(String type, String typeHeader, String postIdLD) {
		Dialog dialogLD = new Dialog(this);
		dialogLD.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogLD.setContentView(R.layout.message_screen);
		ImageView imageBackMesg = (ImageView) dialogLD.findViewById(R.id.imageBackMesg);
		TextView textHeader = (TextView) dialogLD.findViewById(R.id.textHeader);
		ProgressBar progressMsgMain = (ProgressBar) dialogLD
				.findViewById(R.id.progressMsgMain);

		ListView listMessagesMain = (ListView) dialogLD
				.findViewById(R.id.listMessagesMain);
		// The message layout's back button is hidden in this dialog.
		imageBackMesg.setVisibility(View.GONE);
		textHeader.setText(typeHeader);
		

		new GetLikeDsislikes(postIdLD, type, progressMsgMain, listMessagesMain,dialogLD)
				.execute();
	}
	
	
	 /**
	  * Inflates the footer without a parent so the ListView can attach it as a footer view.
	  */
	 private View createFooterListView() {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.footer_list_view, null);
			return v;
		}
	 
	 /**
	  * True until GetPosts has parsed a response; the lazy-loading listener checks it before
	  * requesting another page.
	  */
	 private boolean isLoadedFirstTime = true;
	 
	 
	    
	    @SuppressWarnings("deprecation")
		public PopupWindow popupWindowLikes() {
			 
		    PopupWindow popupWindow = new PopupWindow(this);
			  
			    LayoutInflater inflater = 
			        (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			    View view = inflater.inflate(R.layout.custom_likeswindow, null);
			    
			
		    popupWindow.setFocusable(true);
		    // WRAP_CONTENT sizes the popup to the custom_likeswindow layout.
		    popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		    popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		    popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank));

		    
			image1 = (ImageView)view.findViewById(R.id.image1);
			image2 = (ImageView)view.findViewById(R.id.image2);
			image3 = (ImageView)view.findViewById(R.id.image3);
			image4 = (ImageView)view.findViewById(R.id.image4);
			image5 = (ImageView)view.findViewById(R.id.image5);
			image6 = (ImageView)view.findViewById(R.id.image6);
			
			
			
			image1n = (ImageView)view.findViewById(R.id.image1n);
			image2n = (ImageView)view.findViewById(R.id.image2n);
			image3n = (ImageView)view.findViewById(R.id.image3n);
			image4n = (ImageView)view.findViewById(R.id.image4n);
			image5n = (ImageView)view.findViewById(R.id.image5n);
			image6n = (ImageView)view.findViewById(R.id.image6n);
			
			layoutEmoziLarge = (LinearLayout)view.findViewById(R.id.layoutEmoziLarge);
			layoutEmoziLarge.setVisibility(View.INVISIBLE);
			
			// All enlarged copies start hidden; a tap on a choice shows exactly one of them.
			image1n.setVisibility(View.GONE);
			image2n.setVisibility(View.GONE);
			image3n.setVisibility(View.GONE);
			image4n.setVisibility(View.GONE);
			image5n.setVisibility(View.GONE);
			image6n.setVisibility(View.GONE);
			
			 // Each animation gets this activity as listener below; animZoomOut1000 loads
			 // R.anim.move while the others load the zoom_out resource named alike.
			 animZoomOut1000 = AnimationUtils.loadAnimation(getApplicationContext(),  
			            R.anim.move);
			 animZoomOut800 = AnimationUtils.loadAnimation(getApplicationContext(),  
			            R.anim.zoom_out800);
			 animZoomOut600 = AnimationUtils.loadAnimation(getApplicationContext(),  
			            R.anim.zoom_out600);
			 animZoomOut400 = AnimationUtils.loadAnimation(getApplicationContext(),  
			            R.anim.zoom_out400);
			 animZoomOut200 = AnimationUtils.loadAnimation(getApplicationContext(),  
			            R.anim.zoom_out200);
			 
			 animZoomOut1100 = AnimationUtils.loadAnimation(getApplicationContext(),  
			            R.anim.zoom_out1100);
			 
			 animZoomOut1100.setAnimationListener(this);
			 animZoomOut1000.setAnimationListener(this);
			 animZoomOut800.setAnimationListener(this);
			 animZoomOut600.setAnimationListener(this);
			 animZoomOut400.setAnimationListener(this);
			 animZoomOut200.setAnimationListener(this);
			 // Final because the click handlers below are anonymous classes that capture it; every
			 // tapped choice uses this slide-up animation for its enlarged copy.
			 final Animation animSlideUp =
					 AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
			 animSlideUp.setAnimationListener(this);
		    
		   // Choice 1 sends type "like". Choices 2 to 6 send "unlike", "pray", "cry", "love" and
		   // "finger", the same strings PostLikes.onPostExecute compares against the server's
		   // returned type.
		   image1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mp.start();

		    	 // Make the container visible, show only image1n and slide it up, and hide the
		    	 // other five copies so a previous choice does not stay on screen.
		    	 layoutEmoziLarge.setVisibility(View.VISIBLE);
		    	 image1n.setVisibility(View.VISIBLE);
		    	    image1n.startAnimation(animSlideUp);
		    	    image2n.setVisibility(View.GONE);
					image3n.setVisibility(View.GONE);
					image4n.setVisibility(View.GONE);
					image5n.setVisibility(View.GONE);
					image6n.setVisibility(View.GONE);
		    	// The Timer delays dismissal by 300 ms so the slide-up can be seen. Its task runs
		    	// on a background thread, hence runOnUiThread, because the popup may only be
		    	// dismissed on the UI thread.
		    	final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								popupWindowLikes.dismiss();
								
							}
						});

					}
				}, 300);
				// RainActivity starts right away, before the popup closes and before the reaction
				// request finishes.
				startActivity(new Intent(PicturegramActivity.this, RainActivity.class));
				// selectedImage is a static field on LifelineActivity that records which of the
				// six choices was tapped, 1 to 6.
				LifelineActivity.selectedImage = 1;
				// PostLikes uses the row recorded by the long press that opened this popup; the
				// popup itself does not know the row.
				new PostLikes("like").execute();
			}
		});
		   
		   // Choice 2, posted as "unlike"; the server's "unlike" type sets the row's _isDislike
		   // flag.
		   image2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					mp.start();

					layoutEmoziLarge.setVisibility(View.VISIBLE);
			    	 image1n.setVisibility(View.GONE);
			    	 image2n.setVisibility(View.VISIBLE);
			    	 image2n.startAnimation(animSlideUp);
						image3n.setVisibility(View.GONE);
						image4n.setVisibility(View.GONE);
						image5n.setVisibility(View.GONE);
						image6n.setVisibility(View.GONE);
			    	final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									popupWindowLikes.dismiss();
									
								}
							});

						}
					}, 300);
					startActivity(new Intent(PicturegramActivity.this, RainActivity.class));
					
					LifelineActivity.selectedImage = 2;
					// "unlike" is the string PostLikes maps to the dislike flag and icon.
					new PostLikes("unlike").execute();
				}
			});
		   
		   // Choice 3, posted as "pray"; same show, dismiss and launch sequence as choice 1.
		   image3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mp.start();

					layoutEmoziLarge.setVisibility(View.VISIBLE);
			    	 image1n.setVisibility(View.GONE);
			    	 image2n.setVisibility(View.GONE);
			    	 image3n.setVisibility(View.VISIBLE);
			    	 image3n.startAnimation(animSlideUp);
						image4n.setVisibility(View.GONE);
						image5n.setVisibility(View.GONE);
						image6n.setVisibility(View.GONE);
			    	final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									popupWindowLikes.dismiss();
									
								}
							});

						}
					}, 300);
					startActivity(new Intent(PicturegramActivity.this, RainActivity.class));

					LifelineActivity.selectedImage = 3;
					new PostLikes("pray").execute();
					
				}
			});
		   
		   // Choice 4, posted as "cry".
		   image4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					mp.start();

					layoutEmoziLarge.setVisibility(View.VISIBLE);
			    	 image1n.setVisibility(View.GONE);
			    	 image2n.setVisibility(View.GONE);
			    	 image3n.setVisibility(View.GONE);
			    	 image4n.setVisibility(View.VISIBLE);
			    	 image4n.startAnimation(animSlideUp);
						image5n.setVisibility(View.GONE);
						image6n.setVisibility(View.GONE);
			    	final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									popupWindowLikes.dismiss();
									
								}
							});

						}
					}, 300);
					startActivity(new Intent(PicturegramActivity.this, RainActivity.class));

					LifelineActivity.selectedImage = 4;
					
					new PostLikes("cry").execute();
					
				}
			});
		   
		   // Choice 5, posted as "love".
		   image5.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					mp.start();

					layoutEmoziLarge.setVisibility(View.VISIBLE);
			    	 image1n.setVisibility(View.GONE);
			    	 image2n.setVisibility(View.GONE);
			    	 image3n.setVisibility(View.GONE);
			    	 image4n.setVisibility(View.GONE);
			    	 image5n.setVisibility(View.VISIBLE);
			    	 image5n.startAnimation(animSlideUp);
						image6n.setVisibility(View.GONE);
			    	final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							runOnUiThread(new Runnable() {


								@Override
								public void run() {

									popupWindowLikes.dismiss();
									
								}
							});

						}
					}, 300);
					startActivity(new Intent(PicturegramActivity.this, RainActivity.class));

					LifelineActivity.selectedImage = 5;
					
					new PostLikes("love").execute();
					
				}
			});
		   
		   // Choice 6, posted as "finger".
		   image6.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					mp.start();

					layoutEmoziLarge.setVisibility(View.VISIBLE);
			    	 image1n.setVisibility(View.GONE);
			    	 image2n.setVisibility(View.GONE);
			    	 image3n.setVisibility(View.GONE);
			    	 image4n.setVisibility(View.GONE);
			    	 image5n.setVisibility(View.GONE);
			    	 image6n.setVisibility(View.VISIBLE);
			    	 image6n.startAnimation(animSlideUp);
			    	final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									popupWindowLikes.dismiss();
									
								}
							});

						}
					}, 300);
					startActivity(new Intent(PicturegramActivity.this, RainActivity.class));

					LifelineActivity.selectedImage = 6;
					new PostLikes("finger").execute();
					
				}
			});


		    // The popup owns this inflated view; all twelve image fields point into it for as long
		    // as the activity lives.
		    popupWindow.setContentView(view);
		 
		    return popupWindow;
		     
		}

	    
	    
	    /**
	     * The animations registered above need a listener, but nothing happens when they start,
	     * repeat or end.
	     */
	    @Override
		public void onAnimationEnd(Animation arg0) {
			
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
			
		}

		@Override
		public void onAnimationStart(Animation arg0) {
			
		}
    

    /**
     * Fetches one page of the home feed on a background thread and keeps only posts that have
     * media. On the UI thread it then appends them to the shared list and creates or refreshes the
     * adapter.
     */
    private class GetPosts extends AsyncTask<Void, Void, Void> {
    	String member_id,type_id;
    	String msg;
    	// The page's rows, added to the shared list the adapter reads only in onPostExecute.
    	ArrayList<GlobalDatabase> rows = new ArrayList<GlobalDatabase>();
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// The list's progress bar stays visible until onPostExecute hides it.
    		progressLifeline.setVisibility(View.VISIBLE);
    	}

    	@Override
    	protected Void doInBackground(Void... arg0) {
    		// The timeline is fixed to "index" and ishome to 1 here, whatever groupId holds; the
    		// page field selects the page.
    		String url = Webservices.BASE_URL + Webservices.GET_STATUS + getUserId + "&page=" + page + "&timeline=index&ishome=1";  		
    		ServiceHandler service = new ServiceHandler();
    		String jsonStr = service.makeServiceCall(url, 1);
    		try {
    			// Any missing key or malformed body throws JSONException, which skips the
    			// remaining items of the page.
    			JSONObject response = new JSONObject(jsonStr);
    			JSONArray jsonArray = response.getJSONArray("products");
    			// Every key below is required; getString throws for a missing key, and the catch
    			// then ends the parse.
    			for (int i = 0; i < jsonArray.length(); i++) {
    				JSONObject jsonObject = jsonArray.getJSONObject(i);
    				String post_id = jsonObject.getString("post_id") ;
    				String onwer_id = jsonObject.getString("owner_id") ;
    				String username = jsonObject.getString("username") ;
    				String status = jsonObject.getString("desc") ;
    				String date = jsonObject.getString("created_date") ;
    				String likes = jsonObject.getString("likes") ;
    				String dislikes = jsonObject.getString("dislikes") ;
    				String comments = jsonObject.getString("comments") ;
    				String image = jsonObject.getString("profile_img") ;
    				String image_url = jsonObject.getString("image_url") ;
    				String video_url = jsonObject.getString("video_url") ;
    				String challenge = jsonObject.getString("challenge") ;
    				String views = jsonObject.getString("views") ;
    				String youtube = jsonObject.getString("youtube_url") ;
    				String video_thumb_url = jsonObject.getString("video_thumb_url");
    				String isLike = jsonObject.getString("my_like");
    				String isDislike = jsonObject.getString("my_dislike");
    				String isPray = jsonObject.getString("my_pray");
    				String isCry = jsonObject.getString("my_cry");
    				String isLove = jsonObject.getString("my_love");
    				String isFinger = jsonObject.getString("my_finger");
    				String allKindLikes = jsonObject.getString("all_likes");
    				String allLikes = jsonObject.getString("likes");
    				String allDislikes = jsonObject.getString("dislikes");
    				String allPray = jsonObject.getString("pray");
    				String allCry = jsonObject.getString("cry");
    				String allLove = jsonObject.getString("love");
    				String allFinger = jsonObject.getString("finger");
    				
    				// Text-only posts are dropped. For example, a page of 10 items with 3
    				// text-only posts adds 7 rows.
    				if(!image_url.equals("") ||  !video_url.equals("") || !youtube.equals("")){
	    				// all_likes is passed in two argument positions and created_date in two,
	    				// so both constructor slots of each pair get the same value.
	    				rows.add(new GlobalDatabase(post_id,
	    						onwer_id, image, username, date, date, status, image_url, video_url,
	    						allKindLikes,dislikes, comments,challenge,views,youtube,isLike,isDislike,
	    						video_thumb_url,isPray,isCry,isLove,isFinger,allKindLikes,allLikes,
	    						allDislikes,allPray,allCry,allLove,allFinger));
    				}
    				
    			}
    			// Reached only when every item parsed; this is what lets later scroll-triggered
    			// loads run.
    			isLoadedFirstTime = false;
    		} catch (JSONException e) {
    			Log.e("Error", e.getMessage());
    			e.printStackTrace();

    		}
    		return null;
    	}

    	@Override
    	protected void onPostExecute(Void result) {

    		super.onPostExecute(result);
    		// Runs on the UI thread already, so the runOnUiThread below executes its runnable
    		// immediately.
    		try {
    			progressLifeline.setVisibility(View.GONE);
    			// Rows are appended after the existing ones, so pages appear in the order they
    			// were requested.
    			GlobalArraylists.arrPicturegram.addAll(rows);
    			runOnUiThread(new Runnable() {

    				@Override
    				public void run() {
    					// The adapter is created on the first completed page and reused after
    					// that; notifyDataSetChanged redraws the list for the new size.
    					if (adapter == null) {
    						adapter = new CustomLifelineAdapter();
    						listLifeline.setAdapter(adapter);
    						adapter.notifyDataSetChanged();
    					} else {
    						adapter.notifyDataSetChanged();
    					}
    				}
    			});

    			// count and page advance together after a successful merge; the catch advances
    			// page as well, so a failed UI update does not repeat the same page.
    			count = count + 1;
    			page = page + 1;
    		} catch (IllegalStateException e) {
    			page = page + 1;
    		}
    	}

    }
	
	
	/**
	 * Flags and counters shared by the adapter and GetPosts; count is incremented once per merged
	 * page.
	 */
	boolean flag=false;
	int count=0;
	/**
	 * Null until the first page is merged; PostLikes and PostDislikes call notifyDataSetChanged on
	 * it.
	 */
	private CustomLifelineAdapter adapter = null;
	
	
	
	
	/**
	 * Renders rows straight from GlobalArraylists.arrPicturegram by position. getItem and
	 * getItemId just return the position, and every click handler reads the shared list at the
	 * position captured when the row was bound.
	 */
	class CustomLifelineAdapter extends BaseAdapter{

    	@Override
    	public int getCount() {
    		return GlobalArraylists.arrPicturegram.size();
    	}


    	@Override
    	public Object getItem(int arg0) {
    		return arg0;
    	}

    	@Override
    	public long getItemId(int arg0) {
    		return arg0;
    	}

    	@SuppressLint({ "NewApi", "InflateParams" })
    	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    	@Override
    	public View getView(final int position, View view, ViewGroup arg2) {
    		Holder holder;

    		// The inflater is fetched on every call, though it is only used when no recycled view
    		// exists.
    		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		
    		// A row layout is inflated and its child views looked up only for new views; recycled
    		// views reuse the Holder stored in the tag.
    		if (view == null) {
    			view = inflater.inflate(R.layout.custom_lifeline, null);
    			holder = new Holder();

				holder.imageLikeBlank = (ImageView) view
						.findViewById(R.id.imageLikeBlank);
    			
    			holder.imageDislike = (ImageView) view
    					.findViewById(R.id.imageDislikes);
    			
    			holder.imagePray = (ImageView) view
    					.findViewById(R.id.imagePray);
    			
    			holder.imageCry = (ImageView) view
    					.findViewById(R.id.imageCry);
    			
    			holder.imageLove = (ImageView) view
    					.findViewById(R.id.imageLove);
    			
    			holder.imageFinger = (ImageView) view
    					.findViewById(R.id.imageFinger);
    			
    			holder.textTypeLike = (TextView) view
                        .findViewById(R.id.textTypeLike);
    			
    			holder.imageDelete = (ImageView)view.findViewById(R.id.imageDelete);
    			// The delete icon and share button are hidden once, when the view is created, and
    			// nothing here shows them again.
    			holder.imageDelete.setVisibility(View.GONE);
    			
    			holder.shareBtn = (Button)view.findViewById(R.id.shareBtn); 
    			holder.imageThumbnail = (ImageView)view.findViewById(R.id.imageThumbnail); 
    			holder.shareBtn.setVisibility(View.GONE);
    			
    			
    			holder.imageProfileLifeline = (ImageView) view
    					.findViewById(R.id.imageProfileLifeline);
    			holder.imagePosted = (ImageView) view
    					.findViewById(R.id.imagePosted);
    			holder.imageLikes = (ImageView) view.findViewById(R.id.imageLikes);
    			// imageDislikes and imageDislike are both looked up from R.id.imageDislikes, so
    			// they refer to the same view.
    			holder.imageDislikes = (ImageView) view
    					.findViewById(R.id.imageDislikes);
    			holder.imageUp = (ImageView) view.findViewById(R.id.imageUp);
    			holder.imageDown = (ImageView) view.findViewById(R.id.imageDown);
    			// Both scroll buttons are made visible in every row.
    			holder.imageUp.setVisibility(View.VISIBLE);
    			holder.imageDown.setVisibility(View.VISIBLE);
    			holder.textNameLifeline = (TextView) view
    					.findViewById(R.id.textNameLifeline);
    			holder.textDate = (TextView) view
    					.findViewById(R.id.textDate);
    			holder.textTime = (TextView) view
    					.findViewById(R.id.textTime);
    			holder.textStatus1 = (EmojiTextView) view
    					.findViewById(R.id.textStatus1);
    			holder.textLikes = (TextView) view.findViewById(R.id.textLikes);
    			holder.textDislikes = (TextView) view
    					.findViewById(R.id.textDislikes);
    			holder.textComments = (TextView) view
    					.findViewById(R.id.textComments);
    			holder.textViews = (TextView) view
    					.findViewById(R.id.textViews);
    			view.setTag(holder);
    		} else {
    			holder = (Holder) view.getTag();
    		}
    		
    		// Only one reaction icon is shown. The first flag equal to "1" wins, checked in the
    		// order like, dislike, pray, cry, love, finger; when none is "1", the blank like icon
    		// shows. E.g. _isLike "0" with _pray "1" shows only the pray icon.
    		if(GlobalArraylists.arrPicturegram.get(position)._isLike.equals("1")){
    			holder.imageLikes.setVisibility(View.VISIBLE);
    			holder.imageDislike.setVisibility(View.GONE);
    			holder.imagePray.setVisibility(View.GONE);
    			holder.imageCry.setVisibility(View.GONE);
    			holder.imageLove.setVisibility(View.GONE);
    			holder.imageFinger.setVisibility(View.GONE);
    			holder.imageLikeBlank.setVisibility(View.GONE);
    			
    		}else if(GlobalArraylists.arrPicturegram.get(position)._isDislike.equals("1")){
    			holder.imageLikes.setVisibility(View.GONE);
    			holder.imageDislike.setVisibility(View.VISIBLE);
    			holder.imagePray.setVisibility(View.GONE);
    			holder.imageCry.setVisibility(View.GONE);
    			holder.imageLove.setVisibility(View.GONE);
    			holder.imageFinger.setVisibility(View.GONE);
    			holder.imageLikeBlank.setVisibility(View.GONE);
    			
    		}else if(GlobalArraylists.arrPicturegram.get(position)._pray.equals("1")){
    			holder.imageLikes.setVisibility(View.GONE);
    			holder.imageDislike.setVisibility(View.GONE);
    			holder.imagePray.setVisibility(View.VISIBLE);
    			holder.imageCry.setVisibility(View.GONE);
    			holder.imageLove.setVisibility(View.GONE);
    			holder.imageFinger.setVisibility(View.GONE);
    			holder.imageLikeBlank.setVisibility(View.GONE);
    			
    		}else if(GlobalArraylists.arrPicturegram.get(position)._cry.equals("1")){
    			holder.imageLikes.setVisibility(View.GONE);
    			holder.imageDislike.setVisibility(View.GONE);
    			holder.imagePray.setVisibility(View.GONE);
    			holder.imageCry.setVisibility(View.VISIBLE);
    			holder.imageLove.setVisibility(View.GONE);
    			holder.imageFinger.setVisibility(View.GONE);
    			holder.imageLikeBlank.setVisibility(View.GONE);
    			
    		}else if(GlobalArraylists.arrPicturegram.get(position)._love.equals("1")){
    			holder.imageLikes.setVisibility(View.GONE);
    			holder.imageDislike.setVisibility(View.GONE);
    			holder.imagePray.setVisibility(View.GONE);
    			holder.imageCry.setVisibility(View.GONE);
    			holder.imageLove.setVisibility(View.VISIBLE);
    			holder.imageFinger.setVisibility(View.GONE);
    			holder.imageLikeBlank.setVisibility(View.GONE);
    			
    		}else if(GlobalArraylists.arrPicturegram.get(position)._finger.equals("1")){
    			holder.imageLikes.setVisibility(View.GONE);
    			holder.imageDislike.setVisibility(View.GONE);
    			holder.imagePray.setVisibility(View.GONE);
    			holder.imageCry.setVisibility(View.GONE);
    			holder.imageLove.setVisibility(View.GONE);
    			holder.imageFinger.setVisibility(View.VISIBLE);
    			holder.imageLikeBlank.setVisibility(View.GONE);
    		}else{
    			holder.imageLikes.setVisibility(View.GONE);
    			holder.imageDislike.setVisibility(View.GONE);
    			holder.imagePray.setVisibility(View.GONE);
    			holder.imageCry.setVisibility(View.GONE);
    			holder.imageLove.setVisibility(View.GONE);
    			holder.imageFinger.setVisibility(View.GONE);
    			// The blank icon is the target for a first reaction; tapping it posts "like".
    			holder.imageLikeBlank.setVisibility(View.VISIBLE);
    		}
    		
    		// Tapping the reaction count stores the post id, the group and all seven per-kind
    		// counts under fixed preference keys, then opens RootActivityLikes.
    		holder.textLikes.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				
    				shp.edit()
						.putString("postiid", GlobalArraylists.arrPicturegram.get(position)._postId)
						.putString("timel",groupId)
						.putString("all_kindelikes", GlobalArraylists.arrPicturegram.get(position)._allkindslikes)
						.putString("all_likes", GlobalArraylists.arrPicturegram.get(position)._alllikes)
						.putString("all_dislikes", GlobalArraylists.arrPicturegram.get(position)._alldislikes)
						.putString("all_pray", GlobalArraylists.arrPicturegram.get(position)._allpray)
						.putString("all_cry", GlobalArraylists.arrPicturegram.get(position)._allcry)
						.putString("all_love", GlobalArraylists.arrPicturegram.get(position)._alllove)
						.putString("all_finger", GlobalArraylists.arrPicturegram.get(position)._allfinger)
						.commit();
    				startActivity(new Intent(PicturegramActivity.this, RootActivityLikes.class));
    			}
    		});
    		
    		// The dislike list opens only when the stored count parses to more than zero. parseInt
    		// needs a plain decimal string, e.g. "0" skips the dialog and "3" opens it.
    		holder.textDislikes.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				 
    				int dislikeCount = Integer.parseInt(GlobalArraylists.arrPicturegram.get(position)._dislikecounts);
    				if(dislikeCount > 0)
    					dialogLikesDislike("dislike", "People who dislike this",
    						GlobalArraylists.arrPicturegram.get(position)._postId);
    			}
    		});
    		
    		// The counters are shown exactly as the service returned them, as strings.
    		holder.textViews.setText("Views "+ GlobalArraylists.arrPicturegram.get(position)._views);

    		holder.textNameLifeline.setText(GlobalArraylists.arrPicturegram
    				.get(position)._name);

    		holder.textDate.setText(GlobalArraylists.arrPicturegram
    				.get(position)._date);
    		
    		// _time is shown with a "checked on " prefix.
    		holder.textTime.setText("checked on "+GlobalArraylists.arrPicturegram
    				.get(position)._time);
    		
    		String status = GlobalArraylists.arrPicturegram
    				.get(position)._status;
    		// An empty description hides the status view, so recycled rows do not keep an earlier
    		// post's text.
    		if(status.equals("")){
    			holder.textStatus1.setVisibility(View.GONE);
    		}else{
    			holder.textStatus1.setVisibility(View.VISIBLE);
    			// EmojiTextView.setEmojiText renders the status text.
    			holder.textStatus1.setEmojiText(status);
    		}
    		
    		
    		// _likecounts holds the total of all reaction kinds; GetPosts and PostLikes both fill
    		// it from all_likes.
    		holder.textLikes.setText(GlobalArraylists.arrPicturegram
    				.get(position)._likecounts+" People Reacted");
    		holder.textDislikes.setText("Dislikes "+GlobalArraylists.arrPicturegram
    				.get(position)._dislikecounts);
    		holder.textComments.setText("Comments "+GlobalArraylists.arrPicturegram
    				.get(position)._comments);

    		// Picasso loads asynchronously into the recycled ImageView.
    		Picasso.with(PicturegramActivity.this).load(GlobalArraylists.arrPicturegram.get(position)._imageprofile).into(holder.imageProfileLifeline);

    		// Media choice: an image URL shows the image itself; otherwise a video or YouTube post
    		// shows the thumbnail overlay and loads _videoThumbnail into imagePosted; a post with
    		// none of the three hides imagePosted.
    		if(GlobalArraylists.arrPicturegram.get(position)._imageposted.equals("")){
    			if(GlobalArraylists.arrPicturegram.get(position)._videoposted.equals("")){
    				if(GlobalArraylists.arrPicturegram.get(position)._youtube.equals("")){
    					holder.imagePosted.setVisibility(View.GONE);
    				}else{
    					holder.imageThumbnail.setVisibility(View.VISIBLE);
    					Picasso.with(PicturegramActivity.this).load(GlobalArraylists.arrPicturegram.get(position)._videoThumbnail).into(holder.imagePosted);
    				}
    				
    				
    			}else{
    				
    				holder.imageThumbnail.setVisibility(View.VISIBLE);
    				Picasso.with(PicturegramActivity.this).load(GlobalArraylists.arrPicturegram.get(position)._videoThumbnail).into(holder.imagePosted);    				
    				
    			}
    		}else{
    			// Image posts hide the thumbnail overlay, which a recycled video row may have left
    			// visible.
    			holder.imagePosted.setVisibility(View.VISIBLE);
    			holder.imageThumbnail.setVisibility(View.GONE);
    			
    			 String path = GlobalArraylists.arrPicturegram.get(position)._imageposted;
    			 if(!path.equals("")){
    				 URL url = null;
    				 try {
    					 url = new URL(path);
    				 } catch (MalformedURLException e1) {
    					 e1.printStackTrace();
    				 }
    				 URI uri = null;
					try {
						// Same per-component re-encoding as in popupWindowFullPhoto, so spaces and
						// other illegal characters in the stored URL become percent escapes before
						// loading.
						uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
    				try {
						url = uri.toURL();
    				} catch (MalformedURLException e) {
    					e.printStackTrace();
    				}
    				 String p = url.toString();
    				 if(p!=null){
    					 Picasso.with(PicturegramActivity.this).load(p).into(holder.imagePosted);
    				 }
    			 }
    			
    			
    		}
    		// Tapping the author's name opens the user's own profile when the owner id matches the
    		// logged-in id; otherwise it stores the owner's id and image for FriendProfile.
    		holder.textNameLifeline.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				String clickedId = GlobalArraylists.arrPicturegram
    						.get(position)._ownerId;
    				if (clickedId.equals(getUserId)) {
    					startActivity(new Intent(PicturegramActivity.this,
    							UserProfile.class));
    				} else {

    					shp.edit()
    							.putString("FID",GlobalArraylists.arrPicturegram.get(position)._ownerId)
    							.putString("FIMAGE",GlobalArraylists.arrPicturegram.get(position)._imageprofile)
    							.commit();
    					startActivity(new Intent(PicturegramActivity.this,
    							FriendProfile.class));
    				}

    			}
    		});
    		
    		// Opening media follows a fixed priority: image first, then YouTube, then uploaded
    		// video. For the last two, VPATH and POSTID are stored before the video opens.
    		holder.imagePosted.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {

    				String imagePath = GlobalArraylists.arrPicturegram
    						.get(position)._imageposted;
    				String videoPath = GlobalArraylists.arrPicturegram
    						.get(position)._videoposted;
    				String youtubePath = GlobalArraylists.arrPicturegram
    						.get(position)._youtube;
    				if (!imagePath.equals("")) {
    					popupWindowFullPhoto = popupWindowFullPhoto(imagePath);
    					// Gravity.TOP with zero offsets places the full-screen popup at the top of
    					// the window that holds the tapped view.
    					popupWindowFullPhoto.showAtLocation(v, Gravity.TOP, 0, 0);
    					
    				} else if(!youtubePath.equals("")){
    					shp.edit()
    							.putString("VPATH", youtubePath)
    							.putString("POSTID",GlobalArraylists.arrPicturegram.get(position)._postId)
    							.commit();
    					watchYoutubeVideo(youtubePath);
    				} else{
    					shp.edit()
    							.putString("VPATH", videoPath)
    							.putString("POSTID",GlobalArraylists.arrPicturegram.get(position)._postId)
    							.commit();
    					// VideoPlayActivity is started with no extras; the path and post id were
    					// only written to preferences just above.
    					startActivity(new Intent(PicturegramActivity.this, VideoPlayActivity.class));	
    				}

    			}
    		});

    		holder.textComments.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {

    				// These static comment-mode fields are reset on every open, with commentType
    				// set to "s", before Comments starts.
    				GlobalArraylists.commentNotfType = "";
    				GlobalArraylists.commentType = "s";
    				GlobalArraylists.commentTypeNotf="";
    				GlobalArraylists.commentFriendsProfile="";
    				shp.edit()
    						.putString(
    								"POSTID",GlobalArraylists.arrPicturegram.get(position)._postId).putInt("posc", position)
    						.commit();
    				startActivity(new Intent(PicturegramActivity.this,
    						Comments.class));
    				// Custom slide transition for entering the comments screen.
    				overridePendingTransition(R.anim.trans_left_in,
    						R.anim.trans_left_out);
    			}
    		});
    		
    		// Tapping a shown reaction records the row, sets totalLikes to the count plus one, and
    		// posts an empty type, so the server's reply decides the new state.
    		holder.imageLikes.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				
    				mp.start();
    				
    				// These three fields must be set before execute(); PostLikes reads post_id and
    				// owner_id in the background and currentPos in onPostExecute.
    				currentPos = position;
    				totalLikes =0;
    				post_id = GlobalArraylists.arrPicturegram.get(position)._postId;
    				owner_id = GlobalArraylists.arrPicturegram.get(position)._ownerId;
    				// parseInt needs _likecounts to be a plain decimal string such as "5".
    				int likes = Integer.parseInt(GlobalArraylists.arrPicturegram.get(position)._likecounts);
    				totalLikes = likes + 1;
    				new PostLikes("").execute();
    			}
    		});
    		
    		// Tapping the blank icon posts "like". totalLikes becomes the count minus one, e.g.
    		// "5" gives 4.
    		holder.imageLikeBlank.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				
    				mp.start();
    				
    				currentPos = position;
    				totalLikes =0;
    				post_id = GlobalArraylists.arrPicturegram.get(position)._postId;
    				owner_id = GlobalArraylists.arrPicturegram.get(position)._ownerId;
    				int likes = Integer.parseInt(GlobalArraylists.arrPicturegram.get(position)._likecounts);
    				totalLikes = likes - 1;
    				new PostLikes("like").execute();
    			}
    		});
    		
    		// Dislike, pray, cry, love and finger icons repeat the shown-reaction tap: count plus
    		// one and an empty type.
    		holder.imageDislike.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				
    				mp.start();
    				
    				currentPos = position;
    				totalLikes =0;
    				post_id = GlobalArraylists.arrPicturegram.get(position)._postId;
    				owner_id = GlobalArraylists.arrPicturegram.get(position)._ownerId;
    				int likes = Integer.parseInt(GlobalArraylists.arrPicturegram.get(position)._likecounts);
    				totalLikes = likes + 1;
    				new PostLikes("").execute();
    			}
    		});
    		
    		holder.imagePray.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				
    				mp.start();
    				
    				currentPos = position;
    				totalLikes =0;
    				post_id = GlobalArraylists.arrPicturegram.get(position)._postId;
    				owner_id = GlobalArraylists.arrPicturegram.get(position)._ownerId;
    				int likes = Integer.parseInt(GlobalArraylists.arrPicturegram.get(position)._likecounts);
    				totalLikes = likes + 1;
    				new PostLikes("").execute();
    				
    			}
    		});
    		
    		holder.imageCry.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				
    				mp.start();
    				
    				currentPos = position;
    				totalLikes =0;
    				post_id = GlobalArraylists.arrPicturegram.get(position)._postId;
    				owner_id = GlobalArraylists.arrPicturegram.get(position)._ownerId;
    				int likes = Integer.parseInt(GlobalArraylists.arrPicturegram.get(position)._likecounts);
    				totalLikes = likes + 1;
    				new PostLikes("").execute();
    				
    			}
    		});
    		
    		holder.imageLove.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				
    				mp.start();
    				
    				currentPos = position;
    				totalLikes =0;
    				post_id = GlobalArraylists.arrPicturegram.get(position)._postId;
    				owner_id = GlobalArraylists.arrPicturegram.get(position)._ownerId;
    				int likes = Integer.parseInt(GlobalArraylists.arrPicturegram.get(position)._likecounts);
    				totalLikes = likes + 1;
    				new PostLikes("").execute();
    				
    			}
    		});
    		
    		holder.imageFinger.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				
    				mp.start();
    				
    				currentPos = position;
    				totalLikes =0;
    				post_id = GlobalArraylists.arrPicturegram.get(position)._postId;
    				owner_id = GlobalArraylists.arrPicturegram.get(position)._ownerId;
    				int likes = Integer.parseInt(GlobalArraylists.arrPicturegram.get(position)._likecounts);
    				totalLikes = likes + 1;
    				new PostLikes("").execute();
    				
    			}
    		});
    		
    		// Long-pressing a reaction icon records the row and opens the shared reaction popup
    		// offset by (-60, -360) pixels from the icon. It resets the enlarged copies, staggers
    		// the six choices' animations, and returns true so the icon's click handler does not
    		// also fire.
    		holder.imageLikes.setOnLongClickListener(new OnLongClickListener() {
    			
    			@Override
    			public boolean onLongClick(View v) {
    				
    				currentPos = position;
    				post_id = GlobalArraylists.arrPicturegram.get(position)._postId;
    				owner_id = GlobalArraylists.arrPicturegram.get(position)._ownerId;
    	    		
    				popupWindowLikes.showAsDropDown(v, -60, -360);
    				// Resets the popup's visuals, because the popup is reused and may still show
    				// the copy from an earlier choice.
    				layoutEmoziLarge.setVisibility(View.INVISIBLE);
    				
    				image1n.setVisibility(View.GONE);
	    			image2n.setVisibility(View.GONE);
	    			image3n.setVisibility(View.GONE);
	    			image4n.setVisibility(View.GONE);
	    			image5n.setVisibility(View.GONE);
	    			image6n.setVisibility(View.GONE);
	    			
	    			image6.startAnimation(animZoomOut1100);
					image5.startAnimation(animZoomOut1000);
					image4.startAnimation(animZoomOut800);
					image3.startAnimation(animZoomOut600);
					image2.startAnimation(animZoomOut400);
					image1.startAnimation(animZoomOut200);
    				return true;
    	        }
    		});
    		
    		// The blank-icon long press opens the same popup as the long press on imageLikes.
    		holder.imageLikeBlank.setOnLongClickListener(new OnLongClickListener() {
    			
    			@Override
    			public boolean onLongClick(View v) {
    				
    				currentPos = position;
    				post_id = GlobalArraylists.arrPicturegram.get(position)._postId;
    				owner_id = GlobalArraylists.arrPicturegram.get(position)._ownerId;
    	    		
    				popupWindowLikes.showAsDropDown(v, -60, -360);
    				layoutEmoziLarge.setVisibility(View.INVISIBLE);
    				
    				image1n.setVisibility(View.GONE);
	    			image2n.setVisibility(View.GONE);
	    			image3n.setVisibility(View.GONE);
	    			image4n.setVisibility(View.GONE);
	    			image5n.setVisibility(View.GONE);
	    			image6n.setVisibility(View.GONE);
	    			
	    			image6.startAnimation(animZoomOut1100);
					image5.startAnimation(animZoomOut1000);
					image4.startAnimation(animZoomOut800);
					image3.startAnimation(animZoomOut600);
					image2.startAnimation(animZoomOut400);
					image1.startAnimation(animZoomOut200);
    				return true;
    	        }
    		});
    		
    		// The dislike, pray, cry, love and finger icons repeat this long-press sequence
    		// unchanged.
    		holder.imageDislike.setOnLongClickListener(new OnLongClickListener() {
    			
    			@Override
    			public boolean onLongClick(View v) {
    				
    				currentPos = position;
    				post_id = GlobalArraylists.arrPicturegram.get(position)._postId;
    				owner_id = GlobalArraylists.arrPicturegram.get(position)._ownerId;
    	    		
    				popupWindowLikes.showAsDropDown(v, -60, -360);
    				layoutEmoziLarge.setVisibility(View.INVISIBLE);
    				
    				image1n.setVisibility(View.GONE);
	    			image2n.setVisibility(View.GONE);
	    			image3n.setVisibility(View.GONE);
	    			image4n.setVisibility(View.GONE);
	    			image5n.setVisibility(View.GONE);
	    			image6n.setVisibility(View.GONE);
	    			
	    			image6.startAnimation(animZoomOut1100);
					image5.startAnimation(animZoomOut1000);
					image4.startAnimation(animZoomOut800);
					image3.startAnimation(animZoomOut600);
					image2.startAnimation(animZoomOut400);
					image1.startAnimation(animZoomOut200);
    				return true;
    	        }
    		});
    		
    		holder.imagePray.setOnLongClickListener(new OnLongClickListener() {
    			
    			@Override
    			public boolean onLongClick(View v) {
    				
    				currentPos = position;
    				post_id = GlobalArraylists.arrPicturegram.get(position)._postId;
    				owner_id = GlobalArraylists.arrPicturegram.get(position)._ownerId;
    	    		
    				popupWindowLikes.showAsDropDown(v, -60, -360);
    				layoutEmoziLarge.setVisibility(View.INVISIBLE);
    				
    				image1n.setVisibility(View.GONE);
	    			image2n.setVisibility(View.GONE);
	    			image3n.setVisibility(View.GONE);
	    			image4n.setVisibility(View.GONE);
	    			image5n.setVisibility(View.GONE);
	    			image6n.setVisibility(View.GONE);
	    			
	    			image6.startAnimation(animZoomOut1100);
					image5.startAnimation(animZoomOut1000);
					image4.startAnimation(animZoomOut800);
					image3.startAnimation(animZoomOut600);
					image2.startAnimation(animZoomOut400);
					image1.startAnimation(animZoomOut200);
    				return true;
    	        }
    		});
    				
    		
    		holder.imageCry.setOnLongClickListener(new OnLongClickListener() {
    			
    			@Override
    			public boolean onLongClick(View v) {
    				
    				currentPos = position;
    				post_id = GlobalArraylists.arrPicturegram.get(position)._postId;
    				owner_id = GlobalArraylists.arrPicturegram.get(position)._ownerId;
    	    		
    				popupWindowLikes.showAsDropDown(v, -60, -360);
    				layoutEmoziLarge.setVisibility(View.INVISIBLE);
    				
    				image1n.setVisibility(View.GONE);
	    			image2n.setVisibility(View.GONE);
	    			image3n.setVisibility(View.GONE);
	    			image4n.setVisibility(View.GONE);
	    			image5n.setVisibility(View.GONE);
	    			image6n.setVisibility(View.GONE);
	    			
	    			image6.startAnimation(animZoomOut1100);
					image5.startAnimation(animZoomOut1000);
					image4.startAnimation(animZoomOut800);
					image3.startAnimation(animZoomOut600);
					image2.startAnimation(animZoomOut400);
					image1.startAnimation(animZoomOut200);
    				return true;
    	        }
    		});
    		    		    		
    		holder.imageLove.setOnLongClickListener(new OnLongClickListener() {
    			
    			@Override
    			public boolean onLongClick(View v) {
    				
    				currentPos = position;
    				post_id = GlobalArraylists.arrPicturegram.get(position)._postId;
    				owner_id = GlobalArraylists.arrPicturegram.get(position)._ownerId;
    	    		
    				popupWindowLikes.showAsDropDown(v, -60, -360);
    				layoutEmoziLarge.setVisibility(View.INVISIBLE);
    				
    				image1n.setVisibility(View.GONE);
	    			image2n.setVisibility(View.GONE);
	    			image3n.setVisibility(View.GONE);
	    			image4n.setVisibility(View.GONE);
	    			image5n.setVisibility(View.GONE);
	    			image6n.setVisibility(View.GONE);
	    			
	    			image6.startAnimation(animZoomOut1100);
					image5.startAnimation(animZoomOut1000);
					image4.startAnimation(animZoomOut800);
					image3.startAnimation(animZoomOut600);
					image2.startAnimation(animZoomOut400);
					image1.startAnimation(animZoomOut200);
    				return true;
    	        }
    		});
    		
    		holder.imageFinger.setOnLongClickListener(new OnLongClickListener() {
    			
    			@Override
    			public boolean onLongClick(View v) {
    				
    				currentPos = position;
    				post_id = GlobalArraylists.arrPicturegram.get(position)._postId;
    				owner_id = GlobalArraylists.arrPicturegram.get(position)._ownerId;
    	    		
    				popupWindowLikes.showAsDropDown(v, -60, -360);
    				layoutEmoziLarge.setVisibility(View.INVISIBLE);
    				
    				image1n.setVisibility(View.GONE);
	    			image2n.setVisibility(View.GONE);
	    			image3n.setVisibility(View.GONE);
	    			image4n.setVisibility(View.GONE);
	    			image5n.setVisibility(View.GONE);
	    			image6n.setVisibility(View.GONE);
	    			
	    			image6.startAnimation(animZoomOut1100);
					image5.startAnimation(animZoomOut1000);
					image4.startAnimation(animZoomOut800);
					image3.startAnimation(animZoomOut600);
					image2.startAnimation(animZoomOut400);
					image1.startAnimation(animZoomOut200);
    				return true;
    	        }
    		});
    		    		
    		// First press cancels all four timers and sets flagScroll; the next press starts
    		// timerDownSpeed through scrollerDownListSpeed and clears the flag. flagScroll is
    		// shared, so the Up and Down buttons of every row toggle one state.
    		holder.imageUp.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				if (!flagScroll) {
    					timerDown.cancel();
    					timerUp.cancel();
    					timerDownSpeed.cancel();
    					timerUpSpeed.cancel();
    					flagScroll = true;
    				} else {
    					scrollerDownListSpeed();
    					flagScroll = false;
    				}
    			}
    		});

    		// Same toggle as the Up button, except the restart runs timerUpSpeed through
    		// scrollerUpListSpeed.
    		holder.imageDown.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				if (!flagScroll) {
    					timerDown.cancel();
    					timerUp.cancel();
    					timerDownSpeed.cancel();
    					timerUpSpeed.cancel();
    					flagScroll = true;
    				} else {
    					scrollerUpListSpeed();
    					flagScroll = false;
    				}
    			}
    		});

    		
    		return view;
    	}



    }

    /**
     * View holder kept in each feed row's tag so rebinding skips findViewById.
     */
    class Holder {
    	ImageView imageProfileLifeline, imagePosted;
    	ImageView imageThumbnail;
		ImageView imageLikes, imageDislikes, imageUp, imageDown;
		ImageView imageDislike, imageDelete,imagePray,imageLove,imageCry,imageLikeBlank;
		ImageView imageFinger;
    	TextView textNameLifeline,textTypeLike, textDate, textTime, textLikes, textDislikes, textComments;
    	EmojiTextView textStatus1;
    	TextView textViews;
    	Button shareBtn;
    }

    /**
     * Loads the profiles that gave a reaction of the given type to one post, then fills and shows
     * the dialog that dialogLikesDislike prepared.
     */
    private class GetLikeDsislikes extends AsyncTask<Void, Void, Void> {
    	private String postIdLD;
    	private String type;
    	ProgressDialog progressDialog;
    	ProgressBar progress1;
    	ListView list;
    	Dialog dialogLD;

    	public GetLikeDsislikes(String postIdLD, String type,
    			ProgressBar progress1, ListView list, Dialog dialogLD) {
    		this.progress1 = progress1;
    		this.list = list;
    		this.type = type;
    		this.postIdLD = postIdLD;
    		this.dialogLD = dialogLD;
    	}

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// This blocking progress dialog covers the screen until onPostExecute dismisses it.
    		progressDialog = new ProgressDialog(PicturegramActivity.this);
    		progressDialog.setMessage("Loading...");
    		progressDialog.show();
    	}

    	@Override
    	protected Void doInBackground(Void... arg0) {

    		// The timeline is fixed to "index"; type is the reaction kind, e.g. "dislike" from the
    		// dislike-count tap.
    		String url = Webservices.BASE_URL + Webservices.GET_ALLLIKES + "post_id=" + postIdLD
    				+ "&timeline=index&type=" + type;
    		ServiceHandler service = new ServiceHandler();
    		String jsonStr = service.makeServiceCall(url, 1);
    		try {
    			// The shared list is cleared before parsing, so a failed parse leaves it empty or
    			// partly filled rather than showing another post's people.
    			GlobalArraylists.arrLikesDislikes.clear();
    			final JSONObject response = new JSONObject(jsonStr);
    			JSONArray jsonArray = response.getJSONArray("profile");
    			for (int i = 0; i < jsonArray.length(); i++) {

    				JSONObject jsonObject = jsonArray.getJSONObject(i);
    				String profileid = jsonObject.getString("profile_id");
    				// The display name joins firstname and lastname with one space, e.g. "Ann" and
    				// "Lee" give "Ann Lee".
    				String username = jsonObject.getString("firstname")
    						+ " "
    						+ jsonObject.getString("lastname");
    				String profileimage = jsonObject.getString("profileimg");
    				GlobalArraylists.arrLikesDislikes.add(new GlobalDatabase(
    						profileid, username, profileimage, "", "", "", ""));

    			}
    		} catch (JSONException e) {
    			Log.e("Error", e.getMessage());
    			e.printStackTrace();
    		}
    		return null;
    	}

    	@Override
    	protected void onPostExecute(Void result) {

    		if (progressDialog.isShowing())
    			progressDialog.dismiss();

    		// A new adapter is attached each time, and the dialog appears only now, after the data
    		// has loaded.
    		list.setAdapter(new CustomAdapterLikeDislikes());
    		dialogLD.show();
    		super.onPostExecute(result);
    	}

    }

    /**
     * Lists the entries in GlobalArraylists.arrLikesDislikes; getItem and getItemId return the
     * position, as in the feed adapter.
     */
    class CustomAdapterLikeDislikes extends BaseAdapter {

    	@Override
    	public int getCount() {
    		return GlobalArraylists.arrLikesDislikes.size();
    	}

    	@Override
    	public Object getItem(int arg0) {

    		return arg0;
    	}

    	@Override
    	public long getItemId(int arg0) {
    		return arg0;
    	}

    	@SuppressLint({ "NewApi", "InflateParams" })
    	@Override
    	public View getView(final int position, View view, ViewGroup arg2) {

    		Holder1 holder;

    		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    		int size = GlobalArraylists.arrLikesDislikes.size();
    		Log.i("====SIZE", "" + size);

    		// With an empty list, the incoming view is returned unchanged and nothing is bound.
    		if (size != 0) {

    			if (view == null) {

    				view = inflater.inflate(R.layout.custom_likesdislikes, null);
    				holder = new Holder1();

    				holder.imageMsgMain = (ImageView) view
    						.findViewById(R.id.imageMsgMainL);
    				holder.textNameMsgMain = (TextView) view
    						.findViewById(R.id.textNameMsgMainL);

    				view.setTag(holder);
    			} else {
    				holder = (Holder1) view.getTag();
    			}
    			
    			// Tapping a name stores that person's id and image under FID and FIMAGE, then
    			// opens FriendProfile.
    			holder.textNameMsgMain.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						shp.edit()
							.putString("FID",GlobalArraylists.arrLikesDislikes.get(position).msgProfileId)
							.putString("FIMAGE",GlobalArraylists.arrLikesDislikes.get(position).msgUserImage)
							.commit();
						startActivity(new Intent(PicturegramActivity.this, FriendProfile.class));
					}
    				
    			});

    			Picasso.with(PicturegramActivity.this).load(GlobalArraylists.arrLikesDislikes.get(position).msgUserImage).into(holder.imageMsgMain);

    			holder.textNameMsgMain
    					.setText(GlobalArraylists.arrLikesDislikes
    							.get(position).msgUsername);

    		}
    		return view;
    	}

    }

    /**
     * View holder for one entry of the reaction list.
     */
    class Holder1 {
    	ImageView imageMsgMain;
    	TextView textNameMsgMain;

    }
    
    /**
     * Posts one reaction for the row recorded in post_id, owner_id and currentPos. It reads back
     * the post's totals and the resulting reaction type, then rewrites that row's counts and flags
     * so the adapter redraws it.
     */
    private class PostLikes extends AsyncTask<Void, Void, Void> {
    	String member_id,type_id;
    	/**
    	 * Stays "Fatal Error" when parsing fails before msg is read, and that text is what the
    	 * failure toast shows.
    	 */
    	String msg = "Fatal Error";
    	ProgressDialog progress;
    	String typeLikes;
    	String totalLikesNew = "";
    	
		String allLikes;
		String allDislikes;
		String allPray;
		String allCry;
		String allLove;
		String allFinger;
    	
    	String _typeLike = "";
    	/**
    	 * typeLike is sent as the request's type: one of the six popup strings, or "" from a tap
    	 * on a shown reaction icon.
    	 */
    	public PostLikes(String typeLike){
    		_typeLike = typeLike;
    	}

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();

    		// The dialog is created but not shown; the list's progress bar is what shows while the
    		// request runs.
    		progress = new ProgressDialog(PicturegramActivity.this);
    		progress.setMessage("Loading...");
    		progressLifeline.setVisibility(View.VISIBLE);
    		

    	}

    	@Override
    	protected Void doInBackground(Void... arg0) {
    		// Unlike GetPosts, the timeline here is the stored groupId, which is "index" when no
    		// group was stored.
    		String url = Webservices.BASE_URL + Webservices.POST_LIKES + "loginid=" + getUserId + "&post_id=" + post_id + "&ownerid=" + owner_id
    				+ "&timeline=" + groupId + "&type=" + _typeLike;
    		
    		ServiceHandler service = new ServiceHandler();
    		String jsonStr = service.makeServiceCall(url, 1);

    		try {
    			// type_id is read first, so any parse failure leaves it null, and onPostExecute
    			// then takes the failure branch.
    			JSONObject response = new JSONObject(jsonStr);
    			type_id = response.getString("type_id");
    			msg = response.getString("msg");
    			typeLikes = response.getString("type");
    			// all_likes is the total across all reaction kinds; the per-kind counts follow.
    			totalLikesNew = response.getString("all_likes");
    			allLikes = response.getString("likes");
    			allDislikes = response.getString("dislikes");
    			allCry = response.getString("cry");
    			allPray = response.getString("pray");
    			allLove = response.getString("love");
    			allFinger = response.getString("finger");
    		} catch (JSONException e) {
    			Log.e("Error", e.getMessage());
    			e.printStackTrace();

    		}
    		return null;
    	}

    	@Override
    	protected void onPostExecute(Void result) {

    		progress.dismiss();
    		progressLifeline.setVisibility(View.GONE);
    		
    		// Only type_id "1" counts as success. The message is always toasted, and a message
    		// containing "already" leaves the row unchanged.
    		if("1".equals(type_id)){
    			Toast.makeText(getApplicationContext(),msg,1000).show();
    			if(!msg.contains("already")){
    				// The row is the one at currentPos now, which is the last row tapped before
    				// this request finished.
    				GlobalArraylists.arrPicturegram.get(currentPos)._allkindslikes = totalLikesNew;
    				GlobalArraylists.arrPicturegram.get(currentPos)._alllikes = allLikes;
    				GlobalArraylists.arrPicturegram.get(currentPos)._alldislikes = allDislikes;
    				GlobalArraylists.arrPicturegram.get(currentPos)._allpray = allPray;
    				GlobalArraylists.arrPicturegram.get(currentPos)._allcry = allCry;
    				GlobalArraylists.arrPicturegram.get(currentPos)._alllove = allLove;
    				GlobalArraylists.arrPicturegram.get(currentPos)._allfinger = allFinger;
    				
    				// The visible reaction total and dislike count are overwritten with the
    				// server's values rather than the locally computed totalLikes.
    				GlobalArraylists.arrPicturegram.get(currentPos)._likecounts = totalLikesNew;
    				GlobalArraylists.arrPicturegram.get(currentPos)._dislikecounts = allDislikes;
    				// Exactly one flag becomes "1", chosen by the type the server returned; e.g.
    				// "pray" with all_likes "12" makes the row show "12 People Reacted" and the
    				// pray icon.
    				if(typeLikes.equals("like")){
    					GlobalArraylists.arrPicturegram.get(currentPos)._isLike = "1";
    					GlobalArraylists.arrPicturegram.get(currentPos)._isDislike = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._pray = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._cry = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._love = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._finger = "0";
    				}else if(typeLikes.equals("unlike")){
    					GlobalArraylists.arrPicturegram.get(currentPos)._isLike = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._isDislike = "1";
    					GlobalArraylists.arrPicturegram.get(currentPos)._pray = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._cry = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._love = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._finger = "0";
    					
    				}else if(typeLikes.equals("pray")){
    					GlobalArraylists.arrPicturegram.get(currentPos)._isLike = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._isDislike = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._pray = "1";
    					GlobalArraylists.arrPicturegram.get(currentPos)._cry = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._love = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._finger = "0";
    					
    				}else if(typeLikes.equals("cry")){
    					GlobalArraylists.arrPicturegram.get(currentPos)._isLike = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._isDislike = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._pray = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._cry = "1";
    					GlobalArraylists.arrPicturegram.get(currentPos)._love = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._finger = "0";
    					
    				}else if(typeLikes.equals("love")){
    					GlobalArraylists.arrPicturegram.get(currentPos)._isLike = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._isDislike = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._pray = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._cry = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._love = "1";
    					GlobalArraylists.arrPicturegram.get(currentPos)._finger = "0";
    					
    				}else if(typeLikes.equals("finger")){
    					GlobalArraylists.arrPicturegram.get(currentPos)._isLike = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._isDislike = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._pray = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._cry = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._love = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._finger = "1";
    					
    				}else{
    					GlobalArraylists.arrPicturegram.get(currentPos)._isLike = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._isDislike = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._pray = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._cry = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._love = "0";
    					GlobalArraylists.arrPicturegram.get(currentPos)._finger = "0";
    					
    				}
    				
		    		// onPostExecute already runs on the UI thread, so this runnable runs at once
		    		// and redraws the list from the updated shared row.
		    		runOnUiThread(new Runnable(){

						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
		    			
		    		});
    			}
    		}else{
    			// Failure branch: the server's message, or "Fatal Error" when type_id could not be
    			// read.
    			Toast.makeText(getApplicationContext(),msg,1000).show();
    		}
    		super.onPostExecute(result);
    	}

    }
    
    /**
     * Posts a dislike for post_id to the separate dislike endpoint. On success it sets the row at
     * currentPos to the dislike state, with the count taken from totalDisLikes.
     */
    private class PostDislikes extends AsyncTask<Void, Void, Void> {
    	String member_id,type_id;
    	String msg = "Fatal Error";
    	ProgressDialog progress;

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();

    		progress = new ProgressDialog(PicturegramActivity.this);
    		progress.setMessage("Loading...");
    		progress.show();

    	}

    	@Override
    	protected Void doInBackground(Void... arg0) {
    		
    		// No owner id or type is sent here, only the login id, the post id and the group as
    		// timeline.
    		String url = Webservices.BASE_URL + Webservices.POST_DISLIKES + "loginid=" + getUserId + "&post_id=" + post_id + "&timeline=" + groupId;
    		ServiceHandler service = new ServiceHandler();
    		String jsonStr = service.makeServiceCall(url, 1);

    		try {
    			JSONObject response = new JSONObject(jsonStr);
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

    		progress.dismiss();
    		// Same success rule as PostLikes: type_id "1" and a message without "already".
    		if("1".equals(type_id)){
    			Toast.makeText(getApplicationContext(),msg,1000).show();
    			if(!msg.contains("already")){
    				// The count shown is totalDisLikes as set by the caller, not a value returned
    				// by the server.
    				GlobalArraylists.arrPicturegram.get(currentPos)._dislikecounts = ""+totalDisLikes;
    				GlobalArraylists.arrPicturegram.get(currentPos)._isDislike = "1";
    				adapter.notifyDataSetChanged();
    			}
    			
    		}else{
    			Toast.makeText(getApplicationContext(),msg,1000).show();
    		}
    		super.onPostExecute(result);
    	}

    }

}
