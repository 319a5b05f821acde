/*
 * Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm is not served by a
 * registry this build reaches). Only the members the app calls: register() answers a
 * registration id made once for this install, getMessageType() reads a push's message_type.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * Unlike Play services, which asks Google's servers, senderIds are ignored and the id is
	 * local.
	 */
	public String register(String... senderIds) throws IOException {
		SharedPreferences install = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
		String id = install.getString("registration_id", "");
		if (id.equals("")) {
			id = "gcm-" + UUID.randomUUID();
			install.edit().putString("registration_id", id).commit();
		}
		return id;
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
