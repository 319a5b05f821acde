/*
 * Part of the stand-in for the app's PHP web service: friends, friend requests, people one may
 * know, who viewed a profile, a member's profile and the member search.
 * Members who registered through the app have no city, dob, contactno or cover_img: those are
 * read with optString ("").
 */
package com.velbebex.webservices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class People {

	private final WebServiceStub service;
	private final Store store;

	People(WebServiceStub service) {
		this.service = service;
		store = service.store;
		service.on("friends_service.php", this::friends);
		service.on("friends_requestview_service.php", this::requests);
		service.on("friend_request.php", this::friendRequest);
		service.on("unfriend_service.php", this::unfriend);
		service.on("people_know.php", this::peopleKnow);
		service.on("viewed_user.php", this::viewed);
		service.on("view_profile.php", this::profile);
		service.on("search.php", this::search);
	}

	/** The ids of the member's friends (friendships hold one row per pair, in either order). */
	private Set<String> friendIds(String id) throws JSONException {
		Set<String> ids = new LinkedHashSet<String>();
		for (JSONObject row : store.table("friendships")) {
			if (row.getString("member_id").equals(id)) {
				ids.add(row.getString("friend_id"));
			} else if (row.getString("friend_id").equals(id)) {
				ids.add(row.getString("member_id"));
			}
		}
		return ids;
	}

	/** The friend request between the two, sent either way, or null. */
	private JSONObject request(String a, String b) throws JSONException {
		for (JSONObject row : store.table("friend_requests")) {
			String from = row.getString("from_id"), to = row.getString("to_id");
			if (from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a)) {
				return row;
			}
		}
		return null;
	}

	/** A member as the friend lists give it, under the id key the caller reads. */
	private JSONObject person(JSONObject member, String idKey) throws JSONException {
		return new JSONObject().put(idKey, member.getString("id")).put("username", member.getString("username"))
				.put("city", member.optString("city")).put("image", service.picture(member));
	}

	private Object friends(WebServiceStub.Request r) throws Exception {
		JSONArray friends = new JSONArray();
		for (String id : friendIds(r.param("member_id"))) {
			JSONObject member = service.member(id);
			if (member != null) {
				friends.put(person(member, "friend_id"));
			}
		}
		return new JSONObject().put("friends", friends);
	}

	/** The friend requests the member has received. */
	private Object requests(WebServiceStub.Request r) throws Exception {
		JSONArray friends = new JSONArray();
		for (JSONObject row : store.where("friend_requests", "to_id", r.param("member_id"))) {
			JSONObject member = service.member(row.getString("from_id"));
			if (member != null) {
				friends.put(person(member, "friend_id"));
			}
		}
		return new JSONObject().put("friends", friends);
	}

	/** page vpb_add_as_friend: logged_in_username asks page_owner; vpb_request_add_as_friend: accepts page_owner's request. */
	private Object friendRequest(WebServiceStub.Request r) throws Exception {
		String me = r.param("logged_in_username"), owner = r.param("page_owner");
		if (service.member(me) == null || service.member(owner) == null || me.equals(owner)) {
			return WebServiceStub.answer("0", "No such member");
		}
		if (friendIds(me).contains(owner)) {
			return WebServiceStub.answer("0", "You are already friends");
		}
		JSONObject request = request(me, owner);
		if (r.param("page").equals("vpb_request_add_as_friend")) {
			if (request == null || !request.getString("from_id").equals(owner)) {
				return WebServiceStub.answer("0", "No friend request to accept");
			}
			store.table("friend_requests").remove(request);
			store.insert("friendships", new JSONObject().put("member_id", me).put("friend_id", owner));
			return WebServiceStub.answer("1", "Friend request accepted");
		}
		if (request != null) {
			return WebServiceStub.answer("0", "Friend request already sent");
		}
		store.insert("friend_requests", new JSONObject().put("from_id", me).put("to_id", owner));
		return WebServiceStub.answer("1", "Friend request sent");
	}

	/** page vpb_request_cancel_friendship: drops the request (and a friendship) between the two. */
	private Object unfriend(WebServiceStub.Request r) throws Exception {
		String me = r.param("logged_in_username"), owner = r.param("page_owner");
		boolean removed = false;
		for (JSONObject request; (request = request(me, owner)) != null; removed = true) {
			store.table("friend_requests").remove(request);
		}
		for (JSONObject row : new ArrayList<JSONObject>(store.table("friendships"))) {
			if (row.getString("member_id").equals(me) && row.getString("friend_id").equals(owner)
					|| row.getString("member_id").equals(owner) && row.getString("friend_id").equals(me)) {
				store.table("friendships").remove(row);
				removed = true;
			}
		}
		return removed ? WebServiceStub.answer("1", "Friend request removed") : WebServiceStub.answer("0", "No friend request to remove");
	}

	/** Friends of the member's friends who are neither friends of theirs nor asked either way. */
	private Object peopleKnow(WebServiceStub.Request r) throws Exception {
		String me = r.param("member_id");
		Set<String> friends = friendIds(me);
		Set<String> possible = new LinkedHashSet<String>();
		for (String friend : friends) {
			for (String id : friendIds(friend)) {
				if (!id.equals(me) && !friends.contains(id) && request(me, id) == null) {
					possible.add(id);
				}
			}
		}
		JSONArray profile = new JSONArray();
		for (String id : possible) {
			JSONObject member = service.member(id);
			if (member != null) {
				profile.put(new JSONObject().put("possible_friend_id", id)
						.put("username", member.getString("username")).put("profileimg", service.picture(member)));
			}
		}
		return new JSONObject().put("profile", profile);
	}

	/** The members who opened the member's profile, the latest viewer first, each once. */
	private Object viewed(WebServiceStub.Request r) throws Exception {
		List<JSONObject> views = store.where("profile_views", "member_id", r.param("member_id"));
		Set<String> viewers = new LinkedHashSet<String>();
		for (int i = views.size() - 1; i >= 0; i--) {
			viewers.add(views.get(i).getString("viewer_id"));
		}
		JSONArray friends = new JSONArray();
		for (String id : viewers) {
			JSONObject member = service.member(id);
			if (member != null) {
				friends.put(new JSONObject().put("profileid", id).put("image", service.picture(member))
						.put("username", member.getString("username")));
			}
		}
		return new JSONObject().put("friends", friends);
	}

	/** The member's profile; with logged_in_username another member's id, the view is recorded. */
	private Object profile(WebServiceStub.Request r) throws Exception {
		JSONArray profile = new JSONArray();
		String id = r.param("member_id"), viewer = r.param("logged_in_username");
		JSONObject member = service.member(id);
		if (member != null) {
			profile.put(new JSONObject().put("profile_id", id)
					.put("firstname", member.getString("firstname")).put("lastname", member.getString("lastname"))
					.put("username", member.getString("username")).put("contactno", member.optString("contactno"))
					.put("email", member.getString("email")).put("dob", member.optString("dob"))
					.put("gender", member.getString("gender")).put("coverimg", service.fileUrl(member.optString("cover_img")))
					.put("interested", member.optString("interested")));
			if (!viewer.equals(id) && service.member(viewer) != null) {
				store.insert("profile_views", new JSONObject().put("member_id", id).put("viewer_id", viewer)
						.put("time", WebServiceStub.now()));
			}
		}
		return new JSONObject().put("profile", profile);
	}

	/** Other members whose username or full name contains the word (any case); an empty word lists all. */
	private Object search(WebServiceStub.Request r) throws Exception {
		String word = r.param("searchword").toLowerCase(Locale.ROOT);
		JSONArray users = new JSONArray();
		for (JSONObject member : store.table("members")) {
			String names = (member.getString("username") + "\n" + service.fullName(member)).toLowerCase(Locale.ROOT);
			if (!member.getString("id").equals(r.param("member_id")) && names.contains(word)) {
				users.put(new JSONObject().put("id", member.getString("id")).put("image", service.picture(member))
						.put("city", member.optString("city")).put("username", member.getString("username")));
			}
		}
		return new JSONObject().put("users", users);
	}

}
