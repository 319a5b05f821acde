/*
 * Part of the stand-in for the app's PHP web service: find a friend (candidates by gender) and the
 * find-friend requests of a kind ("" / C / M / R / F / flirt): send, view, accept, reject, pending.
 * These endpoints answer their flag as "type", as their callers read it.
 */
package com.velbebex.webservices;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handlers use the shared store's members, posts, findfriend_requests and notifications tables.
 */
class FindFriend {

	private final WebServiceStub service;
	private final Store store;
	/** Per gender asked, how many times candidates were asked: each answer starts one member further. */
	private final Map<String, Integer> turns = new HashMap<String, Integer>();

	FindFriend(WebServiceStub service) {
		this.service = service;
		store = service.store;
		service.on("find_friend.php", this::findFriend);
		service.on("findfriend_request.php", this::request);
		service.on("findfriend_request_view.php", this::view);
		service.on("findfriend_request_accept.php", this::accept);
		service.on("findfriend_request_reject.php", this::reject);
		service.on("findfriend_request_pending.php", this::pending);
	}

	/** The members of the gender asked ("both": all), in turn, each with their latest video ("" when none). */
	private Object findFriend(WebServiceStub.Request r) throws Exception {
		String gender = r.param("gender");
		List<JSONObject> members = new ArrayList<JSONObject>();
		for (JSONObject member : store.table("members")) {
			// A member with no gender reads as "" and matches only a request for gender "".
			if (gender.equals("both") || member.optString("gender").equals(gender)) {
				members.add(member);
			}
		}
		JSONArray profile = new JSONArray();
		// The lock makes concurrent requests take distinct turns. With members A, B and C, turn 0
		// lists A, B, C, turn 1 lists B, C, A, and turn 4 (4 % 3 = 1) lists B, C, A again. With no
		// matching members the loop never runs, so there is no division by zero.
		synchronized (turns) {
			int turn = turns.containsKey(gender) ? turns.get(gender) : 0;
			turns.put(gender, turn + 1);
			for (int i = 0; i < members.size(); i++) {
				JSONObject member = members.get((turn + i) % members.size());
				profile.put(new JSONObject()
						.put("profile_id", member.getString("id"))
						.put("firstname", member.getString("firstname"))
						.put("lastname", member.getString("lastname"))
						.put("gender", member.getString("gender"))
						.put("profileimg", service.picture(member))
						.put("video", video(member.getString("id"))));
			}
		}
		return new JSONObject().put("profile", profile);
	}

	private String video(String memberId) throws Exception {
		String video = "";
		// Returns the last post with a video in where's order, or "" if none has one.
		for (JSONObject post : store.where("posts", "owner_id", memberId)) {
			if (!post.optString("video").equals("")) {
				video = service.fileUrl(post.getString("video"));
			}
		}
		return video;
	}

	/** A request of a kind from member_id to friend_id; the receiver gets a notification. */
	private Object request(WebServiceStub.Request r) throws Exception {
		JSONObject from = service.member(r.param("member_id"));
		JSONObject to = service.member(r.param("friend_id"));
		if (from == null || to == null) {
			return answer("0", "No such member");
		}
		if (from == to) {
			return answer("0", "You cannot send a request to yourself");
		}
		String type = r.param("type");
		// The kind is stored as given without a check, and each call inserts a new request, even
		// to the same friend.
		JSONObject request = store.insert("findfriend_requests", new JSONObject()
				.put("from_id", from.getString("id"))
				.put("to_id", to.getString("id"))
				.put("type", type)
				.put("status", "pending"));
		// A flirt gets its own notification type and message; every other kind is a
		// findfriendrequest.
		notify(to, from, type.equals("flirt") ? "flirt" : "findfriendrequest", request,
				service.fullName(from) + (type.equals("flirt") ? " flirted with you" : " sent you a request"));
		return answer("1", "Request sent");
	}

