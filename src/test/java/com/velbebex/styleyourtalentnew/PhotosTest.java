/*
 * Exercises the member's own Photos tab, a friend's photos screen, the AllPics album screen and
 * the swipe viewer, using the stub service and store inherited from ServiceTestBase. These screens
 * share state through static GlobalArraylists fields: arrAllPhotos holds whichever album was
 * loaded last, and the count strings hold album sizes. That is why clearShared empties them and
 * why several tests check the list after moving between screens. photosTab hosts PhotosActivity
 * under a MainScreen parent and waits for its grid adapter. startNext launches whatever the last
 * screen started and, for AllPics, waits for the album grid.
 */
package com.velbebex.styleyourtalentnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class PhotosTest extends ServiceTestBase {

	@Before
	public void clearShared() {
		// arrAllPhotos and the counts are static and shared by every photos screen, so a previous
		// test's album would otherwise still be visible. The counts reset to "0", not to an empty
		// string.
		GlobalArraylists.arrAllPhotos.clear();
		GlobalArraylists.CHECK_FRIENDS_USER = "";
		GlobalArraylists.COVER_COUNT = GlobalArraylists.PROFILE_COUNT = GlobalArraylists.TIMELINE_COUNT = "0";
	}

	/** The Photos tab inside MainScreen, its grid loaded. */
	private ActivityController<PhotosActivity> photosTab() throws Exception {
		ActivityController<PhotosActivity> tab = Robolectric.buildActivity(PhotosActivity.class);
		// The parent is set before setup so the tab's lifecycle callbacks already see a MainScreen
		// parent, as they would inside the tab host.
		shadowOf(tab.get()).setParent(Robolectric.buildActivity(MainScreen.class).setup().get());
		tab.setup();
		// A non-null grid adapter marks that the profile album has loaded.
		waitUntil(() -> grid(tab.get(), R.id.gridPhotos).getAdapter() != null);
		return tab;
	}

	private static GridView grid(Activity screen, int id) {
		return (GridView) screen.findViewById(id);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static View cell(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	/** Starts the screen the last one started; for AllPics, waits for its album. */
	private static Activity startNext(Activity from) throws Exception {
		// The class is taken from the captured intent, so one helper opens AllPics or the swipe
		// viewer. Class.forName throws if the intent names a class that cannot be loaded.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		if (screen instanceof AllPics) {
			waitUntil(() -> grid(screen, R.id.gridAllPhots).getAdapter() != null);
		}
		return screen;
	}

	private static void answer(String button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Want to Delete", shadowOf(dialog).getTitle().toString());
		// Checks that the latest dialog is the delete confirmation before clicking; "YES" picks
		// the positive button and any other word the negative.
		dialog.getButton(button.equals("YES") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void photosTabShowsAlbumsCountsAndProfileGridAndBackAsksExit() throws Exception {
		signIn("2");
		PhotosActivity photos = photosTab().get();
		// Member 2 has one photo in each album, so every count reads "(1)". The grid shows the
		// profile album, whose one image resolves to the stub's file address.
		assertEquals("(1)", text(photos, R.id.textCoverCounts));
		assertEquals("(1)", text(photos, R.id.textProfileCounts));
		assertEquals("(1)", text(photos, R.id.textTimelineCounts));
		assertEquals(1, grid(photos, R.id.gridPhotos).getCount());
		assertEquals(service.fileUrl("avatar_ben.png"), GlobalArraylists.arrAllPhotos.get(0).pImage);

		// Back on the tab asks whether to exit, and confirming finishes it once the main looper
		// has run the click's work.
		photos.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit?", shadowOf(exit).getTitle().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(photos.isFinishing());
	}

	@Test
	public void albumTileOpensAllPicsWithOwnPhotosAndDeleteIcons() throws Exception {
		signIn("2");
		PhotosActivity photos = photosTab().get();
		// The timeline tile opens AllPics headed Lifeline Photos, and the member's own photos show
		// a delete icon.
		photos.findViewById(R.id.layoutTimelinePic).performClick();
		Activity album = startNext(photos);
		assertEquals("Lifeline Photos", text(album, R.id.textHeaderPhotos));
		GridView grid = grid(album, R.id.gridAllPhots);
		assertEquals(1, grid.getCount());
		assertEquals(service.fileUrl("photo1.png"), GlobalArraylists.arrAllPhotos.get(0).pImage);
		assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.imageDeletePhoto).getVisibility());
	}

	@Test
	public void deleteAsksThenThePhotoLeavesGridServiceAndCount() throws Exception {
		signIn("2");
		ActivityController<PhotosActivity> tab = photosTab();
		tab.get().findViewById(R.id.layoutTimelinePic).performClick();
		Activity album = startNext(tab.get());
		GridView grid = grid(album, R.id.gridAllPhots);
		// NO must leave the photo in place, and only the YES that follows deletes it. The delete
		// clears the post's image in the store but keeps its description, so the post itself
		// survives.
		cell(grid, 0).findViewById(R.id.imageDeletePhoto).performClick();
		answer("NO");
		cell(grid, 0).findViewById(R.id.imageDeletePhoto).performClick();
		answer("YES");
		waitUntil(() -> "Photo deleted".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, grid.getCount());
		JSONObject post = store.find("posts", "id", "101");
		assertEquals("", post.getString("image"));
		assertFalse(post.getString("desc").equals(""));

		// Pausing and resuming the tab reloads the counts, which now read "(0)" for the timeline
		// album.
		tab.pause().resume();
		assertEquals("(0)", text(tab.get(), R.id.textTimelineCounts));
	}

	@Test
	public void gridPhotoOpensSwipePhotosAtThatPhoto() throws Exception {
		signIn("2");
		// A second profile photo gives the grid two cells. Tapping cell 1 stores positionphoto 1,
		// which the swipe viewer uses as its starting page.
		store.insert("photos", new JSONObject().put("member_id", "2").put("album", "profile").put("image", "photo2.png"));
		PhotosActivity photos = photosTab().get();
		GridView grid = grid(photos, R.id.gridPhotos);
		assertEquals(2, grid.getCount());
		grid.performItemClick(cell(grid, 1), 1, 1);
		assertEquals(1, prefs().getInt("positionphoto", 0));

		ViewPager pager = (ViewPager) startNext(photos).findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, pager.getAdapter().getCount());
		// Moving back to page 0 keeps both pages attached. Both pages' progress views must end
		// GONE, so neither is left waiting.
		pager.setCurrentItem(0);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(2, pager.getChildCount());
		waitUntil(() -> pager.getChildAt(0).findViewById(R.id.progressSwipe).getVisibility() == View.GONE
				&& pager.getChildAt(1).findViewById(R.id.progressSwipe).getVisibility() == View.GONE);
	}

	private FriendsPhotos friendsPhotos() throws Exception {
		// The friend screen takes its member from FRIENDID and its header name from fname, which
		// is why the header reads fname followed by " Photos".
		signIn("1");
		// as FriendProfile hands the member on
		prefs().edit().putString("FRIENDID", "2").putString("fname", "ben").commit();
		FriendsPhotos photos = Robolectric.buildActivity(FriendsPhotos.class).setup().get();
		waitUntil(() -> grid(photos, R.id.gridPhotos).getAdapter() != null);
		return photos;
	}

	@Test
	public void friendsPhotosShowTheirAlbumsWithoutDelete() throws Exception {
		FriendsPhotos photos = friendsPhotos();
		assertEquals(View.VISIBLE, photos.findViewById(R.id.llHeaderFriendsPhotos).getVisibility());
		assertEquals("ben Photos", text(photos, R.id.textHeaderPhotosFriends));
		assertEquals("(1)", text(photos, R.id.textCoverCounts));
		GridView grid = grid(photos, R.id.gridPhotos);
		assertEquals(1, grid.getCount());
		// A friend's photos show no delete icon, either in the tab grid or in the album.
		assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.imageDeletePhoto).getVisibility());

		photos.findViewById(R.id.layoutCoverPic).performClick();
		Activity album = startNext(photos);
		assertEquals("Cover Photos", text(album, R.id.textHeaderPhotos));
		assertEquals(service.fileUrl("cover_ben.png"), GlobalArraylists.arrAllPhotos.get(0).pImage);
		assertEquals(View.GONE, cell(grid(album, R.id.gridAllPhots), 0).findViewById(R.id.imageDeletePhoto).getVisibility());
	}

	@Test
	public void albumsAnswerWithoutItsKeysStillLoadsTheGrid() throws Exception {
		// The albums endpoint answers an empty object without any count keys. Both screens must
		// fall back to "(0)" and still fill the grid from the separate album request.
		service.on("viewalbums.php", r -> new JSONObject());
		FriendsPhotos friend = friendsPhotos();
		assertEquals("(0)", text(friend, R.id.textCoverCounts));
		assertEquals(1, grid(friend, R.id.gridPhotos).getCount());
		signIn("2");
		PhotosActivity own = photosTab().get();
		assertEquals("(0)", text(own, R.id.textCoverCounts));
		assertEquals(1, grid(own, R.id.gridPhotos).getCount());
	}

	@Test
	public void allPicsShowsTheMemberOfTheScreenThatOpenedIt() throws Exception {
		// AllPics must show the member of the screen that opened it. The friend screen is for
		// member 2, so its timeline album is photo1. The tab is for signed-in member 1, whose
		// album is photo2 and has delete icons. Opening AllPics from the friend screen again
		// brings back photo1 without them.
		FriendsPhotos friend = friendsPhotos();
		friend.findViewById(R.id.layoutTimelinePic).performClick();
		startNext(friend);
		assertEquals(service.fileUrl("photo1.png"), GlobalArraylists.arrAllPhotos.get(0).pImage);

		PhotosActivity own = photosTab().get();
		own.findViewById(R.id.layoutTimelinePic).performClick();
		Activity album = startNext(own);
		assertEquals(service.fileUrl("photo2.png"), GlobalArraylists.arrAllPhotos.get(0).pImage);
		assertEquals(View.VISIBLE, cell(grid(album, R.id.gridAllPhots), 0).findViewById(R.id.imageDeletePhoto).getVisibility());

		friend.findViewById(R.id.layoutTimelinePic).performClick();
		album = startNext(friend);
		assertEquals(service.fileUrl("photo1.png"), GlobalArraylists.arrAllPhotos.get(0).pImage);
		assertEquals(View.GONE, cell(grid(album, R.id.gridAllPhots), 0).findViewById(R.id.imageDeletePhoto).getVisibility());
	}

	@Test
	public void albumCountsFollowADeleteOnThePhotosTab() throws Exception {
		signIn("2");
		PhotosActivity photos = photosTab().get();
		// Deleting from the tab grid lowers only the profile count, and the cover count stays
		// "(1)". A fresh tab loaded afterwards reads the same counts from the service.
		cell(grid(photos, R.id.gridPhotos), 0).findViewById(R.id.imageDeletePhoto).performClick();
		answer("YES");
		waitUntil(() -> grid(photos, R.id.gridPhotos).getCount() == 0);
		assertEquals("(0)", text(photos, R.id.textProfileCounts));
		assertEquals("(1)", text(photos, R.id.textCoverCounts));

		PhotosActivity again = photosTab().get();
		assertEquals("(0)", text(again, R.id.textProfileCounts));
		assertEquals("(1)", text(again, R.id.textCoverCounts));
		assertEquals("(1)", text(again, R.id.textTimelineCounts));
	}

	@Test
	public void aReloadInTheBackgroundLeavesTheGridsListAsItIs() throws Exception {
		signIn("2");
		ActivityController<PhotosActivity> tab = photosTab();
		GridView grid = grid(tab.get(), R.id.gridPhotos);
		store.insert("photos", new JSONObject().put("member_id", "2").put("album", "profile").put("image", "photo2.png"));
		// the service holds back the album until the main thread has gone on
		String album = new ServiceHandler().makeServiceCall(Webservices.BASE_URL + Webservices.GET_PICS + "member_id=2&album=profile", 1);
		// The view_album answer was captured before the latch was set up. If the latch is not
		// released within ten seconds, the stub answers an empty string instead.
		CountDownLatch asked = new CountDownLatch(1);
		service.on("view_album.php", r -> asked.await(10, TimeUnit.SECONDS) ? album : "");
		tab.pause().resume();
		// The counts answer arrives first and shows the new second profile photo, while the album
		// request is still held.
		waitUntil(() -> "(2)".equals(text(tab.get(), R.id.textProfileCounts)));
		asked.countDown();
		// the photos' task has run in the background when this one runs after it
		backgroundDone();
		// This is checked before the grid has caught up: the adapter's count must still equal the
		// shared list's size, so the list the grid reads is not changed from the background
		// thread.
		assertEquals(grid.getCount(), GlobalArraylists.arrAllPhotos.size());
		waitUntil(() -> grid.getCount() == 2);
	}

	@Test
	public void backFromAnAlbumTheTabGridHoldsTheProfileAlbumAgainAndItsDeleteWorks() throws Exception {
		signIn("2");
		// With two extra profile photos, the profile album holds three. Visiting the timeline
		// album replaces arrAllPhotos with its one photo.
		store.insert("photos", new JSONObject().put("member_id", "2").put("album", "profile").put("image", "photo1.png"));
		store.insert("photos", new JSONObject().put("member_id", "2").put("album", "profile").put("image", "photo2.png"));
		ActivityController<PhotosActivity> tab = photosTab();
		GridView grid = grid(tab.get(), R.id.gridPhotos);
		Object before = grid.getAdapter();
		tab.get().findViewById(R.id.layoutTimelinePic).performClick();
		startNext(tab.get()).finish();
		assertEquals(1, GlobalArraylists.arrAllPhotos.size());

		tab.pause().resume();
		// On resume the tab must set a new adapter over the profile album. Deleting cell 1 then
		// removes the matching photo row from the store and lowers the count to "(2)".
		waitUntil(() -> grid.getAdapter() != before);
		assertEquals(3, grid.getCount());
		String second = GlobalArraylists.arrAllPhotos.get(1).pId;
		cell(grid, 1).findViewById(R.id.imageDeletePhoto).performClick();
		answer("YES");
		waitUntil(() -> grid.getCount() == 2);
		assertNull(store.find("photos", "id", second));
		assertEquals("(2)", text(tab.get(), R.id.textProfileCounts));
	}
}
