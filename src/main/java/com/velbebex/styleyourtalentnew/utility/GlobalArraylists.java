/*
 * Static fields that act as process-wide shared state. Screens write a value or fill a list, and
 * later screens read it. There is no locking or reset here, so values last until the process ends
 * or a caller clears them.
 */
package com.velbebex.styleyourtalentnew.utility;

import java.util.ArrayList;

/**
 * The lists and values the screens share while the app runs.
 */
public class GlobalArraylists {

	public static String GCM_ID = "";
	/**
	 * MainScreen compares this to "gcm" to decide whether to open the Friends tab.
	 */
	public static String CHECK_NOTF = "";
	public static String CHECK_FRIENDS_USER = "";

	/**
	 * Comments reads this once at start: "c" picks the challenge endpoints, and any other value
	 * picks the post endpoints.
	 */
	public static String commentType = "";
	public static String commentNotfType = "";
	public static String commentTypeNotf = "";
	public static String commentFriendsProfile = "";

	public static String photoTitle = "";
	public static String photoType = "";
	/**
	 * The counts are kept as strings and start at "0".
	 */
	public static String COVER_COUNT = "0";
	public static String PROFILE_COUNT = "0";
	public static String TIMELINE_COUNT = "0";

	/**
	 * Each list is created once and shared, so a screen that clears or refills one changes it for
	 * every reader. FindFriendTest clears three of them before each test.
	 */
	public static ArrayList<GlobalDatabase> arrPicturegram = new ArrayList<GlobalDatabase>();
	public static ArrayList<GlobalDatabase> arrLikesDislikes = new ArrayList<GlobalDatabase>();
	public static ArrayList<GlobalDatabase> arrVideoChallenge = new ArrayList<GlobalDatabase>();
	public static ArrayList<GlobalDatabase> arrMainMessages = new ArrayList<GlobalDatabase>();
	public static ArrayList<GlobalDatabase> arrMesgsDisplay = new ArrayList<GlobalDatabase>();
	public static ArrayList<GlobalDatabase> arrMesgsDisplayCheck = new ArrayList<GlobalDatabase>();
	public static ArrayList<GlobalDatabase> arrOnlineFriends = new ArrayList<GlobalDatabase>();
	public static ArrayList<GlobalDatabase> arrFindFrnds = new ArrayList<GlobalDatabase>();
	public static ArrayList<GlobalDatabase> arrAcceptRqstFrnds = new ArrayList<GlobalDatabase>();
	public static ArrayList<GlobalDatabase> arrPendingRequests = new ArrayList<GlobalDatabase>();
	public static ArrayList<GlobalDatabase> arrAllPhotos = new ArrayList<GlobalDatabase>();
	public static ArrayList<GlobalDatabase> arrGetSearchPeople = new ArrayList<GlobalDatabase>();
	public static ArrayList<GlobalDatabase> arrFriendsComments = new ArrayList<GlobalDatabase>();
	public static ArrayList<GlobalDatabase> arrFriendRequests = new ArrayList<GlobalDatabase>();
	public static ArrayList<GlobalDatabase> arrFriends = new ArrayList<GlobalDatabase>();
}
