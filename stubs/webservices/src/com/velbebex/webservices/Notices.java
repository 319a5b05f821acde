/*
 * Part of the stand-in for the app's PHP web service: a member's notifications (rows other
 * endpoints insert when someone acts on the member), deleting one and replying to one.
 */
package com.velbebex.webservices;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Notices {

	private final WebServiceStub service;
	private final Store store;

	Notices(WebServiceStub service) {
		this.service = service;
		store = service.store;
		service.on("notification.php", this::list);
		service.on("notification_delete.php", this::delete);
		service.on("notification_reply.php", this::reply);
	}

	/** The member's notifications, newest first, each with the picture of the member who acted. */
	private Object list(WebServiceStub.Request r) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>(store.where("notifications", "member_id", r.param("member_id")));
		rows.sort((a, b) -> {
			int byTime = b.optString("time").compareTo(a.optString("time"));
			return byTime != 0 ? byTime : Integer.parseInt(b.optString("id")) - Integer.parseInt(a.optString("id"));
		});
		JSONArray products = new JSONArray();
		for (JSONObject row : rows) {
			JSONObject from = service.member(row.getString("from_id"));
			products.put(new JSONObject()
					.put("id", row.getString("id"))
					.put("image", from == null ? service.fileUrl("") : service.picture(from))
					.put("timeline", row.getString("timeline"))
					.put("message", row.getString("message"))
					.put("time", row.getString("time"))
					.put("type", row.getString("type"))
					.put("reply_status", row.getString("reply_status"))
					.put("member", row.getString("from_id"))
					.put("pid", row.getString("pid"))
					.put("f_r_id", row.getString("f_r_id"))
					.put("like_type", row.getString("like_type")));
		}
		return new JSONObject().put("products", products);
	}

	private Object delete(WebServiceStub.Request r) throws Exception {
		JSONObject row = own(r.param("notiid"), r.param("userlogin"));
		if (row == null) {
			return WebServiceStub.answer("0", "Notification not found");
		}
		synchronized (store) {
			store.table("notifications").remove(row);
		}
		return WebServiceStub.answer("1", "Notification deleted");
	}

	/** Chat or not_interested: records the reply on the notification. */
	private Object reply(WebServiceStub.Request r) throws Exception {
		JSONObject row = own(r.param("id"), r.param("user_id"));
		String action = r.param("sub_action");
		if (row == null || !(action.equals("chat") || action.equals("not_interested"))) {
			return WebServiceStub.answer("0", "Could not reply");
		}
		row.put("reply_status", "1");
		return WebServiceStub.answer("1", action.equals("chat") ? "Chat request sent" : "Marked as not interested");
	}

	/** The notification with that id received by that member, or null. */
	private JSONObject own(String id, String memberId) {
		for (JSONObject row : store.where("notifications", "id", id)) {
			if (row.optString("member_id").equals(memberId)) {
				return row;
			}
		}
		return null;
	}

}
