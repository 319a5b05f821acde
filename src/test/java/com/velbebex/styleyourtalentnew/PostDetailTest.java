/*
 * Checks the single-post screen against the stub service and store: the texts and counts it shows,
 * reactions by tap and by popup, the reactor lists, and photo, video and link handling. It also
 * checks how the screen copes with answers it cannot parse. openPost writes the preference keys
 * the screen reads, builds it and waits until the latest dialog is no longer showing. A reaction
 * makes the screen finish and start itself again; restarted follows that restart and opens the new
 * copy the same way, so assertions see reloaded data.
 */
package com.velbebex.styleyourtalentnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velbebex.likescounts.RainActivity;
import com.velbebex.likescounts.RootActivityLikes;
import com.velbebex.styleyourtalentnew.utility.Webservices;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** NotificatonDetail: one post, opened with PID and TYPEGP as a notification leaves them. */
public class PostDetailTest extends ServiceTestBase {

	@Before
	public void annaSignedIn() {
		// Every test runs as member 1, and the sound is registered first so that a reaction can
		// create its player.
		signIn("1");
		knowTheReactionSound();
	}

	/** Robolectric's MediaPlayer.create answers null for a sound it knows nothing of. */
	static void knowTheReactionSound() {
		// The sound is keyed by its android.resource URI, built from the package name and the raw
		// resource id.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.sound), new ShadowMediaPlayer.MediaInfo());
	}

