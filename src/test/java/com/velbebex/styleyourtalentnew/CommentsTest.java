/*
 * Robolectric tests that drive the Comments screen through its UI and check both the rows shown
 * and the records left in the test store. Each test reaches Comments from a feed row, a post
 * detail, a challenge row or directly, waits for the spinner to go, then reads rows through the
 * adapter. send clicks the button and waits for the row count to grow, because PostComment reloads
 * the list after a successful post.
 */
package com.velbebex.styleyourtalentnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class CommentsTest extends ServiceTestBase {

	/**
	 * Every test runs as member 1, whose rows show the name anna.
	 */
	@Before
	public void annaSignedIn() {
		signIn("1");
	}

	private static Comments open(Intent intent) throws Exception {
		Comments screen = Robolectric.buildActivity(Comments.class, intent).setup().get();
		// GetComments hides progressComments in onPostExecute, so GONE marks that the first load
		// has finished.
		waitUntil(() -> screen.findViewById(R.id.progressComments).getVisibility() == View.GONE);
		return screen;
	}

	private static String comment(Comments screen, int position, int id) {
		ListView list = (ListView) screen.findViewById(R.id.listComments);
		// Passing null builds a fresh row instead of reading what the ListView laid out, so rows
		// off screen can be checked too.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int count(Comments screen) {
		return ((ListView) screen.findViewById(R.id.listComments)).getCount();
	}

	private static void send(Comments screen, String text) throws Exception {
		((EditText) screen.findViewById(R.id.editComment)).setText(text);
		// Counting before the click lets the wait end exactly when the reload after the post adds
		// a row.
		int before = count(screen);
		screen.findViewById(R.id.btnSendComment).performClick();
		waitUntil(() -> count(screen) > before);
	}

	@Test
	public void feedOpensAPostsCommentsAndOneIsAdded() throws Exception {
		PostDetailTest.knowTheReactionSound();
		PicturegramActivity feed = Robolectric.buildActivity(PicturegramActivity.class).setup().get();
		ListView posts = (ListView) feed.findViewById(R.id.listLifeline);
		waitUntil(() -> posts.getAdapter() != null);
		posts.setSelection(3);
		ShadowLooper.idleMainLooper();
		// Position 3 is the fourth post; getChildAt counts from the first visible row, hence the
		// subtraction.
		posts.getChildAt(3 - posts.getFirstVisiblePosition()).findViewById(R.id.textComments).performClick();
		Intent next = shadowOf(feed).getNextStartedActivity();
		assertEquals(Comments.class.getName(), next.getComponent().getClassName());
		// The feed passes the post to Comments only through POSTID, which Comments reads in
		// onCreate.
		assertEquals("101", prefs().getString("POSTID", ""));
		Comments screen = open(next);
		assertEquals(1, count(screen));
		assertEquals("chloe", comment(screen, 0, R.id.textCommentName));
		assertEquals("Beautiful!", comment(screen, 0, R.id.textCommentData));

		// Clicking with an empty box must store nothing, since onClick skips blank text.
		int stored = store.table("comments").size();
		screen.findViewById(R.id.btnSendComment).performClick();
		assertEquals(stored, store.table("comments").size());

		send(screen, "Lovely light & colours");
		assertEquals("anna", comment(screen, 1, R.id.textCommentName));
		assertEquals("Lovely light & colours", comment(screen, 1, R.id.textCommentData));
		// The new record sits at the old size, so it was appended last.
		JSONObject added = store.table("comments").get(stored);
		assertEquals("101", added.getString("post_id"));
		assertEquals("1", added.getString("member_id"));
		assertEquals("", ((EditText) screen.findViewById(R.id.editComment)).getText().toString());
	}

	@Test
	public void postDetailOpensThePostsCommentsEvenAfterAChallenges() throws Exception {
		// Left at "c", as a challenge screen would leave it. The test still expects post 101's own
		// comment.
		GlobalArraylists.commentType = "c";
		NotificatonDetail detail = PostDetailTest.openPost("101", null);
		detail.findViewById(R.id.textComments).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(Comments.class.getName(), next.getComponent().getClassName());
		assertEquals("101", prefs().getString("POSTID", ""));
		Comments screen = open(next);
		assertEquals(1, count(screen));
		assertEquals("Beautiful!", comment(screen, 0, R.id.textCommentData));
	}

	@Test
	public void challengeRowOpensTheChallengesComments() throws Exception {
		// These preference values set up the challenge screen. The comment later lands on
		// challenge 201, not on 102.
		prefs().edit().putString("POSTID", "102").putString("OWNERID", "3").commit();
		ActivityController<VideoChallenge> challenges = Robolectric.buildActivity(VideoChallenge.class).setup();
		VideoChallenge video = challenges.get();
		waitUntil(() -> video.findViewById(R.id.progressGridChallenge).getVisibility() == View.GONE);
		VideoChallengeTest.row(video, 0).findViewById(R.id.textComments).performClick();
		Intent next = shadowOf(video).getNextStartedActivity();
		assertEquals(Comments.class.getName(), next.getComponent().getClassName());
		// Pausing and stopping mimic leaving VideoChallenge for Comments, so it can be restarted
		// below as if the user came back.
		challenges.pause().stop();

		Comments screen = open(next);
		// A challenge without comments shows the empty-state text that GetComments.onPostExecute
		// makes visible.
		assertEquals(0, count(screen));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textNoComments).getVisibility());
		send(screen, "Nice moves");
		assertEquals("Nice moves", comment(screen, 0, R.id.textCommentData));
		JSONObject added = store.find("challenge_comments", "challenge_id", "201");
		assertEquals("1", added.getString("member_id"));
		assertEquals("Nice moves", added.getString("comment"));
		// Finding the comment only in challenge_comments shows it went through the challenge
		// endpoint and not the post one.
		assertNull(store.find("comments", "comment", "Nice moves"));

		// back on the challenges, a like reloads the same original video
		challenges.restart().start().resume();
		VideoChallengeTest.row(video, 0).findViewById(R.id.imageLikes).performClick();
		waitUntil(() -> video.isFinishing());
		VideoChallenge again = VideoChallengeTest.open(shadowOf(video).getNextStartedActivity());
		assertEquals("chloe", ((TextView) again.findViewById(R.id.textNameChallenge)).getText().toString());
		assertEquals(1, ((ListView) again.findViewById(R.id.listChallengVideos)).getCount());
	}

	@Test
	public void aCommentOnAnotherMembersPostNotifiesItsOwner() throws Exception {
		// Any value but "c" selects the post endpoints.
		GlobalArraylists.commentType = "s";
		int notifications = store.table("notifications").size();
		prefs().edit().putString("POSTID", "101").commit();
		// open(null) starts Comments with no intent; everything comes from POSTID and commentType.
		send(open(null), "Great");
		assertEquals(notifications + 1, store.table("notifications").size());
		JSONObject note = store.table("notifications").get(notifications);
		// Post 101's owner, member 2, is the one notified; from_id is the commenter.
		assertEquals("2", note.getString("member_id"));
		assertEquals("1", note.getString("from_id"));
		assertEquals("commnent", note.getString("type"));
		assertEquals("101", note.getString("pid"));
		assertEquals("index", note.getString("timeline"));
		assertEquals("Anna Berg commented on your post", note.getString("message"));

		// Post 105 belongs to the commenter, so no notification is added and the count stays one
		// above the start.
		prefs().edit().putString("POSTID", "105").commit();
		send(open(null), "My own");
		assertEquals(notifications + 1, store.table("notifications").size());
	}
}
