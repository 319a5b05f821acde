/*
 * Part of the stand-in for the app's PHP web service: a post's views and comments, and video
 * challenges (the videos members upload in answer to a video post) with their votes, likes,
 * dislikes and comments.
 */
package com.velbebex.webservices;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Handlers work on the shared store's posts, challenges, votes, challenge_likes,
 * challenge_comments, comments and notifications tables.
 */
class Challenges {

	private final WebServiceStub service;
	private final Store store;

	Challenges(WebServiceStub service) {
		this.service = service;
		store = service.store;
		service.on("view_updates.php", this::viewUpdate);
		service.on("view_challange.php", this::viewChallenge);
		service.on("add_challange.php", this::addChallenge);
		service.on("rate_video.php", this::rate);
		// Both scripts go to likeChallenge and differ only in the type they store and the message
		// they send.
		service.on("chlike.php", r -> likeChallenge(r, "like", "You like this challenge"));
		service.on("chunlike.php", r -> likeChallenge(r, "unlike", "You dislike this challenge"));
		service.on("ch_like_users.php", this::challengeLikers);
		service.on("challange_delete.php", this::deleteChallenge);
		// One comments() serves both lists; chcomments passes the challenge id as cpid.
		service.on("view_comments.php", r -> comments("comments", "post_id", r.param("post_id")));
		service.on("chcomments.php", r -> comments("challenge_comments", "challenge_id", r.param("cpid")));
		service.on("add_comment_service.php", this::addComment);
		service.on("chcomment.php", this::addChallengeComment);
	}

	/** Counts one more view of the post. */
	private Object viewUpdate(WebServiceStub.Request r) throws Exception {
		JSONObject post = store.find("posts", "id", r.param("pid"));
		if (post == null) {
			return WebServiceStub.answer("0", "No such post");
		}
		// views is kept as a string: it is parsed, incremented and written back, e.g. "41" becomes
		// "42". A non-numeric value throws.
		post.put("views", String.valueOf(Integer.parseInt(post.getString("views")) + 1));
		return WebServiceStub.answer("1", "View counted");
	}

	/** The original video (pid) with its rating, and the challenges answering it, newest first. */
	private Object viewChallenge(WebServiceStub.Request r) throws Exception {
		JSONObject post = store.find("posts", "id", r.param("pid"));
		JSONArray video = new JSONArray();
		if (post != null) {
			JSONObject owner = service.member(post.getString("owner_id"));
			// A post with no uploaded file, such as one with only a YouTube link, gets video_drive
			// "" rather than a URL.
			String file = post.getString("video");
			JSONObject item = new JSONObject()
					.put("user_image", service.picture(owner))
					.put("username", owner.getString("username"))
					.put("video_drive", file.equals("") ? "" : service.fileUrl(file))
					.put("you_tube", post.getString("youtube_url"))
					.put("video_thumb_url", service.fileUrl(post.getString("video_thumb")));
			// The original post is rated under target "index".
			video.put(putRating(item, "index", post.getString("id")));
		}
		JSONArray challenges = new JSONArray();
		List<JSONObject> rows = store.where("challenges", "post_id", r.param("pid"));
		// Walks the matching rows from the end, so the most recently inserted challenge comes
		// first.
		for (int i = rows.size() - 1; i >= 0; i--) {
			JSONObject challenge = rows.get(i);
			String id = challenge.getString("id");
			JSONObject member = service.member(challenge.getString("member_id"));
			JSONObject item = new JSONObject()
					.put("challange_id", id)
					.put("user_id", challenge.getString("member_id"))
					.put("user_name", member.getString("username"))
					.put("video", service.fileUrl(challenge.getString("video")))
					.put("discription", challenge.getString("message"))
					.put("date", challenge.getString("created_date"))
					.put("profile_image", service.picture(member))
					.put("like", String.valueOf(likers(id, "like").size()))
					.put("unlike", String.valueOf(likers(id, "unlike").size()))
					.put("video_thumb_url", service.fileUrl(challenge.getString("video_thumb")))
					.put("comments", String.valueOf(store.where("challenge_comments", "challenge_id", id).size()));
			challenges.put(putRating(item, "challange", id));
		}
		return new JSONObject().put("video", video).put("challanges", challenges);
	}

