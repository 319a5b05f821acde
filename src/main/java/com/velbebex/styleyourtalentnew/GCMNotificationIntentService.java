package com.velbebex.styleyourtalentnew;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * IntentService runs each intent in turn on one worker thread. The fields below carry one
 * message's data from onHandleIntent into sendNotification and keep their values between intents
 * while this instance lives.
 */
public class GCMNotificationIntentService extends IntentService {
	NotificationCompat.Builder builder;
	public static final int notifyID = 9001;
	int badgecount=0;
	int likescount;
	int commentcount;
	int messagecount;
	int friendcount;
	int sharecount;
	int swipecount;
	int acceptcount;
	int newpostcount;
	int postfriendcount;
	public GCMNotificationIntentService() {
		super("GcmIntentService");
	}
	/**
	 * Only the regular-message branch assigns these. type is cleared for each intent, so the
	 * send-error and deleted branches fall through to MainScreen.
	 */
	String msg="",post_id="",type="",timeline="";
	String memberid="";
	String friendid="";
	String f_r_id = "";
	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		type = "";
		// An empty bundle skips all handling, but the wake lock below is still released.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
									/*
									 * Filter messages based on message type. Since it is likely that GCM will be
									 * extended in the future with new message types, just ignore any message types you're
									 * not interested in, or that you don't recognize. * */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Prefixing "" turns a missing extra into the text "null" instead of a null
				// reference, so the equals checks in sendNotification never throw.
				msg=""+extras.get("message");
				post_id=""+extras.get("post_id");
				type=""+extras.get("type");
				timeline=""+extras.get("timeline");
				memberid=""+extras.get("member_id");
				friendid=""+extras.get("friend_id");
				f_r_id = ""+extras.get("f_r_id");
				sendNotification(""+extras.get("message"));
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String msg) {
		Intent notificationIntent=null;
		SharedPreferences shp=getSharedPreferences("USER", MODE_PRIVATE);
		// Type matching is exact and case-sensitive. Any unmatched type opens MainScreen without
		// touching the counters.
		if(type.equals("newcomment"))
		{
			GlobalArraylists.commentTypeNotf = "nn";
			shp.edit()
			.putString("PID", post_id)
			.putString("TYPEGP",timeline)
			.putString("groupid",timeline)
			.putString("POSTID",post_id)
			.commit();
			// Each per-type counter is kept in the "USER" prefs. Only the counter for the current
			// type is reread and bumped here.
			commentcount=shp.getInt("COMMENT", 0)+1;
			shp.edit()
			.putInt("COMMENT", commentcount)
			.commit();
			notificationIntent = new Intent(this, NotificatonDetail.class);
		}else if(type.equals("friendrequest"))
		{
			GlobalArraylists.CHECK_NOTF = "gcm";
			notificationIntent = new Intent(this, MainScreen.class);
			friendcount=shp.getInt("FRIEND", 0)+1;
			shp.edit()
			.putInt("FRIEND", friendcount)
			.commit();
		}
		else if(type.equals("like"))
		{
			shp.edit()
			.putString("PID", post_id)
			.putString("POSTID", post_id)
			.putString("TYPEGP",timeline)
			.commit();
			notificationIntent = new Intent(this, NotificatonDetail.class);
			likescount=shp.getInt("LIKES", 0)+1;
			shp.edit()
			.putInt("LIKES", likescount)
			.commit();
		}
		else if(type.equals("newpost"))
		{
			shp.edit()
			.putString("PID", post_id)
			.putString("POSTID", post_id)
			.putString("TYPEGP", timeline).commit();
			notificationIntent = new Intent(this, NotificatonDetail.class);
			newpostcount=shp.getInt("NEWPOST", 0)+1;
			shp.edit()
			.putInt("NEWPOST", newpostcount)
			.commit();
		}
		else if(type.equals("newmessage"))
		{
			shp.edit().putString("MSGSENDER_ID", memberid).commit();
			notificationIntent = new Intent(this, MessageSendRecieve.class);	
			messagecount=shp.getInt("MESSAGES", 0)+1;
			shp.edit()
			.putInt("MESSAGES", messagecount)
			.commit();
		}
		else if(type.equals("share"))
		{
			shp.edit().putString("FID", memberid).commit();
			notificationIntent = new Intent(this, FriendProfile.class);
			sharecount=shp.getInt("SHARES", 0)+1;
			shp.edit()
			.putInt("SHARES", sharecount)
			.commit();
		}
		else if(type.equals("findfriendrequest"))
		{
			shp.edit().putString("f_r_id", f_r_id).commit();
			notificationIntent = new Intent(this, SwipwAcceptRL.class);
			swipecount=shp.getInt("SWIPES", 0)+1;
			shp.edit()
			.putInt("SWIPES", swipecount)
			.commit();
		}
		else if(type.equals("findfriendAccept"))
		{
			shp.edit().putString("FID", friendid).commit();
			notificationIntent = new Intent(this, FriendProfile.class);
			acceptcount=shp.getInt("ACCEPTS", 0)+1;
			shp.edit()
			.putInt("ACCEPTS", acceptcount)
			.commit();
		}
		else if(type.equals("posttofriend"))
		{
			shp.edit()
			.putString("PID", post_id)
			.putString("POSTID", post_id)
			.putString("TYPEGP","index")
			.commit();
			
			notificationIntent = new Intent(this, NotificatonDetail.class);
			postfriendcount=shp.getInt("POSTFRIEND", 0)+1;
			shp.edit()
			.putInt("POSTFRIEND", postfriendcount)
			.commit();
		}
		else{
			notificationIntent = new Intent(this, MainScreen.class);
		}
		
		// The badge is the sum of all the per-type counters kept in prefs.
		badgecount=shp.getInt("COMMENT", 0)+shp.getInt("FRIEND", 0)+shp.getInt("LIKES", 0)+shp.getInt("NEWPOST", 0)+shp.getInt("MESSAGES", 0)
				+shp.getInt("SHARES", 0)+shp.getInt("SWIPES", 0)+shp.getInt("ACCEPTS", 0)+shp.getInt("POSTFRIEND", 0);
		shp.edit().putInt("TOTALNOTIFS", badgecount).commit();
		ShortcutBadger.applyCount(getApplicationContext(),badgecount);
		
		notificationIntent.putExtra("msg", msg);

		// Request code 0 with FLAG_ONE_SHOT, so this pending intent can be sent only once;
		// FLAG_UPDATE_CURRENT puts this message's extras in a pending intent not yet sent.
		PendingIntent intent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
				this).setContentTitle("Share Your Talent")
				.setContentText("You've received new message.")
				.setSmallIcon(R.drawable.logo);

		mNotifyBuilder.setContentIntent(intent);

		// setup notification defaults
		int defaults = 0;
		defaults = defaults | Notification.DEFAULT_LIGHTS;
		defaults = defaults | Notification.DEFAULT_VIBRATE;
		defaults = defaults | Notification.DEFAULT_SOUND;
		mNotifyBuilder.setDefaults(defaults);
		// This replaces the fixed content text set on the builder above.
		mNotifyBuilder.setContentText(msg);
		mNotifyBuilder.setAutoCancel(true);

		// The fixed notifyID makes each new notification replace the previous one instead of
		// stacking.
		mNotificationManager.notify(notifyID, mNotifyBuilder.build());
	}


}
