/*
 * Part of the stand-in for the app's PHP web service: the More tab's trending user and challenge
 * winner, a password change and logout.
 */
package com.velbebex.webservices;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

class More {

	private final WebServiceStub service;
	private final Store store;

	More(WebServiceStub service) {
		this.service = service;
		store = service.store;
		service.on("trendinguser.php", this::trendingUser);
		service.on("challengewinner.php", this::challengeWinner);
		service.on("change_password.php", this::changePassword);
		service.on("logout.php", this::logout);
	}

	/** The member whose profile was viewed most (the first such in the table on a tie). */
	private Object trendingUser(WebServiceStub.Request r) throws Exception {
		Map<String, Integer> views = new HashMap<String, Integer>();
		String best = null;
		for (JSONObject view : store.table("profile_views")) {
			String id = view.getString("member_id");
			views.put(id, views.containsKey(id) ? views.get(id) + 1 : 1);
			if (best == null || views.get(id) > views.get(best)) {
				best = id;
			}
		}
		return profile(best == null ? null : service.member(best));
	}

	/** The member whose challenge has the best mean rating of its votes. */
	private Object challengeWinner(WebServiceStub.Request r) throws Exception {
		JSONObject best = null;
		double bestRating = 0;
		for (JSONObject challenge : store.table("challenges")) {
			double sum = 0;
			int count = 0;
			for (JSONObject vote : store.where("votes", "target_id", challenge.getString("id"))) {
				if (vote.getString("target").equals("challange")) {
					sum += Double.parseDouble(vote.getString("rating"));
					count++;
				}
			}
			if (count > 0 && (best == null || sum / count > bestRating)) {
				best = challenge;
				bestRating = sum / count;
			}
		}
		return profile(best == null ? null : service.member(best.getString("member_id")));
	}

	private JSONObject profile(JSONObject member) throws Exception {
		if (member == null) {
			return new JSONObject().put("profile_id", "").put("username", "").put("profileimg", "");
		}
		return new JSONObject().put("profile_id", member.getString("id")).put("username", member.getString("username"))
				.put("profileimg", service.picture(member));
	}

	private Object changePassword(WebServiceStub.Request r) throws Exception {
		JSONObject member = service.member(r.param("member_id"));
		if (member == null || r.param("password").equals("")) {
			return WebServiceStub.answer("0", "Password not changed");
		}
		member.put("password", r.param("password"));
		return WebServiceStub.answer("1", "Password changed successfully");
	}

	/** Forgets the member's push registration. */
	private Object logout(WebServiceStub.Request r) throws Exception {
		JSONObject member = service.member(r.param("member_id"));
		if (member == null) {
			return WebServiceStub.answer("0", "Logout failed");
		}
		member.put("gcm_id", "");
		return WebServiceStub.answer("1", "Logout successfully");
	}
}