	static NotificatonDetail openPost(String postId, Intent intent) throws Exception {
		prefs().edit().putString("PID", postId).putString("TYPEGP", "index").commit();
		NotificatonDetail screen = Robolectric.buildActivity(NotificatonDetail.class, intent).setup().get();
		// A dialog must already exist here or getLatestDialog answers null. Waiting for it to
		// close means the post request has answered.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int visibility(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	/** The screen's restart after a reaction, opened. */
	private static NotificatonDetail restarted(NotificatonDetail screen) throws Exception {
		// The new copy's PID is read back from preferences, so it opens the same post the reaction
		// was made on.
		waitUntil(() -> screen.isFinishing());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(NotificatonDetail.class.getName(), next.getComponent().getClassName());
		return openPost(prefs().getString("PID", ""), next);
	}

	@Test
	public void showsThePostOrSaysItIsMissing() throws Exception {
		// Post 101 shows two reactions, one dislike, one comment and three views. Member 1 has not
		// reacted yet, so the blank like icon shows. Post 999 does not exist, so the post layout
		// hides and the missing text shows.
		NotificatonDetail screen = openPost("101", null);
		assertEquals(View.VISIBLE, visibility(screen, R.id.llMainNotf));
		assertEquals("ben", text(screen, R.id.textNameLifeline));
		assertEquals("Sunset at the harbour", text(screen, R.id.textStatus1));
		assertEquals("2 People Reacted", text(screen, R.id.textLikes));
		assertEquals("Dislikes 1", text(screen, R.id.textDislikes));
		assertEquals("Comments 1", text(screen, R.id.textComments));
		assertEquals("Views 3", text(screen, R.id.textViews));
		assertEquals(View.VISIBLE, visibility(screen, R.id.imageLikeBlank));

		NotificatonDetail missing = openPost("999", null);
		assertEquals(View.GONE, visibility(missing, R.id.llMainNotf));
		assertEquals(View.VISIBLE, visibility(missing, R.id.textNoNotfDetail));
	}

	@Test
	public void tapAndPopupReactionsArePostedAndReloaded() throws Exception {
		NotificatonDetail screen = openPost("101", null);
		// A tap adds a like, so the total goes from 2 to 3 and the like icon shows. A long press
		// opens the popup, where image5 starts RainActivity and records a love. Member 1's row,
		// the third reaction, then holds type love, and only the love icon shows.
		screen.findViewById(R.id.imageLikeBlank).performClick();
		NotificatonDetail liked = restarted(screen);
		assertEquals("Your reaction has been saved", ShadowToast.getTextOfLatestToast());
		assertEquals("3 People Reacted", text(liked, R.id.textLikes));
		assertEquals(View.VISIBLE, visibility(liked, R.id.imageLikes));

		liked.findViewById(R.id.imageLikes).performLongClick();
		assertTrue(liked.popupWindowLikes.isShowing());
		liked.popupWindowLikes.getContentView().findViewById(R.id.image5).performClick();
		assertEquals(RainActivity.class.getName(), shadowOf(liked).getNextStartedActivity().getComponent().getClassName());
		NotificatonDetail loved = restarted(liked);
		assertEquals(View.VISIBLE, visibility(loved, R.id.imageLove));
		assertEquals(View.GONE, visibility(loved, R.id.imageLikes));
		assertEquals("love", store.where("reactions", "post_id", "101").get(2).getString("type"));
		assertEquals("1", store.where("reactions", "post_id", "101").get(2).getString("member_id"));
	}

	@Test
	public void reactorsAreListed() throws Exception {
		NotificatonDetail screen = openPost("101", null);
		// Tapping the likes total opens the reactor list with the post id and per-type totals in
		// preferences. Tapping dislikes waits past the progress dialog for a dialog that lists the
		// one disliker.
		screen.findViewById(R.id.textLikes).performClick();
		assertEquals(RootActivityLikes.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("101", prefs().getString("postiid", ""));
		assertEquals("2", prefs().getString("all_kindelikes", ""));
		assertEquals("1", prefs().getString("all_love", ""));

		screen.findViewById(R.id.textDislikes).performClick();
		waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		Dialog dislikers = ShadowDialog.getLatestDialog();
		assertTrue(dislikers.isShowing());
		assertEquals("People who dislike this", ((TextView) dislikers.findViewById(R.id.textHeader)).getText().toString());
		ListView list = (ListView) dislikers.findViewById(R.id.listMessagesMain);
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Dev Patel", ((TextView) row.findViewById(R.id.textNameMsgMainL)).getText().toString());
	}

	@Test
	public void photoOpensFullScreenAndCountsAView() throws Exception {
		NotificatonDetail screen = openPost("101", null);
		// The full-screen popup takes its address from IPATH, which is BASE_URL plus files/ and
		// the file name. Opening it raises the stored view count from 3 to 4 in the background.
		screen.findViewById(R.id.imagePosted).performClick();
		PopupWindow full = screen.popupWindowFullPhoto;
		assertTrue(full.isShowing());
		assertTrue(full.getContentView().findViewById(R.id.imageFullPic) != null);
		assertEquals(Webservices.BASE_URL + "files/photo1.png", prefs().getString("IPATH", ""));
		waitUntil(() -> store.find("posts", "id", "101").getString("views").equals("4"));
	}

	@Test
	public void videoPlaysAndChallengeOpensVideoChallenge() throws Exception {
		// Post 102 is a video challenged once. Tapping it plays from VPATH, and the challenge
		// button hands on the post id, the owner id and the post text.
		NotificatonDetail screen = openPost("102", null);
		assertEquals(View.VISIBLE, visibility(screen, R.id.layoutPeopleChallenge));
		assertEquals("1 people have Challenged This Video", text(screen, R.id.textNmbrPeopleChallenge));
		screen.findViewById(R.id.imagePosted).performClick();
		assertEquals(VideoPlayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Webservices.BASE_URL + "files/video1.mp4", prefs().getString("VPATH", ""));

		screen.findViewById(R.id.btnChallenge).performClick();
		assertEquals(VideoChallenge.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("102", prefs().getString("POSTID", ""));
		assertEquals("3", prefs().getString("OWNERID", ""));
		assertEquals("My dance routine", prefs().getString("STATUS", ""));
	}

	@Test
	public void unreadableAnswersSaySoInsteadOfCrashing() throws Exception {
		NotificatonDetail screen = openPost("101", null);
		// Extending BASE_URL after the load makes the view-count and reaction requests get answers
		// the screen cannot parse. The screen shows Fatal Error and stays open, and a fresh open
		// hides the post and shows the missing text.
		Webservices.BASE_URL += "none/";
		screen.findViewById(R.id.imagePosted).performClick();
		screen.findViewById(R.id.imageLikeBlank).performClick();
		// the view count's answer comes first, then the reaction's
		waitUntil(() -> "Fatal Error".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());

		NotificatonDetail unreadable = openPost("101", null);
		assertEquals(View.GONE, visibility(unreadable, R.id.llMainNotf));
		assertEquals(View.VISIBLE, visibility(unreadable, R.id.textNoNotfDetail));
	}

	@Test
	public void withoutTheYouTubeAppALinkWithoutSchemeOpensInTheBrowser() throws Exception {
		store.find("posts", "id", "103").put("youtube_url", "www.youtube.com/watch?v=abcdefghijk");
		onlyABrowser();
		NotificatonDetail screen = openPost("103", null);
		screen.findViewById(R.id.imagePosted).performClick();
		assertEquals("http://www.youtube.com/watch?v=abcdefghijk", shadowOf(screen).getNextStartedActivity().getDataString());
	}
}
