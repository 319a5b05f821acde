/*
 * Holds one row of data for the app's lists as plain public string fields, with one constructor
 * per kind of row: profile image, message thread, post with or without reaction counts, weekly
 * challenge entry, comment, search hit, friend and online friend. Each constructor fills only its
 * own group of fields and leaves the rest null, so a reader must use the field group that matches
 * the constructor that built the object. Several groups share a field, such as userId, _fCity,
 * _imageprofile, _name, _date, _comments and _videoThumbnail.
 */
package com.velbebex.styleyourtalentnew.utility;

public class GlobalDatabase {
    /**
     * Every value is kept as a string, counts and flags included, so callers parse numbers such as
     * _likecounts or _views themselves. Any field the chosen constructor does not set is null.
     */
    public String pId, pImage, searchId, searchImage, searchName, searchCity, _fCity, _fOId,
            _fOImage, _fOTime, _fOUsername, _fOnline, msgProfileId, msgUsername, msgUserImage,
            msgData, userId, _fId, _fImage, _fUsername, _video, _khali1, _khali2, _khali3,
            _commentid, _imageprofile, _name, _date, _commentdata, _commentImage, _commentDefault,
            _commentVideoImage, _commentVideoUrl,
            chalngId, userName, videoChallenge, decsChallenge, dateChallenge, imageProfileChallenge,
            challngeLike, chalngeDislike, chalngRating, chalngTotalRate, challngTotalVotes, _videoThumbnail,
            _comments, _ownerId, _postId, _time, _status, _imageposted, _likecounts, _dislikecounts,
            _videoposted, _challenge, _views, _youtube, _isLike, _isDislike,
            _pray, _cry, _love, _finger, _allkindslikes, _alllikes, _alldislikes, _allpray,
            _allcry, _alllove, _allfinger;

    /**
     * Constructors differ only in how many String arguments they take (2, 5, 6, 7, 8, 10, 14, 18
     * or 29), so Java picks one by count alone, and a new constructor with a count already used
     * would not compile. This one sets only pId and pImage, and ViewPagerAdapter loads pImage as
     * each page's picture.
     */
    public GlobalDatabase(String pId, String pImage) {
        this.pId = pId;
        this.pImage = pImage;
    }

    /**
     * Arguments land in fields with other names. userId goes to searchId, myId to userId and fCity
     * to searchCity, so a message row also carries search-style fields.
     */
    public GlobalDatabase(String pId, String userName, String uImage, String lastMsg,
                          String userId, String myId, String fCity) {
        this.msgProfileId = pId;
        this.msgUsername = userName;
        this.msgUserImage = uImage;
        this.msgData = lastMsg;
        this.searchId = userId;
        this.userId = myId;
        this.searchCity = fCity;
    }

    //Post with reaction counts
    public GlobalDatabase(String pId, String ownerId, String pic, String username, String date,
                          String time, String post, String profilePic, String video, String likes,
                          String dislike, String comms, String challng, String views, String isYoutube,
                          String like, String disLike, String thumbnail, String pray, String cry,
                          String love, String finger, String AllkindLikes, String Likes,
                          String DisLikes, String AllPray, String AllCry, String AllLove, String AllFinger) {
        // Sets the same eighteen post fields as the shorter post constructor, then the reaction
        // fields. Note that pic fills _imageprofile while profilePic fills _imageposted.
        this._ownerId = ownerId;
        this._postId = pId;
        this._imageprofile = pic;
        this._name = username;
        this._date = date;
        this._time = time;
        this._status = post;
        this._imageposted = profilePic;
        this._likecounts = likes;
        this._dislikecounts = dislike;
        this._comments = comms;
        this._videoposted = video;
        this._challenge = challng;
        this._views = views;
        this._youtube = isYoutube;
        this._isLike = like;
        this._isDislike = disLike;
        this._videoThumbnail = thumbnail;
        // The pray, cry, love and finger values for this post are stored apart from the
        // All-prefixed totals, which go into the _all fields exactly as given.
        this._pray = pray;
        this._cry = cry;
        this._love = love;
        this._finger = finger;
        this._allkindslikes = AllkindLikes;
        this._alllikes = Likes;
        this._alldislikes = DisLikes;
        this._allpray = AllPray;
        this._allcry = AllCry;
        this._alllove = AllLove;
        this._allfinger = AllFinger;
    }