	/** The request's sender; an answered (or unknown) request comes back with profile_id "". */
	private Object view(WebServiceStub.Request r) throws Exception {
		// Only a pending request shows its sender, so a request viewed after an answer comes back
		// blank.
		JSONObject request = pendingRequest(r.param("f_r_id"));
		JSONObject from = request == null ? null : service.member(request.getString("from_id"));
		JSONObject item = new JSONObject();
		if (from == null) {
			item.put("profile_id", "").put("firstname", "").put("lastname", "").put("gender", "")
					.put("profileimg", "").put("type", "");
		} else {
			item.put("profile_id", from.getString("id"))
					.put("firstname", from.getString("firstname"))
					.put("lastname", from.getString("lastname"))
					.put("gender", from.getString("gender"))
					.put("profileimg", service.picture(from))
					.put("type", request.getString("type"));
		}
		return new JSONObject().put("profile", new JSONArray().put(item));
	}

	/** Accepts a pending request; the requester gets a notification. */
	private Object accept(WebServiceStub.Request r) throws Exception {
		// Accepting a second time, or accepting a rejected request, finds no pending row and
		// answers "0".
		JSONObject request = pendingRequest(r.param("f_r_id"));
		if (request == null) {
			return answer("0", "Request already processed");
		}
		request.put("status", "accepted");
		JSONObject requester = service.member(request.getString("from_id"));
		JSONObject receiver = service.member(request.getString("to_id"));
		// The notification is sent only if both members still exist; the status changes either
		// way.
		if (requester != null && receiver != null) {
			notify(requester, receiver, "findfriendAccept", request, service.fullName(receiver) + " accepted your request");
		}
		return answer("1", "Request accepted");
	}

	/**
	 * Rejects a pending request; unlike accept, it notifies no one.
	 */
	private Object reject(WebServiceStub.Request r) throws Exception {
		JSONObject request = pendingRequest(r.param("f_r_id"));
		if (request == null) {
			return answer("0", "Request already processed");
		}
		request.put("status", "rejected");
		return answer("1", "Request rejected");
	}

	/** The requests waiting for the member, each with its sender and kind. */
	private Object pending(WebServiceStub.Request r) throws Exception {
		JSONArray profile = new JSONArray();
		// Lists only requests addressed to member_id; senders that no longer exist are left out.
		for (JSONObject request : store.where("findfriend_requests", "to_id", r.param("member_id"))) {
			JSONObject from = service.member(request.getString("from_id"));
			if (request.getString("status").equals("pending") && from != null) {
				profile.put(new JSONObject()
						.put("profile_id", from.getString("id"))
						.put("username", from.getString("username"))
						.put("type", request.getString("type"))
						.put("profileimg", service.picture(from))
						.put("f_r_id", request.getString("id")));
			}
		}
		return new JSONObject().put("profile", profile);
	}

	/** The request with that id while it waits for an answer, or null. */
	private JSONObject pendingRequest(String id) {
		JSONObject request = store.find("findfriend_requests", "id", id);
		// optString makes a row without a status count as not pending.
		return request != null && request.optString("status").equals("pending") ? request : null;
	}

	/**
	 * Request notifications leave pid and timeline empty and carry the request id in f_r_id, which
	 * view, accept and reject take.
	 */
	private void notify(JSONObject receiver, JSONObject actor, String type, JSONObject request, String message) throws Exception {
		store.insert("notifications", new JSONObject()
				.put("member_id", receiver.getString("id"))
				.put("from_id", actor.getString("id"))
				.put("type", type)
				.put("pid", "")
				.put("timeline", "")
				.put("like_type", "")
				.put("f_r_id", request.getString("id"))
				.put("message", message)
				.put("time", WebServiceStub.now())
				.put("reply_status", "0"));
	}

	/**
	 * This answer puts the flag under "type".
	 */
	private static JSONObject answer(String type, String msg) throws Exception {
		return new JSONObject().put("type", type).put("msg", msg);
	}
}