	/** Puts rating (the mean of the votes, "0.0" without any), outof and totalvotes. */
	private JSONObject putRating(JSONObject item, String target, String id) throws Exception {
		double sum = 0;
		int count = 0;
		// Votes are also filtered by target, because a post and a challenge can share an id in
		// target_id.
		for (JSONObject vote : store.where("votes", "target_id", id)) {
			if (vote.getString("target").equals(target)) {
				sum += Double.parseDouble(vote.getString("rating"));
				count++;
			}
		}
		// Rounds to one decimal: votes 4, 5 and 5 give 14 / 3 = 4.67, 46.67 rounded to 47, then
		// 4.7. With no votes the value is 0 and prints as "0.0".
		double mean = count == 0 ? 0 : Math.round(sum / count * 10) / 10.0;
		return item.put("rating", String.valueOf(mean)).put("outof", "5").put("totalvotes", String.valueOf(count));
	}

	/**
	 * A new challenge from the multipart upload: member_id, message, upstatusvideoid (the original
	 * post), upstatusvideotimeline and the video file1, which is stored and served.
	 */
	private Object addChallenge(WebServiceStub.Request r) throws Exception {
		JSONObject post = store.find("posts", "id", r.param("upstatusvideoid"));
		// file1 comes from the multipart files; if it is missing, nothing is inserted.
		byte[] video = r.files.get("file1");
		if (post == null || service.member(r.param("member_id")) == null || video == null) {
			return WebServiceStub.answer("0", "The video could not be uploaded");
		}
		// The row is inserted with an empty video first, because the file name needs the id that
		// insert assigns: id 7 gives "challenge7.mp4".
		JSONObject challenge = store.insert("challenges", new JSONObject()
				.put("post_id", post.getString("id"))
				.put("member_id", r.param("member_id"))
				.put("message", r.param("message"))
				.put("video", "")
				.put("video_thumb", "")
				.put("created_date", WebServiceStub.now()));
		String name = "challenge" + challenge.getString("id") + ".mp4";
		store.putFile(name, video);
		challenge.put("video", name);
		return WebServiceStub.answer("1", "Video uploaded");
	}

	/** The member's vote (num, 0 to 5) on a post (fromvid index) or a challenge (fromvid challange). */
	private Object rate(WebServiceStub.Request r) throws Exception {
		String target = r.param("fromvid");
		double rating;
		try {
			// An empty or non-numeric num fails here, before any vote is touched.
			rating = Double.parseDouble(r.param("num"));
		} catch (NumberFormatException e) {
			return WebServiceStub.answer("0", "Choose a rating first");
		}
		// The bounds 0 and 5 are both allowed, so 4.5 and 5 pass and 5.5 fails.
		if (!(target.equals("index") || target.equals("challange")) || rating < 0 || rating > 5) {
			return WebServiceStub.answer("0", "Invalid rating");
		}
		JSONObject vote = null;
		// Finds this member's earlier vote on the same target, so a second vote overwrites the
		// first and the member counts once in totalvotes.
		for (JSONObject row : store.where("votes", "target_id", r.param("pid"))) {
			if (row.getString("target").equals(target) && row.getString("member_id").equals(r.param("member_id"))) {
				vote = row;
			}
		}
		if (vote == null) {
			vote = store.insert("votes", new JSONObject().put("target", target).put("target_id", r.param("pid"))
					.put("member_id", r.param("member_id")));
		}
		// Stored as String.valueOf of the double, e.g. "4.0", which putRating parses back.
		vote.put("rating", String.valueOf(rating));
		return WebServiceStub.answer("1", "Thanks for rating");
	}

	/** One like or dislike per member and challenge: the latest one counts. */
	private Object likeChallenge(WebServiceStub.Request r, String type, String msg) throws Exception {
		// The challenge id arrives as post_id and the member as loginid.
		String id = r.param("post_id");
		if (store.find("challenges", "id", id) == null) {
			return WebServiceStub.answer("0", "No such challenge");
		}
		JSONObject like = null;
		for (JSONObject row : store.where("challenge_likes", "challenge_id", id)) {
			if (row.getString("member_id").equals(r.param("loginid"))) {
				like = row;
			}
		}
		if (like == null) {
			like = store.insert("challenge_likes",
					new JSONObject().put("challenge_id", id).put("member_id", r.param("loginid")));
		}
		// A member who already has a row gets its type rewritten rather than a second row.
		like.put("type", type);
		return WebServiceStub.answer("1", msg);
	}

	private List<JSONObject> likers(String challengeId, String type) throws Exception {
		List<JSONObject> rows = store.where("challenge_likes", "challenge_id", challengeId);
		// Rows whose type is missing read as "" and never match.
		rows.removeIf(row -> !type.equals(row.optString("type")));
		return rows;
	}