    //WeeklyChallenge

    public GlobalDatabase(String ChalngeId, String userId, String userName, String video,
                          String videoDec, String date, String uimage, String likes, String disLikes,
                          String rating, String totalrating, String votes, String thumbnail, String comment) {

        // Challenge entries keep their id in chalngId and share userId, _videoThumbnail and
        // _comments with other row kinds.
        this.chalngId = ChalngeId;
        this.userId = userId;
        this.userName = userName;
        this.videoChallenge = video;
        this.decsChallenge = videoDec;
        this.dateChallenge = date;
        this.imageProfileChallenge = uimage;
        this.challngeLike = likes;
        this.chalngeDislike = disLikes;
        this.chalngRating = rating;
        this.chalngTotalRate = totalrating;
        this.challngTotalVotes = votes;
        this._videoThumbnail = thumbnail;
        this._comments = comment;

    }

    //Post
    public GlobalDatabase(String pId, String ownerId, String pic, String username, String date,
                          String time, String post, String profilePic, String video, String likes,
                          String dislike, String comms, String challng, String views, String isYoutube,
                          String like, String disLike, String thumbnail) {
        this._ownerId = ownerId;
        this._postId = pId;
        this._imageprofile = pic;
        this._name = username;
        this._date = date;
        this._time = time;
        this._status = post;
        this._imageposted = profilePic;
        this._likecounts = likes;
        this._dislikecounts = dislike;
        this._comments = comms;
        this._videoposted = video;
        this._challenge = challng;
        this._views = views;
        this._youtube = isYoutube;
        this._isLike = like;
        this._isDislike = disLike;
        this._videoThumbnail = thumbnail;
    }

    //Comment
    public GlobalDatabase(String uID, String cID, String profileImage, String userName, String date,
                          String cData, String commentImage, String cDef, String cVideoUrl, String cVideoImage) {
        // The user id comes first in the argument list, ahead of the comment id, although the
        // comment id is assigned first here. The video URL argument also precedes the video image
        // argument.
        this._commentid = cID;
        this.userId = uID;
        this._imageprofile = profileImage;
        this._name = userName;
        this._date = date;
        this._commentdata = cData;
        this._commentImage = commentImage;
        this._commentDefault = cDef;
        this._commentVideoImage = cVideoImage;
        this._commentVideoUrl = cVideoUrl;
    }

    //Search
    public GlobalDatabase(String id, String imagePath, String Name, String sCity, String fCity) {
        // sCity goes to searchCity and fCity to _fCity, which friend and online-friend rows also
        // fill.
        this.searchId = id;
        this.searchImage = imagePath;
        this.searchName = Name;
        this.searchCity = sCity;
        this._fCity = fCity;
    }

    //Frnds
    public GlobalDatabase(String _fId, String fImage, String city, String fUsername, String video,
                          String loc, String gender, String khali) {
        this._fId = _fId;
        this._fImage = fImage;
        this._fCity = city;
        this._fUsername = fUsername;
        this._video = video;
        // The loc, gender and khali arguments are stored in _khali1, _khali2 and _khali3, in that
        // order.
        this._khali1 = loc;
        this._khali2 = gender;
        this._khali3 = khali;
    }

    //FriendsOnline
    public GlobalDatabase(String fOId, String fImage, String fTime, String fUsername, String fOnline,
                          String fOCity) {
        this._fOId = fOId;
        this._fOImage = fImage;
        this._fOTime = fTime;
        this._fOUsername = fUsername;
        this._fOnline = fOnline;
        // The online friend's city reuses _fCity rather than a field of its own.
        this._fCity = fOCity;
    }
}
