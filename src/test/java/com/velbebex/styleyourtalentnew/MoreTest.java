/*
 * Tests MoreActivity's rows, the change-password dialog, logout, the exit confirmation and the
 * trending user and challenge winner labels against the stubbed service from ServiceTestBase.
 * startMore signs a member in and waits until the challenge-winner label leaves "Loading...",
 * which marks that the screen's fetches have come back. tap clicks a view and reports which
 * activity it started, answer presses a button on the latest alert dialog, and the tests then read
 * toasts, prefs and the service's member rows.
 */
package com.velbebex.styleyourtalentnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.velbebex.styleyourtalentnew.utility.Webservices;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MoreTest extends ServiceTestBase {

	private MoreActivity startMore(String memberId) throws Exception {
		signIn(memberId);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// The label leaves "Loading..." whether the lookup found a winner or not, so this wait
		// also ends when the service fails.
		waitUntil(() -> !text(more, R.id.textChellengeWinner).equals("Loading..."));
		return more;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so consecutive taps each see only
		// the activity they started; null means nothing was started.
		Intent next = shadowOf(screen).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Drains the main looper so work posted by the button's handler has run before the test
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void trendingUserAndChallengeWinnerOpenTheirProfiles() throws Exception {
		MoreActivity more = startMore("4");
		assertEquals("anna is most Trending User", text(more, R.id.textTrendingUser));
		assertEquals("ben is a Challenge Winner", text(more, R.id.textChellengeWinner));
		assertEquals(FriendProfile.class.getName(), tap(more, R.id.layoutTradingUser));
		// Opening a profile stores that member's id under FID, and for the challenge winner also
		// the picture URL under FIMAGE.
		assertEquals("1", prefs().getString("FID", ""));
		assertEquals(FriendProfile.class.getName(), tap(more, R.id.layoutChallengeWinner));
		assertEquals("2", prefs().getString("FID", ""));
		assertEquals(service.picture(service.member("2")), prefs().getString("FIMAGE", ""));
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		MoreActivity more = startMore("1");
		assertEquals(UserProfile.class.getName(), tap(more, R.id.layoutProfile));
		assertEquals(MessageActivity.class.getName(), tap(more, R.id.layoutMessages));
		assertEquals(Notifications.class.getName(), tap(more, R.id.layoutNotifications));
		assertEquals(PeopleYouKnow.class.getName(), tap(more, R.id.layoutPeopleKnow));
		assertEquals(ViewedActivity.class.getName(), tap(more, R.id.layoutViewed));
		assertEquals(RequestAcceptRejectLR.class.getName(), tap(more, R.id.layoutFindFriends));
		assertEquals(PendingRequests.class.getName(), tap(more, R.id.layoutFindFriendsRequests));
	}

	@Test
	public void changePasswordStoresTheNewOne() throws Exception {
		MoreActivity more = startMore("3");
		more.findViewById(R.id.layoutChangePassword).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editChangePassword)).setText("newpass");
		((EditText) dialog.findViewById(R.id.editConfirmChangePassword)).setText("newpas");
		dialog.findViewById(R.id.btnSubmitChangePassword).performClick();
		// Mismatched fields produce a toast and leave the stored password untouched.
		assertEquals("Password and confirm password does not match", ShadowToast.getTextOfLatestToast());
		assertEquals("chloe123", service.member("3").getString("password"));

		((EditText) dialog.findViewById(R.id.editConfirmChangePassword)).setText("newpass");
		dialog.findViewById(R.id.btnSubmitChangePassword).performClick();
		waitUntil(() -> !dialog.isShowing());
		assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass", service.member("3").getString("password"));
		// The plain new password must not appear anywhere in the recorded requests.
		assertFalse(service.requests.toString().contains("newpass"));

		// the next sign-in takes the new password, not the old one
		prefs().edit().clear().commit();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.editUsernameLogin)).setText("chloe@example.com");
		((EditText) login.findViewById(R.id.editPaswdLogin)).setText("chloe123");
		login.findViewById(R.id.btnLogin).performClick();
		// The old password is now rejected, and the new one signs member 3 in and finishes Login.
		waitUntil(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) login.findViewById(R.id.editPaswdLogin)).setText("newpass");
		login.findViewById(R.id.btnLogin).performClick();
		waitUntil(() -> login.isFinishing());
		assertEquals("3", prefs().getString("USERIDNEW", ""));
	}

	@Test
	public void aServiceThatDoesNotAnswerCrashesNoRow() throws Exception {
		// Appending a path segment sends every request to a location the stub does not serve, so
		// each fetch fails.
		Webservices.BASE_URL += "gone/";
		MoreActivity more = startMore("3");
		assertEquals("No Record for Trending User", text(more, R.id.textTrendingUser));
		assertEquals(null, tap(more, R.id.layoutTradingUser));
		assertEquals("No Treding User found", ShadowToast.getTextOfLatestToast());

		more.findViewById(R.id.layoutChangePassword).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editChangePassword)).setText("newpass");
		((EditText) dialog.findViewById(R.id.editConfirmChangePassword)).setText("newpass");
		dialog.findViewById(R.id.btnSubmitChangePassword).performClick();
		// Submitting opens a second dialog while the request runs; once it closes, the password
		// dialog must still be open because the change failed.
		Dialog changing = ShadowDialog.getLatestDialog();
		waitUntil(() -> !changing.isShowing());
		assertTrue(dialog.isShowing());

		more.findViewById(R.id.layoutLogout).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		Dialog leaving = ShadowDialog.getLatestDialog();
		// A logout whose request fails must leave the screen open.
		waitUntil(() -> !leaving.isShowing());
		assertFalse(more.isFinishing());
	}

	@Test
	public void logoutForgetsThePushIdClearsThePrefsAndOpensLogin() throws Exception {
		service.member("2").put("gcm_id", "gcm-ben");
		MoreActivity more = startMore("2");
		// The push id is planted in the prefs after sign-in, so logout has one to clear on the
		// member row.
		prefs().edit().putString("gcmid", "gcm-ben").commit();
		more.findViewById(R.id.layoutLogout).performClick();
		assertEquals("Logout?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> more.isFinishing());
		// Logout empties the member's gcm_id, clears every pref, stops ServiceCheckOnline and
		// opens Login.
		assertEquals("", service.member("2").getString("gcm_id"));
		assertTrue(prefs().getAll().isEmpty());
		assertEquals(ServiceCheckOnline.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(Login.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksAndRestoresTheHomePrefs() throws Exception {
		MoreActivity more = startMore("1");
		// Values planted before pressing back let the test prove that a confirmed exit resets
		// them.
		prefs().edit().putString("groupname", "Friends").putString("groupid", "7").putString("USERID", "2").commit();
		more.onBackPressed();
		assertEquals("Exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(more.isFinishing());
		more.onBackPressed();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(more.isFinishing());
		assertEquals("Home", prefs().getString("groupname", ""));
		// The default "x" makes the check prove that the key holds an empty string, not that it is
		// missing.
		assertEquals("", prefs().getString("groupid", "x"));
		assertEquals("home", prefs().getString("HOME", ""));
		// USERID returns from the planted "2" to the signed-in member's id.
		assertEquals("1", prefs().getString("USERID", ""));
		assertEquals(ServiceCheckOnline.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void trendingAndWinnerComeFromTheStore() throws Exception {
		// Two profile views of member 3 make that member the trending user.
		store.insert("profile_views", new JSONObject().put("member_id", "3").put("viewer_id", "1").put("time", "t"));
		store.insert("profile_views", new JSONObject().put("member_id", "3").put("viewer_id", "2").put("time", "t"));
		// Challenge 301 belongs to member 4; the other two votes differ from its "challange" vote
		// in target id or target kind, so the winner shown must be challenge 301's owner.
		store.insert("challenges", new JSONObject().put("id", "301").put("post_id", "102").put("member_id", "4")
				.put("message", "").put("video", "").put("video_thumb", "").put("created_date", "t"));
		store.insert("votes", new JSONObject().put("target", "challange").put("target_id", "301").put("member_id", "1").put("rating", "5"));
		store.insert("votes", new JSONObject().put("target", "challange").put("target_id", "201").put("member_id", "1").put("rating", "3"));
		store.insert("votes", new JSONObject().put("target", "index").put("target_id", "301").put("member_id", "2").put("rating", "1"));
		MoreActivity more = startMore("1");
		assertEquals("chloe is most Trending User", text(more, R.id.textTrendingUser));
		assertEquals("dev is a Challenge Winner", text(more, R.id.textChellengeWinner));

		// With both tables empty, each label shows its "No Record" text, and tapping either row
		// starts no activity and shows only a toast.
		store.table("profile_views").clear();
		store.table("votes").clear();
		MoreActivity empty = startMore("1");
		assertEquals("No Record for Trending User", text(empty, R.id.textTrendingUser));
		assertEquals("No Record for Challenge Winner", text(empty, R.id.textChellengeWinner));
		assertEquals(null, tap(empty, R.id.layoutTradingUser));
		assertEquals("No Treding User found", ShadowToast.getTextOfLatestToast());
		assertEquals(null, tap(empty, R.id.layoutChallengeWinner));
		assertEquals("No Challenge Winner found", ShadowToast.getTextOfLatestToast());
	}
}
