/*
 * Shows one athlete's detail screen: a header with the avatar and four stat boxes, and a list of
 * the athlete's races with sticky headers, both filled from HTTP GET calls keyed by the athlete ID
 * and the device ID. onCreate reads the Athlete and two flags from the Intent, and initViews then
 * sends the detail request and the race-list request. While the screen is resumed, a static
 * handler ticks every 60 seconds. That tick, like pull-to-refresh, fetches live scores only for
 * races whose status is not "已结束" and patches those rows in place by list position. The favorite
 * menu item toggles collection on the server and, on success, updates the athlete's flag, redraws
 * the menu and may message the athlete list screen.
 */
package renlevo.pingpong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import de.hdodenhof.circleimageview.CircleImageView;

import renlevo.adapter.FullScheduleAdapter;
import renlevo.http.AsyncHttpClientUtils;
import renlevo.http.JsonResponseHandler;
import renlevo.model.Athlete;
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

public class AthleteDetailActivity extends ActionBarActivity{

    /**
     * The message code that drives the 60-second automatic score refresh; handleMessage treats any
     * other code as a request to reload the whole race list.
     */
    private static final int MSG_AUTO_REQUEST = 1;
    /**
     * Read from the "isFromHome" extra, default false; when true, favorite changes are not
     * forwarded to AthleteListActivity.handler.
     */
    private boolean isFromHome;
    private TextView tv_title, tv_update_time, tv_empty;
    private CircleImageView iv_avatar;
    private TextView tv_content_1,tv_content_2,tv_content_3,tv_content_4;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FullScheduleAdapter fullScheduleAdapter;

    /**
     * Backing list handed to FullScheduleAdapter; getScheduleByID clears and refills it, while
     * getRealTimeScores works on the adapter's full list by index.
     */
    private List<Schedule> scheduleList;
    /**
     * Starts as the Serializable Intent extra and is replaced by the first entry of the detail
     * response, so later reads of gender, picture name and the favorite flag see the server copy.
     */
    private Athlete athlete;
    /**
     * Not used by this screen itself; it is only passed along in the Bundle sent to the athlete
     * list after a favorite change.
     */
    private String tab_type;

