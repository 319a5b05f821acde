/*
 * Shows the signed-in user's pending friend requests in a list and lets them accept or reject each
 * one. GetRequestsFriends runs from onCreate and fills the shared
 * GlobalArraylists.arrFriendRequests from the web service, then onPostExecute either attaches
 * CustomRequestAdapter or shows the empty-state text. Each row's buttons copy that row's friend id
 * and image into the activity fields fid and fImage, then start RequestAccept or RequestReject,
 * which read those fields to build their URLs. A successful accept stores the friend in the "USER"
 * preferences and opens FriendProfile; a successful reject returns to MainScreen; either success
 * closes this screen.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.GlobalDatabase;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RequestActivity class shows the friend requests received by the user
 * in a custom list view and lets the user accept or reject each of them
 */
public class RequestActivity extends Activity {

    /**
     * declared name for the ProgressBar
     * declared name for the textNoDataFriendReqst TextView
     * declared name for the List view
     * declared name for the SharedPreferences
     * declared name for the CustomRequestAdapter
     */
    private ProgressBar progressReqstFriends;
    private TextView textNoDataFriendReqst;
    private ListView listFriendRequests;
    /**
     * Opened on the "USER" file; it supplies both user ids here and later receives FID and FIMAGE
     * after an accept.
     */
    private SharedPreferences shp;
    private CustomRequestAdapter adapter;

    /**
     * initialization of the String data
     */
    String getUserId, fid, getUserIdNew, fImage;