	/** The members who like (type like) or dislike (type dislike) the challenge post_id. */
	private Object challengeLikers(WebServiceStub.Request r) throws Exception {
		JSONArray profile = new JSONArray();
		// The app asks for "dislike", which is stored as "unlike"; any other type, including "",
		// lists likes.
		for (JSONObject like : likers(r.param("post_id"), r.param("type").equals("dislike") ? "unlike" : "like")) {
			JSONObject member = service.member(like.getString("member_id"));
			profile.put(new JSONObject()
					.put("profile_id", member.getString("id"))
					.put("firstname", member.getString("firstname"))
					.put("lastname", member.getString("lastname"))
					.put("profileimg", service.picture(member)));
		}
		return new JSONObject().put("profile", profile);
	}

	/** Deletes the challenge with its votes, likes and comments. */
	private Object deleteChallenge(WebServiceStub.Request r) throws Exception {
		String id = r.param("challange_id");
		JSONObject challenge = store.find("challenges", "id", id);
		if (challenge == null) {
			return WebServiceStub.answer("0", "No such challenge");
		}
		// Holds the store's lock across all four removals, so other code that synchronizes on the
		// store sees either none or all of them.
		synchronized (store) {
			store.table("challenges").remove(challenge);
			// The matching rows are collected with where first and then removed from the table in
			// one removeAll.
			store.table("challenge_likes").removeAll(store.where("challenge_likes", "challenge_id", id));
			store.table("challenge_comments").removeAll(store.where("challenge_comments", "challenge_id", id));
			// Votes are matched by target too, so a post's votes that share this id stay.
			store.table("votes").removeIf(vote -> vote.optString("target").equals("challange")
					&& vote.optString("target_id").equals(id));
		}
		return WebServiceStub.answer("1", "Challenge deleted");
	}

	/** The comments (table comments or challenge_comments) of one post or challenge, oldest first. */
	private Object comments(String table, String key, String id) throws Exception {
		JSONArray comments = new JSONArray();
		for (JSONObject comment : store.where(table, key, id)) {
			JSONObject member = service.member(comment.getString("member_id"));
			comments.put(new JSONObject()
					.put("member_id", member.getString("id"))
					.put("comment_id", comment.getString("id"))
					.put("profile_img", service.picture(member))
					.put("username", member.getString("username"))
					.put("created_date", comment.getString("created_date"))
					.put("comment", comment.getString("comment")));
		}
		return new JSONObject().put("comments", comments);
	}

	/** Stores the comment; a comment on another member's post notifies the post's owner. */
	private Object addComment(WebServiceStub.Request r) throws Exception {
		JSONObject post = store.find("posts", "id", r.param("post_id"));
		JSONObject member = service.member(r.param("member_id"));
		// A comment of only spaces is rejected; an accepted comment is stored as sent, untrimmed.
		if (post == null || member == null || r.param("comment").trim().equals("")) {
			return WebServiceStub.answer("0", "The comment could not be added");
		}
		store.insert("comments", new JSONObject()
				.put("post_id", post.getString("id"))
				.put("member_id", member.getString("id"))
				.put("comment", r.param("comment"))
				.put("created_date", WebServiceStub.now()));
		// Commenting on one's own post creates no notification.
		if (!post.getString("owner_id").equals(member.getString("id"))) {
			store.insert("notifications", new JSONObject()
					.put("member_id", post.getString("owner_id"))
					.put("from_id", member.getString("id"))
					.put("type", "commnent")
					.put("pid", post.getString("id"))
					.put("timeline", post.getString("timeline"))
					.put("like_type", "")
					.put("f_r_id", "")
					.put("message", service.fullName(member) + " commented on your post")
					.put("time", WebServiceStub.now())
					.put("reply_status", "0"));
		}
		return WebServiceStub.answer("1", "Comment added");
	}

	/**
	 * Adds a comment to the challenge cpid; unlike addComment, it notifies no one.
	 */
	private Object addChallengeComment(WebServiceStub.Request r) throws Exception {
		JSONObject challenge = store.find("challenges", "id", r.param("cpid"));
		if (challenge == null || service.member(r.param("member_id")) == null || r.param("comment").trim().equals("")) {
			return WebServiceStub.answer("0", "The comment could not be added");
		}
		store.insert("challenge_comments", new JSONObject()
				.put("challenge_id", challenge.getString("id"))
				.put("member_id", r.param("member_id"))
				.put("comment", r.param("comment"))
				.put("created_date", WebServiceStub.now()));
		return WebServiceStub.answer("1", "Comment added");
	}

}
