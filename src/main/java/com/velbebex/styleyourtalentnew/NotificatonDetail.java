/*
 * Shows one post opened from a notification and lets the user react to it, comment on it,
 * challenge it, watch its media or see who disliked it. onCreate reads the wanted post id, user id
 * and timeline type from the "USER" preferences, builds the reaction popup and starts GetPosts,
 * which fills the shared fields and then the screen. Click handlers read those fields and hand
 * values to other activities through the same preferences before starting them. A successful
 * reaction in PostLikes or PostDislikes starts this activity again and finishes the current one,
 * so the post is fetched fresh rather than patched in place.
 */
package com.velbebex.styleyourtalentnew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AnimationListener only so the popup's animations can register this activity; all
 * three callbacks do nothing.
 */
public class NotificatonDetail extends Activity implements AnimationListener {

	/**
	 * Header, counter and "no post" labels, filled in GetPosts.onPostExecute.
	 */
	TextView textNameLifeline, textDate, textTime, textLikes, textDislikes,
			textComments, textNmbrPeopleChallenge, textPeopleChallenge,
			textViews, textNoNotfDetail;
	EmojiTextView textStatus;
	/**
	 * The six single-reaction icons (imageLikes, imageDislike, imagePray, imageCry, imageLove,
	 * imageFinger) and imageLikeBlank share one slot; GetPosts shows exactly one of the seven.
	 */
	ImageView imageProfileLifeline, imagePosted, imageThumbnail,
			imageBackFNotifDetail, imageDislikes, imageLikes,
			imageDislike, imageCry, imageLove, imageFinger,
			imagePray, imageLikeBlank;
	/**
	 * Post data parsed from the server by GetPosts; status starts as "" so its equals check and
	 * the challenge handlers work with a text-less post. postId is the id requested through
	 * preferences, while post_id is the id the server returned, and the action tasks use post_id.
	 */
	String date, username, status = "", comments, likes, dislikes, image,
			image_url, video_url, youtube, post_id, onwer_id, challenge, views,
			postId,getUserId,typeGp;
	Button btnChallenge;
	/**
	 * allKindesLikes is the server's total over all reaction kinds, shown as "N People Reacted".
	 */
	String video_thumb_url, allKindesLikes;
	RelativeLayout llHeader11123;
	/**
	 * popupWindowLikes is built once in onCreate and reused by every long press;
	 * popupWindowFullPhoto is rebuilt on each image tap.
	 */
	PopupWindow popupWindowFullPhoto, popupWindowLikes;
	/**
	 * Small reaction buttons inside the reaction popup, in the order like, unlike, pray, cry,
	 * love, finger that their click handlers send.
	 */
	private ImageView image1, image2, image3, image4, image5, image6;
	/**
	 * Enlarged copies of the six reactions; at most one is visible, shown after a pick with a
	 * slide-up animation.
	 */
	private ImageView image1n, image2n, image3n, image4n, image5n, image6n;
	/**
	 * Entrance animations for the six buttons, each started on a different button by the
	 * long-press handlers.
	 */
	private Animation animZoomOut1000, animZoomOut800, animZoomOut600,
			animZoomOut400, animZoomOut200, animZoomOut1100;
	private LinearLayout layoutEmoziLarge;
	LinearLayout layoutNmbrPeopleChallenge;
	RelativeLayout layoutPeopleChallenge;
	private SharedPreferences shp;
	/**
	 * The is* flags hold "1" when the current user has given that reaction kind; GetPosts checks
	 * them in a fixed order to pick the visible icon.
	 */
	String isLike ;
	String isDislike ;
	String isPray ;
	String isCry ;
	String isLove ;
	String isFinger ;
	/**
	 * Per-kind reaction counts, first set by GetPosts and overwritten by PostLikes; the textLikes
	 * handler passes them on to RootActivityLikes.
	 */
	String allLikes, allDislikes, allCry, allPray, allLove, allFinger;
	/**
	 * Short click sound, replayed when a reaction is tapped.
	 */
	private MediaPlayer mp;
	LinearLayout llMainNotf;
	/**
	 * Stays null while a post was found; GetPosts sets it to a non-null marker when the result
	 * list is empty or cannot be parsed, which switches the screen to the "no notification" text.
	 */
	String data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these two calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.custom_lifeline);
		mp = MediaPlayer.create(NotificatonDetail.this, R.raw.sound);

		// These three values drive every request: PID picks the post, USERID is sent as loginid,
		// and TYPEGP is sent as the timeline.
		shp = getSharedPreferences("USER", MODE_PRIVATE);
		postId=shp.getString("PID", "");
		getUserId=shp.getString("USERID", "");
		typeGp=shp.getString("TYPEGP", "");
		// Built before any listener is attached because the long-press handlers below use the
		// image, layout and animation fields that this call assigns.
		popupWindowLikes = popupWindowLikes();
		
		textNoNotfDetail=(TextView)findViewById(R.id.textNoNotfDetail);
		llMainNotf=(LinearLayout)findViewById(R.id.llMainNotf);
		imageProfileLifeline = (ImageView) findViewById(R.id.imageProfileLifeline);
		imagePosted = (ImageView) findViewById(R.id.imagePosted);
		imageThumbnail = (ImageView) findViewById(R.id.imageThumbnail);
		imageBackFNotifDetail = (ImageView)findViewById(R.id.imageBackFNotifDetail);
		
		imageBackFNotifDetail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		imageLikes = (ImageView) findViewById(R.id.imageLikes);
		imageDislikes = (ImageView) findViewById(R.id.imageDislikes1);
		imageLikeBlank = (ImageView) findViewById(R.id.imageLikeBlank);

		imageDislike = (ImageView) findViewById(R.id.imageDislikes);
		imagePray = (ImageView) findViewById(R.id.imagePray);
		imageCry = (ImageView) findViewById(R.id.imageCry);
		imageLove = (ImageView) findViewById(R.id.imageLove);
		imageFinger = (ImageView) findViewById(R.id.imageFinger);

		layoutNmbrPeopleChallenge = (LinearLayout) findViewById(R.id.layoutNmbrPeopleChallenge);
		layoutPeopleChallenge = (RelativeLayout) findViewById(R.id.layoutPeopleChallenge);
		llHeader11123 = (RelativeLayout) findViewById(R.id.llHeader11123);
		// The header row is forced visible here regardless of its layout default.
		llHeader11123.setVisibility(View.VISIBLE);
		textNameLifeline = (TextView) findViewById(R.id.textNameLifeline);
		textDate = (TextView) findViewById(R.id.textDate);
		textTime = (TextView) findViewById(R.id.textTime);
		textStatus = (EmojiTextView) findViewById(R.id.textStatus1);
		textLikes = (TextView) findViewById(R.id.textLikes);
		textDislikes = (TextView) findViewById(R.id.textDislikes);
		textComments = (TextView) findViewById(R.id.textComments);
		textNmbrPeopleChallenge = (TextView) findViewById(R.id.textNmbrPeopleChallenge);
		textPeopleChallenge = (TextView) findViewById(R.id.textPeopleChallenge);
		textViews = (TextView) findViewById(R.id.textViews);

		// Runs asynchronously, so the handlers attached below can fire before the fields they read
		// (post_id, onwer_id, dislikes, image_url and others) have been filled.
		new GetPosts().execute();
		// Tapping the challenge text and the challenge button do the same thing: store the post
		// id, owner, date and status, then open VideoChallenge, which reads them back from
		// preferences.
		textPeopleChallenge.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				shp.edit()
				.putString("POSTID", post_id)
				.putString("OWNERID", onwer_id)
				.putString("DATE", date)
				.putString("STATUS", status).commit();
				startActivity(new Intent(NotificatonDetail.this,
						VideoChallenge.class));
			}
		});
		btnChallenge = (Button) findViewById(R.id.btnChallenge);
		
		btnChallenge.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shp.edit()
				.putString("POSTID", post_id)
				.putString("OWNERID", onwer_id)
				.putString("DATE", date)
				.putString("STATUS", status).commit();
				startActivity(new Intent(NotificatonDetail.this,
						VideoChallenge.class));
			}
		});

		// Hands the post id, timeline and all seven reaction counts to RootActivityLikes through
		// preferences before starting it.
		textLikes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shp.edit()
				.putString("postiid", post_id)
				.putString("timel", typeGp)
				.putString("all_kindelikes", allKindesLikes)
				.putString("all_likes", allLikes)
				.putString("all_dislikes", allDislikes)
				.putString("all_pray", allPray)
				.putString("all_cry", allCry)
				.putString("all_love", allLove)
				.putString("all_finger", allFinger).commit();
				startActivity(new Intent(NotificatonDetail.this,
						RootActivityLikes.class));
				}
		});

		// Opens the dialog of people who disliked the post only when the parsed count is above
		// zero; a count of "0" does nothing. The dialog query uses postId from preferences, not
		// the server's post_id.
		textDislikes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int dislikeCount = Integer.parseInt(dislikes);
				if (dislikeCount > 0) {
					dialogLikesDislike("dislike", "People who dislike this",
							postId);
				}
			}
		});

		// Picks the media to open by priority: a non-empty image_url opens the zoomable photo
		// popup; otherwise a non-empty youtube link goes to watchYoutubeVideo; otherwise the
		// uploaded video_url is stored under VPATH and VideoPlayActivity plays it. For example,
		// image_url "" with youtube "youtu.be/x" takes the YouTube branch.
		imagePosted.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				String imgPath1 = image_url;
				String vedioPath = video_url;
				String youtibePath = youtube;
				if (!imgPath1.equals("")) {
					shp.edit().putString("IPATH", imgPath1).commit();
					popupWindowFullPhoto = popupWindowFullPhoto(imgPath1);
					popupWindowFullPhoto.showAtLocation(v, Gravity.TOP, 0, 0);
				} else {
					if (!youtibePath.equals("")) {
						 // The YouTube branch also stores VPATH and POSTID, though the link is
						 // opened directly here.
						 shp.edit().putString("VPATH", youtibePath).putString("POSTID", post_id).commit();
						watchYoutubeVideo(youtibePath);
					} else {
						 shp.edit().putString("VPATH", vedioPath).putString("POSTID", post_id).commit();
						 startActivity(new Intent(NotificatonDetail.this, VideoPlayActivity.class));
					}
				}

			}
		});

		// Sets two GlobalArraylists flags read by Comments to decide its mode, then passes the
		// post id through preferences.
		textComments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalArraylists.commentTypeNotf="nn";
				GlobalArraylists.commentType="s";
				shp.edit().putString("POSTID", post_id).commit();
				startActivity(new Intent(NotificatonDetail.this,
						Comments.class));

			}
		});
		// Tapping the filled like icon sends an empty reaction type, as do the other
		// chosen-reaction icons below; only the blank icon sends "like".
		imageLikes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new PostLikes("").execute();
			}
		});

		imageLikeBlank.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each reaction tap plays the click sound before the request starts.
				mp.start();
				new PostLikes("like").execute();
			}
		});

		imageDislike.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mp.start();
				new PostLikes("").execute();
			}
		});

		imagePray.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mp.start();
				new PostLikes("").execute();
			}
		});

		imageCry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mp.start();
				new PostLikes("").execute();
			}
		});

		imageLove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mp.start();
				new PostLikes("").execute();
			}
		});

		imageFinger.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mp.start();
				new PostLikes("").execute();
			}
		});

		// A long press on any of the seven icons opens the reaction picker offset up and to the
		// left of the icon, hides any enlarged emoji left from an earlier pick, and restarts the
		// six entrance animations. Returning true consumes the press, so the plain click handler
		// does not also fire.
		imageLikes.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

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

		// Same long-press behaviour as the filled like icon, for the blank icon.
		imageLikeBlank.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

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
		// Same long-press behaviour for the dislike icon.
		imageDislike.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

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
		// Same long-press behaviour for the pray icon.
		imagePray.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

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
		// Same long-press behaviour for the cry icon.
		imageCry.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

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
		// Same long-press behaviour for the love icon.
		imageLove.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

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
		// Same long-press behaviour for the finger icon.
		imageFinger.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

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
	}

	/**
	 * Builds a full-screen popup holding a pinch-zoomable image loaded by Picasso. It also starts
	 * ViewUpdate, so every time the photo is opened one view is reported for post_id. Making the
	 * popup focusable lets it receive the back key and touches instead of the activity below.
	 */
	public PopupWindow popupWindowFullPhoto(String img) {
		PopupWindow popupWindow = new PopupWindow(NotificatonDetail.this);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(NotificatonDetail.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.full_photo, null);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		GestureImageView imageFullPhoto = (GestureImageView) view
				.findViewById(R.id.imageFullPic);
		Picasso.with(NotificatonDetail.this).load(img).into(imageFullPhoto);
		new ViewUpdate().execute();
		popupWindow.setContentView(view);
		return popupWindow;
	}

	/**
	 * Calls finish after the default back handling, so tapping the header back arrow (which calls
	 * this) also ends the activity.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void watchYoutubeVideo(String id) {
		try {
			Intent intent = null;
			if (id.contains("http")) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"
						+ id));
			}
			intent.setPackage("com.google.android.youtube");
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(id.contains("http") ? id
							: "http://" + id));
			startActivity(intent);
		}
	}

	/**
	 * Prepares a title-less dialog with a list, progress bar and header, but does not show it;
	 * GetLikeDsislikes shows it once the list has been loaded, so the user never sees an empty
	 * dialog.
	 */
	void dialogLikesDislike(String type, String typeHeader, String postIdLD) {
		final Dialog dialogLD = new Dialog(NotificatonDetail.this);
		dialogLD.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogLD.setContentView(R.layout.message_screen);
		ImageView imageBackMesg = (ImageView) dialogLD
				.findViewById(R.id.imageBackMesg);
		TextView textHeader = (TextView) dialogLD.findViewById(R.id.textHeader);
		ProgressBar progressMsgMain = (ProgressBar) dialogLD
				.findViewById(R.id.progressMsgMain);
		ListView listMessagesMain = (ListView) dialogLD
				.findViewById(R.id.listMessagesMain);
		imageBackMesg.setVisibility(View.GONE);
		textHeader.setText(typeHeader);
		new GetLikeDsislikes(postIdLD, type, progressMsgMain, listMessagesMain,
				dialogLD).execute();
	}

	/**
	 * Loads the people who gave a reaction of the given type to one post into
	 * GlobalArraylists.arrLikesDislikes, then binds that list to the dialog's ListView and shows
	 * the dialog.
	 */
	private class GetLikeDsislikes extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		ProgressBar progress1;
		ListView list;
		String type;
		String postIdLD;
		Dialog dialogLD;

		public GetLikeDsislikes(String postIdLD, String type,
				ProgressBar progress1, ListView list, Dialog dialogLD) {
			this.progress1 = progress1;
			this.list = list;
			this.type = type;
			this.postIdLD = postIdLD;
			this.dialogLD = dialogLD;
		}

		/**
		 * A separate blocking ProgressDialog covers the wait, because the dialog's own progress
		 * bar is not on screen yet.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(NotificatonDetail.this);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		protected Void doInBackground(Void... arg0) {
			// Asks GET_ALLLIKES for one post, timeline and reaction type, for example
			// "post_id=12&timeline=<typeGp>&type=dislike".
			String url = Webservices.BASE_URL + Webservices.GET_ALLLIKES + "post_id="
					+ postIdLD + "&timeline=" + typeGp + "&type=" + type;
			ServiceHandler servicehandler = new ServiceHandler();
			String Jsonstr = servicehandler.makeServiceCall(url, 1);
			try {
				// The shared list is cleared before parsing, so a failed parse leaves it empty
				// rather than holding a previous post's people.
				GlobalArraylists.arrLikesDislikes.clear();
				JSONObject jsonobject = new JSONObject(Jsonstr);
				JSONArray profileArray = jsonobject.getJSONArray("profile");
				for (int i = 0; i < profileArray.length(); i++) {
					JSONObject jsObjPost = profileArray.getJSONObject(i);
					String profileid = jsObjPost.getString("profile_id");
					// Each person becomes a GlobalDatabase entry holding only profile id, "first
					// last" name and image URL; the four remaining slots are empty strings.
					String username = jsObjPost.getString("firstname") + " "
							+ jsObjPost.getString("lastname");
					String profileimage = jsObjPost.getString("profileimg");
					GlobalArraylists.arrLikesDislikes.add(new GlobalDatabase(
							profileid, username, profileimage, "", "", "", ""));
				}

			}

			catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread, so it is safe to bind the adapter and show the dialog here; the
		 * adapter reads the shared list on every call rather than taking a copy.
		 */
		protected void onPostExecute(Void result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			list.setAdapter(new CustomAdapterLikeDislikes());
			// Show Alert
			dialogLD.show();
			super.onPostExecute(result);
		}
	}

	/**
	 * List adapter over GlobalArraylists.arrLikesDislikes; getItem and getItemId both just return
	 * the position.
	 */
	class CustomAdapterLikeDislikes extends BaseAdapter {
		public int getCount() {
			return GlobalArraylists.arrLikesDislikes.size();
		}

		public Object getItem(int i) {
			return i;
		}

		public long getItemId(int i) {
			return i;
		}

		/**
		 * Reuses recycled rows through Holder1 so the two child views are looked up only once per
		 * inflated row.
		 */
		public View getView(final int position, View view, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			Holder1 holder = null;
			final int size = GlobalArraylists.arrLikesDislikes.size();
			Log.i("====SIZE", "" + size);
			if (size == 0) {

			}

			else {
				if (view == null) {
					view = inflater.inflate(R.layout.custom_likesdislikes,
							null);
					holder = new Holder1();
					holder.imageMsgMain = (ImageView) view
							.findViewById(R.id.imageMsgMainL);
					holder.textNameMsgMain = (TextView) view
							.findViewById(R.id.textNameMsgMainL);

					view.setTag(holder);
				} else {
					holder = (Holder1) view.getTag();
				}
				// The name listener is set again on every bind because a recycled row can move to
				// a new position; it stores the person's profile id and image as FID and FIMAGE
				// and opens FriendProfile.
				holder.textNameMsgMain
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								shp.edit()
										.putString(
												"FID",
												GlobalArraylists.arrLikesDislikes
														.get(position).msgProfileId)
										.putString(
												"FIMAGE",
												GlobalArraylists.arrLikesDislikes
														.get(position).msgUserImage)
										.commit();
								startActivity(new Intent(NotificatonDetail.this,
										FriendProfile.class));
							}
						});

				// Picasso loads the avatar by URL into the row image; the name is set from the
				// same list entry.
				Picasso.with(NotificatonDetail.this)
						.load(GlobalArraylists.arrLikesDislikes.get(position).msgUserImage)
						.into(holder.imageMsgMain);
				holder.textNameMsgMain
						.setText(GlobalArraylists.arrLikesDislikes.get(position).msgUsername);
			}

			return view;
		}

	}

	/**
	 * Caches the avatar and name views of one list row.
	 */
	class Holder1 {
		ImageView imageMsgMain;
		TextView textNameMsgMain;

	}

	/**
	 * Sends a dislike for post_id with timeline "index". The result message starts as "Fatal
	 * Error", so that text is what the toast shows if the response cannot be parsed.
	 */
	private class PostDislikes extends AsyncTask<Void, Void, Void> {
		String msg = "Fatal Error", type_id, member_id;
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progress = new ProgressDialog(NotificatonDetail.this);
			progress.setMessage("Loading...");
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String url = Webservices.BASE_URL + Webservices.POST_DISLIKES
					+ "loginid=" + getUserId + "&post_id="
					+ post_id + "&timeline=" + "index";
			ServiceHandler servicehandler = new ServiceHandler();
			String Jsonstr = servicehandler.makeServiceCall(url, 1);
			try {
				JSONObject response = new JSONObject(Jsonstr);
				type_id = response.getString("type_id");
				msg = response.getString("msg");

			}

			catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * type_id "1" means success: the toast shows the server message and the activity restarts
		 * itself to reload the post; any other result only shows the message.
		 */
		protected void onPostExecute(Void result) {
			if ("1".equals(type_id)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				startActivity(new Intent(NotificatonDetail.this,
						NotificatonDetail.class));
				finish();

			} else {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), msg, 1000).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends one reaction of the type passed to the constructor for post_id and owner, using
	 * timeline "index". The empty type sent from the filled icons and "like", "unlike", "pray",
	 * "cry", "love" or "finger" from the picker all go through this task.
	 */
	private class PostLikes extends AsyncTask<Void, Void, Void> {
		String msg = "Fatal Error", type_id, member_id, typeLikes, totalLikesNew = "";
		ProgressDialog progress;
		String _typeLike;

		public PostLikes(String typeLike) {
			_typeLike = typeLike;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// The progress dialog is created here but show is never called on it, so reacting does
			// not block the screen.
			progress = new ProgressDialog(NotificatonDetail.this);
			progress.setMessage("Loading...");
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String url = Webservices.BASE_URL + Webservices.POST_LIKES
					+ "loginid=" + getUserId + "&post_id="
					+ post_id + "&ownerid="
					+ onwer_id + "&timeline="
					+ "index" + "&type=" + _typeLike;
			ServiceHandler servicehandler = new ServiceHandler();
			String Jsonstr = servicehandler.makeServiceCall(url, 1);
			try {
				JSONObject response = new JSONObject(Jsonstr);
				type_id = response.getString("type_id");
				msg = response.getString("msg");
				typeLikes = response.getString("type");
				// Besides the status, the response carries fresh per-kind counts, which overwrite
				// the activity's count fields from this background thread.
				totalLikesNew = response.getString("all_likes");
				allLikes = response.getString("likes");
				allDislikes = response.getString("dislikes");
				allCry = response.getString("cry");
				allPray = response.getString("pray");
				allLove = response.getString("love");
				allFinger = response.getString("finger");

			}

			catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * On type_id "1" the activity restarts itself; because PID in preferences is unchanged,
		 * the new instance fetches the same post with its updated counts and reaction icon.
		 */
		protected void onPostExecute(Void result) {
			if ("1".equals(type_id)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), msg, 1000).show();
				startActivity(new Intent(NotificatonDetail.this,
						NotificatonDetail.class));
				finish();
			} else {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), msg, 1000).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds the reaction picker popup once and stores its child views and animations in activity
	 * fields, which the long-press handlers rely on. A background drawable is set on the popup,
	 * and the popup is focusable so it takes touches while open. The large-emoji row starts hidden
	 * and every enlarged copy is removed from layout.
	 */
	public PopupWindow popupWindowLikes() {
		PopupWindow popupWindow = new PopupWindow(NotificatonDetail.this);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(NotificatonDetail.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.custom_likeswindow, null);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.blank));
		image1 = (ImageView) view.findViewById(R.id.image1);
		image2 = (ImageView) view.findViewById(R.id.image2);
		image3 = (ImageView) view.findViewById(R.id.image3);
		image4 = (ImageView) view.findViewById(R.id.image4);
		image5 = (ImageView) view.findViewById(R.id.image5);
		image6 = (ImageView) view.findViewById(R.id.image6);

		image1n = (ImageView) view.findViewById(R.id.image1n);
		image2n = (ImageView) view.findViewById(R.id.image2n);
		image3n = (ImageView) view.findViewById(R.id.image3n);
		image4n = (ImageView) view.findViewById(R.id.image4n);
		image5n = (ImageView) view.findViewById(R.id.image5n);
		image6n = (ImageView) view.findViewById(R.id.image6n);

		layoutEmoziLarge = (LinearLayout) view
				.findViewById(R.id.layoutEmoziLarge);
		layoutEmoziLarge.setVisibility(View.INVISIBLE);
		image1n.setVisibility(View.GONE);
		image2n.setVisibility(View.GONE);
		image3n.setVisibility(View.GONE);
		image4n.setVisibility(View.GONE);
		image5n.setVisibility(View.GONE);
		image6n.setVisibility(View.GONE);

		// Six separate Animation objects, one per button, all reporting to this activity's empty
		// listener.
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
		animZoomOut1100 = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.zoom_out1100);

		animZoomOut1100.setAnimationListener(this);
		animZoomOut1000.setAnimationListener(this);
		animZoomOut800.setAnimationListener(this);
		animZoomOut600.setAnimationListener(this);
		animZoomOut400.setAnimationListener(this);
		animZoomOut200.setAnimationListener(this);

		// One slide-up animation is shared by all six enlarged emojis; only one of them runs it at
		// a time.
		final Animation animSlideUp = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_up);

		animSlideUp.setAnimationListener(this);

		// Picking a reaction plays the sound, shows only the matching enlarged emoji with the
		// slide-up, closes the picker after 300 ms, opens RainActivity, records the choice in
		// LifelineActivity.selectedImage and sends it with PostLikes. The buttons map to 1 like, 2
		// unlike, 3 pray, 4 cry, 5 love and 6 finger.
		image1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mp.start();
				layoutEmoziLarge.setVisibility(View.VISIBLE);
				image1n.setVisibility(View.VISIBLE);
				image1n.startAnimation(animSlideUp);
				image2n.setVisibility(View.GONE);
				image3n.setVisibility(View.GONE);
				image4n.setVisibility(View.GONE);
				image5n.setVisibility(View.GONE);
				image6n.setVisibility(View.GONE);
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						// TimerTask runs on the Timer's own thread, and a PopupWindow must be
						// dismissed on the UI thread, so the dismiss is posted back with
						// runOnUiThread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								popupWindowLikes.dismiss();
							}
						});
					}
				};
				// The 300 ms delay leaves the enlarged emoji and its slide-up on screen briefly
				// before the picker closes.
				timer.schedule(task, 300);
				startActivity(new Intent(NotificatonDetail.this,
						RainActivity.class));
				LifelineActivity.selectedImage = 1;
				new PostLikes("like").execute();
			}
		});
		// Same sequence as the first button, with selectedImage 2 and type "unlike".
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
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								popupWindowLikes.dismiss();
							}
						});
					}
				};
				timer.schedule(task, 300);
				startActivity(new Intent(NotificatonDetail.this,
						RainActivity.class));
				LifelineActivity.selectedImage = 2;
				new PostLikes("unlike").execute();
			}
		});
		// Same sequence, with selectedImage 3 and type "pray".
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
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								popupWindowLikes.dismiss();
							}
						});
					}
				};
				timer.schedule(task, 300);
				startActivity(new Intent(NotificatonDetail.this,
						RainActivity.class));
				LifelineActivity.selectedImage = 3;
				new PostLikes("pray").execute();
			}
		});
		// Same sequence, with selectedImage 4 and type "cry".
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
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								popupWindowLikes.dismiss();
							}
						});
					}
				};
				timer.schedule(task, 300);
				startActivity(new Intent(NotificatonDetail.this,
						RainActivity.class));
				LifelineActivity.selectedImage = 4;
				new PostLikes("cry").execute();
			}
		});
		// Same sequence, with selectedImage 5 and type "love".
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
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								popupWindowLikes.dismiss();
							}
						});
					}
				};
				timer.schedule(task, 300);
				startActivity(new Intent(NotificatonDetail.this,
						RainActivity.class));
				LifelineActivity.selectedImage = 5;
				new PostLikes("love").execute();
			}
		});
		// Same sequence, with selectedImage 6 and type "finger".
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
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								popupWindowLikes.dismiss();
							}
						});
					}
				};
				timer.schedule(task, 300);
				startActivity(new Intent(NotificatonDetail.this,
						RainActivity.class));
				LifelineActivity.selectedImage = 6;
				new PostLikes("finger").execute();
			}
		});

		popupWindow.setContentView(view);
		return popupWindow;
	}

	/**
	 * Fetches the requested post, copies its fields into the activity, and then either fills the
	 * detail layout or shows the "no notification" text.
	 */
	private class GetPosts extends AsyncTask<Void, Void, Void> {
		String msg, type_id, member_id;
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(NotificatonDetail.this);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// GET_STATUS is followed directly by the user id, then page 1, the timeline and the
			// post id read from preferences.
			String url = Webservices.BASE_URL + Webservices.GET_STATUS
					+ getUserId + "&page=" + "1" + "&timeline=" + typeGp+"&post_id="+postId;
			ServiceHandler servicehandler = new ServiceHandler();
			String Jsonstr = servicehandler.makeServiceCall(url, 1);
			try {
				JSONObject jsonobject = new JSONObject(Jsonstr);
				JSONArray jsonarray = jsonobject.getJSONArray("products");
				if (jsonarray.length() != 0) {
					// Every element of "products" overwrites the same fields, so with more than
					// one element only the last is shown.
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobjectPosts = jsonarray.getJSONObject(i);
						post_id = jsonobjectPosts.getString("post_id");
						onwer_id = jsonobjectPosts.getString("owner_id");
						username = jsonobjectPosts.getString("username");
						status = jsonobjectPosts.getString("desc");
						date = jsonobjectPosts.getString("created_date");
						likes = jsonobjectPosts.getString("likes");
						dislikes = jsonobjectPosts.getString("dislikes");
						comments = jsonobjectPosts.getString("comments");
						image = jsonobjectPosts.getString("profile_img");
						image_url = jsonobjectPosts.getString("image_url");
						video_url = jsonobjectPosts.getString("video_url");
						youtube = jsonobjectPosts.getString("youtube_url");
						challenge = jsonobjectPosts.getString("challenge");
						views = jsonobjectPosts.getString("views");
						video_thumb_url = jsonobjectPosts
								.getString("video_thumb_url");
						
						isLike = jsonobjectPosts.getString("my_like");
						 isDislike = jsonobjectPosts.getString("my_dislike");
						 isPray = jsonobjectPosts.getString("my_pray");
						 isCry = jsonobjectPosts.getString("my_cry");
						 isLove = jsonobjectPosts.getString("my_love");
						 isFinger = jsonobjectPosts.getString("my_finger");
						 
						 allKindesLikes = jsonobjectPosts.getString("all_likes");
						 allLikes = jsonobjectPosts.getString("likes");
						 allDislikes = jsonobjectPosts.getString("dislikes");
						 allPray = jsonobjectPosts.getString("pray");
						 allCry = jsonobjectPosts.getString("cry");
						 allLove = jsonobjectPosts.getString("love");
						 allFinger = jsonobjectPosts.getString("finger");
					}
				} else {
					// An empty list marks the screen as having no post; a JSON error below does
					// the same.
					data = "data";
				}
			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
				data = "data";
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The data marker decides between the two layouts: non-null hides the post and shows
			// textNoNotfDetail, null shows the post and fills every view.
			if (data!=null) {
				llMainNotf.setVisibility(View.GONE);
				textNoNotfDetail.setVisibility(View.VISIBLE);
			}else {
				llMainNotf.setVisibility(View.VISIBLE);
				textNoNotfDetail.setVisibility(View.GONE);
				textViews.setText("Views "+views);
			textNameLifeline.setText(username);
			textDate.setText(date);
			// Both the date label and the time label are built from the single created_date value.
			textTime.setText("checked on " + date);
			// A post with no description hides the status view entirely rather than showing an
			// empty line.
			if ( status.equals("")) {
				textStatus.setVisibility(View.GONE);
			} else {
				textStatus.setEmojiText(status);
			}
			textLikes.setText(allKindesLikes + " People Reacted");
			textDislikes.setText("Dislikes " + dislikes);
			textComments.setText("Comments " + comments);

			// The first flag equal to "1", checked in the order like, dislike, pray, cry, love,
			// finger, decides the single visible icon; with no flag set the blank icon shows. For
			// example, my_like "0" and my_dislike "0" with my_pray "1" leave only imagePray
			// visible.
			if (isLike.equals("1")) {
				imageLikes.setVisibility(View.VISIBLE);
				imageDislike.setVisibility(View.GONE);
				imagePray.setVisibility(View.GONE);
				imageCry.setVisibility(View.GONE);
				imageLove.setVisibility(View.GONE);
				imageFinger.setVisibility(View.GONE);
				imageLikeBlank.setVisibility(View.GONE);
			} else if (isDislike.equals("1")) {
				imageLikes.setVisibility(View.GONE);
				imageDislike.setVisibility(View.VISIBLE);
				imagePray.setVisibility(View.GONE);
				imageCry.setVisibility(View.GONE);
				imageLove.setVisibility(View.GONE);
				imageFinger.setVisibility(View.GONE);
				imageLikeBlank.setVisibility(View.GONE);
			} else if (isPray.equals("1")) {
				imageLikes.setVisibility(View.GONE);
				imageDislike.setVisibility(View.GONE);
				imagePray.setVisibility(View.VISIBLE);
				imageCry.setVisibility(View.GONE);
				imageLove.setVisibility(View.GONE);
				imageFinger.setVisibility(View.GONE);
				imageLikeBlank.setVisibility(View.GONE);
			} else if (isCry.equals("1")) {
				imageLikes.setVisibility(View.GONE);
				imageDislike.setVisibility(View.GONE);
				imagePray.setVisibility(View.GONE);
				imageCry.setVisibility(View.VISIBLE);
				imageLove.setVisibility(View.GONE);
				imageFinger.setVisibility(View.GONE);
				imageLikeBlank.setVisibility(View.GONE);
			} else if (isLove.equals("1")) {
				imageLikes.setVisibility(View.GONE);
				imageDislike.setVisibility(View.GONE);
				imagePray.setVisibility(View.GONE);
				imageCry.setVisibility(View.GONE);
				imageLove.setVisibility(View.VISIBLE);
				imageFinger.setVisibility(View.GONE);
				imageLikeBlank.setVisibility(View.GONE);
			} else if (isFinger.equals("1")) {
				imageLikes.setVisibility(View.GONE);
				imageDislike.setVisibility(View.GONE);
				imagePray.setVisibility(View.GONE);
				imageCry.setVisibility(View.GONE);
				imageLove.setVisibility(View.GONE);
				imageFinger.setVisibility(View.VISIBLE);
				imageLikeBlank.setVisibility(View.GONE);
			} else {
				imageLikes.setVisibility(View.GONE);
				imageDislike.setVisibility(View.GONE);
				imagePray.setVisibility(View.GONE);
				imageCry.setVisibility(View.GONE);
				imageLove.setVisibility(View.GONE);
				imageFinger.setVisibility(View.GONE);
				imageLikeBlank.setVisibility(View.VISIBLE);
			}
			// With a profile image present, the thumbnail overlay is hidden and the avatar is
			// loaded from the raw image string.
			if (!image.equals("")) {

				// Converting image url to valid URL
				imageThumbnail.setVisibility(View.GONE);
				URL url1 = null;
				try {
					url1 = new URL(image);

					// The multi-argument URI constructor quotes characters that are illegal in a
					// URL, so a path such as "/img/a b.jpg" becomes "/img/a%20b.jpg".
					URI uri = null;
					try {
						uri = new URI(url1.getProtocol(), url1.getUserInfo(),
								url1.getHost(), url1.getPort(), url1.getPath(),
								url1.getQuery(), url1.getRef());
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					url1 = uri.toURL();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				String url3 = url1.toString();
				Picasso.with(NotificatonDetail.this).load(image)
						.into(imageProfileLifeline);
			}

			// With no posted image, a post with neither an uploaded video nor a YouTube link hides
			// both media views; otherwise the challenge count and challenge row are shown,
			// imageThumbnail is made visible, and the video thumbnail is loaded into imagePosted.
			if (image_url.equals("")) {
				if (video_url.equals("") && youtube.equals("")) {
					imageThumbnail.setVisibility(View.GONE);
					imagePosted.setVisibility(View.GONE);
				} else {
					textNmbrPeopleChallenge.setText(challenge
							+ " people have Challenged This Video");
					layoutNmbrPeopleChallenge.setVisibility(View.VISIBLE);
					layoutPeopleChallenge.setVisibility(View.VISIBLE);
					imageThumbnail.setVisibility(View.VISIBLE);
					Picasso.with(NotificatonDetail.this).load(video_thumb_url)
							.into(imagePosted);
				}
			} else if (!image_url.equals("")) {
				URL url1 = null;
				try {
					url1 = new URL(image_url);

					URI uri = null;
					try {
						uri = new URI(url1.getProtocol(), url1.getUserInfo(),
								url1.getHost(), url1.getPort(), url1.getPath(),
								url1.getQuery(), url1.getRef());
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					url1 = uri.toURL();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				String url3 = url1.toString();
				Picasso.with(NotificatonDetail.this).load(url3).into(imagePosted);
			}
		}
			super.onPostExecute(result);
		}
	}

	/**
	 * Reports one view of post_id to POST_VIEWUPDATE; the parsed type_id and msg do not change
	 * anything on screen.
	 */
	private class ViewUpdate extends AsyncTask<Void, Void, Void> {
		String msg, type_id, member_id;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String url = Webservices.BASE_URL + Webservices.POST_VIEWUPDATE
					+ post_id;
			ServiceHandler servicehandler = new ServiceHandler();
			String Jsonstr = servicehandler.makeServiceCall(url, 1);
			try {
				JSONObject response = new JSONObject(Jsonstr);
				type_id = response.getString("type_id");
				msg = response.getString("msg");

			}

			catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			if ("1".equals(type_id)) {
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * The AnimationListener callbacks are empty, so nothing in this activity waits for an
	 * animation to end.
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
}
