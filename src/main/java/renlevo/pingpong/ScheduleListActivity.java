/*
 * Shows match schedules in seven tabs, one fragment per category, and offers player-name search
 * across them. Each fragment loads its list over HTTP, sorts it by date, and can poll live scores
 * for matches that are due, updating rows in place. Category tabs copy complete matches into the
 * static fullScheduleList, which the SearchView reads through a MatrixCursor whose _ID is an index
 * into that list. While the activity is resumed, MyHandler polls the current tab's scores every 60
 * seconds. Other messages on the public handler set SectionsPagerAdapter fields and call
 * notifyDataSetChanged, and getItemPosition then reloads chosen tabs.
 */
package renlevo.pingpong;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.avos.avoscloud.AVAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import renlevo.adapter.FullScheduleAdapter;
import renlevo.adapter.MyCursorAdapter;
import renlevo.http.AsyncHttpClientUtils;
import renlevo.http.JsonResponseHandler;
import renlevo.model.Schedule;
import renlevo.ui.widget.DividerItemDecoration;
import renlevo.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleListActivity extends ActionBarActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private SimpleCursorAdapter mAdapter;
    /**
     * Static, so it is shared by every fragment and outlives any one activity instance. This file
     * only appends to it or overwrites an entry in place, so an index handed out as a suggestion
     * _ID keeps pointing to the same match slot.
     */
    private static List<Schedule> fullScheduleList = new ArrayList<>();
    private static final int MSG_AUTO_REQUEST = 1;
    /**
     * Reassigned in each onCreate. Messages whose what is not MSG_AUTO_REQUEST must carry a Bundle
     * with race_type, tab_type and fromDetail, which MyHandler copies into the pager adapter.
     */
    public static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_list);

        handler = new MyHandler(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With seven tabs this keeps six pages off screen, so all fragments are created together.
        // Each one starts its own load, and notifyDataSetChanged can reach all of them through
        // getItemPosition.
        mViewPager.setOffscreenPageLimit(mSectionsPagerAdapter.getCount()-1);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        tabs.setViewPager(mViewPager);

        // start support search bar
        final String[] from = new String[] {
                "type",
                "playerA",
                "playerB",
                "playerA1",
                "playerB1"
        };
        final int[] to = new int[] {
                R.id.tv_nameA,
                R.id.tv_nameB
        };
        // Suggestions start with no cursor. populateAdapter supplies one on every change to the
        // query text.
        mAdapter = new MyCursorAdapter(this, R.layout.item_search_schedule, null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    }

    protected void onPause() {
        super.onPause();
        // Drops the pending score poll so no requests run while paused. onResume arms a new one.
        handler.removeMessages(MSG_AUTO_REQUEST);
        //统计
        AVAnalytics.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        // The first poll comes one minute after resuming. After that MyHandler re-posts the
        // message itself, so only one poll is pending at a time.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_AUTO_REQUEST), 60*1000);
        //统计
        AVAnalytics.onResume(this);
    }

    /**
     * Rebuilds the suggestion rows from fullScheduleList. Column order must match the addRow
     * arrays below, and _ID carries the list index that the suggestion and submit listeners read
     * back. Only the query is lowercased; the player names are compared as stored.
     */
    private void populateAdapter(String query) {
        final MatrixCursor c = new MatrixCursor(new String[]{
                BaseColumns._ID,
                "type",
                "playerA",
                "playerB",
                "playerA1",
                "playerB1"
                });
        for (int i=0; i< fullScheduleList.size(); i++) {
            Schedule schedule = fullScheduleList.get(i);
            if (isQueryIn(schedule, query.toLowerCase())) {
                // Any race type containing "双" is treated as doubles and fills all four name
                // columns. Everything else is a singles row with the second-player columns left as
                // empty strings.
                if (!schedule.getRaceType().contains("双")) {
                    c.addRow(new Object[]{i, "单",schedule.getPlayerA1Name(), schedule.getPlayerB1Name(),"",""});
                } else {
                    c.addRow(new Object[]{i, "双", schedule.getPlayerA1Name(), schedule.getPlayerB1Name(),
                            schedule.getPlayerA2Name(), schedule.getPlayerB2Name()});
                }
            }
        }
        // changeCursor also closes the previous cursor, so each keystroke releases the last result
        // set.
        mAdapter.changeCursor(c);
    }

    private boolean isQueryIn(Schedule schedule, String queryString) {
        return startsWith(schedule.getPlayerA1Name(), queryString) ||
                startsWith(schedule.getPlayerA2Name(), queryString) ||
                startsWith(schedule.getPlayerB1Name(), queryString) ||
                startsWith(schedule.getPlayerB2Name(), queryString);
    }

    /**
     * Null or empty names never match. An empty query matches every non-empty name, because every
     * string starts with "", so clearing the text lists all stored matches.
     */
    private boolean startsWith(String string, String query) {
        return !TextUtils.isEmpty(string) && string.startsWith(query);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending message, including the repeating score poll, so MyHandler gets no
        // work for a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_schedule_list, menu);
        MenuItem today = menu.findItem(R.id.action_today);
        // The icon shows today's day of month, for example "7" on the seventh.
        today.setIcon(Utils.getCalendarDrawable(Utils.formatDate(new Date(),"d")));
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView =
                (SearchView) searchItem.getActionView();

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // Reads the searchable configuration declared for this activity's component.
        SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(info);
        searchView.setIconifiedByDefault(true);
        searchView.setQueryRefinementEnabled(true);

        searchView.setQueryHint(getString(R.string.action_search_schedule));
        searchView.setSuggestionsAdapter(mAdapter);

        // Getting selected (clicked) item suggestion
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionClick(int position) {
                // getItem moves the adapter's cursor to the clicked row. The row's _ID is the
                // index into fullScheduleList that populateAdapter stored.
                MatrixCursor cursor = (MatrixCursor) mAdapter
                        .getItem(position);
                int _id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                Schedule schedule = fullScheduleList.get(_id);
                Intent i = new Intent(ScheduleListActivity.this,ScheduleDetailActivity.class);
                i.putExtra("fullSchedule", schedule);
                i.putExtra("tab_type", "race");
                startActivity(i);
                return true;
            }

            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning false leaves keyboard selection of a suggestion to SearchView's
                // default behavior.
                return false;
            }
        });

        // Getting selected item from autocomplete
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    // Submitting opens the first suggestion row. If there is no cursor or it has
                    // no rows, reading column values throws, and the catch shows the "无搜索结果" toast
                    // instead of opening the detail screen.
                    MatrixCursor cursor = (MatrixCursor) mAdapter
                            .getItem(0);
                    int _id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                    Schedule schedule = fullScheduleList.get(_id);
                    Intent i = new Intent(ScheduleListActivity.this, ScheduleDetailActivity.class);
                    i.putExtra("fullSchedule", schedule);
                    i.putExtra("tab_type", "race");
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(ScheduleListActivity.this, "无搜索结果", Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change rebuilds the suggestions from the current fullScheduleList.
                // Returning false lets SearchView continue its default handling.
                populateAdapter(newText);
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_search:
                break;
            case R.id.action_today:
                // The current fragment is the page that setPrimaryItem last reported. The cast
                // holds because getItem only creates ScheduleItemFragment pages.
                ScheduleItemFragment scheduleItemFragment = (ScheduleItemFragment)mSectionsPagerAdapter.getCurrentFragment();
                scheduleItemFragment.showScheduleOfToday();
                break;
            case R.id.action_refresh:
                ScheduleItemFragment currentFragment = (ScheduleItemFragment)mSectionsPagerAdapter.getCurrentFragment();
                // Passing true shows the spinner even though the user did not pull. Only matches
                // due within the next half hour are polled.
                currentFragment.getRealTimeScores(currentFragment.fullScheduleAdapter.getScheduleFullList(), true);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * These are both the tab titles and the category keys sent to the server. The fragment
         * maps the last two to RaceChina and raceCollect.
         */
        private String[] TYPES = {"男单","女单","男双","女双","混双","已关注","中国队"};

        private Fragment mCurrentFragment;
        /**
         * These three fields are written by MyHandler just before notifyDataSetChanged and are
         * only read in getItemPosition.
         */
        public String updatedRaceType;
        public String tab_type;
        public boolean fromDetail;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Retaining the instance keeps the fragment object and its fields across configuration
            // changes.
            ScheduleItemFragment fragment = ScheduleItemFragment.newInstance(TYPES[position]);
            fragment.setRetainInstance(true);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Used for its side effect: it reloads chosen tabs and returns the superclass value,
            // so no page is recreated. tab_type must be set beforehand, because a String switch on
            // null throws NullPointerException. For example, with tab_type "race", updatedRaceType
            // "男单" and fromDetail true, the 男单, raceCollect and RaceChina tabs reload.
            ScheduleItemFragment fragment = (ScheduleItemFragment)object;
            switch (tab_type) {
                case "RaceChina":
                    if (fromDetail && fragment.type.equals("RaceChina")) {
                        fragment.refreshSchedule(fragment.type);
                    }
                    if (fragment.type.equals(updatedRaceType) || fragment.type.equals("raceCollect")) {
                        fragment.refreshSchedule(fragment.type);
                    }
                    break;
                case "raceCollect":
                    // When the change comes from the followed tab, that tab, the China tab and the
                    // updated category tab all reload, whatever fromDetail is.
                    if ((fragment.type.equals(updatedRaceType)) || (fragment.type.equals("RaceChina"))
                            || (fragment.type.equals(tab_type))) {
                        fragment.refreshSchedule(fragment.type);
                    }
                    break;
                default:
                    // Outside the China and followed tabs, the changed category tab reloads only
                    // when the change came from the detail screen. The followed and China tabs
                    // always reload.
                    if ((fromDetail && fragment.type.equals(updatedRaceType))) {
                        fragment.refreshSchedule(fragment.type);
                    }
                    if (fragment.type.equals("raceCollect") || fragment.type.equals("RaceChina")) {
                        fragment.refreshSchedule(fragment.type);
                    }
                    break;
            }
            return super.getItemPosition(object);
        }

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {

            // Records the page the ViewPager reports as primary. The menu actions and the auto
            // poll act on this fragment.
            if (getCurrentFragment() != object) {
                mCurrentFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            return TYPES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TYPES[position];
        }
    }

    public static class ScheduleItemFragment extends Fragment{
        private static final String ARG_TYPE = "type";

        /**
         * Either a category label such as 男单 or one of the mapped keys RaceChina or raceCollect.
         * It is sent to the server and compared in getItemPosition.
         */
        private String type;
        private SwipeRefreshLayout swipeRefreshLayout;
        private RecyclerView my_recycler_view;
        private ProgressBar pb_loading;

        private List<Schedule> scheduleList;
        /**
         * Package-visible so the activity and MyHandler can read the list behind the current page.
         */
        FullScheduleAdapter fullScheduleAdapter;
        private LinearLayoutManager linearLayoutManager;

        public static ScheduleItemFragment newInstance(String type) {
            ScheduleItemFragment fragment = new ScheduleItemFragment();
            Bundle args = new Bundle();
            args.putString(ARG_TYPE, type);
            fragment.setArguments(args);
            return fragment;
        }

        public ScheduleItemFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                type = getArguments().getString(ARG_TYPE);
                // Replaces the display labels with the keys the server request and getItemPosition
                // expect.
                if (type.equals("中国队")) {
                    type = "RaceChina";
                } else if (type.equals("已关注")) {
                    type = "raceCollect";
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_schedule_detail_item, container, false);

            initSwipeLayout(rootView);
            my_recycler_view = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
            linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
            my_recycler_view.setLayoutManager(linearLayoutManager);

            my_recycler_view.addItemDecoration(new DividerItemDecoration(
                    getActivity(), LinearLayoutManager.VERTICAL));
            pb_loading = (ProgressBar) rootView.findViewById(R.id.pb_loading);

            return rootView;
        }

        @Override
        public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // A new list for each view. getScheduleByType fills this field and passes it to the
            // adapter through setData.
            scheduleList = new ArrayList<>();

            fullScheduleAdapter = new FullScheduleAdapter(getActivity(), scheduleList, type, null);
            my_recycler_view.setAdapter(fullScheduleAdapter);

            // 粘性分组头部
            StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(fullScheduleAdapter);
            my_recycler_view.addItemDecoration(decoration);
            // Every tab except 男单 waits 200 ms on a background thread before loading, so the first
            // tab's request goes out first. The load itself runs in onPostExecute on the main
            // thread, where the view updates in the callbacks are made.
            new AsyncTask<Void,Void,Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        if (!type.equals("男单")) {
                            Thread.sleep(200);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    getScheduleByType(type, false);
                }
            }.execute();
        }

        private void initSwipeLayout(View rootView) {
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

            // Set the colors of the progress indicator
            swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
            // Setup refresh listener which triggers new data loading
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // An empty tab does a full reload with isRefresh true, so the list does not
                    // jump to today. Otherwise only live scores are fetched, and showRefresh is
                    // false because the swipe already shows the spinner.
                    if (fullScheduleAdapter.getScheduleFullList().size() == 0) {
                        getScheduleByType(type, true);
                    } else {
                        getRealTimeScores(fullScheduleAdapter.getScheduleFullList(), false);
                    }
                }
            });
        }

        public void refreshSchedule(String type) { getScheduleByType(type, true); }

        //显示今天的日程安排
        private void showScheduleOfToday() {
            // Puts today's position at the very top of the list, with a zero offset.
            int position = fullScheduleAdapter.getPositionOfToday();
            linearLayoutManager.scrollToPositionWithOffset(position, 0);
        }

        /**
         * Returns null on any exception. With null, getScheduleByType sends no request and ends
         * the loading.
         */
        private String getDeviceID() {
            String deviceId = null;
            try {
                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            } catch (Exception e) {}
            return deviceId;
        }

        private void getRealTimeScores(final List<Schedule> scheduleList, boolean showRefresh) {
            // The cutoff is now plus 1,800,000 ms, which is 30 minutes. A match is polled when it
            // is not "已结束", its date equals the cutoff's date, and its HH:mm time is at or before
            // the cutoff's. For example, at 14:10 the cutoff is 14:40, so a 14:30 match is polled
            // and a 15:00 match is not. At 23:50 the cutoff rolls to the next day at 00:20.
            Date date = new Date(new Date().getTime() + 1000*3600/2);//半小时后
            String string_today = Utils.formatDate(date, "yyyy-MM-dd");
            Date date_today_time = Utils.parseStringToDate(Utils.formatDate(date, "HH:mm"), "HH:mm");
            int pos = 0;
            // Maps each polled match ID to its index in scheduleList, so each response entry can
            // be written back into the right row.
            final HashMap<String, Integer> positionIDMap = new HashMap<>();
            StringBuilder stringBuilder = new StringBuilder();
            for (Schedule schedule : scheduleList) {
                Date date_race_time = Utils.parseStringToDate(schedule.getRaceTime(), "HH:mm");
                if (!schedule.getRaceStatus().equals("已结束")
                        && schedule.getRaceDate().equals(string_today)
                        && date_today_time.compareTo(date_race_time) >= 0) {
                    MyApplication.Log("getRaceTime: " + schedule.getRaceTime());
                    // IDs are joined with a trailing comma, for example "101,102,".
                    stringBuilder.append(schedule.getID()).append(",");
                    positionIDMap.put(schedule.getID(), pos);
                }
                // Counts every match, polled or not, so pos stays equal to the list index.
                pos ++;
            }
            // When no match qualifies, the method sends no request and only stops a running
            // spinner.
            if (stringBuilder.length() == 0) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                return;
            }
            if (showRefresh) {
                swipeRefreshLayout.setRefreshing(true);
            }
            RequestParams params = new RequestParams();
            params.add("type", "raceScore");
            params.add("IDS", stringBuilder.toString());
            AsyncHttpClientUtils.post("", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    List<Schedule> newScheduleList = new Gson().fromJson(response.toString(),
                            new TypeToken<List<Schedule>>(){}.getType());
                    for (Schedule schedule : newScheduleList) {
                        // Every returned ID must be one that was sent, because the map value is
                        // unboxed to int.
                        int index = positionIDMap.get(schedule.getID());
                        // Updates the existing object in place: score, status, all four players'
                        // ID, name and association, and race time. It then marks the object as
                        // updating before the adapter redraws that position.
                        Schedule scheduleOld = scheduleList.get(index);
                        scheduleOld.setPlayerScore(schedule.getPlayerScore());
                        scheduleOld.setRaceStatus(schedule.getRaceStatus());

                        scheduleOld.setPlayerA1ID(schedule.getPlayerA1ID());
                        scheduleOld.setPlayerA1Name(schedule.getPlayerA1Name());
                        scheduleOld.setPlayerA1Assoc(schedule.getPlayerA1Assoc());

                        scheduleOld.setPlayerA2ID(schedule.getPlayerA2ID());
                        scheduleOld.setPlayerA2Name(schedule.getPlayerA2Name());
                        scheduleOld.setPlayerA2Assoc(schedule.getPlayerA2Assoc());

                        scheduleOld.setPlayerB1ID(schedule.getPlayerB1ID());
                        scheduleOld.setPlayerB1Name(schedule.getPlayerB1Name());
                        scheduleOld.setPlayerB1Assoc(schedule.getPlayerB1Assoc());

                        scheduleOld.setPlayerB2ID(schedule.getPlayerB2ID());
                        scheduleOld.setPlayerB2Name(schedule.getPlayerB2Name());
                        scheduleOld.setPlayerB2Assoc(schedule.getPlayerB2Assoc());

                        scheduleOld.setRaceTime(schedule.getRaceTime());
                        scheduleOld.updating = true;
                        fullScheduleAdapter.updateItemAtPosition(index, scheduleOld);
                    }
                    // The spinner stops only after all returned rows have been applied.
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    swipeRefreshLayout.setRefreshing(false);
                    // The fragment may be detached by the time the response arrives, so the toast
                    // needs a live activity.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), responseString, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        private void getScheduleByType(final String type, final boolean isRefresh) {
            // Empties the list before the request. The success callback clears it again before
            // refilling.
            if (scheduleList != null && scheduleList.size() > 0) {
                scheduleList.clear();
            }

            String params;
            // For example, 男单 gives "type=race&raceType=男单" and RaceChina gives "type=RaceChina".
            // The device ID is appended below as "&userID=".
            if (type.equals("RaceChina") || type.equals("raceCollect")) {
                params = "type=" + type;
            } else {
                params = "type=race&raceType="+type;
            }
            String deviceID = getDeviceID();
            // The list request is sent only when a device ID is available. The ID goes with it as
            // userID. Without one the loading bar and spinner stop.
            if (deviceID != null) {
                params += "&userID="+deviceID;
                AsyncHttpClientUtils.get(params, null, new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        pb_loading.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), responseString, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        pb_loading.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);

                        // The response is an object whose values are arrays of schedules. All
                        // arrays are merged into one list and the keys are ignored. A key whose
                        // value cannot be read as a string is skipped.
                        Iterator<String> keys = response.keys();
                        scheduleList.clear();
                        while (keys.hasNext()) {
                            try {
                                String key = keys.next();
                                List<Schedule> listTemp = new Gson().fromJson(response.getString(key), new TypeToken<List<Schedule>>() {}.getType());
                                scheduleList.addAll(listTemp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Sorts by race date only, ascending. Collections.sort is stable, so
                        // matches on the same date keep the order in which they were merged.
                        Collections.sort(scheduleList, new Comparator<Schedule>() {
                            @Override
                            public int compare(Schedule lhs, Schedule rhs) {
                                Date date1 = Utils.parseStringToDate(lhs.getRaceDate(), "yyyy-MM-dd");
                                Date date2 = Utils.parseStringToDate(rhs.getRaceDate(), "yyyy-MM-dd");
                                return date1.compareTo(date2);
                            }
                        });

                        fullScheduleAdapter.setData(scheduleList);

                        // Only category tabs feed the search list. Matches from the China and
                        // followed tabs are not added to it.
                        if (!type.equals("RaceChina") && !type.equals("raceCollect")) {
                            for (Schedule schedule : scheduleList) {
                                if (schedule.getRaceType().contains("双")) {
                                    // Doubles need all four names and singles need A1 and B1. A
                                    // match missing any of them is never offered as a search
                                    // suggestion.
                                    if (TextUtils.isEmpty(schedule.getPlayerA1Name())
                                            || TextUtils.isEmpty(schedule.getPlayerA2Name())
                                            || TextUtils.isEmpty(schedule.getPlayerB1Name())
                                            || TextUtils.isEmpty(schedule.getPlayerB2Name())) {
                                        continue;
                                    }
                                } else {
                                    if (TextUtils.isEmpty(schedule.getPlayerA1Name())
                                            || TextUtils.isEmpty(schedule.getPlayerB1Name())) {
                                        continue;
                                    }
                                }
                                // A reload, or the screen opened again, replaces the earlier copy of
                                // a match in place, so no match is listed twice.
                                int index = 0;
                                while (index < fullScheduleList.size() && !fullScheduleList.get(index).getID().equals(schedule.getID())) {
                                    index++;
                                }
                                if (index < fullScheduleList.size()) {
                                    fullScheduleList.set(index, schedule);
                                } else {
                                    fullScheduleList.add(schedule);
                                }
                            }
                        }

                        // Only the first load scrolls to today. Refreshes leave the scroll
                        // position alone.
                        if (!isRefresh) {
                            showScheduleOfToday();
                        }
                    }
                });
            } else {
                // The list was already cleared above, so the tab stays empty.
                pb_loading.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Holds the activity through a WeakReference, so delayed messages do not keep a finished
     * activity in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ScheduleListActivity> mTarget;
        public MyHandler(ScheduleListActivity context) {
            mTarget = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ScheduleListActivity target = mTarget.get();
            // Polls the current tab without forcing the spinner. It then removes any other pending
            // poll and posts the next one 60 seconds later, so there is always exactly one pending
            // poll.
            if (msg.what == MSG_AUTO_REQUEST) {
                ScheduleItemFragment scheduleItemFragment = (ScheduleItemFragment)target.mSectionsPagerAdapter.getCurrentFragment();
                scheduleItemFragment.getRealTimeScores(scheduleItemFragment.fullScheduleAdapter.getScheduleFullList(),false);
                removeMessages(MSG_AUTO_REQUEST);
                sendMessageDelayed(handler.obtainMessage(MSG_AUTO_REQUEST), 60 * 1000);
            } else {
                Bundle bundle = msg.getData();
                target.mSectionsPagerAdapter.updatedRaceType = bundle.getString("race_type");
                target.mSectionsPagerAdapter.tab_type = bundle.getString("tab_type");
                target.mSectionsPagerAdapter.fromDetail = bundle.getBoolean("fromDetail", false);
                // Makes the ViewPager call getItemPosition for each live fragment, which reloads
                // the tabs chosen from the three fields set above.
                target.mSectionsPagerAdapter.notifyDataSetChanged();
            }
        }
    }
}
