/*
 * Part of the stand-in for the app's PHP web service: the feed of posts (page by page, or one post),
 * a member's reaction to a post, and the members who reacted.
 */
package com.velbebex.webservices;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts, reactions, comments and challenges are read from the shared store; like also writes
 * reactions and notifications.
 */
class Feed {

	/** Posts per page of the feed. */
	static final int PAGE_SIZE = 10;

	/** The reaction types as stored, in the order of the my_* keys. */
	private static final String[] TYPES = { "like", "unlike", "pray", "cry", "love", "finger" };

	private final WebServiceStub service;
	private final Store store;

	Feed(WebServiceStub service) {
		this.service = service;
		store = service.store;
		service.on("posts_service.php", this::posts);
		service.on("like_service.php", this::like);
		service.on("like_service_users.php", this::likeUsers);
	}

	/**
	 * The posts of the timeline, newest first, page by page (page 1 first); or only the post whose
	 * post_id is given. The my_* flags are the asking member's (member_id) reaction.
	 */
	private Object posts(WebServiceStub.Request r) throws Exception {
		List<JSONObject> posts;
		// A non-empty post_id gives that post alone, and timeline and page are ignored.
		if (!r.param("post_id").equals("")) {
			posts = store.where("posts", "id", r.param("post_id"));
		} else {
			// Sorts a copy of the matching rows.
			List<JSONObject> timeline = new ArrayList<JSONObject>(store.where("posts", "timeline", r.param("timeline")));
			// created_date is compared as text in descending order, so the order follows the text
			// of the stored dates.
			timeline.sort((a, b) -> b.optString("created_date").compareTo(a.optString("created_date")));
			int page = r.param("page").equals("") ? 1 : Integer.parseInt(r.param("page"));
			// With 23 posts, page 3 gives from = 20 and posts 20 to 22, and page 4 gives from = 23
			// and an empty list. Page 0 or below is clamped to the first page, and a non-numeric
			// page throws.
			int from = Math.min(timeline.size(), Math.max(0, (page - 1) * PAGE_SIZE));
			posts = timeline.subList(from, Math.min(timeline.size(), from + PAGE_SIZE));
		}
		JSONArray products = new JSONArray();
		for (JSONObject post : posts) {
			products.put(product(post, r.param("member_id")));
		}
		return new JSONObject().put("products", products);
	}

	private JSONObject product(JSONObject post, String memberId) throws Exception {
		String id = post.getString("id");
		JSONObject owner = service.member(post.getString("owner_id"));
		// A post counts as a video post if it has an uploaded file or a YouTube link; only those
		// get a thumbnail URL.
		boolean video = !post.getString("video").equals("") || !post.getString("youtube_url").equals("");
		JSONObject mine = reaction(id, memberId);
		JSONObject product = counts(new JSONObject(), id)
				.put("post_id", id)
				.put("owner_id", post.getString("owner_id"))
				.put("username", owner.getString("username"))
				.put("desc", post.getString("desc"))
				.put("created_date", post.getString("created_date"))
				.put("comments", String.valueOf(store.where("comments", "post_id", id).size()))
				.put("profile_img", service.picture(owner))
				.put("image_url", url(post.getString("image")))
				.put("video_url", url(post.getString("video")))
				.put("youtube_url", post.getString("youtube_url"))
				.put("video_thumb_url", video ? service.fileUrl(post.getString("video_thumb")) : "")
				.put("challenge", String.valueOf(store.where("challenges", "post_id", id).size()))
				.put("views", post.getString("views"));
		// The flags match TYPES by index, so my_dislike is set for a stored "unlike". At most one
		// flag is "1", because reaction() returns a single row.
		String[] flags = { "my_like", "my_dislike", "my_pray", "my_cry", "my_love", "my_finger" };
		for (int i = 0; i < TYPES.length; i++) {
			product.put(flags[i], mine != null && mine.getString("type").equals(TYPES[i]) ? "1" : "0");
		}
		return product;
	}

