/*
 * Lists relative endpoint paths that callers append to BASE_URL before adding their own query
 * values. Paths ending in "?" expect name=value pairs to follow, and paths ending in "=" expect a
 * single value for the parameter they name. Two paths end with neither and take no query. All are
 * public static and not final, so assigning any of them changes every later request that reads it.
 */
package com.velbebex.styleyourtalentnew.utility;

public class Webservices {
    /**
     * Every other constant is relative to this base, so pointing the app at another server means
     * changing only this value.
     */
    public static String BASE_URL = "https://api.example/webservices/";

    public static String LOGIN = "login_service.php?";
    public static String REGISTER = "register_service.php?";
    public static String FORGOT_PASSWORD = "forgot_password.php?";

    public static String GET_PROFILE = "view_profile.php?";
    public static String POST_PROFILE = "updateprofile_service.php?";
    /**
     * Appending member id 42 to GET_PROFILEImage gives profileimg_service.php?member_id=42 after
     * the base.
     */
    public static String GET_PROFILEImage = "profileimg_service.php?member_id=";
    public static String GET_FRIENDS = "friends_service.php?member_id=";

    public static String POST_STATUS = "add_status.php?";
    /**
     * GET_STATUS and SINGLE_POST both call posts_service.php. GET_STATUS fixes member_id as the
     * first parameter, while SINGLE_POST leaves the whole query to the caller.
     */
    public static String GET_STATUS = "posts_service.php?member_id=";
    public static String POST_LIKES = "like_service.php?";
    public static String POST_DISLIKES = "unlike_service.php?";

    public static String GET_COMMENTS = "view_comments.php?post_id=";
    public static String POST_COMMENT = "add_comment_service.php?";
    public static String GET_SEARCH = "search.php?";
    /**
     * ADD_FRIEND and GET_ACCEPTREQST name the same script, as do UN_FRIEND and GET_REJECTREQST, so
     * only the parameters a caller appends tell the requests apart.
     */
    public static String ADD_FRIEND = "friend_request.php?";

    public static String UN_FRIEND = "unfriend_service.php?";
    public static String CHECK_FRIENDS = "check_friend.php?";

    public static String VIDEO_CHALENGE = "view_challange.php?";
    public static String POSTVIDEO_CHALENGE = "add_challange.php?";

    public static String POST_CHALLENGELIKES = "chlike.php?";
    public static String POST_CHALLENGEDISLIKES = "chunlike.php?";
    public static String GET_CHALLENGEDISCOMMENTS = "chcomments.php?cpid=";
    public static String POST_CHALLENGEDISCOMMENTS = "chcomment.php?";
    public static String GET_CHALLENGELIKES = "ch_like_users.php?";
    public static String DELETE_CHALLENGE = "challange_delete.php?challange_id=";

    public static String GET_ALBUMS = "viewalbums.php?member_id=";
    public static String GET_PICS = "view_album.php?";
    public static String GET_MAINMSGS = "view_messages.php?member_id=";
    public static String GET_UNREADMSG = "unread.php?member_id=";
    public static String GET_ALLMSGS = "view_messages_chat.php?";
    public static String POST_MESSAGE = "send_message.php?";
    public static String GET_FRIENDREQUETS = "friends_requestview_service.php?member_id=";
    public static String GET_ACCEPTREQST = "friend_request.php?";
    public static String GET_REJECTREQST = "unfriend_service.php?";

    public static String GET_NOTIFICATIONS = "notification.php?member_id=";
    public static String GET_DELETENOTIFICATIONS = "notification_delete.php?";
    public static String GET_VIEWEDUSERS = "viewed_user.php?member_id=";
    /**
     * POST_INTERESTED and POST_UNINTERESTED share one script, so the query the caller appends must
     * carry the difference.
     */
    public static String POST_INTERESTED = "interested.php?";
    public static String POST_UNINTERESTED = "interested.php?";
    public static String POST_COUNTVIEWUPDATED = "view_profile_count.php?";

    /**
     * No "?" ends this path, so a caller that adds parameters must supply the "?" itself.
     */
    public static String GET_TRENDINGUSER = "trendinguser.php";
    public static String GET_CHALLENGEWINNER = "challengewinner.php";
    public static String GET_PEOPLEKNOW = "people_know.php?member_id=";
    public static String GET_ALLLIKES = "like_service_users.php?";
    public static String GET_CHATWITHYOU = "notification_reply.php?";
    public static String POST_VIEWUPDATE = "view_updates.php?pid=";
    /**
     * Main-feed votes and challenge votes go to the same rating script.
     */
    public static String POST_MAINVOTE = "rate_video.php?";
    public static String POST_CHALLVOTE = "rate_video.php?";
    public static String GET_NEW_POSTS = "newposts.php?";
    public static String DELETE_NEW_POSTS = "newposts_delete.php?";

    public static String SHARE_POST = "share.php?";
    public static String DELETE_UNREAD_MSGS = "unread_delete.php?";
    public static String ONLINE_FRIENDS = "online_friends.php?member_id=";
    public static String UPDATE_CHAT_STATUS = "update_chat_status.php?member_id=";

    public static String DELETE_PHOTO = "del_image.php?post_id=";
    public static String SINGLE_POST = "posts_service.php?";
    public static String UPDATE_STATUS = "update_post.php?";

    public static String MESSAGE_DELETE = "view_message_delete.php?id=";
    public static String POST_CHANGEPASSWORD = "change_password.php?";
    public static String LOGOUT = "logout.php?";

    public static String POST_REPORTPOST = "flag_post.php?";
    public static String POST_REPORTUSER = "flag_user.php?";
    public static String FIND_FRIEND = "find_friend.php?gender=";
    public static String FINDFRIEND_REQUEST = "findfriend_request.php?";
    /**
     * The view, accept and reject constants take the f_r_id of a request, while the pending list
     * takes the member's id.
     */
    public static String FINDFRIEND_REQUEST_VIEW = "findfriend_request_view.php?f_r_id=";
    public static String FINDFRIEND_REQUEST_ACCEPT = "findfriend_request_accept.php?f_r_id=";
    public static String FINDFRIEND_REQUEST_REJECT = "findfriend_request_reject.php?f_r_id=";
    public static String FINDFRIEND_REQUEST_PENDING = "findfriend_request_pending.php?member_id=";
}
