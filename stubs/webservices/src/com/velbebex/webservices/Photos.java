/*
 * Part of the stand-in for the app's PHP web service: a member's photo albums. The cover and profile
 * albums are the photos table; the timeline album is the member's posts that have an image.
 */
package com.velbebex.webservices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Photos {

	private final WebServiceStub service;
	private final Store store;

	Photos(WebServiceStub service) {
		this.service = service;
		store = service.store;
		service.on("viewalbums.php", this::viewAlbums);
		service.on("view_album.php", this::viewAlbum);
		service.on("del_image.php", this::deleteImage);
	}

	/** The album's photos, newest first: photos rows, or for "timeline" the posts with an image. */
	private List<JSONObject> album(String memberId, String album) throws JSONException {
		List<JSONObject> photos = new ArrayList<JSONObject>();
		if (album.equals("timeline")) {
			for (JSONObject post : store.where("posts", "owner_id", memberId)) {
				if (!post.getString("image").equals("")) {
					photos.add(post);
				}
			}
			photos.sort((a, b) -> b.optString("created_date").compareTo(a.optString("created_date")));
		} else {
			for (JSONObject photo : store.where("photos", "member_id", memberId)) {
				if (photo.getString("album").equals(album)) {
					photos.add(0, photo);
				}
			}
		}
		return photos;
	}

	/** Each album's newest picture ("" when it is empty) and its number of photos. */
	private Object viewAlbums(WebServiceStub.Request r) throws Exception {
		JSONObject answer = new JSONObject();
		for (String name : new String[] {"cover", "profile", "timeline"}) {
			List<JSONObject> photos = album(r.param("member_id"), name);
			answer.put(name, photos.isEmpty() ? "" : service.fileUrl(photos.get(0).getString("image")));
			answer.put(name + "count", String.valueOf(photos.size()));
		}
		return answer;
	}

	/** The album's photos; post_id is the photos row's id, or the post's for the timeline album. */
	private Object viewAlbum(WebServiceStub.Request r) throws Exception {
		JSONArray photos = new JSONArray();
		for (JSONObject photo : album(r.param("member_id"), r.param("album"))) {
			photos.put(new JSONObject().put("image_url", service.fileUrl(photo.getString("image")))
					.put("post_id", photo.getString("id")));
		}
		return new JSONObject().put("photos", photos);
	}

	/** Takes the photo out of its album: a photos row goes; a post keeps its text but loses its image. */
	private Object deleteImage(WebServiceStub.Request r) throws Exception {
		String id = r.param("post_id");
		JSONObject photo = store.find("photos", "id", id);
		JSONObject post = store.find("posts", "id", id);
		if (photo != null) {
			store.table("photos").remove(photo);
		} else if (post != null && !post.getString("image").equals("")) {
			post.put("image", "");
		} else {
			return WebServiceStub.answer("0", "Photo not found");
		}
		return WebServiceStub.answer("1", "Photo deleted");
	}
}