    //start of onCreate method in which the layout file sets
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.requests_layout);

        // Created before any data arrives, but attached to the list only in
        // GetRequestsFriends.onPostExecute, once the fetch has found at least one request.
        adapter = new CustomRequestAdapter();
        shp = getSharedPreferences("USER", Context.MODE_PRIVATE);
        // Both ids default to "" when absent; the fetch uses getUserIdNew, and onPostExecute shows
        // the list only when the two ids are equal.
        getUserId = shp.getString("USERID", "");
        getUserIdNew = shp.getString("USERIDNEW", "");
        init();
        // Must run after init(), because onPreExecute and onPostExecute touch the views that
        // init() looks up.
        new GetRequestsFriends().execute();
    }

    /**
     * in this method we initialize all the views of the xml layout
     */
    void init() {
        progressReqstFriends = (ProgressBar) findViewById(R.id.progressReqstFriends);
        textNoDataFriendReqst = (TextView) findViewById(R.id.textNoDataFriendReqst);
        listFriendRequests = (ListView) findViewById(R.id.listFriendRequests);
    }

    /**
     * Custom adapter class which induce custom layout for the listview and
     * displays the friend requests of the particular user
     */
    class CustomRequestAdapter extends BaseAdapter {

        /**
         * get count method helps to get size of elements in array list.
         *
         * @return the size of the arraylist.
         */
        @Override
        public int getCount() {
            // Reads the shared static list directly, so the row count always follows whatever
            // GetRequestsFriends last stored there.
            return GlobalArraylists.arrFriendRequests.size();
        }

        /**
         * Optional: it helps to get particular item based on given position.
         *
         * @param position the position of particular element
         * @return the element in particular position.
         */
        @Override
        public Object getItem(int position) {
            // Returns the position rather than the request object; getView indexes
            // arrFriendRequests itself and never calls getItem.
            return position;
        }

        /**
         * Optional: It helps to get row position in listview
         *
         * @param position the position of particular element
         * @return the list view row position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * getView method of BaseAdapter.
         * it helps to render the custom layout in list view
         *
         * @param position the position of particular element
         * @param convertView the recycled row view
         * @param parent the ViewGroup
         * @return the custom view for listview.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is not reused, so every call inflates a new custom_msgmain row with
            // freshly bound buttons.
            View view = ((LayoutInflater) getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.custom_msgmain, null);
            ImageView imageMsgMain = (ImageView) view.findViewById(R.id.imageMsgMain);
            TextView textNameMsgMain = (TextView) view.findViewById(R.id.textNameMsgMain);
            TextView textDataMsgMain = (TextView) view.findViewById(R.id.textDataMsgMain);

            LinearLayout llAcceptReject = (LinearLayout) view.findViewById(R.id.llAcceptReject);
            // The accept/reject bar is switched on here because this screen always needs it,
            // whatever the layout's default visibility is.
            llAcceptReject.setVisibility(View.VISIBLE);
            Button btnRqstAccept = (Button) view.findViewById(R.id.btnRqstAccept);
            Button btnRqstReject = (Button) view.findViewById(R.id.btnRqstReject);

            //setOnClickListener for the button request accept
            btnRqstAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's id and image are copied into activity-wide fields at click time;
                    // the task started next reads fid on its background thread, so these
                    // assignments have to come before execute().
                    fid = GlobalArraylists.arrFriendRequests.get(position).msgProfileId;
                    fImage = GlobalArraylists.arrFriendRequests.get(position).msgUserImage;
                    Log.i("------------", fid);
                    // The row position is passed along, but the accept request itself is built
                    // only from getUserIdNew and fid.
                    new RequestAccept(position).execute();
                }
            });

            //setOnClickListener for the button request reject
            btnRqstReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fid = GlobalArraylists.arrFriendRequests.get(position).msgProfileId;
                    fImage = GlobalArraylists.arrFriendRequests.get(position).msgUserImage;
                    // Reject relies on the same shared fid as accept, so whichever button was
                    // pressed last determines the friend both tasks send.
                    new RequestReject().execute();
                }
            });

            Picasso.with(RequestActivity.this)
                    .load(GlobalArraylists.arrFriendRequests.get(position).msgUserImage)
                    .into(imageMsgMain);
            textNameMsgMain.setText(GlobalArraylists.arrFriendRequests.get(position).msgUsername
                    + " sends friend request");
            // Row text combines the username with a fixed phrase, and msgData is wrapped in
            // parentheses, e.g. "(Paris)".
            textDataMsgMain.setText("(" + GlobalArraylists.arrFriendRequests.get(position).msgData + ")");

            return view;
        }
    }

    /**
     * class extends async task and we call web service to get the friend
     * requests of the user (ids, username, image and city)
     * and store it to arraylist. This data is shown by the CustomRequestAdapter
     */

    private class GetRequestsFriends extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressReqstFriends.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            //Creating service handler class instance
            ServiceHandler service = new ServiceHandler();
            // The user id goes straight onto the end of the GET_FRIENDREQUETS path, with no
            // parameter name added here.
            String url = Webservices.BASE_URL + Webservices.GET_FRIENDREQUETS + getUserIdNew;
            String jsonStr = service.makeServiceCall(url, 1);
            try {
                //clear the arraylist
                GlobalArraylists.arrFriendRequests.clear();

                //JSONArray and JSONObject are used to parse the data
                JSONArray jsonArray = new JSONObject(jsonStr).getJSONArray("friends");

                // Each element of "friends" must have friend_id, username, city and image; a
                // missing key throws JSONException, which stops the loop and keeps only the rows
                // parsed before it.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String profileid = jsonObject.getString("friend_id");
                    String username = jsonObject.getString("username");
                    String city = jsonObject.getString("city");
                    String profileimage = jsonObject.getString("image");

                    // Three trailing empty strings fill the remaining GlobalDatabase fields, which
                    // this screen never reads.
                    GlobalArraylists.arrFriendRequests.add(new GlobalDatabase(profileid, username,
                            profileimage, city, "", "", ""));
                }
            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            progressReqstFriends.setVisibility(View.GONE);
            // Case choice: if the stored USERID and USERIDNEW differ, the empty-state text is
            // shown whatever was fetched. Otherwise the list is shown only when it is non-empty
            // and its first entry has a non-empty id; an empty "friends" array or a failed parse
            // falls through to the empty-state text.
            if (!getUserId.equals(getUserIdNew)) {
                textNoDataFriendReqst.setVisibility(View.VISIBLE);
            } else if (!GlobalArraylists.arrFriendRequests.isEmpty()
                    && !GlobalArraylists.arrFriendRequests.get(0).msgProfileId.equals("")) {
                // The adapter is attached only here, after the list has been filled on the
                // background thread, so the first layout pass already sees the final count.
                listFriendRequests.setAdapter(adapter);
            } else {
                textNoDataFriendReqst.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * class extends AsyncTask and we call web service for the Request Accept.
     * We pass two parameters to this webservice (logged_in_username and
     * page_owner). On success the friend's profile is opened,
     * otherwise the returned message is shown
     */
    private class RequestAccept extends AsyncTask<Void, Void, Void> {

        ProgressDialog progress;
        /**
         * msg starts as "Fatal Error" and type_id as null, so a reply that fails to parse leads
         * onPostExecute to the failure branch, where it shows "Fatal Error".
         */
        String type_id, member_id, msg = "Fatal Error";
        int pos;

        /**
         * pos holds the clicked row index for this task; nothing in the request or the result
         * handling reads it.
         */
        public RequestAccept(int pos) {
            this.pos = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressReqstFriends.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The URL carries the current user as logged_in_username, the clicked requester (fid)
            // as page_owner, and a fixed page value that selects the add-as-friend action on the
            // server.
            String url = Webservices.BASE_URL + Webservices.GET_ACCEPTREQST
                    + "logged_in_username=" + getUserIdNew + "&page_owner=" + fid
                    + "&page=vpb_request_add_as_friend";
            ServiceHandler service = new ServiceHandler();
            String jsonStr = service.makeServiceCall(url, 1);
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                type_id = jsonObject.getString("type_id");
                // msg is read only after type_id; if "type_id" is missing, the exception skips
                // this line and the "Fatal Error" default is kept.
                msg = jsonObject.getString("msg");
            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressReqstFriends.setVisibility(View.GONE);
            // Only the literal "1" counts as success; the comparison is written with the constant
            // first, so a null type_id just selects the else branch.
            if ("1".equals(type_id)) {
                Toast.makeText(getApplicationContext(), msg, 1000).show();
                // remember the accepted friend for the profile screen
                shp.edit().putString("FID", fid).putString("FIMAGE", fImage).commit();
                // A shared static flag is set before FriendProfile starts; it must be assigned
                // before startActivity so the new screen sees it.
                GlobalArraylists.CHECK_NOTF = "data";
                // when user clicks the accept button then it shows her friend profile
                startActivity(new Intent(RequestActivity.this, FriendProfile.class));
                // finish() removes this screen from the back stack, so Back from FriendProfile
                // does not come back to a request that has already been handled.
                finish();
            } else {
                Toast.makeText(getApplicationContext(), msg, 1000).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * class which deal with the reject friend request click event.
     * This class calls the web service based on particular friend id (which assign earlier).
     * On success it returns to the main screen,
     * otherwise the returned message is shown
     */
    private class RequestReject extends AsyncTask<Void, Void, Void> {

        ProgressDialog progress;
        /**
         * Same defaults as in RequestAccept: when parsing fails, type_id stays null and the toast
         * shows "Fatal Error".
         */
        String type_id, member_id, msg = "Fatal Error";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressReqstFriends.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Same parameters as the accept call; only the endpoint constant and the page value
            // differ, here selecting the cancel-friendship action.
            String url = Webservices.BASE_URL + Webservices.GET_REJECTREQST
                    + "logged_in_username=" + getUserIdNew + "&page_owner=" + fid
                    + "&page=vpb_request_cancel_friendship";
            ServiceHandler handler = new ServiceHandler();
            String jsonStr = handler.makeServiceCall(url, 1);
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                type_id = jsonObject.getString("type_id");
                msg = jsonObject.getString("msg");
            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressReqstFriends.setVisibility(View.GONE);

            // Success shows the server message and moves to MainScreen; any other type_id,
            // including null, only shows the message and keeps this list open.
            if ("1".equals(type_id)) {
                Toast.makeText(getApplicationContext(), msg, 1000).show();
                // when user clicks the reject button then it shows her Main screen
                startActivity(new Intent(RequestActivity.this, MainScreen.class));
                // After a successful reject the screen closes rather than refreshing, so the
                // rejected row is never removed from the list on screen.
                finish();
            } else {
                Toast.makeText(getApplicationContext(), msg, 1000).show();
            }
            super.onPostExecute(result);
        }
    }


}
