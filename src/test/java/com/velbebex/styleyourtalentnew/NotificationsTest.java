/*
 * Drives the notifications screen and the push-message service under Robolectric, using the stub
 * web service and data store inherited from ServiceTestBase. Screen tests sign a member in and
 * seed rows through notice. They then open the screen with open, which waits for the load to
 * finish, and inspect rows that row builds straight from the adapter. Push tests send the RECEIVE
 * broadcast and run the started GCMNotificationIntentService by hand. They then read the posted
 * Notification and the preference counters and keys the service wrote. Static flags in
 * GlobalArraylists are reset before each test because the screens set them.
 */
package com.velbebex.styleyourtalentnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NotificationsTest extends ServiceTestBase {

	/**
	 * The notifications and comment screens leave these static flags set, for example commentType
	 * "s" after a reply. Clearing them stops one test's value from leaking into the next.
	 */
	@Before
	public void reset() {
		GlobalArraylists.CHECK_NOTF = "";
		GlobalArraylists.commentType = "";
		GlobalArraylists.commentNotfType = "";
	}

	/** A notification for Anna (member 1) from Chloe (member 3); the seed holds one, a "commnent" from Ben. */
	private JSONObject notice(String type, String pid, String likeType, String fRId, String time) throws Exception {
		// Returns the stored JSONObject itself rather than a copy of the data. Changes made to it
		// later, such as setting reply_status to "1", appear in what the service answers. The
		// screen's own updates can also be read back from it.
		return store.insert("notifications", new JSONObject().put("member_id", "1").put("from_id", "3")
				.put("type", type).put("pid", pid).put("timeline", "index").put("like_type", likeType)
				.put("f_r_id", fRId).put("message", "Chloe: " + type).put("time", time).put("reply_status", "0"));
	}

	/**
	 * A null intent lets Robolectric supply its default launch intent. The progress bar going GONE
	 * is the sign that the list request has answered, so assertions made after this see loaded
	 * rows.
	 */
	private Notifications open(Intent intent) throws Exception {
		Notifications screen = Robolectric.buildActivity(Notifications.class, intent).setup().get();
		waitUntil(() -> screen.findViewById(R.id.progressNotif).getVisibility() == View.GONE);
		return screen;
	}

	/**
	 * Asks the adapter for a fresh view with no recycled view. The result reflects the adapter's
	 * data at that position whether or not the list has laid out children; position 0 is the
	 * newest row.
	 */
	private static View row(Activity screen, int position) {
		ListView list = screen.findViewById(R.id.listNotif);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listShowsTheMembersNotificationsNewestFirst() throws Exception {
		signIn("1");
		// The love like is at 09:00 and the pray like at 08:00, so they come first and second,
		// ahead of the seeded comment. The pray row is already replied to, which is why its reply
		// button is GONE while the love row's is VISIBLE.
		notice("like", "101", "love", "", "2026-12-15 09:00:00");
		notice("like", "101", "pray", "", "2026-12-15 08:00:00").put("reply_status", "1");
		// The screen is opened the way a user reaches it, through the More screen's notifications
		// entry, so the intent MoreActivity builds is the one under test.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.layoutNotifications).performClick();
		Notifications screen = open(shadowOf(more).getNextStartedActivity());

		assertEquals(3, ((ListView) screen.findViewById(R.id.listNotif)).getAdapter().getCount());
		View love = row(screen, 0);
		assertEquals("Chloe: like", ((TextView) love.findViewById(R.id.textNameMsgMain1)).getText().toString());
		// A like_type of love shows only the love icon, and the plain like icon stays hidden; a
		// comment row shows no like icon at all.
		assertEquals(View.VISIBLE, love.findViewById(R.id.imageLoveNotify).getVisibility());
		assertEquals(View.GONE, love.findViewById(R.id.imageLikeNotify).getVisibility());
		assertEquals(View.VISIBLE, love.findViewById(R.id.btnSendFrndRqst1).getVisibility());
		assertEquals(View.GONE, row(screen, 1).findViewById(R.id.btnSendFrndRqst1).getVisibility());
		View comment = row(screen, 2);
		assertEquals("Ben Carter commented on your post", ((TextView) comment.findViewById(R.id.textNameMsgMain1)).getText().toString());
		assertEquals(View.GONE, comment.findViewById(R.id.imageLikeNotify).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.textNoNotif).getVisibility());

		// Member 4 has no notifications, so the empty text shows and no adapter is ever set on the
		// list.
		signIn("4");
		Notifications empty = open(null);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.textNoNotif).getVisibility());
		assertNull(((ListView) empty.findViewById(R.id.listNotif)).getAdapter());
	}

	@Test
	public void openingANotificationRoutesByType() throws Exception {
		signIn("1");
		// Each pair maps a notification type to the activity a tap must start. Case i gets pid
		// "10"+(i+1), f_r_id "7"+i and the hour 9-i. Case 0 is therefore newest at 09:00 and case
		// 5 oldest at 04:00, which puts case i at list position i.
		String[][] cases = {
				{"findfriendAccept", FriendProfile.class.getName()},
				{"findfriendrequest", SwipwAcceptRL.class.getName()},
				{"flirt", SwipwAcceptRL.class.getName()},
				{"posttofriend", NotificatonDetail.class.getName()},
				{"post_mention", NotificatonDetail.class.getName()},
				{"like", NotificatonDetail.class.getName()}};
		for (int i = 0; i < cases.length; i++) {
			notice(cases[i][0], "10" + (i + 1), "", "7" + i, "2026-12-15 0" + (9 - i) + ":00:00");
		}
		Notifications screen = open(null);
		ListView list = screen.findViewById(R.id.listNotif);
		for (int i = 0; i < cases.length; i++) {
			// Clearing preferences before each tap means every assertion sees only the keys that
			// tap wrote.
			prefs().edit().clear().commit();
			list.performItemClick(row(screen, i), i, i);
			assertEquals(cases[i][0], cases[i][1], next(screen));
			// Friend accept hands on the sender as FID ("3", the from_id notice always writes).
			// Request and flirt hand on f_r_id. The post types hand on PID and the timeline as
			// TYPEGP; for example, case 4, post_mention, expects PID "105" and TYPEGP "index".
			if (i == 0) {
				assertEquals("3", prefs().getString("FID", ""));
			} else if (i < 3) {
				assertEquals("7" + i, prefs().getString("f_r_id", ""));
			} else {
				assertEquals("10" + (i + 1), prefs().getString("PID", ""));
				assertEquals("index", prefs().getString("TYPEGP", ""));
			}
		}
	}

	@Test
	public void deleteRemovesTheNotification() throws Exception {
		signIn("1");
		Notifications screen = open(null);
		// Only the seeded notification exists here, so after the delete member 1 has none. The
		// screen finishes and starts itself again, and the new copy shows the empty text.
		row(screen, 0).findViewById(R.id.btnDeleteNotf1).performClick();
		waitUntil(() -> screen.isFinishing());
		assertEquals("Notification deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(store.where("notifications", "member_id", "1").isEmpty());
		Notifications again = open(shadowOf(screen).getNextStartedActivity());
		assertEquals(View.VISIBLE, again.findViewById(R.id.textNoNotif).getVisibility());
	}

	@Test
	public void replyChatNotInterestedAndComment() throws Exception {
		signIn("1");
		// Row 0 is this 09:00 like and row 1 is the seeded comment. The comment's reply dialog
		// offers a Comment button, which opens Comments with POSTID "105" and sets both static
		// comment flags.
		JSONObject like = notice("like", "101", "like", "", "2026-12-15 09:00:00");
		JSONObject comment = store.find("notifications", "type", "commnent");
		Notifications screen = open(null);

		row(screen, 1).findViewById(R.id.btnSendFrndRqst1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnCommentRC).getVisibility());
		dialog.findViewById(R.id.btnCommentRC).performClick();
		assertEquals(Comments.class.getName(), next(screen));
		assertEquals("105", prefs().getString("POSTID", ""));
		assertEquals("s", GlobalArraylists.commentType);
		assertEquals("notf", GlobalArraylists.commentNotfType);

		row(screen, 0).findViewById(R.id.btnSendFrndRqst1).performClick();
		Dialog notInterested = ShadowDialog.getLatestDialog();
		// For a like, the reply dialog hides the Comment button and relabels the interested button
		// Not Interested.
		assertEquals(View.GONE, notInterested.findViewById(R.id.btnCommentRC).getVisibility());
		assertEquals("Not Interested", ((Button) notInterested.findViewById(R.id.btnInterestedRC)).getText().toString());
		notInterested.findViewById(R.id.btnInterestedRC).performClick();
		waitUntil(() -> screen.isFinishing());
		assertEquals("Marked as not interested", ShadowToast.getTextOfLatestToast());
		// The screen's request changed reply_status on the stored row, which is why the reference
		// that notice returned now reads "1".
		assertEquals("1", like.getString("reply_status"));

		// After the restart, the answered like has no reply button. The chat button on the comment
		// row sends a chat request and marks that row replied in the same way.
		Notifications again = open(shadowOf(screen).getNextStartedActivity());
		assertEquals(View.GONE, row(again, 0).findViewById(R.id.btnSendFrndRqst1).getVisibility());
		row(again, 1).findViewById(R.id.btnSendFrndRqst1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnChatRC).performClick();
		waitUntil(() -> again.isFinishing());
		assertEquals("Chat request sent", ShadowToast.getTextOfLatestToast());
		assertEquals("1", comment.getString("reply_status"));
	}

	@Test
	public void unreadableAnswersSaySoAndLeaveTheNotification() throws Exception {
		signIn("1");
		Notifications screen = open(null);
		// Extending BASE_URL after the list has loaded makes every later request get an answer the
		// screen cannot parse.
		Webservices.BASE_URL += "none/";
		row(screen, 0).findViewById(R.id.btnDeleteNotf1).performClick();
		row(screen, 0).findViewById(R.id.btnSendFrndRqst1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnChatRC).performClick();
		dialog.findViewById(R.id.btnInterestedRC).performClick();
		// Three actions were fired (delete, chat and not interested), so three toasts are awaited.
		// The last one says Fatal Error, the screen does not restart, and the notification stays
		// in the store.
		waitUntil(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("Fatal Error", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(1, store.where("notifications", "member_id", "1").size());
	}

	@Test
	public void aRowWhosePictureAddressIsMalformedStillShows() throws Exception {
		signIn("1");
		// The real answer for member 1 is fetched once. The stub is then told to serve it with the
		// first image value replaced by a bare file name, and the row must still render its text.
		String answer = new ServiceHandler().makeServiceCall(Webservices.BASE_URL + Webservices.GET_NOTIFICATIONS + "1", 1);
		service.on("notification.php", r -> answer.replaceFirst("\"image\":\"[^\"]*\"", "\"image\":\"avatar_ben.png\""));
		Notifications screen = open(null);
		assertEquals("Ben Carter commented on your post",
				((TextView) row(screen, 0).findViewById(R.id.textNameMsgMain1)).getText().toString());
	}

	@Test
	public void backOpensMainScreen() throws Exception {
		signIn("1");
		Notifications screen = open(null);
		screen.findViewById(R.id.imageBackFNotif).performClick();
		// Back starts MainScreen and finishes this screen, so it does not stay on the stack.
		assertEquals(MainScreen.class.getName(), next(screen));
		assertTrue(screen.isFinishing());
	}

	// Push messages

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Sends GCM's RECEIVE broadcast and runs the service the receiver starts; answers the posted notification. */
	private static Notification push(String... extras) throws Exception {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling everything first means the lookup by notifyID can only find a notification
		// that this push posted.
		manager.cancelAll();
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Extras come as alternating key and value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app().sendBroadcast(intent);
		// Idling the main looper delivers the broadcast, so the receiver has run and started its
		// service before the started-service queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run a started service by itself, so it is built from the captured
		// intent and given one start command.
		Robolectric.buildService(GCMNotificationIntentService.class, started).create().startCommand(0, 1);
		// Waits until something is posted under notifyID rather than assuming the service posts
		// before startCommand returns.
		waitUntil(() -> shadowOf(manager).getNotification(GCMNotificationIntentService.notifyID) != null);
		return shadowOf(manager).getNotification(GCMNotificationIntentService.notifyID);
	}

	private static String opens(Notification notification) {
		// The activity a tap opens is read from the PendingIntent's saved intent through its
		// shadow.
		return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	private static String text(Notification notification) {
		// String.valueOf turns a missing text into "null" rather than throwing, so a missing text
		// fails as an assertion mismatch.
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void pushPostsANotificationThatOpensItsScreen() throws Exception {
		// With no counters stored beforehand, one like gives LIKES 1 and a badge total of 1, and
		// PID holds the post_id extra.
		Notification like = push("message", "Ben reacted to your post", "type", "like", "post_id", "101",
				"timeline", "index", "member_id", "2", "friend_id", "", "f_r_id", "");
		assertEquals("Ben reacted to your post", text(like));
		assertEquals(NotificatonDetail.class.getName(), opens(like));
		assertEquals("101", prefs().getString("PID", ""));
		assertEquals(1, prefs().getInt("LIKES", 0));
		assertEquals(1, prefs().getInt("TOTALNOTIFS", 0));

		// A friend request opens MainScreen, and launching MainScreen with the saved intent
		// selects the Friends tab.
		Notification request = push("message", "Dev sent you a friend request", "type", "friendrequest");
		assertEquals(MainScreen.class.getName(), opens(request));
		MainScreen main = Robolectric.buildActivity(MainScreen.class, shadowOf(request.contentIntent).getSavedIntent()).setup().get();
		assertEquals("Friends", main.getTabHost().getCurrentTabTag());

		// Pushes that carry only a message_type of send_error or deleted_messages post a text with
		// a fixed prefix.
		assertTrue(text(push("message_type", "send_error")).startsWith("Send error: "));
		assertTrue(text(push("message_type", "deleted_messages")).startsWith("Deleted messages on server: "));
	}

	@Test
	public void pushRoutesEachTypeToItsScreen() throws Exception {
		// Every push carries the same extras, so each case checks which extra its type hands on.
		// Post types write post_id as PID, and newmessage writes member_id as MSGSENDER_ID. Share
		// writes member_id as FID, while findfriendAccept writes friend_id as FID.
		// findfriendrequest writes f_r_id, and an unknown type opens MainScreen and writes no PID.
		String[][] cases = {
				{"newcomment", NotificatonDetail.class.getName(), "PID", "102"},
				{"newpost", NotificatonDetail.class.getName(), "PID", "102"},
				{"posttofriend", NotificatonDetail.class.getName(), "PID", "102"},
				{"newmessage", MessageSendRecieve.class.getName(), "MSGSENDER_ID", "2"},
				{"share", FriendProfile.class.getName(), "FID", "2"},
				{"findfriendrequest", SwipwAcceptRL.class.getName(), "f_r_id", "9"},
				{"findfriendAccept", FriendProfile.class.getName(), "FID", "3"},
				{"something", MainScreen.class.getName(), "PID", ""}};
		for (String[] c : cases) {
			// The clear makes the empty-string expectation for the unknown type meaningful, since
			// an earlier case wrote PID.
			prefs().edit().clear().commit();
			Notification n = push("message", c[0], "type", c[0], "post_id", "102", "timeline", "index",
					"member_id", "2", "friend_id", "3", "f_r_id", "9");
			assertEquals(c[0], c[1], opens(n));
			assertEquals(c[0], c[3], prefs().getString(c[2], ""));
		}
	}

	@Test
	public void badgeIsTheSumOfAllTypeCounters() throws Exception {
		// Stored COMMENT 2 and SWIPES 1 plus one like give 2+1+1 = 4, and a message then adds
		// MESSAGES 1 for 5. The badge is the sum of every counter, not a count of pushes.
		prefs().edit().putInt("COMMENT", 2).putInt("SWIPES", 1).commit();
		push("message", "liked", "type", "like", "post_id", "101", "timeline", "index");
		assertEquals(4, prefs().getInt("TOTALNOTIFS", 0));
		push("message", "hello", "type", "newmessage", "member_id", "2");
		assertEquals(1, prefs().getInt("MESSAGES", 0));
		assertEquals(5, prefs().getInt("TOTALNOTIFS", 0));
	}
}
