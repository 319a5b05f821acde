/*
 * Drives the friends and people screens under Robolectric against the store seeded by
 * ServiceTestBase. Going by the assertions, the seed makes anna (1) a friend of ben (2), gives her
 * a pending request from dev (4), and has chloe (3) as both her only suggested person and her
 * profile viewer. Each test signs a member in, builds an activity and waits for its adapter, which
 * is filled in the background. It then reads rows, taps them and checks the activity started next,
 * the FID preference and the store's tables. Rows are read as fresh adapter views, so no test
 * depends on the list having laid out children.
 */
package com.velbebex.styleyourtalentnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Friends, requests, people you may know, who viewed me, search and the profiles. */
public class FriendsPeopleTest extends ServiceTestBase {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the adapter for a new row with no view to recycle, so this works even before the list
	 * lays anything out. Listeners the adapter binds in getView are attached to the returned view,
	 * so clicks on its buttons reach the activity.
	 */
	private static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(AdapterView<?> list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/**
	 * The position also serves as the row id, so the activity's item-click handler gets the same
	 * row view that row builds.
	 */
	private static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	/**
	 * The adapter is only set once the background load has finished. Reading rows before this wait
	 * would find a null adapter.
	 */
	private static AdapterView<?> loadedList(Activity screen, int id) throws Exception {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(id);
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * Collects one text per row in adapter order, so the tests can compare the whole list and its
	 * order at once, e.g. [ben, chloe, dev].
	 */
	private static List<String> names(AdapterView<?> list, int id) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(rowText(list, i, id));
		}
		return names;
	}

