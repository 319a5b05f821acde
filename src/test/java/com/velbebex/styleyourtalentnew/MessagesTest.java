/*
 * Exercises the inbox, chat and online-friends screens under Robolectric against the stubbed web
 * service whose rows live in `store` and `service` from ServiceTestBase. Each test signs a member
 * in, builds an activity, and waits on background fetches with waitUntil or backgroundDone. It
 * moves the paused main looper forward in 15-second steps so the screens' polling refreshes fire.
 * The screens fill static lists in GlobalArraylists, so assertions read those lists as well as the
 * adapters. Some tests hold the main looper back on purpose, to show that fetched rows reach a
 * view only once the UI thread tells its adapter.
 */
package com.velbebex.styleyourtalentnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.GlobalDatabase;
import com.velbebex.styleyourtalentnew.utility.Webservices;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MessagesTest extends ServiceTestBase {

	/**
	 * Runs before every test because the lists are static and outlive each activity; without the
	 * clears, rows left by one test would inflate the counts asserted in the next.
	 */
	@Before
	public void clearLists() {
		GlobalArraylists.arrMainMessages.clear();
		GlobalArraylists.arrMesgsDisplay.clear();
		GlobalArraylists.arrMesgsDisplayCheck.clear();
		GlobalArraylists.arrOnlineFriends.clear();
	}

	/**
	 * Adds an unread message between two member ids and returns the stored row; every row gets the
	 * same time string, so no ordering a test checks can come from time differences.
	 */
	private JSONObject message(String from, String to, String text) throws Exception {
		return store.insert("messages", new JSONObject().put("from_id", from).put("to_id", to)
				.put("message", text).put("time", "2026-12-14 11:00:00").put("read", "0"));
	}

	/**
	 * Advances the main looper's clock by 15 s so posts delayed by that long, such as the screens'
	 * polling refresh, run; tests insert a row, call this, then waitUntil the row appears.
	 */
	private static void after15Seconds() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
	}

	/**
	 * The partner's id must be in the prefs before the activity is built, and the wait on the
	 * grid's adapter returns only once the first page has been loaded and bound.
	 */
	private static MessageSendRecieve openChat(String me, String with) throws Exception {
		signIn(me);
		// commit writes synchronously, so the value is in place when the activity reads it during
		// setup.
		prefs().edit().putString("MSGSENDER_ID", with).commit();
		MessageSendRecieve chat = Robolectric.buildActivity(MessageSendRecieve.class).setup().get();
		waitUntil(() -> grid(chat).getAdapter() != null);
		return chat;
	}

	/**
	 * The pull-to-refresh wrapper holds the real GridView, whose adapter and count the tests
	 * inspect.
	 */
	private static GridView grid(MessageSendRecieve chat) {
		return ((PullToRefreshGridView) chat.findViewById(R.id.listmsgSendReceive)).getRefreshableView();
	}

	/**
	 * The shared list the chat screen fills; the tests expect the newest message at index 0.
	 */
	private static List<GlobalDatabase> shown() {
		return GlobalArraylists.arrMesgsDisplay;
	}

	@Test
	public void inboxHasOneRowPerConversationLatestFirstRefreshesAndOpensTheChat() throws Exception {
		message("3", "1", "Salut Anna");
		signIn("1");
		MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) inbox.findViewById(R.id.listMessagesMain);
		// Two conversation rows are expected: the one with member 3 just inserted and one already
		// in the store for member 1.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("chloe", ((TextView) first.findViewById(R.id.textNameMsgMain)).getText().toString());
		assertEquals("Salut Anna", ((TextView) first.findViewById(R.id.textDataMsgMain)).getText().toString());
		// Loading the inbox is expected to mark member 1's received messages as read in the store,
		// which the test checks through the "read" field.
		waitUntil(() -> store.where("messages", "to_id", "1").get(1).getString("read").equals("1"));

		// A message from a sender with no earlier conversation adds a third row after the next
		// poll, and the newest conversation moves to the front.
		message("4", "1", "Hello from Dev");
		after15Seconds();
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("dev", GlobalArraylists.arrMainMessages.get(0).msgUsername);
		assertEquals("chloe", GlobalArraylists.arrMainMessages.get(1).msgUsername);
		assertEquals("Thanks Ben", GlobalArraylists.arrMainMessages.get(2).msgData);

		// Clicking the third row stores that conversation partner's id for the chat screen and
		// starts it.
		shadowOf(list).performItemClick(2);
		assertEquals("2", prefs().getString("MSGSENDER_ID", ""));
		assertEquals(MessageSendRecieve.class.getName(), next(inbox));

		// The back image leads to MainScreen and finishes the inbox.
		inbox.findViewById(R.id.imageBackMesg).performClick();
		assertEquals(MainScreen.class.getName(), next(inbox));
		assertTrue(inbox.isFinishing());
	}

	@Test
	public void emptyInboxSaysSoUntilAConversationArrives() throws Exception {
		signIn("4");
		MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class).setup().get();
		View noMessages = inbox.findViewById(R.id.textNoMsg);
		// Member 4 starts with no conversations, so the "no messages" view must show until a poll
		// brings one in.
		waitUntil(() -> noMessages.getVisibility() == View.VISIBLE);
		message("3", "4", "Hi Dev");
		after15Seconds();
		waitUntil(() -> noMessages.getVisibility() == View.GONE);
		ListView list = (ListView) inbox.findViewById(R.id.listMessagesMain);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void chatLoadsSendsDeletesAndReceives() throws Exception {
		MessageSendRecieve chat = openChat("1", "2");
		assertEquals(2, shown().size());
		assertEquals("Thanks Ben", shown().get(0).msgData);
		// Row 0 is the signed-in member's own message; the test checks that layoutMessage2 is gone
		// while textCustomMessage2 still carries the text.
		View mine = grid(chat).getAdapter().getView(0, null, grid(chat));
		assertEquals(View.GONE, mine.findViewById(R.id.layoutMessage2).getVisibility());
		assertEquals("Thanks Ben", ((TextView) mine.findViewById(R.id.textCustomMessage2)).getText().toString());

		// Tapping send with an empty input must neither show the progress view nor store a row;
		// the count taken first proves that exactly one row is added later.
		int stored = store.table("messages").size();
		chat.findViewById(R.id.addCommentBtn).performClick();
		assertEquals(View.GONE, chat.findViewById(R.id.progressSendReceieve).getVisibility());
		((EditText) chat.findViewById(R.id.inputAddComment)).setText("See you at 8");
		chat.findViewById(R.id.addCommentBtn).performClick();
		waitUntil(() -> shown().size() == 3);
		assertEquals("See you at 8", shown().get(0).msgData);
		waitUntil(() -> ((EditText) chat.findViewById(R.id.inputAddComment)).getText().length() == 0);
		assertEquals(stored + 1, store.table("messages").size());
		assertEquals("See you at 8", store.where("messages", "to_id", "2").get(1).getString("message"));

		// The newest message's searchId is kept so the deletion can be checked against the store
		// afterwards.
		String id = shown().get(0).searchId;
		// Deleting asks for confirmation first; only the positive button removes the row locally
		// and in the store.
		grid(chat).getAdapter().getView(0, null, grid(chat)).findViewById(R.id.imageMessageDelete2).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Want to delete!", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shown().size() == 2);
		assertEquals("Message deleted", ShadowToast.getTextOfLatestToast());
		assertNull(store.find("messages", "id", id));

		// A reply arriving while the chat is open shows the new-posts banner after the poll, and
		// tapping the banner hides it.
		message("2", "1", "On my way");
		after15Seconds();
		View banner = chat.findViewById(R.id.newPostsLayoutMsg);
		waitUntil(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("On my way", shown().get(0).msgData);
		banner.performClick();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void messagesArrivingWithinOnePollAllAppearInOrder() throws Exception {
		// Two messages arriving within one poll window must both show, newest first: 2 earlier
		// rows plus 2 new make 4.
		openChat("1", "2");
		message("2", "1", "one more thing");
		message("2", "1", "and another");
		after15Seconds();
		waitUntil(() -> shown().size() == 4);
		assertEquals("and another", shown().get(0).msgData);
		assertEquals("one more thing", shown().get(1).msgData);
		assertEquals("Thanks Ben", shown().get(2).msgData);
	}

	/** Drags the list up from its end in small steps, as a user pulls up for older messages. */
	private static void pullUp(MessageSendRecieve chat) {
		PullToRefreshGridView list = (PullToRefreshGridView) chat.findViewById(R.id.listmsgSendReceive);
		// Selecting the last item puts the grid at its end, so a drag from the bottom is taken as
		// a pull-up; the 100 ms idle lets the selection lay out.
		list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// The drag starts 20 px above the bottom edge; 40 moves of 5 px each cover 200 px over 400
		// ms, and the up event lands at the same 200 px offset.
		float x = list.getWidth() / 2f, y = list.getHeight() - 20;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 5, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 200, 0));
	}

	@Test
	public void pagesHoldTenMessagesNewestFirstAndPullUpLoadsOlderOnes() throws Exception {
		// Odd i are sent by member 2 and even i by member 1, so m1 to m12 form one conversation
		// between the two.
		for (int i = 1; i <= 12; i++) {
			message(i % 2 == 0 ? "1" : "2", i % 2 == 0 ? "2" : "1", "m" + i);
		}
		MessageSendRecieve chat = openChat("1", "2");
		// A page holds ten messages newest first, m12 down to m3; the pull-up adds m2, m1 and the
		// two earlier stored messages, making 14.
		assertEquals(10, shown().size());
		assertEquals("m12", shown().get(0).msgData);
		assertEquals("m3", shown().get(9).msgData);
		pullUp(chat);
		waitUntil(() -> shown().size() == 14);
		assertEquals("m2", shown().get(10).msgData);
		assertEquals("Hi Anna, nice photo!", shown().get(13).msgData);
	}

	/** From now on the endpoint answers the body; the latch opens once it has. */
	private CountDownLatch answer(String endpoint, String body) {
		CountDownLatch asked = new CountDownLatch(1);
		// Replaces the endpoint's handler; the latch opens inside the handler, so it proves only
		// that the request arrived, and backgroundDone must still wait for the task to finish.
		service.on(endpoint, r -> {
			asked.countDown();
			return body;
		});
		return asked;
	}

	/** Waits, without running the main looper, until the endpoint has answered and its task has run. */
	private static void backgroundDone(CountDownLatch asked) throws Exception {
		// The 10-second limit makes a request that never comes fail the test instead of hanging
		// it.
		assertTrue(asked.await(10, TimeUnit.SECONDS));
		backgroundDone();
	}

	private static ListView openInbox(String me) throws Exception {
		signIn(me);
		ListView list = (ListView) Robolectric.buildActivity(MessageActivity.class).setup().get().findViewById(R.id.listMessagesMain);
		// Waits for exactly one conversation row, the state the refresh test then changes.
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 1);
		return list;
	}

	@Test
	public void aRefreshedInboxChangesOnlyWhenTheListIsTold() throws Exception {
		ListView list = openInbox("1");
		// The next refresh returns no conversations, so once the UI thread has applied it the list
		// must drop to zero rows.
		CountDownLatch asked = answer("view_messages.php", "{\"messages\":[]}");
		after15Seconds();
		backgroundDone(asked);
		// until the UI thread tells the list, the adapter still holds the rows the list shows
		assertEquals(1, list.getAdapter().getCount());
		waitUntil(() -> list.getCount() == 0);
	}

	/** Drags the list down from its top, as a user pulls down to refresh. */
	private static void pullDown(MessageSendRecieve chat) {
		PullToRefreshGridView list = (PullToRefreshGridView) chat.findViewById(R.id.listmsgSendReceive);
		long t = SystemClock.uptimeMillis();
		// The drag starts 20 px below the top edge and moves 200 px down in 40 steps, mirroring
		// pullUp.
		float x = list.getWidth() / 2f, y = 20;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 5, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + 200, 0));
	}

	@Test
	public void olderMessagesReachTheGridOnlyWhenItIsTold() throws Exception {
		MessageSendRecieve chat = openChat("1", "2");
		// A one-message answer whose profile image URL is built from BASE_URL.
		String older = "{\"messages\":[{\"id\":\"1\",\"from\":\"2\",\"from_name\":\"Ben Brown\",\"msg\":\"Older\","
				+ "\"profileimage\":\"" + Webservices.BASE_URL + "files/placeholder.png\"}]}";
		CountDownLatch asked = answer("view_messages_chat.php", older);
		pullDown(chat);
		backgroundDone(asked);
		// With the task done but the looper not run, the adapter still reports the old 2 rows;
		// waitUntil then lets the UI thread apply the answer, giving 3.
		assertEquals(2, grid(chat).getAdapter().getCount());
		waitUntil(() -> grid(chat).getCount() == 3);

		// The same answer is installed again for the pull-up, which must raise the adapter from 3
		// to 4 only once the UI thread runs.
		asked = answer("view_messages_chat.php", older);
		pullUp(chat);
		backgroundDone(asked);
		assertEquals(3, grid(chat).getAdapter().getCount());
		waitUntil(() -> grid(chat).getCount() == 4);
	}

	private static boolean showsMessages(MessageSendRecieve chat) {
		// True once the grid holds exactly one item that is not the "No Data Found!" placeholder,
		// which is how an empty chat is shown.
		return grid(chat).getAdapter().getCount() == 1 && !"No Data Found!".equals(grid(chat).getAdapter().getItem(0));
	}

	@Test
	public void aFirstMessageReceivedOrSentAppearsAtOnce() throws Exception {
		MessageSendRecieve chat = openChat("1", "4");
		// Members 1 and 4 have no messages yet, so the grid starts with the placeholder; a
		// received message must replace it after the next poll.
		assertEquals("No Data Found!", grid(chat).getAdapter().getItem(0));
		message("4", "1", "Hi, I am Dev");
		after15Seconds();
		waitUntil(() -> showsMessages(chat));
		assertEquals("Hi, I am Dev", shown().get(0).msgData);
		chat.onBackPressed();
		// its last frame is drawn before the next chat empties the list they share
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// A second chat with member 3 also starts empty, and a message sent from it must replace
		// the placeholder at once.
		MessageSendRecieve other = openChat("1", "3");
		assertEquals("No Data Found!", grid(other).getAdapter().getItem(0));
		((EditText) other.findViewById(R.id.inputAddComment)).setText("Bonjour Chloe");
		other.findViewById(R.id.addCommentBtn).performClick();
		waitUntil(() -> showsMessages(other));
		assertEquals("Bonjour Chloe", shown().get(0).msgData);
	}

	private static OnlineFriends openOnlineFriends(String me) throws Exception {
		signIn(me);
		OnlineFriends screen = Robolectric.buildActivity(OnlineFriends.class).setup().get();
		// Returns once the friends list has an adapter, that is, after the first fetch has been
		// bound.
		waitUntil(() -> ((ListView) screen.findViewById(R.id.listOnlineFriends)).getAdapter() != null);
		return screen;
	}

	private static View friendRow(OnlineFriends screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listOnlineFriends);
		return list.getAdapter().getView(position, null, list);
	}

	private void seen(String memberId, long millisAgo) throws Exception {
		// Stores last_seen as epoch milliseconds minus millisAgo; for example seen("1", 30000)
		// makes member 1 last seen 30 s ago.
		service.member(memberId).put("last_seen", String.valueOf(System.currentTimeMillis() - millisAgo));
	}

	@Test
	public void friendsFetchedWhileANameIsTypedReachTheListOnTheMainThread() throws Exception {
		signIn("2");
		OnlineFriends screen;
		synchronized (store) { // the service waits for the store: the fetch ends after the typing
			screen = Robolectric.buildActivity(OnlineFriends.class).setup().get();
			((SearchView) screen.findViewById(R.id.editSearchOnline)).setQuery("ch", false);
			ShadowLooper.idleMainLooper();
		}
		ListView list = (ListView) screen.findViewById(R.id.listOnlineFriends);
		// While the fetch is held up by the lock on the store, the list shows no rows; after the
		// background task ends it still shows none until the main thread applies the rows, then
		// two rows appear.
		assertEquals(0, list.getAdapter().getCount());
		backgroundDone();
		assertEquals(0, list.getAdapter().getCount());
		waitUntil(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void onlineFriendsShowStatusFilterByNameAndOpenTheChat() throws Exception {
		// Member 1 seen just now must show the online mark; member 3, with no fresh last_seen,
		// shows it gone and gets its stored last-seen time text instead.
		seen("1", 0);
		OnlineFriends screen = openOnlineFriends("2");
		View anna = friendRow(screen, 0), chloe = friendRow(screen, 1);
		assertEquals("anna", ((TextView) anna.findViewById(R.id.textNameOnlineFrnd)).getText().toString());
		assertEquals(View.VISIBLE, anna.findViewById(R.id.imageOnline).getVisibility());
		assertEquals(View.GONE, chloe.findViewById(R.id.imageOnline).getVisibility());
		assertEquals("2026-12-13 09:05:00", ((TextView) chloe.findViewById(R.id.textTimeOnlineFrnds)).getText().toString());

		((SearchView) screen.findViewById(R.id.editSearchOnline)).setQuery("CH", false);
		ListView list = (ListView) screen.findViewById(R.id.listOnlineFriends);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertEquals("3", prefs().getString("MSGSENDER_ID", ""));
		assertEquals(MessageSendRecieve.class.getName(), next(screen));
	}

	@Test
	public void onlineMeansSeenWithinTheLastMinute() throws Exception {
		// 30 s ago counts as online and 90 s ago as offline, bracketing the one-minute rule the
		// test name gives.
		seen("1", 30000);
		seen("3", 90000);
		OnlineFriends screen = openOnlineFriends("2");
		assertEquals(View.VISIBLE, friendRow(screen, 0).findViewById(R.id.imageOnline).getVisibility());
		assertEquals(View.GONE, friendRow(screen, 1).findViewById(R.id.imageOnline).getVisibility());
	}

	/** Wakes ServiceCheckOnline's heartbeat loop from its 30 s sleep; answers whether its loop or a request still runs. */
	private static boolean skipHeartbeatWait() {
		boolean running = false;
		// Scans every live thread's stack; startsWith also matches the service's nested and
		// anonymous classes, and only a run frame whose thread is in a timed wait, its sleep, gets
		// interrupted.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().startsWith(ServiceCheckOnline.class.getName())) {
					running = true;
					if (frame.getMethodName().equals("run") && thread.getState() == Thread.State.TIMED_WAITING) {
						thread.interrupt();
					}
				}
			}
		}
		return running;
	}

	@Test
	public void heartbeatMarksTheMemberOnlineUntilItStops() throws Exception {
		signIn("1");
		ActivityController<OnlineFriends> own = Robolectric.buildActivity(OnlineFriends.class).setup();
		// Opening OnlineFriends starts ServiceCheckOnline; the test builds the service from that
		// same intent and drives its start command itself.
		Intent start = shadowOf(own.get()).getNextStartedService();
		assertEquals(ServiceCheckOnline.class.getName(), start.getComponent().getClassName());
		ServiceController<ServiceCheckOnline> heartbeat = Robolectric.buildService(ServiceCheckOnline.class, start)
				.create().startCommand(0, 1);
		// Each poll interrupts the heartbeat's sleep, so the loop beats without its 30 s wait, and
		// polling ends once member 1's last_seen is set.
		waitUntil(() -> {
			skipHeartbeatWait();
			return !service.member("1").getString("last_seen").equals("");
		});
		assertEquals(View.VISIBLE, friendRow(openOnlineFriends("2"), 0).findViewById(R.id.imageOnline).getVisibility());

		// Pausing the screen must stop the service; after destroy, the wait lasts until no thread
		// runs service code, so no late heartbeat can overwrite last_seen.
		own.pause();
		assertEquals(ServiceCheckOnline.class.getName(), shadowOf(own.get()).getNextStoppedService().getComponent().getClassName());
		heartbeat.destroy();
		waitUntil(() -> !skipHeartbeatWait());
		// 61 s is just past one minute, so member 1 must show offline together with the stored
		// last-seen time.
		seen("1", 61000);
		View anna = friendRow(openOnlineFriends("2"), 0);
		assertEquals(View.GONE, anna.findViewById(R.id.imageOnline).getVisibility());
		assertEquals("2026-12-14 20:15:00", ((TextView) anna.findViewById(R.id.textTimeOnlineFrnds)).getText().toString());
	}
}