    /**
     * Static and public so it outlives any one instance; MyHandler holds its activity only weakly,
     * and onResume rebinds it when it belongs to a different activity.
     */
    public static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_athlete_detail);
        isFromHome = getIntent().getBooleanExtra("isFromHome", false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The athlete extra must be present, because initViews and the menu code dereference it
        // straight away.
        athlete = (Athlete) getIntent().getSerializableExtra("athlete");
        tab_type = getIntent().getStringExtra("tab_type");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is static, so it is reused until onDestroy clears it, or until another
        // athlete screen opened over this one has taken it.
        if(handler == null || ((MyHandler) handler).mTarget.get() != this){
            handler = new MyHandler(this);
        }
        // The first tick comes 60 seconds after resuming; each tick then re-posts itself, so
        // polling repeats every minute until onPause removes the pending message.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_AUTO_REQUEST), 60 * 1000);
        AVAnalytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // Stops the periodic refresh while the screen is not in front; the next onResume posts
            // a fresh tick.
            handler.removeMessages(MSG_AUTO_REQUEST);
        }
        AVAnalytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending message so no tick reaches a destroyed activity, and clearing the
        // static field lets the next screen that resumes create its own handler.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    private void initViews(){
        setTitle(athlete.getName());
        // initSwipeLayout runs before initRecyclerView creates the adapter; this works because the
        // refresh listener reads fullScheduleAdapter only when a refresh actually fires.
        initHeaderView();
        initSwipeLayout();
        initRecyclerView();
    }

    private void initHeaderView(){
        iv_avatar = (CircleImageView) findViewById(R.id.iv_avatar);

        RelativeLayout layout_content_1 = (RelativeLayout) findViewById(R.id.layout_content_1);
        // Each stat box reuses a child layout with the same tv_title and tv_content ids, so each
        // lookup is made inside its own RelativeLayout rather than from the activity root.
        TextView tv_title_1 = (TextView) layout_content_1.findViewById(R.id.tv_title);
        tv_title_1.setText("排名");
        tv_content_1 = (TextView) layout_content_1.findViewById(R.id.tv_content);

        RelativeLayout layout_content_2 = (RelativeLayout) findViewById(R.id.layout_content_2);
        TextView tv_title_2 = (TextView) layout_content_2.findViewById(R.id.tv_title);
        tv_title_2.setText("年龄");
        tv_content_2 = (TextView) layout_content_2.findViewById(R.id.tv_content);

        RelativeLayout layout_content_3 = (RelativeLayout) findViewById(R.id.layout_content_3);
        TextView tv_title_3 = (TextView) layout_content_3.findViewById(R.id.tv_title);
        tv_title_3.setText("协会");
        tv_content_3 = (TextView) layout_content_3.findViewById(R.id.tv_content);

        RelativeLayout layout_content_4 = (RelativeLayout) findViewById(R.id.layout_content_4);
        TextView tv_title_4 = (TextView) layout_content_4.findViewById(R.id.tv_title);
        tv_title_4.setText("积分");
        tv_content_4 = (TextView) layout_content_4.findViewById(R.id.tv_content);

        // Rank and association are shown at once from the Intent athlete; age and score stay empty
        // until the detail response arrives.
        tv_content_1.setText(""+athlete.getRank());
        tv_content_3.setText(athlete.getAssoc());

        MyApplication.setTypefaceLight(getAssets(), tv_title_1);
        MyApplication.setTypefaceLight(getAssets(), tv_title_2);
        MyApplication.setTypefaceLight(getAssets(), tv_title_3);
        MyApplication.setTypefaceLight(getAssets(), tv_title_4);
        MyApplication.setTypefaceNormal(getAssets(), tv_content_1);
        MyApplication.setTypefaceNormal(getAssets(), tv_content_2);
        MyApplication.setTypefaceNormal(getAssets(), tv_content_3);
        MyApplication.setTypefaceNormal(getAssets(), tv_content_4);

        // The request only starts here; its callback fills the avatar and all four stat values
        // asynchronously.
        getAthleteDetails(athlete.getId());
    }


    private void initSwipeLayout(){
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        // With no races loaded, a pull reloads the whole race list; otherwise it only polls live
        // scores for the races already shown, so row positions stay the same.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(fullScheduleAdapter.getScheduleFullList().size() == 0){
                    getScheduleByID(athlete.getId());
                }else{
                    getRealTimeScores(fullScheduleAdapter.getScheduleFullList());
                }
            }
        });
    }

    private void initRecyclerView(){
        tv_title = (TextView) findViewById(R.id.tv_schedules);
        MyApplication.setTypefaceNormal(getAssets(), tv_title);
        tv_update_time = (TextView) findViewById(R.id.tv_update_time);
        // Hidden at start; getRealTimeScores writes the last-update time into it after each
        // successful poll.
        tv_update_time.setVisibility(View.GONE);
        MyApplication.setTypefaceNormal(getAssets(), tv_update_time);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        // Shown for the first load; getScheduleByID hides it on both success and failure.
        progressBar.setVisibility(View.VISIBLE);
        tv_empty = (TextView) findViewById(R.id.tv_empty);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        scheduleList = new ArrayList<>();
        // "ContestantRelateRace" is the same request type that getScheduleByID queries; the
        // adapter also gets the athlete's name.
        fullScheduleAdapter = new FullScheduleAdapter(this,scheduleList,"ContestantRelateRace",athlete.getName());
        recyclerView.setAdapter(fullScheduleAdapter);
        // The sticky-header decoration takes its header data from the same adapter that supplies
        // the rows.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(fullScheduleAdapter);
        recyclerView.addItemDecoration(headersDecor);

        getScheduleByID(athlete.getId());
    }

    private void getAthleteDetails(String id){
        // Only the query string is built here and handed to AsyncHttpClientUtils.get; the device
        // ID is sent as userID.
        String url = "type=ContestantBasicInfo&ID=" + id + "&userID="+getDeviceID();
        AsyncHttpClientUtils.get(url,null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The response is a JSON array of which only the first element is used; a null or
                // empty list leaves the header as the Intent values set it.
                List<Athlete> athleteList = new Gson().fromJson(response.toString(), new TypeToken<List<Athlete>>(){}.getType());
                if(athleteList!=null && athleteList.size()!=0){
                    final Athlete updatedAthlete = athleteList.get(0);
                    // Replacing the field means the avatar click listener and the favorite menu
                    // read the server's picture name and collect flag.
                    athlete = updatedAthlete;
                    setPlayerAvatar(iv_avatar, updatedAthlete.getPictureName());
                    // Gender "男" selects a light blue border and the title "他的比赛"; any other value
                    // selects light pink and "她的比赛".
                    if(updatedAthlete.getGender().equals("男")){
                        iv_avatar.setBorderColor(getResources().getColor(R.color.lightBlue));
                    }else{
                        iv_avatar.setBorderColor(getResources().getColor(R.color.lightPink));
                    }
                    iv_avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(AthleteDetailActivity.this, TouchImageViewActivity.class);
                            i.putExtra("url", athlete.getPictureName());
                            // The avatar is passed as a shared element named "imageView" for the
                            // transition to the full-size image screen.
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(AthleteDetailActivity.this, iv_avatar, "imageView");
                            ActivityCompat.startActivity(AthleteDetailActivity.this, i, options.toBundle());
                        }
                    });

                    tv_content_1.setText(""+updatedAthlete.getRank());
                    tv_content_2.setText(""+updatedAthlete.getAge());
                    // The association falls back to the English name when the Chinese name is null
                    // or empty.
                    tv_content_3.setText(TextUtils.isEmpty(updatedAthlete.getAssocChinese()) ? updatedAthlete.getAssocEnglish():updatedAthlete.getAssocChinese());
                    tv_content_4.setText(""+updatedAthlete.getScore());
                    if(athlete.getGender().equals("男")){
                        tv_title.setText("他的比赛");
                    }else{
                        tv_title.setText("她的比赛");
                    }
                }
            }

            // Failure only defers to the base handler; the header keeps the values it already
            // shows.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    private static class MyHandler extends Handler
    {
        /**
         * A weak reference lets the activity be collected while delayed messages are still queued
         * on this handler.
         */
        private final WeakReference<AthleteDetailActivity> mTarget;

        public MyHandler(AthleteDetailActivity context)
        {
            mTarget = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg)
        {

            super.handleMessage(msg);
            AthleteDetailActivity target = mTarget.get();
            // On each automatic tick, scores are polled only once races are loaded; removing
            // pending ticks before posting the next keeps at most one tick queued.
            if(msg.what == MSG_AUTO_REQUEST){
                if(target.fullScheduleAdapter.getScheduleFullList().size()!=0){
                    target.getRealTimeScores(target.fullScheduleAdapter.getScheduleFullList());
                }
                removeMessages(MSG_AUTO_REQUEST);
                sendMessageDelayed(handler.obtainMessage(MSG_AUTO_REQUEST), 60 * 1000);
            }else{
                // Any other message code reloads the full race list for the current athlete.
                target.getScheduleByID(target.athlete.getId());
            }
        }
    }

    /**
     * Builds a comma-separated ID string of unfinished races and a map from race ID to list index;
     * for example, statuses [已结束, live, upcoming] with IDs a, b, c give "b,c," and {b:1, c:2}, and
     * the trailing comma is sent as is.
     */
    private void getRealTimeScores(final List<Schedule> scheduleList ){
        final HashMap<String,Integer> positionIDMap = new HashMap<>();
        int pos = 0;
        StringBuilder stringBuilder = new StringBuilder();
        for(Schedule schedule: scheduleList ){
            if(!schedule.getRaceStatus().equals("已结束")){
                stringBuilder.append(schedule.getID()).append(",");
                positionIDMap.put(schedule.getID(), pos);
            }
            // pos advances for every race, finished or not, so the stored indices match positions
            // in scheduleList.
            pos++;
        }

        if(stringBuilder.length()!=0){
            RequestParams params = new RequestParams();
            params.add("type", "raceScore");
            params.add("IDS", stringBuilder.toString());
            // A POST with an empty path; the type and the IDs travel as form parameters.
            AsyncHttpClientUtils.post("", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    List<Schedule> newScheduleList = new Gson().fromJson(response.toString(), new TypeToken<List<Schedule>>(){}.getType());
                    for(Schedule schedule:newScheduleList){
                        // Each returned race is found by its ID in the map, so the server may
                        // return races in any order.
                        int index = positionIDMap.get(schedule.getID());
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
                        // The existing row object is changed in place and flagged with updating,
                        // then only that position is redrawn by the adapter.
                        scheduleOld.updating = true;
                        fullScheduleAdapter.updateItemAtPosition(index, scheduleOld);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    // The last-update label is rewritten only after a successful poll; failure
                    // just stops the spinner.
                    tv_update_time.setText("最后更新: " + Utils.formatDate(new Date(), "yy/M/d HH:mm"));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }else{
            // With no unfinished races, no request is sent and only the refresh spinner is
            // stopped.
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    private void getScheduleByID(String id) {
        // The list is emptied before the request and again when the response arrives, so repeated
        // reloads never pile up races from earlier loads.
        if(scheduleList!=null && scheduleList.size()>0){
            scheduleList.clear();
        }
        String url = "type=ContestantRelateRace&ID=" + id + "&userID="+getDeviceID();
        AsyncHttpClientUtils.get(url,null, new JsonResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                swipeRefreshLayout.setRefreshing(false);
                if(progressBar.isShown()){
                    progressBar.setVisibility(View.GONE);
                }
                // On failure, the raw response body is shown to the user as a toast.
                Toast.makeText(AthleteDetailActivity.this, responseString,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The response object groups races under keys; the key names are ignored and every
                // group is merged into one list.
                Iterator<String> keys = response.keys();
                scheduleList.clear();
                while(keys.hasNext()) {
                    try {
                        String key = keys.next();
                        List<Schedule> list = new Gson().fromJson(response.getString(key), new TypeToken<List<Schedule>>(){}.getType());
                        scheduleList.addAll(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Sorts by race date alone, parsed as yyyy-MM-dd; Collections.sort is stable, so
                // races on the same day keep their merged order.
                Collections.sort(scheduleList, new Comparator<Schedule>() {
                    @Override
                    public int compare(Schedule schedule1, Schedule schedule2) {
                        Date date1 = Utils.parseStringToDate(schedule1.getRaceDate(),"yyyy-MM-dd");
                        Date date2 = Utils.parseStringToDate(schedule2.getRaceDate(),"yyyy-MM-dd");
                        return date1.compareTo(date2);
                    }
                });
                fullScheduleAdapter.setData(scheduleList);

                // The empty-state text is shown only when the merged list has no races.
                if(scheduleList.isEmpty()){
                    tv_empty.setVisibility(View.VISIBLE);
                }else{
                    tv_empty.setVisibility(View.GONE);
                }

                swipeRefreshLayout.setRefreshing(false);
                if(progressBar.isShown()){
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }


    private void setPlayerAvatar(ImageView iv,String url){
        // A null or empty picture name loads nothing and leaves the current image; otherwise the
        // URL is the prefix from MyApplication.user plus the name, with iv_avatar shown on error.
        if(!TextUtils.isEmpty(url)){
            Glide.with(this)
                    .load(MyApplication.user.getContestantSmallImageUrlPre()+url)
                    .error(R.drawable.iv_avatar)
                    .crossFade()
                    .into(iv);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem favorite_item = menu.findItem(R.id.action_favorite);
        // Share is always hidden here, and the favorite icon follows athlete.getIsCollect(), where
        // 1 shows the selected icon; invalidateOptionsMenu after a favorite change runs this
        // again.
        menu.findItem(R.id.action_share).setVisible(false);
        if(athlete.getIsCollect() == 1){
            favorite_item.setIcon(R.drawable.nav_favorite_selected);
        }else{
            favorite_item.setIcon(R.drawable.nav_favorite);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_schedule_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back button.
                onBackPressed();
                break;
            case R.id.action_favorite:
                // Sends "cancel" when the athlete is collected (1) and "add" otherwise; the local
                // flag changes only after the server confirms.
                if(athlete.getIsCollect() == 1){
                    favoriteAthlete("cancel", getDeviceID(),athlete);
                }else{
                    favoriteAthlete("add", getDeviceID(), athlete);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private String getDeviceID(){
        // The TelephonyManager device ID is the userID in every request on this screen.
        TelephonyManager tm = (TelephonyManager) this. getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    private void favoriteAthlete(final String tag,String userID,final Athlete athlete){
        String url = "type=ContestantCollect&tag="+tag+"&userID="+userID+"&ContestantID="+athlete.getId();
        AsyncHttpClientUtils.get(url, null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(response!=null){
                    try {
                        // Only result 1 counts as success; any other value changes nothing and
                        // shows no message, while a missing "result" key throws and shows "操作失败".
                        int result = response.getInt("result");
                        if(result==1){
                            String message;
                            if(tag.equals("add")){
                                message = "已关注";
                                athlete.setIsCollect(1);
                            }else{
                                message = "已取消关注";
                                athlete.setIsCollect(0);
                            }
                            SnackbarManager.show(
                                    Snackbar.with(AthleteDetailActivity.this)
                                            .text(message)
                                            .duration(500));
                            invalidateOptionsMenu();
                            // The list screen is messaged only when this screen was not opened
                            // from home and that screen's handler exists; the Bundle carries
                            // tab_type, the gender and fromDetail=true.
                            if(AthleteListActivity.handler!=null && !isFromHome){
                                Message msg = AthleteListActivity.handler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putString("tab_type",tab_type);
                                bundle.putString("gender",athlete.getGender());
                                bundle.putBoolean("fromDetail", true);
                                msg.setData(bundle);
                                AthleteListActivity.handler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SnackbarManager.show(
                                Snackbar.with(AthleteDetailActivity.this)
                                        .text("操作失败"));
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A network failure shows "操作失败:" followed by the raw response body; the favorite
                // flag and icon stay as they were.
                SnackbarManager.show(
                        Snackbar.with(AthleteDetailActivity.this)
                                .text("操作失败: "+responseString));
            }
        });
    }

}
