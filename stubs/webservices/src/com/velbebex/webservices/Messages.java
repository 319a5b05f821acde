/*
 * Part of the stand-in for the app's PHP web service: messages between members, the inbox,
 * online friends and the online heartbeat (a member is online when seen in the last minute).
 */
package com.velbebex.webservices;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Messages {

	/** Messages per page of a conversation. */
	static final int PAGE_SIZE = 10;
	/** How long after its last heartbeat a member still counts as online. */
	static final long ONLINE_MILLIS = 60000;

	private final WebServiceStub service;
	private final Store store;

	Messages(WebServiceStub service) {
		this.service = service;
		store = service.store;
		service.on("view_messages.php", this::inbox);
		service.on("view_messages_chat.php", this::chat);
		service.on("send_message.php", this::send);
		service.on("view_message_delete.php", this::delete);
		service.on("unread_delete.php", this::markRead);
		service.on("online_friends.php", this::onlineFriends);
		service.on("update_chat_status.php", this::heartbeat);
	}

	/** The member's messages, sent or received, newest first (by id). */
	private List<JSONObject> messagesOf(String memberId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (store) {
			for (JSONObject m : store.table("messages")) {
				if (memberId.equals(m.optString("from_id")) || memberId.equals(m.optString("to_id"))) {
					found.add(m);
				}
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Integer.parseInt(b.optString("id")) - Integer.parseInt(a.optString("id"));
			}
		});
		return found;
	}

	private static String other(JSONObject message, String memberId) {
		String from = message.optString("from_id");
		return from.equals(memberId) ? message.optString("to_id") : from;
	}

	/** One row per conversation: the other member and the last message, latest conversation first. */
	private Object inbox(WebServiceStub.Request r) throws Exception {
		String me = r.param("member_id");
		Map<String, JSONObject> last = new LinkedHashMap<String, JSONObject>();
		for (JSONObject m : messagesOf(me)) {
			if (!last.containsKey(other(m, me))) {
				last.put(other(m, me), m);
			}
		}
		JSONArray rows = new JSONArray();
		for (Map.Entry<String, JSONObject> e : last.entrySet()) {
			JSONObject member = service.member(e.getKey());
			if (member != null) {
				rows.put(new JSONObject().put("profileid", e.getKey()).put("username", member.getString("username"))
						.put("msg", e.getValue().getString("message")).put("profileimage", service.picture(member)));
			}
		}
		return new JSONObject().put("messages", rows);
	}

	/** A page (1-based) of the conversation, newest first. */
	private Object chat(WebServiceStub.Request r) throws Exception {
		String me = r.param("member_id"), with = r.param("chat_with");
		int page = Integer.parseInt(r.param("page"));
		List<JSONObject> conversation = new ArrayList<JSONObject>();
		for (JSONObject m : messagesOf(me)) {
			if (other(m, me).equals(with)) {
				conversation.add(m);
			}
		}
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, conversation.size()); i++) {
			rows.put(row(conversation.get(i)));
		}
		return new JSONObject().put("messages", rows);
	}

	private JSONObject row(JSONObject message) throws Exception {
		JSONObject from = service.member(message.getString("from_id"));
		return new JSONObject().put("id", message.getString("id")).put("from", message.getString("from_id"))
				.put("from_name", service.fullName(from)).put("msg", message.getString("message"))
				.put("profileimage", service.picture(from));
	}

	private Object send(WebServiceStub.Request r) throws Exception {
		if (service.member(r.param("from")) == null || service.member(r.param("to")) == null) {
			return WebServiceStub.answer("0", "No such member");
		}
		JSONObject message = store.insert("messages", new JSONObject().put("from_id", r.param("from"))
				.put("to_id", r.param("to")).put("message", r.param("message"))
				.put("time", WebServiceStub.now()).put("read", "0"));
		JSONObject row = row(message);
		return WebServiceStub.answer("1", "Message sent").put("id", row.getString("id"))
				.put("profileimage", row.getString("profileimage")).put("message", row.getString("msg"))
				.put("from_name", row.getString("from_name")).put("from", row.getString("from"));
	}

	private Object delete(WebServiceStub.Request r) throws Exception {
		JSONObject message = store.find("messages", "id", r.param("id"));
		if (message == null) {
			return WebServiceStub.answer("0", "Message not found");
		}
		synchronized (store) {
			store.table("messages").remove(message);
		}
		return WebServiceStub.answer("1", "Message deleted");
	}

	/** Marks the messages the member received as read. */
	private Object markRead(WebServiceStub.Request r) throws Exception {
		for (JSONObject m : store.where("messages", "to_id", r.param("member_id"))) {
			m.put("read", "1");
		}
		return new JSONObject().put("type_id", "1");
	}

	/** The member's friends: online "1" when seen in the last minute, and their last login. */
	private Object onlineFriends(WebServiceStub.Request r) throws Exception {
		String me = r.param("member_id");
		JSONArray rows = new JSONArray();
		for (JSONObject f : new ArrayList<JSONObject>(store.table("friendships"))) {
			String id = me.equals(f.optString("member_id")) ? f.optString("friend_id")
					: me.equals(f.optString("friend_id")) ? f.optString("member_id") : null;
			JSONObject friend = id == null ? null : service.member(id);
			if (friend != null) {
				String seen = friend.optString("last_seen");
				boolean online = !seen.equals("") && System.currentTimeMillis() - Long.parseLong(seen) < ONLINE_MILLIS;
				rows.put(new JSONObject().put("friend_id", id).put("image", service.picture(friend))
						.put("online", online ? "1" : "0").put("last_login", friend.optString("last_login"))
						.put("username", friend.getString("username")));
			}
		}
		return new JSONObject().put("friends", rows);
	}

	/** ServiceCheckOnline's heartbeat: records when the member was last seen. */
	private Object heartbeat(WebServiceStub.Request r) throws Exception {
		JSONObject member = service.member(r.param("member_id"));
		if (member == null) {
			return WebServiceStub.answer("0", "No such member");
		}
		member.put("last_seen", String.valueOf(System.currentTimeMillis()));
		return WebServiceStub.answer("1", "Online");
	}
}
