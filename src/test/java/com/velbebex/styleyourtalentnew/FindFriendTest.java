/*
 * Robolectric tests for finding members and answering their requests. RequestAcceptRejectLR offers
 * candidates as swipeable cards, SwipwAcceptRL shows the one request named by f_r_id, and
 * PendingRequests lists requests sent to the member. Tests act as a signed-in member and drive the
 * screens with clicks and synthetic touches. They check toasts, the next started activity,
 * preference values and the rows in findfriend_requests and notifications. Several screens finish
 * and start themselves again after an action, so tests open a fresh instance with start to see the
 * new state.
 */
package com.velbebex.styleyourtalentnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.Webservices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class FindFriendTest extends ServiceTestBase {

	/**
	 * These lists are static and shared, so entries from an earlier test would otherwise carry
	 * into the next.
	 */
	@Before
	public void clearLists() {
		GlobalArraylists.arrFindFrnds.clear();
		GlobalArraylists.arrAcceptRqstFrnds.clear();
		GlobalArraylists.arrPendingRequests.clear();
	}

	/**
	 * setup runs the activity through create, start and resume, so the screen's loading begins
	 * before this returns.
	 */
	private static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The screen with its two cards built; answers the top card (the candidate's or requester's). */
	private static View topCard(Activity screen, int layout) throws Exception {
		ViewGroup cards = (ViewGroup) screen.findViewById(layout);
		// Two children mean the cards are built. A finishing screen also ends the wait, for
		// screens that close instead of showing a card.
		waitUntil(() -> cards.getChildCount() == 2 || screen.isFinishing());
		// A later child draws above an earlier one, so child 1 is the top card.
		return cards.getChildAt(1);
	}

	private static String name(View card) {
		return ((TextView) card.findViewById(R.id.textNameReqstUser)).getText().toString();
	}

	/** Drags the card by its sp_color strip from the middle of the screen to x and lets go. */
	private static void swipe(Activity screen, View card, int x) {
		View strip = card.findViewById(R.id.sp_color);
		// Starting from the middle makes a drag to right(screen) a rightward swipe and a drag to x
		// 5 a leftward one. All three events share y 300.
		int middle = screen.getWindowManager().getDefaultDisplay().getWidth() / 2;
		// Event times 0, 10 and 20 give the down, move and up a short rising timeline.
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, 300, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 300, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, 300, 0));
	}

	private static int right(Activity screen) {
		// Five pixels short of the right edge, so the touch stays on screen.
		return screen.getWindowManager().getDefaultDisplay().getWidth() - 5;
	}

	/**
	 * Lists type:status for every request from one member to another, in store order. A
	 * swiped-right request gives ":pending" because its type is empty.
	 */
	private List<String> requestTypes(String from, String to) throws Exception {
		List<String> types = new ArrayList<String>();
		for (JSONObject row : store.where("findfriend_requests", "from_id", from)) {
			if (row.getString("to_id").equals(to)) {
				types.add(row.getString("type") + ":" + row.getString("status"));
			}
		}
		return types;
	}

	/**
	 * Inserts a pending request straight into the store and answers its id, which tests put into
	 * f_r_id.
	 */
	private String request(String from, String to, String type) throws Exception {
		return store.insert("findfriend_requests", new JSONObject().put("from_id", from).put("to_id", to)
				.put("type", type).put("status", "pending")).getString("id");
	}

	@Test
	public void findAFriendShowsACandidateOfTheChosenGenderWithTheirVideo() throws Exception {
		// Gives member 2 a post with a video and no image, so their card offers the play button.
		store.insert("posts", new JSONObject().put("owner_id", "2").put("image", "").put("video", "video1.mp4"));
		signIn("4");
		RequestAcceptRejectLR screen = start(RequestAcceptRejectLR.class);
		View card = topCard(screen, R.id.layoutview);
		// With GENDER unset, member 4 is first offered Ben Carter, member 2.
		assertEquals("Ben Carter", name(card));
		assertEquals(View.VISIBLE, card.findViewById(R.id.sp_linh).getVisibility());
		View play = screen.findViewById(R.id.imagePlayFindaFriend);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		assertEquals(VideoPlayActivity.class.getName(), next(screen));
		// The play button hands the video to VideoPlayActivity through VPATH, as a full file URL.
		assertEquals(service.fileUrl("video1.mp4"), prefs().getString("VPATH", ""));

		screen.findViewById(R.id.imageLookingFor).performClick();
		PopupWindow popup = screen.popupWindowHome;
		assertTrue(popup.isShowing());
		ListView genders = (ListView) popup.getContentView().findViewById(R.id.listGender);
		// Position 0 is checked because GENDER is still unset.
		assertEquals(0, genders.getCheckedItemPosition());
		// Picking position 1 stores GENDER 1 and restarts the screen, which then offers Anna Berg.
		genders.performItemClick(null, 1, 1);
		assertEquals(1, prefs().getInt("GENDER", 0));
		assertTrue(screen.isFinishing());
		assertEquals(RequestAcceptRejectLR.class.getName(), next(screen));

		RequestAcceptRejectLR female = start(RequestAcceptRejectLR.class);
		assertEquals("Anna Berg", name(topCard(female, R.id.layoutview)));
		// Anna has no video post, so the play button is hidden.
		assertEquals(View.GONE, female.findViewById(R.id.imagePlayFindaFriend).getVisibility());
	}

	@Test
	public void swipesAndKindsSendRequestsOrSkip() throws Exception {
		signIn("4");
		// GENDER 2 offers both genders: Anna, then Ben, then Chloe, as the three screens below
		// show.
		prefs().edit().putInt("GENDER", 2).commit();
		RequestAcceptRejectLR screen = start(RequestAcceptRejectLR.class);
		swipe(screen, topCard(screen, R.id.layoutview), right(screen));
		waitUntil(() -> screen.isFinishing());
		// A right swipe stores a request with an empty type and restarts the screen.
		assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
		assertEquals(RequestAcceptRejectLR.class.getName(), next(screen));
		assertEquals("[:pending]", requestTypes("4", "1").toString());

		RequestAcceptRejectLR second = start(RequestAcceptRejectLR.class);
		View ben = topCard(second, R.id.layoutview);
		assertEquals("Ben Carter", name(ben));
		// A left swipe skips Ben: the screen restarts, but no request to member 2 is stored.
		swipe(second, ben, 5);
		assertTrue(second.isFinishing());
		assertEquals(RequestAcceptRejectLR.class.getName(), next(second));
		assertEquals(0, requestTypes("4", "2").size());

		RequestAcceptRejectLR third = start(RequestAcceptRejectLR.class);
		assertEquals("Chloe Dumas", name(topCard(third, R.id.layoutview)));
		// Each of these views sends its own type: C, M, R, F and flirt. Each pass waits for one
		// more stored request and one more toast. The toast count starts at 1, from the earlier
		// swipe's toast.
		int[] kinds = {R.id.layoutC, R.id.layoutM, R.id.layoutR, R.id.layoutF, R.id.imageHeart};
		for (int i = 0; i < kinds.length; i++) {
			int sent = i + 1;
			third.findViewById(kinds[i]).performClick();
			waitUntil(() -> requestTypes("4", "3").size() == sent && ShadowToast.shownToastCount() == sent + 1);
		}
		assertEquals("[C:pending, M:pending, R:pending, F:pending, flirt:pending]", requestTypes("4", "3").toString());

		// The profile button opens FriendProfile for the candidate shown, member 3, through FID.
		third.findViewById(R.id.btnProfileRL).performClick();
		assertEquals(FriendProfile.class.getName(), next(third));
		assertEquals("3", prefs().getString("FID", ""));
	}

	@Test
	public void answerARequestBySwiping() throws Exception {
		signIn("1");
		// Requests from members 2 and 3 to member 1; f_r_id picks which one SwipwAcceptRL shows.
		String marriage = request("2", "1", "M");
		String flirt = request("3", "1", "flirt");
		prefs().edit().putString("f_r_id", marriage).commit();
		SwipwAcceptRL screen = start(SwipwAcceptRL.class);
		View card = topCard(screen, R.id.layoutviewRequestR);
		assertEquals("Ben Carter", name(card));
		// Type M is worded as Marriage; the flirt below is worded as Flirt.
		assertEquals("Request for Marriage", ((TextView) screen.findViewById(R.id.textRequestFor)).getText().toString());
		swipe(screen, card, right(screen));
		Dialog dialog = replyDialog();
		assertEquals("Request accepted", ShadowToast.getTextOfLatestToast());
		// After this Marriage accept, the reply dialog hides its chat button.
		assertEquals(View.GONE, dialog.findViewById(R.id.btnChatRC).getVisibility());
		dialog.findViewById(R.id.btnInterestedRC).performClick();
		assertEquals(FriendProfile.class.getName(), next(screen));
		assertEquals("2", prefs().getString("FID", ""));
		// FIMAGE holds the requester's picture URL as the test service builds it.
		assertEquals(service.picture(service.member("2")), prefs().getString("FIMAGE", ""));
		// Dismissing the reply dialog sends the member on to MainScreen and finishes the swipe
		// screen.
		dialog.dismiss();
		ShadowLooper.idleMainLooper();
		assertEquals(MainScreen.class.getName(), next(screen));
		assertTrue(screen.isFinishing());

		prefs().edit().putString("f_r_id", flirt).commit();
		SwipwAcceptRL second = start(SwipwAcceptRL.class);
		View chloe = topCard(second, R.id.layoutviewRequestR);
		assertEquals("Chloe Dumas", name(chloe));
		assertEquals("Request for Flirt", ((TextView) second.findViewById(R.id.textRequestFor)).getText().toString());
		// A left swipe rejects: the flirt is stored as rejected and the screen returns to
		// MainScreen.
		swipe(second, chloe, 5);
		waitUntil(() -> second.isFinishing());
		assertEquals("Request rejected", ShadowToast.getTextOfLatestToast());
		assertEquals(MainScreen.class.getName(), next(second));
		assertEquals("[flirt:rejected]", requestTypes("3", "1").toString());
	}

	/** The dialog shown after an accept (the progress dialog comes before it). */
	private static Dialog replyDialog() throws Exception {
		// While the accept call runs, a progress dialog is the latest one, so the wait looks for
		// the reply dialog's btnInterestedRC.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btnInterestedRC) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static ListView requestList(PendingRequests screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.listMessagesMain);
		// Either the adapter appears or the no-request text shows; both mean the load has
		// finished.
		waitUntil(() -> list.getAdapter() != null
				|| screen.findViewById(R.id.textNoMsg).getVisibility() == View.VISIBLE);
		return list;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void pendingRequestsAreAcceptedOrRejected() throws Exception {
		signIn("1");
		request("2", "1", "R");
		request("3", "1", "flirt");
		// A request sent by member 1 is not listed, so only the two received requests show.
		request("1", "4", "F");
		PendingRequests screen = start(PendingRequests.class);
		ListView list = requestList(screen);
		assertEquals(2, list.getAdapter().getCount());
		View ben = row(list, 0);
		assertEquals("ben", text(ben, R.id.textNameMsgMain));
		// Type R is worded Relationship; the flirt row gets the general wording.
		assertEquals("Send request for Relationship", text(ben, R.id.textDataMsgMain));
		assertEquals("Send request to you", text(row(list, 1), R.id.textDataMsgMain));

		ben.findViewById(R.id.btnRqstAccept).performClick();
		Dialog dialog = replyDialog();
		assertEquals("Request accepted", ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.btnChatRC).performClick();
		assertEquals(MessageSendRecieve.class.getName(), next(screen));
		assertEquals("2", prefs().getString("MSGSENDER_ID", ""));
		dialog.findViewById(R.id.btnInterestedRC).performClick();
		assertEquals(FriendProfile.class.getName(), next(screen));
		assertEquals("2", prefs().getString("FID", ""));
		dialog.dismiss();
		ShadowLooper.idleMainLooper();
		// Dismissing restarts PendingRequests, so the accepted request is gone from the next list.
		assertEquals(PendingRequests.class.getName(), next(screen));

		PendingRequests reloaded = start(PendingRequests.class);
		ListView left = requestList(reloaded);
		assertEquals(1, left.getAdapter().getCount());
		row(left, 0).findViewById(R.id.btnRqstReject).performClick();
		// Rejecting finishes and restarts the screen.
		waitUntil(() -> reloaded.isFinishing());
		assertEquals("Request rejected", ShadowToast.getTextOfLatestToast());
		assertEquals(PendingRequests.class.getName(), next(reloaded));

		PendingRequests none = start(PendingRequests.class);
		requestList(none);
		assertEquals("No Request Found", ((TextView) none.findViewById(R.id.textNoMsg)).getText().toString());
	}

	/** The member's find-friend notifications: from:type:f_r_id. */
	private List<String> notifications(String memberId) throws Exception {
		List<String> found = new ArrayList<String>();
		for (JSONObject row : store.where("notifications", "member_id", memberId)) {
			// Only rows with a non-empty f_r_id count, which leaves out other kinds of
			// notification.
			if (!row.getString("f_r_id").equals("")) {
				found.add(row.getString("from_id") + ":" + row.getString("type") + ":" + row.getString("f_r_id"));
			}
		}
		return found;
	}

	@Test
	public void aRequestIsSentThenPendingThenAnsweredThenProcessed() throws Exception {
		signIn("4");
		prefs().edit().putInt("GENDER", 2).commit();
		RequestAcceptRejectLR screen = start(RequestAcceptRejectLR.class);
		topCard(screen, R.id.layoutview);
		screen.findViewById(R.id.layoutF).performClick();
		// Waiting for the stored row and its toast before the next click keeps the order:
		// friendship first, then flirt.
		waitUntil(() -> requestTypes("4", "1").size() == 1 && ShadowToast.shownToastCount() == 1);
		screen.findViewById(R.id.imageHeart).performClick();
		waitUntil(() -> requestTypes("4", "1").size() == 2);
		List<JSONObject> sent = store.where("findfriend_requests", "from_id", "4");
		String friendship = sent.get(0).getString("id"), flirt = sent.get(1).getString("id");
		// Each sent request notifies member 1 with its own type and request id: findfriendrequest
		// for the friendship, flirt for the flirt.
		assertEquals("[4:findfriendrequest:" + friendship + ", 4:flirt:" + flirt + "]", notifications("1").toString());

		// Switching to member 1 within the same test answers the requests member 4 just sent.
		signIn("1");
		PendingRequests pending = start(PendingRequests.class);
		assertEquals(2, requestList(pending).getAdapter().getCount());

		prefs().edit().putString("f_r_id", friendship).commit();
		SwipwAcceptRL accept = start(SwipwAcceptRL.class);
		swipe(accept, topCard(accept, R.id.layoutviewRequestR), right(accept));
		replyDialog();
		// Accepting notifies the sender with findfriendAccept and the same request id.
		assertEquals("[1:findfriendAccept:" + friendship + "]", notifications("4").toString());

		prefs().edit().putString("f_r_id", flirt).commit();
		SwipwAcceptRL reject = start(SwipwAcceptRL.class);
		swipe(reject, topCard(reject, R.id.layoutviewRequestR), 5);
		waitUntil(() -> reject.isFinishing());
		assertEquals("[F:accepted, flirt:rejected]", requestTypes("4", "1").toString());
		// Rejecting adds no notification, so member 4 still has exactly one.
		assertEquals(1, notifications("4").size());

		PendingRequests none = start(PendingRequests.class);
		requestList(none);
		assertEquals(View.VISIBLE, none.findViewById(R.id.textNoMsg).getVisibility());
		// f_r_id still names the rejected flirt, so the screen reports it as already processed and
		// builds no card.
		SwipwAcceptRL again = start(SwipwAcceptRL.class);
		waitUntil(() -> again.isFinishing());
		assertEquals("Request Already Processed", ShadowToast.getTextOfLatestToast());
		assertFalse(((ViewGroup) again.findViewById(R.id.layoutviewRequestR)).getChildCount() > 0);
	}

	@Test
	public void findAFriendWithNoCandidateShowsOnlyTheHintCard() throws Exception {
		// Removing every female member leaves member 2, with GENDER 1, no candidate at all.
		store.table("members").removeIf(member -> member.optString("gender").equals("female"));
		signIn("2");
		prefs().edit().putInt("GENDER", 1).commit();
		RequestAcceptRejectLR screen = start(RequestAcceptRejectLR.class);
		// The profile button is clicked before and after the load; neither click starts a screen,
		// as the final assertNull shows.
		screen.findViewById(R.id.btnProfileRL).performClick();
		ViewGroup cards = (ViewGroup) screen.findViewById(R.id.layoutview);
		waitUntil(() -> cards.getChildCount() == 1);
		screen.findViewById(R.id.btnProfileRL).performClick();
		// A kind click with no candidate shows a toast but stores no request.
		screen.findViewById(R.id.layoutC).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertNull(next(screen));
		assertTrue(store.table("findfriend_requests").isEmpty());
	}

	@Test
	public void aRequestThatCannotBeLoadedIsLeft() throws Exception {
		signIn("1");
		prefs().edit().putString("f_r_id", request("2", "1", "M")).commit();
		topCard(start(SwipwAcceptRL.class), R.id.layoutviewRequestR);
		// Appending gone/ sends every later call to another path; the screen then reports the
		// request as already processed.
		Webservices.BASE_URL += "gone/";
		SwipwAcceptRL again = start(SwipwAcceptRL.class);
		waitUntil(() -> again.isFinishing());
		assertEquals("Request Already Processed", ShadowToast.getTextOfLatestToast());
		// Clearing the shared list removes what the first screen left there, and the screen must
		// still finish.
		GlobalArraylists.arrAcceptRqstFrnds.clear();
		SwipwAcceptRL first = start(SwipwAcceptRL.class);
		waitUntil(() -> first.isFinishing());
	}

	@Test
	public void findAFriendOffersOnlyTheChosenGender() throws Exception {
		signIn("1");
		// GENDER 0 gives only males, 1 only females, and 2 both, alternating from female.
		String[] expected = {"[male, male]", "[female, female]", "[female, male, female, male]"};
		for (int gender = 0; gender < 3; gender++) {
			prefs().edit().putInt("GENDER", gender).commit();
			topCard(start(RequestAcceptRejectLR.class), R.id.layoutview);
			List<String> genders = new ArrayList<String>();
			// Entry 0 is left out of the comparison; each later entry's gender is read from
			// _fCity.
			for (int i = 1; i < GlobalArraylists.arrFindFrnds.size(); i++) {
				genders.add(GlobalArraylists.arrFindFrnds.get(i)._fCity);
			}
			assertEquals(expected[gender], genders.toString());
		}
	}
}
