/*
 * Exercises the video-challenge screen for post 102 against the seeded service: showing the
 * original video with its rating, listing challenge videos, rating, liking, playing, deleting and
 * uploading. Each test opens the screen, waits for its progress bar to hide, and acts through the
 * views. Actions that change data finish the screen and start it again, so restarted follows that
 * intent and reopens the screen to read the new state. List rows exist only after a layout pass,
 * so row lays the list out before reading a row. Some tests append a path to the base URL so that
 * requests fail.
 */
package com.velbebex.styleyourtalentnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velbebex.styleyourtalentnew.utility.Webservices;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VideoChallengeTest extends ServiceTestBase {

	@Before
	public void openedFromTheDancePost() {
		// The screen reads which post to show, its owner and its status from these preferences.
		// Member 1 is the one signed in.
		signIn("1");
		prefs().edit().putString("POSTID", "102").putString("OWNERID", "3").putString("DATE", "2026-12-11 12:30:00")
				.putString("STATUS", "My dance routine").putString("groupid", "").commit();
	}

	static VideoChallenge open(Intent intent) throws Exception {
		VideoChallenge screen = Robolectric.buildActivity(VideoChallenge.class, intent).setup().get();
		// The grid progress bar hides once the challenge data has loaded, so callers get a filled
		// screen.
		waitUntil(() -> screen.findViewById(R.id.progressGridChallenge).getVisibility() == View.GONE);
		return screen;
	}

	private VideoChallenge open() throws Exception {
		return open(null);
	}

	/** The screen's restart after an action, opened. */
	private VideoChallenge restarted(Activity screen) throws Exception {
		waitUntil(() -> screen.isFinishing());
		// The restart intent is reused so that the new screen gets whatever extras the app passed.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoChallenge.class.getName(), next.getComponent().getClassName());
		return open(next);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static View row(VideoChallenge screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listChallengVideos);
		// A list that is not attached to a window has no children until it is measured and laid
		// out. The exact 480 by 6000 size gives the rows room, so a child index matches the
		// adapter position from the top.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(6000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 6000);
		return list.getChildAt(position);
	}

	@Test
	public void showsTheOriginalVideoAndItsChallenges() throws Exception {
		VideoChallenge screen = open();
		// The original has one vote, a 4 from member 2. The first challenge row is member 2's,
		// rated 5.
		assertEquals("Rating: 4.0", text(screen, R.id.textRating));
		assertEquals("(1 vote casts)", text(screen, R.id.textVoteCast));
		assertEquals("chloe", text(screen, R.id.textNameChallenge));
		assertEquals("My dance routine", text(screen, R.id.textStatusChallenge));
		View row = row(screen, 0);
		assertEquals("ben", text(row, R.id.textNameLifeline));
		assertEquals("My answer to the routine", text(row, R.id.textStatus1));
		assertEquals("Rating: 5.0", text(row, R.id.textRating1));
		// The delete icon is hidden because member 1 did not post this challenge.
		assertEquals(View.GONE, row.findViewById(R.id.imageDelete).getVisibility());
	}

	@Test
	public void ratingTheOriginalStoresOneVotePerMemberAndShowsTheMean() throws Exception {
		VideoChallenge screen = open();
		// Laying the rows out first means the rows' own rating bars exist when the top button is
		// pressed.
		row(screen, 0);
		((RatingBar) screen.findViewById(R.id.ratingChallengeVideo)).setRating(3);
		screen.findViewById(R.id.btnSubmitRate).performClick();
		VideoChallenge again = restarted(screen);
		assertEquals("Thanks for rating", ShadowToast.getTextOfLatestToast());
		// Member 1's 3 joins member 2's 4, so (4 + 3) / 2 = 3.5 over 2 votes.
		assertEquals("Rating: 3.5", text(again, R.id.textRating));
		assertEquals("(2 vote casts)", text(again, R.id.textVoteCast));

		// the mean of one vote per member: a new vote replaces the member's last
		row(again, 0);
		((RatingBar) again.findViewById(R.id.ratingChallengeVideo)).setRating(5);
		again.findViewById(R.id.btnSubmitRate).performClick();
		VideoChallenge third = restarted(again);
		// Member 1's 5 replaces their 3, so (4 + 5) / 2 = 4.5, and there are still 2 votes.
		assertEquals("Rating: 4.5", text(third, R.id.textRating));
		assertEquals("(2 vote casts)", text(third, R.id.textVoteCast));
	}

	@Test
	public void ratingAChallengeStoresTheVoteAndReloads() throws Exception {
		VideoChallenge screen = open();
		View row = row(screen, 0);
		((RatingBar) row.findViewById(R.id.ratingChallengeVideoRate)).setRating(2);
		row.findViewById(R.id.btnSubmitRate1).performClick();
		VideoChallenge again = restarted(screen);
		// The challenge's existing 5 and this 2 give (5 + 2) / 2 = 3.5.
		assertEquals("Rating: 3.5", text(row(again, 0), R.id.textRating1));
	}

	@Test
	public void likeOrDislikeAChallengeOncePerMemberAndSeeWhoDid() throws Exception {
		VideoChallenge screen = open();
		row(screen, 0).findViewById(R.id.imageLikes).performClick();
		VideoChallenge again = restarted(screen);
		assertEquals("You like this challenge", ShadowToast.getTextOfLatestToast());
		View row = row(again, 0);
		assertEquals("Likes 1", text(row, R.id.textLikes));
		row.findViewById(R.id.textLikes).performClick();
		// Waits past the progress dialog shown while the likers load, until the dialog that lists
		// them appears.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		Dialog likers = ShadowDialog.getLatestDialog();
		assertEquals("People who like this", text(likers.getWindow().getDecorView(), R.id.textHeader));
		ListView list = (ListView) likers.findViewById(R.id.listMessagesMain);
		assertEquals("Anna Berg", text(list.getAdapter().getView(0, null, list), R.id.textNameMsgMainL));

		row.findViewById(R.id.imageDislikes).performClick();
		VideoChallenge third = restarted(again);
		assertEquals("You dislike this challenge", ShadowToast.getTextOfLatestToast());
		// The same member's dislike removes their like, so the likes drop back to 0.
		assertEquals("Dislikes 1", text(row(third, 0), R.id.textDislikes));
		assertEquals("Likes 0", text(row(third, 0), R.id.textLikes));
	}

	@Test
	public void playsTheOriginalAndAChallengeVideo() throws Exception {
		VideoChallenge screen = open();
		screen.findViewById(R.id.imagePostedChallenge).performClick();
		assertEquals(VideoPlayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// A file video plays in VideoPlayActivity, from the URL the screen writes to VPATH.
		assertEquals(fileUrl("video1.mp4"), prefs().getString("VPATH", ""));
		// Clearing VPATH proves the next tap writes it again, since both videos use the same file.
		prefs().edit().putString("VPATH", "").commit();
		row(screen, 0).findViewById(R.id.imagePosted).performClick();
		assertEquals(VideoPlayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(fileUrl("video1.mp4"), prefs().getString("VPATH", ""));

		// Post 103 has a link instead of a file, so tapping it opens a view intent aimed at the
		// YouTube app's package.
		prefs().edit().putString("POSTID", "103").commit();
		VideoChallenge youtube = open();
		youtube.findViewById(R.id.imagePostedChallenge).performClick();
		Intent watch = shadowOf(youtube).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, watch.getAction());
		assertEquals("https://www.youtube.com/watch?v=abcdefghijk", watch.getDataString());
		assertEquals("com.google.android.youtube", watch.getPackage());
	}

	private static String fileUrl(String name) {
		// Files the service stores are fetched under files/ beneath the base URL.
		return Webservices.BASE_URL + "files/" + name;
	}

	@Test
	public void deletesOnlyOnesOwnChallenge() throws Exception {
		signIn("2");
		VideoChallenge screen = open();
		View row = row(screen, 0);
		// Member 2 posted this challenge, so the delete icon shows.
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageDelete).getVisibility());
		row.findViewById(R.id.imageDelete).performClick();
		VideoChallenge again = restarted(screen);
		assertEquals("Challenge deleted", ShadowToast.getTextOfLatestToast());
		// The challenge is removed from the store, and the reloaded list is empty.
		assertNull(store.find("challenges", "id", "201"));
		assertEquals(0, ((ListView) again.findViewById(R.id.listChallengVideos)).getCount());
	}

	/** Answers a picked video's file path, as the media store does. */
	public static class PickedVideos extends ContentProvider {
		/**
		 * This is static because Robolectric creates the provider instance. Tests set the path
		 * before the screen queries it.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns one row whatever the URI, projection or selection, with the path in the
			// _data column.
			MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void uploadsAPickedVideoWithItsMessage() throws Exception {
		File video = File.createTempFile("clip", ".mp4");
		byte[] bytes = {0, 1, 2, (byte) 0xff, '\r', '\n', '-', '-', 9};
		Files.write(video.toPath(), bytes);
		PickedVideos.path = video.getPath();
		// Registers the provider under the authority used by the content URI that is handed back
		// as the pick result.
		Robolectric.setupContentProvider(PickedVideos.class, "test.videos");
		int challenges = store.table("challenges").size();

		VideoChallenge screen = open();
		screen.findViewById(R.id.btnUploadChallengeVideo).performClick();
		View popup = screen.popupWindowUpload.getContentView();
		assertTrue(screen.popupWindowUpload.isShowing());
		popup.findViewById(R.id.imagestatusSend).performClick();
		// An empty status is refused on the screen, even before any video has been picked.
		assertEquals("Enter your status", ShadowToast.getTextOfLatestToast());

		popup.findViewById(R.id.imagestatusVideo).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.videos/7")));
		// Picking alone uploads nothing. A challenge is added only on send.
		assertEquals(challenges, store.table("challenges").size());
		((EditText) popup.findViewById(R.id.editStatus)).setText("My take");
		popup.findViewById(R.id.imagestatusSend).performClick();
		// A progress dialog shows during the upload. The wait ends when another alert dialog
		// replaces it.
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Video has been uploaded", shadowOf(done).getMessage().toString());
		// The new challenge is appended, so it sits at the index equal to the old table size.
		JSONObject added = store.table("challenges").get(challenges);
		assertEquals("1", added.getString("member_id"));
		assertEquals("102", added.getString("post_id"));
		assertEquals("My take", added.getString("message"));
		// The stored file must match the picked bytes exactly.
		assertArrayEquals(bytes, store.file(added.getString("video")));
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		VideoChallenge again = restarted(screen);
		View row = row(again, 0);
		// After the reload, member 1's new upload is the first row.
		assertEquals("anna", text(row, R.id.textNameLifeline));
		assertEquals("My take", text(row, R.id.textStatus1));
		row.findViewById(R.id.imagePosted).performClick();
		// Its play button gives the URL of the file the service stored.
		assertEquals(fileUrl(added.getString("video")), prefs().getString("VPATH", ""));
	}

	@Test
	public void sendingWithoutAVideoOrAFailedUploadTellsTheUser() throws Exception {
		VideoChallenge screen = open();
		View popup = screen.popupWindowUpload.getContentView();
		((EditText) popup.findViewById(R.id.editStatus)).setText("My take");
		popup.findViewById(R.id.imagestatusSend).performClick();
		// With a status but no video, the screen only toasts and opens no dialog.
		assertEquals("Select a video first", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// An empty temporary file is picked, and then the base URL is changed so the upload fails.
		PickedVideos.path = File.createTempFile("clip", ".mp4").getPath();
		Robolectric.setupContentProvider(PickedVideos.class, "test.videos");
		popup.findViewById(R.id.imagestatusVideo).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://test.videos/7")));
		Webservices.BASE_URL += "gone/";
		popup.findViewById(R.id.imagestatusSend).performClick();
		waitUntil(() -> "Fatal Error".equals(ShadowToast.getTextOfLatestToast()));
		// The upload progress dialog must be dismissed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFailedLoadOrVoteTellsTheUser() throws Exception {
		Webservices.BASE_URL += "gone/";
		VideoChallenge screen = open();
		// The load failure is toasted as the screen opens.
		assertEquals("Fatal Error", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.imagePostedChallenge).performClick();
		// With no data loaded, tapping the original video starts nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());
		screen.findViewById(R.id.btnSubmitRate).performClick();
		restarted(screen);
		// Exactly three toasts are counted across both screens, since the restarted screen also
		// loads against the failing path.
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void eachRateButtonSendsItsOwnBar() throws Exception {
		VideoChallenge screen = open();
		RatingBar mine = (RatingBar) row(screen, 0).findViewById(R.id.ratingChallengeVideoRate);
		((RatingBar) screen.findViewById(R.id.ratingChallengeVideo)).setRating(3);
		mine.setRating(2);
		CountDownLatch hold = new CountDownLatch(1);
		// AsyncTask.execute queues this blocking task on the serial executor, so the vote queued
		// by the click cannot run until hold is released.
		AsyncTask.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		screen.findViewById(R.id.btnSubmitRate).performClick();
		// the rows drawn again before the vote goes out
		((BaseAdapter) ((ListView) screen.findViewById(R.id.listChallengVideos)).getAdapter()).notifyDataSetChanged();
		// This layout rebinds the rows' bars, including the row bar set to 2, while the vote
		// waits. The vote must still carry the top bar's 3, giving (4 + 3) / 2 = 3.5.
		row(screen, 0);
		hold.countDown();
		VideoChallenge again = restarted(screen);
		assertEquals("Rating: 3.5", text(again, R.id.textRating));

		View row = row(again, 0);
		((RatingBar) row.findViewById(R.id.ratingChallengeVideoRate)).setRating(2);
		((RatingBar) again.findViewById(R.id.ratingChallengeVideo)).setRating(1);
		row.findViewById(R.id.btnSubmitRate1).performClick();
		// The row button sends the row's 2, not the top bar's 1, giving (5 + 2) / 2 = 3.5 rather
		// than (5 + 1) / 2 = 3.0.
		assertEquals("Rating: 3.5", text(row(restarted(again), 0), R.id.textRating1));
	}

	@Test
	public void aFailedDeleteOrChallengeVoteLeavesTheOriginalToRate() throws Exception {
		signIn("2");
		VideoChallenge screen = open();
		View row = row(screen, 0);
		// Emptying the store while the row is still on screen makes the service refuse the delete.
		store.table("challenges").clear();
		row.findViewById(R.id.imageDelete).performClick();
		waitUntil(() -> "No such challenge".equals(ShadowToast.getTextOfLatestToast()));
		String base = Webservices.BASE_URL;
		Webservices.BASE_URL += "gone/";
		// The failing challenge vote must leave this screen usable. The base URL is restored
		// before the original is rated.
		row.findViewById(R.id.btnSubmitRate1).performClick();
		waitUntil(() -> "Fatal Error".equals(ShadowToast.getTextOfLatestToast()));
		Webservices.BASE_URL = base;
		((RatingBar) screen.findViewById(R.id.ratingChallengeVideo)).setRating(3);
		// Both earlier failures left the screen open, so this vote goes out and the restart
		// follows.
		screen.findViewById(R.id.btnSubmitRate).performClick();
		// member 2's vote on the original replaces their 4
		assertEquals("Rating: 3.0", text(restarted(screen), R.id.textRating));
	}

	@Test
	public void withoutTheYouTubeAppALinkWithoutSchemeOpensInTheBrowser() throws Exception {
		store.find("posts", "id", "103").put("youtube_url", "www.youtube.com/watch?v=abcdefghijk");
		onlyABrowser();
		prefs().edit().putString("POSTID", "103").commit();
		VideoChallenge screen = open();
		screen.findViewById(R.id.imagePostedChallenge).performClick();
		Intent watch = shadowOf(screen).getNextStartedActivity();
		assertEquals("http://www.youtube.com/watch?v=abcdefghijk", watch.getDataString());
		assertNull(watch.getPackage());
	}

	@Test
	public void aVideoRecordedWhileTheScreenWasRecreatedIsUploaded() throws Exception {
		// The controller is kept so the same activity can be recreated later.
		ActivityController<VideoChallenge> controller = Robolectric.buildActivity(VideoChallenge.class).setup();
		VideoChallenge screen = controller.get();
		waitUntil(() -> screen.findViewById(R.id.progressGridChallenge).getVisibility() == View.GONE);
		screen.popupWindowUpload.getContentView().findViewById(R.id.textRecordVideoChalng).performClick();
		Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
		byte[] bytes = {1, 2, 3};
		// Writes the bytes where the capture intent asked for output, as a camera would.
		Files.write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), bytes);
		int challenges = store.table("challenges").size();

		// Recreation replaces the first instance. The result goes to the new one, which must still
		// know the output file in order to upload it.
		VideoChallenge again = controller.recreate().get();
		waitUntil(() -> again.findViewById(R.id.progressGridChallenge).getVisibility() == View.GONE);
		shadowOf(again).receiveResult(capture, Activity.RESULT_OK, null);
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("Video has been uploaded", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The uploaded file must hold exactly the bytes written before recreation.
		assertArrayEquals(bytes, store.file(store.table("challenges").get(challenges).getString("video")));
	}
}