	/**
	 * Sets the asking member's (loginid) reaction to the post to type, replacing the one before;
	 * an empty type removes it. Answers the resulting type and the post's new counts. A reaction to
	 * another member's post notifies its owner.
	 */
	private Object like(WebServiceStub.Request r) throws Exception {
		String postId = r.param("post_id");
		String memberId = r.param("loginid");
		String type = r.param("type");
		JSONObject post = store.find("posts", "id", postId);
		JSONObject mine = reaction(postId, memberId);
		JSONObject answer = new JSONObject();
		// Even for a missing post, counts() still adds all counts at zero to the answer.
		if (post == null) {
			answer.put("type_id", "0").put("msg", "No such post").put("type", "");
		} else if (type.equals("")) {
			if (mine != null) {
				store.table("reactions").remove(mine);
			}
			answer.put("type_id", "1").put("msg", "Your reaction has been removed").put("type", "");
		} else if (mine != null && mine.getString("type").equals(type)) {
			answer.put("type_id", "1").put("msg", "You have already reacted to this post").put("type", type);
		} else {
			if (mine == null) {
				store.insert("reactions", new JSONObject().put("post_id", postId).put("member_id", memberId).put("type", type));
			} else {
				mine.put("type", type);
			}
			String ownerId = post.getString("owner_id");
			JSONObject member = service.member(memberId);
			// Reacting to one's own post, or as an unknown member, saves the reaction without a
			// notification.
			if (!ownerId.equals(memberId) && member != null) {
				store.insert("notifications", new JSONObject()
						.put("member_id", ownerId)
						.put("from_id", memberId)
						.put("type", "like")
						.put("pid", postId)
						.put("timeline", post.getString("timeline"))
						.put("like_type", type)
						.put("f_r_id", "")
						.put("message", service.fullName(member) + " reacted to your post")
						.put("time", WebServiceStub.now())
						.put("reply_status", "0"));
			}
			answer.put("type_id", "1").put("msg", "Your reaction has been saved").put("type", type);
		}
		// Counts are taken after the change, so the answer carries the new totals.
		return counts(answer, postId);
	}

	/** The members who reacted to the post with type ("dislike" is the stored "unlike"), or of any kind when type is empty. */
	private Object likeUsers(WebServiceStub.Request r) throws Exception {
		String type = r.param("type").equals("dislike") ? "unlike" : r.param("type");
		JSONArray profile = new JSONArray();
		for (JSONObject reaction : store.where("reactions", "post_id", r.param("post_id"))) {
			JSONObject member = service.member(reaction.getString("member_id"));
			if (member != null && (type.equals("") || reaction.getString("type").equals(type))) {
				profile.put(new JSONObject()
						.put("profile_id", member.getString("id"))
						.put("username", member.getString("username"))
						.put("firstname", member.getString("firstname"))
						.put("lastname", member.getString("lastname"))
						.put("profileimg", service.picture(member)));
			}
		}
		return new JSONObject().put("profile", profile);
	}

	/** Puts the post's reaction counts: all_likes (every kind), likes, dislikes, pray, cry, love, finger. */
	private JSONObject counts(JSONObject json, String postId) throws Exception {
		// The keys match TYPES by index: "dislikes" counts "unlike". all_likes counts every row,
		// so 2 "like" and 1 "love" give likes "2", love "1" and all_likes "3".
		String[] keys = { "likes", "dislikes", "pray", "cry", "love", "finger" };
		List<JSONObject> reactions = store.where("reactions", "post_id", postId);
		for (int i = 0; i < TYPES.length; i++) {
			int n = 0;
			for (JSONObject reaction : reactions) {
				if (reaction.getString("type").equals(TYPES[i])) {
					n++;
				}
			}
			json.put(keys[i], String.valueOf(n));
		}
		return json.put("all_likes", String.valueOf(reactions.size()));
	}

	/** The member's reaction row for the post, or null. */
	private JSONObject reaction(String postId, String memberId) throws Exception {
		// The first matching row is returned; like() keeps at most one row per member and post.
		for (JSONObject reaction : store.where("reactions", "post_id", postId)) {
			if (reaction.getString("member_id").equals(memberId)) {
				return reaction;
			}
		}
		return null;
	}

	/**
	 * An empty file name gives "" instead of a URL to nothing.
	 */
	private String url(String file) {
		return file.equals("") ? "" : service.fileUrl(file);
	}
}
