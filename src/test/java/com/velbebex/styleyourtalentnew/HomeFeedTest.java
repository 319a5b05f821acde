/*
 * Tests the Home tab's feed in PicturegramActivity: paging, automatic scrolling, reactions with
 * their long-press popup, the reaction tabs, opening media and profiles, and the exit dialog.
 * Posts are read from GlobalArraylists.arrPicturegram, the shared list the activity fills, and
 * rows from the ListView's laid-out children. That is why row scrolls to a position and idles the
 * main looper before reading. The seed gives anna four media posts, newest first. Tests add posts
 * to the store or replace service answers, then check toasts, row icons, counts and the reactions
 * and notifications tables.
 */
package com.velbebex.styleyourtalentnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.velbebex.likescounts.AllActivity;
import com.velbebex.likescounts.CryActivity;
import com.velbebex.likescounts.DislikeActivity;
import com.velbebex.likescounts.FingerActivity;
import com.velbebex.likescounts.LikesActivity;
import com.velbebex.likescounts.LoveActivity;
import com.velbebex.likescounts.PrayActivity;
import com.velbebex.likescounts.RainActivity;
import com.velbebex.likescounts.RootActivityLikes;
import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.GlobalDatabase;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class HomeFeedTest extends ServiceTestBase {

	/**
	 * controller, feed and list are set by openFeed, which every test except the reaction-tab and
	 * RainActivity ones calls before touching them.
	 */
	private ActivityController<PicturegramActivity> controller;
	private PicturegramActivity feed;
	private ListView list;

	/** Signs the member in and opens the Home tab's feed (seed for anna: 105 photo, 103 YouTube, 102 video, 101 photo). */
	private void openFeed(String memberId) throws Exception {
		// Robolectric's MediaPlayer.create answers null for a sound it knows nothing of
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.sound), new ShadowMediaPlayer.MediaInfo());
		// The sound is registered before the feed is built, because the feed's MediaPlayer is
		// created from R.raw.sound while the activity starts.
		signIn(memberId);
		controller = Robolectric.buildActivity(PicturegramActivity.class).setup();
		feed = controller.get();
		list = (ListView) feed.findViewById(R.id.listLifeline);
		waitUntil(() -> list.getAdapter() != null);
	}

	/**
	 * Lists the shared list's post ids in order, space-separated, e.g. "105 103 102 101" for the
	 * seed, so order and duplicates show up in a single string.
	 */
	private String ids() {
		StringBuilder s = new StringBuilder();
		for (GlobalDatabase row : GlobalArraylists.arrPicturegram) {
			s.append(row._postId).append(' ');
		}
		return s.toString().trim();
	}

	/** The row view of the feed's position, scrolled into view. */
	private View row(int position) {
		// Only laid-out rows exist as children, and they are indexed from the first visible
		// position. For example, with position 3 and first visible 1, child 2 is returned.
		list.setSelection(position);
		ShadowLooper.idleMainLooper();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static boolean shown(View parent, int id) {
		return parent.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns null when the member has no reaction on the post, which is how the tests check that
	 * a reaction was removed.
	 */
	private JSONObject reactionOf(String memberId, String postId) throws Exception {
		for (JSONObject r : store.where("reactions", "post_id", postId)) {
			if (r.getString("member_id").equals(memberId)) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Adds a post by ben (owner 2) on the index timeline. An empty image with no video or YouTube
	 * URL makes a post without media.
	 */
	private void addPost(int id, String image, String date) throws Exception {
		store.insert("posts", new JSONObject().put("id", String.valueOf(id)).put("owner_id", "2").put("desc", "p" + id)
				.put("image", image).put("video", "").put("video_thumb", "").put("youtube_url", "")
				.put("created_date", date).put("views", "0").put("timeline", "index").put("challenge", "0"));
	}

	@Test
	public void feedShowsTheMediaPostsWithTheirRows() throws Exception {
		openFeed("1");
		assertEquals("105 103 102 101", ids());
		assertEquals(View.GONE, feed.findViewById(R.id.progressLifeline).getVisibility());
		View ben = row(3);
		assertEquals("ben", text(ben, R.id.textNameLifeline));
		assertEquals("2026-12-10 18:00:00", text(ben, R.id.textDate));
		assertEquals("checked on 2026-12-10 18:00:00", text(ben, R.id.textTime));
		assertEquals("Sunset at the harbour", text(ben, R.id.textStatus1));
		assertEquals("2 People Reacted", text(ben, R.id.textLikes));
		assertEquals("Dislikes 1", text(ben, R.id.textDislikes));
		assertEquals("Comments 1", text(ben, R.id.textComments));
		assertEquals("Views 3", text(ben, R.id.textViews));
		assertTrue(shown(ben, R.id.imageLikeBlank));
		View chloe = row(2);
		assertTrue(shown(chloe, R.id.imageLikes));
		assertFalse(shown(chloe, R.id.imageLikeBlank));
	}

	@Test
	public void feedSkipsPostsWithoutMediaAndLoadsEachPageOnceAtTheEnd() throws Exception {
		// Posts 301 to 320 are all newer than the seed. Every fifth one (320, 315, 310, 305) has
		// no image and must be skipped, so expected holds the sixteen media posts newest first,
		// followed by the seed's four.
		String media = "";
		for (int i = 20; i >= 1; i--) {
			addPost(300 + i, i % 5 == 0 ? "" : "photo1.png", String.format("2027-01-%02d 10:00:00", i));
			media += i % 5 == 0 ? "" : (300 + i) + " ";
		}
		String expected = media + "105 103 102 101";
		openFeed("1");
		// The first page covers posts 320 to 311, which leaves eight once 320 and 315 are dropped.
		assertEquals("319 318 317 316 314 313 312 311", ids());
		// each time the list's end shows, the next page comes, once
		waitUntil(() -> {
			list.setSelection(list.getCount() - 1);
			return ids().equals(expected);
		});
		// With the end kept in view and the looper idled over time, any page loaded a second time
		// would duplicate ids and break the comparison.
		list.setSelection(list.getCount() - 1);
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(expected, ids());
	}

	@Test
	public void aPageInTheBackgroundLeavesTheShownListAsItIs() throws Exception {
		for (int i = 20; i >= 1; i--) {
			addPost(300 + i, "photo1.png", String.format("2027-01-%02d 10:00:00", i));
		}
		openFeed("1");
		// the service holds back page 2 until the main thread has gone on
		String page2 = new ServiceHandler().makeServiceCall(Webservices.BASE_URL + Webservices.GET_STATUS + "1&page=2&timeline=index", 1);
		CountDownLatch asked = new CountDownLatch(1);
		service.on("posts_service.php", r -> asked.await(10, TimeUnit.SECONDS) ? page2 : "");
		// Scrolling to the end asks for page 2, and idling lets the main thread finish its own
		// work before the latch lets the answer through.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		asked.countDown();
		// the page's task has run in the background when this one runs after it
		backgroundDone();
		// ListView throws when its adapter's count changes before the UI thread notifies it
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// The twenty posts appear only once the main thread applies the page the background task
		// fetched.
		waitUntil(() -> GlobalArraylists.arrPicturegram.size() == 20);
	}

	@Test
	public void feedScrollsByItselfAndTheArrowsPauseAndResume() throws Exception {
		openFeed("1");
		// The feed scrolls by itself, so after 200 ms the first row's top has moved up.
		View first = list.getChildAt(0);
		int top = first.getTop();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(first.getTop() < top);

		// The first tap on an arrow pauses the scroll. A second tap on the same arrow resumes it
		// in that arrow's direction: up moves the rows down, down moves them up.
		first.findViewById(R.id.imageUp).performClick();
		top = first.getTop();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(top, first.getTop());

		first.findViewById(R.id.imageUp).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(first.getTop() > top);

		first.findViewById(R.id.imageDown).performClick();
		top = first.getTop();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(top, first.getTop());
		first.findViewById(R.id.imageDown).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(first.getTop() < top);
	}

	@Test
	public void reactingLikesRemovesAndPicksFromThePopup() throws Exception {
		openFeed("1");
		// Row 3 is ben's post 101. The progress bar shows from the click until the reaction
		// request answers.
		View ben = row(3);
		View progress = feed.findViewById(R.id.progressLifeline);
		waitUntil(() -> progress.getVisibility() == View.GONE);
		ben.findViewById(R.id.imageLikeBlank).performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitUntil(() -> "Your reaction has been saved".equals(ShadowToast.getTextOfLatestToast()));
		// Idling lets the refreshed adapter lay out, and the row is fetched again because the old
		// view may have been rebound.
		ShadowLooper.idleMainLooper();
		ben = row(3);
		assertTrue(shown(ben, R.id.imageLikes));
		// The seed's two reactions plus anna's like make three.
		assertEquals("3 People Reacted", text(ben, R.id.textLikes));
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals("like", reactionOf("1", "101").getString("type"));
		// The notification goes to the post's owner, ben (2), with anna's full name in the
		// message.
		JSONObject note = store.find("notifications", "pid", "101");
		assertEquals("2", note.getString("member_id"));
		assertEquals("like", note.getString("like_type"));
		assertEquals("Anna Berg reacted to your post", note.getString("message"));

		ben.findViewById(R.id.imageLikes).performClick();
		waitUntil(() -> "Your reaction has been removed".equals(ShadowToast.getTextOfLatestToast()));
		ShadowLooper.idleMainLooper();
		ben = row(3);
		assertTrue(shown(ben, R.id.imageLikeBlank));
		assertEquals("2 People Reacted", text(ben, R.id.textLikes));
		assertNull(reactionOf("1", "101"));

		// image4 is stored as "cry" and image2 as "unlike". Changing a reaction replaces the
		// member's row, so the post keeps three reactions in all, and the unlike raises the
		// dislike count from 1 to 2.
		pickFromPopup(ben.findViewById(R.id.imageLikeBlank), R.id.image4);
		assertEquals(4, LifelineActivity.selectedImage);
		waitUntil(() -> reactionOf("1", "101") != null);
		waitUntil(() -> shown(row(3), R.id.imageCry));
		assertEquals("cry", reactionOf("1", "101").getString("type"));

		pickFromPopup(row(3).findViewById(R.id.imageCry), R.id.image2);
		waitUntil(() -> shown(row(3), R.id.imageDislikes));
		assertEquals("Dislikes 2", text(row(3), R.id.textDislikes));
		assertEquals("unlike", reactionOf("1", "101").getString("type"));
		assertEquals(3, store.where("reactions", "post_id", "101").size());
	}

	/** Long-presses the icon, picks the popup's reaction: the sound plays and RainActivity opens. */
	private void pickFromPopup(View icon, int reaction) {
		// The popup comes from the application's shadow as the latest PopupWindow. Picking a
		// reaction must play feed.mp, which relies on the media info registered in openFeed.
		assertTrue(icon.performLongClick());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(reaction).performClick();
		assertTrue(feed.mp.isPlaying());
		assertEquals(RainActivity.class.getName(), next(feed));
	}

	@Test
	public void rainFinishesOutsideItsYears() {
		// Built directly with no further setup, RainActivity is already finishing once setup
		// returns.
		assertTrue(Robolectric.buildActivity(RainActivity.class).setup().get().isFinishing());
	}

	@Test
	public void anUnreadableReactionAnswerSaysSo() throws Exception {
		openFeed("1");
		// The reaction request goes under a "none/" path, whose answer the activity cannot read.
		// The progress bar must still be hidden and the blank icon kept.
		Webservices.BASE_URL += "none/";
		row(3).findViewById(R.id.imageLikeBlank).performClick();
		waitUntil(() -> "Fatal Error".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, feed.findViewById(R.id.progressLifeline).getVisibility());
		assertTrue(shown(row(3), R.id.imageLikeBlank));
	}

	@Test
	public void theSameReactionTwiceChangesNothingAndOwnPostsNotifyNobody() throws Exception {
		openFeed("1");
		int notifications = store.table("notifications").size();
		// Row 0 is anna's own post 105, and image5 is "love".
		pickFromPopup(row(0).findViewById(R.id.imageLikeBlank), R.id.image5);
		waitUntil(() -> shown(row(0), R.id.imageLove));
		pickFromPopup(row(0).findViewById(R.id.imageLove), R.id.image5);
		// Picking love a second time is refused. The post keeps one reaction, and no notification
		// is added since the owner reacted to her own post.
		waitUntil(() -> "You have already reacted to this post".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1 People Reacted", text(row(0), R.id.textLikes));
		assertEquals(1, store.where("reactions", "post_id", "105").size());
		assertEquals(notifications, store.table("notifications").size());
	}

	@Test
	public void peopleReactedOpensTheTabsAndAListOpensAProfile() throws Exception {
		openFeed("1");
		// Tapping the reactions count on post 101 starts RootActivityLikes. It is built with that
		// intent so its tabs count that post.
		row(3).findViewById(R.id.textLikes).performClick();
		Intent tabs = shadowOf(feed).getNextStartedActivity();
		assertEquals(RootActivityLikes.class.getName(), tabs.getComponent().getClassName());
		RootActivityLikes root = Robolectric.buildActivity(RootActivityLikes.class, tabs).setup().get();
		TabHost host = (TabHost) root.findViewById(android.R.id.tabhost);
		String counts = "";
		for (String tag : new String[] { "All", "Likes", "Dislikes", "Pray", "Cry", "Love", "Finger" }) {
			counts += text(shadowOf(shadowOf(host).getSpecByTag(tag)).getIndicatorAsView(), R.id.textLikesTab);
		}
		// Post 101 has two seed reactions: one counted under Dislikes and one under Love. In the
		// All list they are chloe, then dev, so position 1 opens dev, id 4.
		assertEquals("(2)(0)(1)(0)(0)(1)(0)", counts);

		AllActivity all = Robolectric.buildActivity(AllActivity.class).setup().get();
		ListView people = (ListView) all.findViewById(R.id.listPeople);
		waitUntil(() -> people.getAdapter() != null);
		assertEquals(2, people.getCount());
		shadowOf(people).performItemClick(1);
		assertEquals("4", prefs().getString("FID", ""));
		assertEquals(FriendProfile.class.getName(), next(all));
	}

	@Test
	public void eachTabListsItsKindOfReaction() throws Exception {
		store.insert("reactions", new JSONObject().put("post_id", "101").put("member_id", "1").put("type", "like"));
		store.insert("reactions", new JSONObject().put("post_id", "101").put("member_id", "2").put("type", "pray"));
		// The tab screens read the post and timeline from the postiid and timel preferences, so no
		// intent is needed here.
		prefs().edit().putString("postiid", "101").putString("timel", "index").commit();
		Class<?>[] screens = { AllActivity.class, LikesActivity.class, DislikeActivity.class, PrayActivity.class,
				CryActivity.class, LoveActivity.class, FingerActivity.class };
		String[] expected = { "chloe dev anna ben", "anna", "dev", "ben", "Nobody Reacted", "chloe", "Nobody Reacted" };
		for (int i = 0; i < screens.length; i++) {
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
			ListView people = (ListView) screen.findViewById(R.id.listPeople);
			TextView none = (TextView) screen.findViewById(R.id.textNoPeople);
			// A tab with nobody shows textNoPeople and may never set an adapter, so the wait
			// accepts either outcome.
			waitUntil(() -> people.getAdapter() != null || none.getVisibility() == View.VISIBLE);
			String names = none.getVisibility() == View.VISIBLE ? none.getText().toString() : "";
			for (int p = 0; people.getAdapter() != null && p < people.getCount(); p++) {
				names += (p > 0 ? " " : "") + text(people.getAdapter().getView(p, null, people), R.id.textNameMsgMain);
			}
			assertEquals(screens[i].getSimpleName(), expected[i], names);
		}
	}

	@Test
	public void dislikesOpenTheirDialogOnlyWhenThereAreSome() throws Exception {
		openFeed("1");
		// Post 105 has no dislikes, so tapping its count must open no dialog at all.
		row(0).findViewById(R.id.textDislikes).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		row(3).findViewById(R.id.textDislikes).performClick();
		// A ProgressDialog shows while the dislikers load, so the wait skips past it to the list
		// dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("People who dislike this", text(dialog.getWindow().getDecorView(), R.id.textHeader));
		ListView people = (ListView) dialog.findViewById(R.id.listMessagesMain);
		View dev = people.getAdapter().getView(0, null, people);
		assertEquals("Dev Patel", text(dev, R.id.textNameMsgMainL));
		dev.findViewById(R.id.textNameMsgMainL).performClick();
		assertEquals("4", prefs().getString("FID", ""));
		assertEquals(FriendProfile.class.getName(), next(feed));
	}

	@Test
	public void mediaOpensFullScreenVideoOrYoutube() throws Exception {
		openFeed("1");
		// Row 0's photo opens a full-size popup, row 2 (post 102) opens the video player with
		// VPATH set, and row 1 (post 103) hands its YouTube link to ACTION_VIEW.
		row(0).findViewById(R.id.imagePosted).performClick();
		PopupWindow photo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(photo.isShowing());
		assertTrue(photo.getContentView().findViewById(R.id.imageFullPic) != null);

		row(2).findViewById(R.id.imagePosted).performClick();
		assertEquals(VideoPlayActivity.class.getName(), next(feed));
		assertEquals(service.fileUrl("video1.mp4"), prefs().getString("VPATH", ""));

		row(1).findViewById(R.id.imagePosted).performClick();
		Intent youtube = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, youtube.getAction());
		assertEquals("https://www.youtube.com/watch?v=abcdefghijk", youtube.getDataString());
	}

	@Test
	public void videoAndYoutubeRowsKeepTheirPostAndALinkWithoutSchemeOpensInTheBrowser() throws Exception {
		store.find("posts", "id", "103").put("youtube_url", "www.youtube.com/watch?v=abcdefghijk");
		onlyABrowser();
		openFeed("1");
		row(2).findViewById(R.id.imagePosted).performClick();
		assertEquals(VideoPlayActivity.class.getName(), next(feed));
		// POSTID is checked for each media kind, so a video or YouTube tap must record its own
		// row's post and not a leftover id.
		assertEquals("102", prefs().getString("POSTID", ""));
		row(1).findViewById(R.id.imagePosted).performClick();
		assertEquals("103", prefs().getString("POSTID", ""));
		assertEquals("http://www.youtube.com/watch?v=abcdefghijk", shadowOf(feed).getNextStartedActivity().getDataString());
	}

	@Test
	public void authorNameOpensOwnOrFriendProfile() throws Exception {
		openFeed("1");
		// Anna's own post opens UserProfile. Ben's opens FriendProfile with FID and FIMAGE taken
		// from that post's author.
		row(0).findViewById(R.id.textNameLifeline).performClick();
		assertEquals(UserProfile.class.getName(), next(feed));
		row(3).findViewById(R.id.textNameLifeline).performClick();
		assertEquals(FriendProfile.class.getName(), next(feed));
		assertEquals("2", prefs().getString("FID", ""));
		assertEquals(service.fileUrl("avatar_ben.png"), prefs().getString("FIMAGE", ""));
	}

	@Test
	public void backAsksAndYesRestoresHomeAndCloses() throws Exception {
		openFeed("1");
		// Other values are set first, so the checks below prove that Yes resets USERID to the
		// signed-in member, clears groupid, sets HOME and stops ServiceCheckOnline.
		prefs().edit().putString("USERID", "2").putString("groupid", "7").commit();
		feed.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit?", shadowOf(exit).getTitle().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(feed.isFinishing());
		assertEquals("1", prefs().getString("USERID", ""));
		assertEquals("", prefs().getString("groupid", ""));
		assertEquals("home", prefs().getString("HOME", ""));
		assertEquals(ServiceCheckOnline.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void leavingTheFeedStopsItsAutoScroll() throws Exception {
		openFeed("1");
		View first = list.getChildAt(0);
		// Once the activity is destroyed, no scroll step may run. The detached first row must not
		// move while the looper idles.
		controller.pause().stop().destroy();
		int top = first.getTop();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(top, first.getTop());
	}
}
