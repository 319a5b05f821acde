/*
 * Lets the signed-in user find other members in two ways: by typing into an autocomplete box, or
 * by running a keyword search whose results fill a list. On start, GetFriendsList fetches every
 * user with an empty search word into GlobalArraylists.arrFriendsComments, and
 * GlobalDatabaseAdapter then filters those names by prefix as the user types. Pressing the search
 * button hides the keyboard and runs GetSearchPeople, which fills arrGetSearchPeople;
 * CustomSearchAdapter renders that list. Picking a person from either the suggestions or the
 * results writes FID and FIMAGE into the "USER" preferences and opens FriendProfile.
 * ServiceCheckOnline is started in onResume and stopped in onPause, so it runs only while this
 * screen is in the foreground.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.GlobalDatabase;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class Search People, which enables to search people for the corresponding user
 * when user typed, then auto completion will happen based on that arraylist,
 * it will retrieve based on search word and list it.
 */
public class SearchPeople extends Activity implements View.OnClickListener {

// Declaration of Shared Preferences, images, views based on resource file
    private ListView listSearch;
    private AutoCompleteTextView editSearch;
    private SharedPreferences shp;
    private ProgressBar progressSearch;
    private Button btnSearch;
    /**
     * fId is filled by the suggestion filter when a suggestion is turned into text, and starts as
     * "" so it is never null; searchData holds the text captured when the search button was
     * pressed.
     */
    private String getUserId, searchData, fId = "";
    private ImageView imageBackSearch;

/**
 * start of the onCreate method and here set the layout
 *
 * @param savedInstanceState is the instance of bundle
 */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.search_people);
        shp = getSharedPreferences("USER", MODE_PRIVATE);
        // getUserId here is read from the USERIDNEW key, defaulting to "", and is sent as
        // member_id in both search requests.
        getUserId = shp.getString("USERIDNEW", "");

        init();

        // Starts loading the full user list at once, so the autocomplete suggestions become
        // available as soon as this fetch finishes.
        new GetFriendsList().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopService in onPause, so the online-check service runs only while this
        // activity is visible.
        startService(new Intent(this, ServiceCheckOnline.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopService(new Intent(this, ServiceCheckOnline.class));
    }

    /**
     * in this method we initialize all the views of the xml layout
     * and it implement onItemClick listener on list of people arraylist where it
     * add the profile id of the corresponding user and profile image in shared prefs
     */

    void init() {
        listSearch = (ListView) findViewById(R.id.listSearch);
        progressSearch = (ProgressBar) findViewById(R.id.progressSearch);
        imageBackSearch = (ImageView) findViewById(R.id.imageBackSearch);
        editSearch = (AutoCompleteTextView) findViewById(R.id.editSearch);

        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        imageBackSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes arrGetSearchPeople, the same list CustomSearchAdapter draws, so
                // the stored FID and FIMAGE belong to the row that was tapped.
                shp.edit().putString("FID", GlobalArraylists.arrGetSearchPeople.get(position).searchId)
                        .putString("FIMAGE", GlobalArraylists.arrGetSearchPeople.get(position).searchImage).commit();
                startActivity(new Intent(SearchPeople.this, FriendProfile.class));
            }
        });
    }

    /**
     * Here it is implementing View.OnClickListener method
     * But there are some operations and called web service onClick events of particular views.
     * Here, based on the view (btnSearch), it will call the web service for the corresponding
     * user and retrieve the data from the JSON and assign that data to the arraylist
     * (GlobalArraylists.arrGetSearchPeople)
     *
     * @param v the view
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSearch:

                try {
                    // getCurrentFocus() returns null when no view has focus; the empty catch
                    // swallows the resulting exception so the search still runs.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {

                }

                // The text is captured on the UI thread before the task starts, because
                // doInBackground reads searchData and must not touch the view.
                searchData = editSearch.getText().toString();
                // here it calls AsyncTask call users profile web service based on the searched condition
                new GetSearchPeople().execute();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() already finishes the activity by default; the call that follows
        // replaces the default exit animation with the slide-right transition.
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * class which extends ArrayAdapter for AutoCompleteTextView
     * it overrides getView and getFilter to suggest users
     * whose username starts with the typed text
     */

    public class GlobalDatabaseAdapter extends ArrayAdapter<GlobalDatabase> {
        private final String MY_DEBUG_TAG = "GlobalDatabaseAdapter";
        /**
         * items is the list handed to the adapter, which here is
         * GlobalArraylists.arrFriendsComments itself, so clear() and add() in publishResults
         * rewrite that shared list.
         */
        private ArrayList<GlobalDatabase> items;
        private ArrayList<GlobalDatabase> itemsAll;
        private ArrayList<GlobalDatabase> suggestions;
        private int viewResourceId;

        public GlobalDatabaseAdapter(Context context, int viewResourceId, ArrayList<GlobalDatabase> items) {
            super(context, viewResourceId, items);
            this.items = items;
            // A shallow snapshot of the complete list taken at construction time; filtering always
            // scans this copy, so earlier narrowing of items never hides names from later
            // searches.
            this.itemsAll = (ArrayList<GlobalDatabase>) items.clone();
            this.suggestions = new ArrayList<GlobalDatabase>();
            this.viewResourceId = viewResourceId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.custom_msgmain, null);
            }

            TextView textNameMsgMain = (TextView) v.findViewById(R.id.textNameMsgMain);

            ImageView imageMsgMain = (ImageView) v.findViewById(R.id.imageMsgMain);
            if (textNameMsgMain != null) {
                // Reads the shared list by position; because publishResults rewrites that same
                // list, the position lines up with the suggestion currently shown.
                textNameMsgMain.setText(GlobalArraylists.arrFriendsComments.get(position)._fUsername);
            }
            Picasso.with(SearchPeople.this).load(GlobalArraylists.arrFriendsComments.get(position)._fImage)
                    .into(imageMsgMain);
            // Tapping a suggestion row opens the profile directly, using the same FID/FIMAGE
            // hand-off as the results list.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shp.edit().putString("FID", GlobalArraylists.arrFriendsComments.get(position)._fId).putString("FIMAGE", GlobalArraylists.arrFriendsComments.get(position)._fImage).commit();
                    startActivity(new Intent(SearchPeople.this, FriendProfile.class));
                }
            });
            return v;
        }

        @Override
        public Filter getFilter() {
            return nameFilter;
        }

        Filter nameFilter = new Filter() {
            @Override
            public String convertResultToString(Object resultValue) {
                String str = ((GlobalDatabase) (resultValue))._fUsername;
                // Side effect: whenever a suggestion is converted to text, the id of that
                // suggestion is also remembered in fId.
                fId = ((GlobalDatabase) (resultValue))._fId;
                return str;

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread. The match is a case-insensitive prefix test,
                // for example typing "an" against Anna, Ben and anita keeps Anna and anita. A null
                // constraint returns empty results, which publishResults ignores.
                if (constraint != null) {
                    // a fresh list: the one handed to publishResults is not changed on this thread
                    suggestions = new ArrayList<GlobalDatabase>();
                    for (GlobalDatabase name : itemsAll) {
                        if (name._fUsername.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            suggestions.add(name);
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                    return filterResults;
                } else {
                    return new FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<GlobalDatabase> filteredList = (ArrayList<GlobalDatabase>) results.values;
                // When nothing matches, count is 0 and the list is left as it was, so the previous
                // suggestions stay in place instead of being cleared.
                if (results != null && results.count > 0) {
                    clear();
                    for (GlobalDatabase c : filteredList) {
                        add(c);
                    }
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * GetFriendsList class extends AsyncTask.
     * here call the web service based on the corresponding
     * user id and retrieve the data from the json and assign
     * that data to the arraylist (arrFriendsComments)
     */
    private class GetFriendsList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressSearch.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            //Creating service handler class instance
            String url = Webservices.BASE_URL + Webservices.GET_SEARCH + "member_id=" + getUserId + "&searchword=";
            ServiceHandler service = new ServiceHandler();
            String jsonStr = service.makeServiceCall(url, 1);
            try {
                //clear the arraylist
                GlobalArraylists.arrFriendsComments.clear();
                //JSONArray and JSONObject are used to parse the data
                JSONObject jsonObject = new JSONObject(jsonStr);
                JSONArray jsonArray = jsonObject.getJSONArray("users");
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String image = jsonObject.getString("image");
                    String city = jsonObject.getString("city");
                    String username = jsonObject.getString("username");

                    // These entries use the eight-argument GlobalDatabase constructor; the adapter
                    // later reads _fId, _fUsername and _fImage from them.
                    GlobalArraylists.arrFriendsComments.add(new
                            GlobalDatabase(id, image, city, username, "", "", "", ""));
                }
            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            progressSearch.setVisibility(View.GONE);
// set adapter for the corresponding arraylists
            editSearch.setAdapter(new GlobalDatabaseAdapter(SearchPeople.this,
                    R.layout.custom_msgmain, GlobalArraylists.arrFriendsComments));

            super.onPostExecute(result);
        }
    }


    /**
     * CustomSearchAdapter class which extends BaseAdapter,
     * helps to show the size of the array list from web service and it shows the data
     * from getView method
     */
    class CustomSearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Sized from arrGetSearchPeople, which GetSearchPeople replaces as a whole before
            // setting a new instance of this adapter.
            return GlobalArraylists.arrGetSearchPeople.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new custom_search row is inflated on every call; convertView is not reused.
            View view = ((LayoutInflater) getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.custom_search, null);
            ImageView imageSeachPeople = (ImageView) view.findViewById(R.id.imageSeachPeople);
            TextView textSearchName = (TextView) view.findViewById(R.id.textSearchName);
            TextView textSearchCity = (TextView) view.findViewById(R.id.textSearchCity);

            textSearchName.setText(GlobalArraylists.arrGetSearchPeople.get(position).searchName);
            // An empty city is set as is, so the row shows nothing rather than "()"; a non-empty
            // city appears in parentheses, e.g. "(Rome)".
            if (GlobalArraylists.arrGetSearchPeople.get(position).searchCity.equals("")) {
                textSearchCity.setText(GlobalArraylists.arrGetSearchPeople.get(position).searchCity);
            } else {
                textSearchCity.setText("(" + GlobalArraylists.arrGetSearchPeople.get(position).searchCity + ")");
            }

            String path = GlobalArraylists.arrGetSearchPeople.get(position).searchImage;
            Picasso.with(SearchPeople.this).load(path)
                    .into(imageSeachPeople);
            return view;
        }
    }

    /**
     * class extends AsyncTask and we call web service to get the users
     * matching the search word.
     * This data is stored to the arraylist (arrGetSearchPeople)
     */
    private class GetSearchPeople extends AsyncTask<Void, Void, Void> {
        // filled in the background, taken into arrGetSearchPeople on the UI thread
        private ArrayList<GlobalDatabase> people = new ArrayList<GlobalDatabase>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressSearch.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            String url = null;
            try {
                url = Webservices.BASE_URL + Webservices.GET_SEARCH + "member_id="
                        + getUserId + "&searchword=" +
                        URLEncoder.encode(searchData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            //Creating service handler class instance
            ServiceHandler service = new ServiceHandler();
            String jsonStr = service.makeServiceCall(url, 1);
            try {
                //JSONArray and JSONObject are used to parse the data
                JSONObject jsonObject = new JSONObject(jsonStr);
                JSONArray jsonArray = jsonObject.getJSONArray("users");
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String image = jsonObject.getString("image");
                    String city = jsonObject.getString("city");
                    String username = jsonObject.getString("username");

                    // Entries here use the five-argument GlobalDatabase constructor, which
                    // CustomSearchAdapter reads through searchName, searchCity and searchImage;
                    // the id is passed twice.
                    people.add(new GlobalDatabase(id, image, username, city, id));
                }
            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            progressSearch.setVisibility(View.GONE);
            // The shared list is replaced on the UI thread, and a fresh adapter is set right
            // after, so the list view redraws from the new data in one step.
            GlobalArraylists.arrGetSearchPeople.clear();
            GlobalArraylists.arrGetSearchPeople.addAll(people);
            // set adapter for the corresponding arraylist
            listSearch.setAdapter(new CustomSearchAdapter());
            super.onPostExecute(result);
        }
    }
}
