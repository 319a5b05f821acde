/*
 * Shared constants: key names for member, message, friend, post and type values, plus a server URL
 * and sender id for GCM registration.
 */
package com.velbebex.styleyourtalentnew;

public interface ApplicationConstants
{
	public static final String MEMBERID_KEY="member_id";
	public static final String MSG_KEY="message";
	public static final String GROUPTYPE_KEY="timeline";
	public static final String FRIEND_KEY="friend_id";
	public static final String POSTID_KEY="post_id";
	public static final String TYPE_KEY="type";
	public static final String F_KEY="f_r_id";
	
	static final String APP_SERVER_URL = "http://192.168.2.4:9000/gcm/gcm.php?shareRegId=true";
	static final String GOOGLE_PROJ_ID = "YOUR_GCM_SENDER_ID";
}