	/**
	 * A friendship row may pair the two members in either column, so both orders are checked. For
	 * example, after anna accepts dev, a row holding 1 and 4 either way counts.
	 */
	private boolean friends(String a, String b) throws Exception {
		for (JSONObject row : store.table("friendships")) {
			if (row.getString("member_id").equals(a) && row.getString("friend_id").equals(b)
					|| row.getString("member_id").equals(b) && row.getString("friend_id").equals(a)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * FriendProfile shows the member named by the FID preference, so a tap counts as opening a
	 * profile only when the started activity and FID both match.
	 */
	private void assertOpensProfileOf(Activity screen, String id) {
		assertEquals(FriendProfile.class.getName(), next(screen));
		assertEquals(id, prefs().getString("FID", ""));
	}

	private static void assertExitAsked() {
		assertEquals("Exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void friendsTabShowsRequestsAndFriends() throws Exception {
		signIn("1");
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		ShadowTabHost tabs = shadowOf(friends.getTabHost());
		// The tabs appear only after the request count arrives. The "(1) Requests" tag carries the
		// count: one pending request, from dev.
		waitUntil(() -> tabs.getSpecByTag("Friends") != null);
		assertEquals(RequestActivity.class.getName(),
				shadowOf(tabs.getSpecByTag("(1) Requests")).getContentAsIntent().getComponent().getClassName());
		assertEquals("Friends", friends.getTabHost().getCurrentTabTag());
		friends.onBackPressed();
		assertExitAsked();

		// FriendListActivity is a child of the TabHost. Giving it FriendsActivity as its parent
		// before setup makes it run as it would inside the tab, and its back press must still
		// raise the exit dialog.
		ActivityController<FriendListActivity> tab = Robolectric.buildActivity(FriendListActivity.class);
		shadowOf(tab.get()).setParent(friends);
		FriendListActivity list = tab.setup().get();
		AdapterView<?> grid = loadedList(list, R.id.gridFriends);
		assertEquals("Friends(1)", text(list, R.id.textFriendsCount));
		assertEquals("ben", rowText(grid, 0, R.id.textFriendName));
		tapRow(grid, 0);
		assertOpensProfileOf(list, "2");
		list.onBackPressed();
		assertExitAsked();
	}

	@Test
	public void acceptingARequestMakesFriendsAndOpensTheProfile() throws Exception {
		signIn("1");
		RequestActivity requests = Robolectric.buildActivity(RequestActivity.class).setup().get();
		AdapterView<?> list = loadedList(requests, R.id.listFriendRequests);
		assertEquals("dev sends friend request", rowText(list, 0, R.id.textNameMsgMain));
		assertEquals("(Pune)", rowText(list, 0, R.id.textDataMsgMain));
		row(list, 0).findViewById(R.id.btnRqstAccept).performClick();
		// Accepting finishes the screen only after the service answers, so the waitUntil must come
		// before the toast and store checks.
		waitUntil(() -> requests.isFinishing());
		assertEquals("Friend request accepted", ShadowToast.getTextOfLatestToast());
		assertOpensProfileOf(requests, "4");
		assertTrue(friends("1", "4"));
		// The seed holds only dev's request, so accepting it must leave the table empty.
		assertTrue(store.table("friend_requests").isEmpty());
	}

	@Test
	public void rejectingARequestDropsItAndOpensMainScreen() throws Exception {
		signIn("1");
		RequestActivity requests = Robolectric.buildActivity(RequestActivity.class).setup().get();
		AdapterView<?> list = loadedList(requests, R.id.listFriendRequests);
		row(list, 0).findViewById(R.id.btnRqstReject).performClick();
		waitUntil(() -> requests.isFinishing());
		assertEquals(MainScreen.class.getName(), next(requests));
		assertTrue(store.table("friend_requests").isEmpty());
		assertFalse(friends("1", "4"));
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		// With no request left, the tab tag falls back to "No Requests", which shows the label is
		// built from the store and not kept from before.
		waitUntil(() -> shadowOf(friends.getTabHost()).getSpecByTag("No Requests") != null);
	}

	@Test
	public void peopleYouMayKnowSendsARequestAndReloads() throws Exception {
		signIn("1");
		PeopleYouKnow people = Robolectric.buildActivity(PeopleYouKnow.class).setup().get();
		AdapterView<?> list = loadedList(people, R.id.listPeople);
		assertEquals(List.of("chloe"), names(list, R.id.textNameMsgMain));
		tapRow(list, 0);
		assertOpensProfileOf(people, "3");
		// Sending a request restarts PeopleYouKnow. The reloaded screen then has nobody left to
		// suggest, so it hides the list and shows textNoPeople.
		row(list, 0).findViewById(R.id.btnSendFrndRqst).performClick();
		waitUntil(() -> people.isFinishing());
		assertEquals("Friend request sent", ShadowToast.getTextOfLatestToast());
		assertEquals(PeopleYouKnow.class.getName(), next(people));
		assertNotNull(store.find("friend_requests", "from_id", "1"));
		PeopleYouKnow reloaded = Robolectric.buildActivity(PeopleYouKnow.class).setup().get();
		waitUntil(() -> reloaded.findViewById(R.id.textNoPeople).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, reloaded.findViewById(R.id.listPeople).getVisibility());
	}

	@Test
	public void whoViewedMeListsViewersAndOpensTheirProfile() throws Exception {
		signIn("1");
		ViewedActivity viewed = Robolectric.buildActivity(ViewedActivity.class).setup().get();
		AdapterView<?> list = loadedList(viewed, R.id.listViewed);
		assertEquals(List.of("chloe"), names(list, R.id.textNameMsgMain));
		tapRow(list, 0);
		assertOpensProfileOf(viewed, "3");
	}

	@Test
	public void searchSuggestsAndListsPeople() throws Exception {
		signIn("1");
		SearchPeople search = Robolectric.buildActivity(SearchPeople.class).setup().get();
		AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.editSearch);
		waitUntil(() -> box.getAdapter() != null);
		// Typing filters the suggestions. "ch" matches only chloe, so the adapter settles at one
		// entry.
		box.setText("ch");
		ListAdapter suggestions = box.getAdapter();
		waitUntil(() -> suggestions.getCount() == 1);
		View suggestion = suggestions.getView(0, null, null);
		assertEquals("chloe", ((TextView) suggestion.findViewById(R.id.textNameMsgMain)).getText().toString());
		suggestion.performClick();
		assertOpensProfileOf(search, "3");

		// "e" matches ben, chloe and dev, listed in that order, while anna, the searcher, is left
		// out. Row 1 is therefore chloe with her city, and row 2 is dev, id 4.
		box.setText("e");
		search.findViewById(R.id.btnSearch).performClick();
		AdapterView<?> list = loadedList(search, R.id.listSearch);
		assertEquals(List.of("ben", "chloe", "dev"), names(list, R.id.textSearchName));
		assertEquals("(Lyon)", rowText(list, 1, R.id.textSearchCity));
		tapRow(list, 2);
		assertOpensProfileOf(search, "4");
	}

	@Test
	public void searchingAgainKeepsTheShownRowsUntilTheNewOnesArrive() throws Exception {
		signIn("1");
		SearchPeople search = Robolectric.buildActivity(SearchPeople.class).setup().get();
		((TextView) search.findViewById(R.id.editSearch)).setText("e");
		search.findViewById(R.id.btnSearch).performClick();
		AdapterView<?> list = loadedList(search, R.id.listSearch);
		((TextView) search.findViewById(R.id.editSearch)).setText("v");
		// After this block, backgroundDone lets the held search finish, yet the three old rows
		// must stay shown until the main thread posts the new result. That result is only dev, the
		// one name containing "v".
		synchronized (store) { // the service waits for the store: the answer comes after the click's own work
			search.findViewById(R.id.btnSearch).performClick();
			ShadowLooper.idleMainLooper();
		}
		backgroundDone();
		assertEquals(List.of("ben", "chloe", "dev"), names(list, R.id.textSearchName));
		waitUntil(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void friendProfileShowsTheMemberAboutAndPhotosAndRecordsTheView() throws Exception {
		signIn("3");
		// Chloe views ben here. FIMAGE points at ben's avatar on the test service, as the feed
		// would set it.
		prefs().edit().putString("FID", "2").putString("FIMAGE", service.fileUrl("avatar_ben.png")).commit();
		FriendProfile profile = Robolectric.buildActivity(FriendProfile.class).setup().get();
		TabHost tabs = profile.getTabHost();
		waitUntil(() -> shadowOf(tabs).getSpecByTag("Photos") != null);
		assertEquals("Ben Carter", text(profile, R.id.textProfileName));
		assertEquals(FriendsPhotos.class.getName(),
				shadowOf(shadowOf(tabs).getSpecByTag("Photos")).getContentAsIntent().getComponent().getClassName());
		// Opening a profile copies the member's id and username into FRIENDID and fname.
		assertEquals("2", prefs().getString("FRIENDID", ""));
		assertEquals("ben", prefs().getString("fname", ""));
		AboutFriend about = showAbout("Ben", "ben");
		assertEquals("555-0102", text(about, R.id.editFContact));
		// Chloe's visit to ben's profile is stored with ben as the member and chloe as the viewer.
		assertEquals("3", store.find("profile_views", "member_id", "2").getString("viewer_id"));
	}

	/**
	 * AboutFriend fills its header only after loading, so this waits for the username before
	 * checking the first-name field. The activity is returned so callers can check more fields.
	 */
	private AboutFriend showAbout(String firstName, String userName) throws Exception {
		AboutFriend about = Robolectric.buildActivity(AboutFriend.class).setup().get();
		waitUntil(() -> userName.equals(text(about, R.id.textHeaderAbout)));
		assertEquals(firstName, text(about, R.id.editFirstFName));
		return about;
	}

	@Test
	public void ownProfileShowsOnesDetailsAndPhotos() throws Exception {
		signIn("1");
		UserProfile profile = Robolectric.buildActivity(UserProfile.class).setup().get();
		TabHost tabs = profile.getTabHost();
		waitUntil(() -> shadowOf(tabs).getSpecByTag("Photos") != null);
		assertEquals("Anna Berg", text(profile, R.id.textProfileName));
		assertEquals(PhotosActivity.class.getName(),
				shadowOf(shadowOf(tabs).getSpecByTag("Photos")).getContentAsIntent().getComponent().getClassName());
		AboutFriend about = showAbout("Anna", "anna");
		assertEquals("anna@example.com", text(about, R.id.editFEmail));
		// A member's own profile records no view, so only the single seed row remains.
		assertEquals(1, store.table("profile_views").size());
	}

	@Test
	public void aSentRequestIsAcceptedByTheOtherMemberOnce() throws Exception {
		signIn("1");
		PeopleYouKnow people = Robolectric.buildActivity(PeopleYouKnow.class).setup().get();
		// Chloe is anna's only suggestion, so this click sends anna's request to chloe.
		row(loadedList(people, R.id.listPeople), 0).findViewById(R.id.btnSendFrndRqst).performClick();
		waitUntil(() -> people.isFinishing());
		signIn("3");
		RequestActivity requests = Robolectric.buildActivity(RequestActivity.class).setup().get();
		View request = row(loadedList(requests, R.id.listFriendRequests), 0);
		assertEquals("anna sends friend request", ((TextView) request.findViewById(R.id.textNameMsgMain)).getText().toString());
		request.findViewById(R.id.btnRqstAccept).performClick();
		waitUntil(() -> requests.isFinishing());
		assertTrue(friends("1", "3"));
		assertNull(store.find("friend_requests", "to_id", "3"));
		// The stale row still holds the request that was just consumed. Accepting it again must be
		// refused because the two are already friends, not create a second friendship.
		request.findViewById(R.id.btnRqstAccept).performClick();
		waitUntil(() -> "You are already friends".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Adds a member whose name fills username, firstname and email, plus a friendship stored in
	 * one direction only, from friendOf to the new member.
	 */
	private void member(String id, String name, String friendOf) throws Exception {
		store.insert("members", new JSONObject().put("id", id).put("username", name).put("firstname", name)
				.put("lastname", "").put("email", name + "@example.com").put("gender", "").put("profile_img", ""));
		store.insert("friendships", new JSONObject().put("member_id", friendOf).put("friend_id", id));
	}

	@Test
	public void peopleYouMayKnowAreFriendsOfFriendsNotYetFriendsOrAsked() throws Exception {
		// Eva and finn become friends of ben, ben is also linked to dev, chloe is linked to anna
		// with the columns reversed, and anna has already asked finn. Only eva is left: finn was
		// asked, chloe is a friend in either direction, and dev already has the seed request with
		// anna.
		member("5", "eva", "2");
		member("6", "finn", "2");
		store.insert("friendships", new JSONObject().put("member_id", "2").put("friend_id", "4"));
		store.insert("friendships", new JSONObject().put("member_id", "3").put("friend_id", "1"));
		store.insert("friend_requests", new JSONObject().put("from_id", "1").put("to_id", "6"));
		signIn("1");
		PeopleYouKnow people = Robolectric.buildActivity(PeopleYouKnow.class).setup().get();
		assertEquals(List.of("eva"), names(loadedList(people, R.id.listPeople), R.id.textNameMsgMain));
	}

	@Test
	public void profileViewsAreRecordedForOthersAndListedLatestFirstOnce() throws Exception {
		// With FID set to 1, every viewer below opens anna's About page.
		prefs().edit().putString("FID", "1").commit();
		for (String viewer : new String[] {"2", "3", "2"}) {
			signIn(viewer);
			showAbout("Anna", "anna");
		}
		signIn("1");
		FriendProfile own = Robolectric.buildActivity(FriendProfile.class).setup().get();
		waitUntil(() -> "Anna Berg".equals(text(own, R.id.textProfileName)));
		showAbout("Anna", "anna");
		// The seed row from chloe plus the three visits gives four rows, so the repeat visit is
		// stored too. Anna's own view is not stored.
		assertEquals(4, store.where("profile_views", "member_id", "1").size());
		ViewedActivity viewed = Robolectric.buildActivity(ViewedActivity.class).setup().get();
		// Viewers appear latest first and once each: ben's second visit puts him ahead of chloe.
		assertEquals(List.of("ben", "chloe"), names(loadedList(viewed, R.id.listViewed), R.id.textNameMsgMain));
	}

	@Test
	public void searchMatchesAnyPartOfTheNameInAnyCaseAndLeavesOneself() throws Exception {
		signIn("1");
		SearchPeople search = Robolectric.buildActivity(SearchPeople.class).setup().get();
		AdapterView<?> list = (AdapterView<?>) search.findViewById(R.id.listSearch);
		// "DUMAS" matches part of chloe's name in another case. "" matches everyone except the
		// searcher. "anna" finds nobody, because the searcher is left out.
		String[][] cases = {{"DUMAS", "[chloe]"}, {"", "[ben, chloe, dev]"}, {"anna", "[]"}};
		for (String[] c : cases) {
			// Clearing the adapter makes loadedList wait for this case's result instead of reading
			// the rows left from the previous case.
			list.setAdapter(null);
			((TextView) search.findViewById(R.id.editSearch)).setText(c[0]);
			search.findViewById(R.id.btnSearch).performClick();
			assertEquals(c[1], names(loadedList(search, R.id.listSearch), R.id.textSearchName).toString());
		}
	}
}
