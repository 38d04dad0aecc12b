/*
 * A match-detail screen for a table-tennis fixture: it takes a serialized schedule from the
 * launching intent, draws the players, score, status and per-game rows, then keeps them current by
 * fetching fresh data. onResume and pull-to-refresh call getRaceList, whose success handler copies
 * the fresh values into the shared schedule field, feeds seven game scores to RaceAdapter, runs
 * refreshView and queues the next poll on MyHandler 15 seconds later. Polling stops once the
 * status reads "已结束", once refreshView finds a winner, or when the screen pauses. The action-bar
 * menu shares a text summary or toggles a favorite flag on the server; after a successful toggle,
 * one earlier screen's static handler is told to reload.
 */
package renlevo.pingpong;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.avos.avoscloud.AVAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.squareup.picasso.Picasso;

import renlevo.http.AsyncHttpClientUtils;
import renlevo.http.JsonResponseHandler;
import renlevo.model.Athlete;
import renlevo.model.Schedule;
import renlevo.ui.widget.CustomItemAnimator;
import renlevo.ui.widget.CustomSwipeRefreshLayout;
import renlevo.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDetailActivity extends ActionBarActivity implements View.OnClickListener{

    /**
     * Read once from the intent in onCreate, then updated in place by each successful fetch;
     * onClick, share, favorite and onPrepareOptionsMenu all read this same object.
     */
    private Schedule schedule;
    private ImageView iv_avatarA, iv_avatarA1, iv_avatarB, iv_avatarB1;
    private ImageView iv_win_left, iv_win_right;
    private TextSwitcher ts_score;
    private TextSwitcher ts_status;

    /**
     * A MyHandler holding only a weak reference to this screen, so queued poll messages don't keep
     * a closed screen alive.
     */
    private Handler handler;
    private static final int MSG_AUTO_REQUEST = 1;

    private TextView tv_update_time;
    private RelativeLayout layout_update_time;
    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    private RaceAdapter raceAdapter;

    /**
     * Only passed on to ScheduleListActivity's handler after a favorite toggle, so the list knows
     * which tab to reload.
     */
    private String tab_type;

    private CustomSwipeRefreshLayout swipeRefreshLayout;

    /**
     * True until the first refreshView call. While true, a fetch reveals the update-time bar and
     * the adapter reports inserted rows instead of changed ones.
     */
    private boolean isInit = true;
    /**
     * When false, a successful favorite toggle posts a reload message to AthleteDetailActivity or
     * ScheduleListActivity; when true, nothing is posted.
     */
    private boolean isFromHome;

    @Override
    public void onClick(View v) {
        // Fills a fresh Athlete from whichever of the four player slots was tapped: layout_a maps
        // to player A1, layout_a1 to A2, layout_b to B1 and layout_b1 to B2. Any other id leaves
        // the Athlete empty.
        Athlete athlete = new Athlete();
        switch (v.getId()){
            case R.id.layout_a:
                athlete.setId(schedule.getPlayerA1ID());
                athlete.setName(schedule.getPlayerA1Name());
                athlete.setAssoc(schedule.getPlayerA1Assoc());
                athlete.setPictureName(schedule.getPlayerA1PictureName());
                break;
            case R.id.layout_a1:
                athlete.setId(schedule.getPlayerA2ID());
                athlete.setName(schedule.getPlayerA2Name());
                athlete.setAssoc(schedule.getPlayerA2Assoc());
                athlete.setPictureName(schedule.getPlayerA2PictureName());
                break;
            case R.id.layout_b:
                athlete.setId(schedule.getPlayerB1ID());
                athlete.setName(schedule.getPlayerB1Name());
                athlete.setAssoc(schedule.getPlayerB1Assoc());
                athlete.setPictureName(schedule.getPlayerB1PictureName());
                break;
            case R.id.layout_b1:
                athlete.setId(schedule.getPlayerB2ID());
                athlete.setName(schedule.getPlayerB2Name());
                athlete.setAssoc(schedule.getPlayerB2Assoc());
                athlete.setPictureName(schedule.getPlayerB2PictureName());
                break;
            default:
                break;
        }

        Intent i = new Intent(this, AthleteDetailActivity.class);
        i.putExtra("athlete", athlete);
        // Set to true whatever this screen's own flag is, so the athlete screen opened from here
        // is always treated as opened from home.
        i.putExtra("isFromHome", true);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail);

        // Created before initViews and before onResume can start a fetch, because the fetch
        // callbacks and refreshView post to and clear this handler.
        handler = new MyHandler(this);

        isFromHome = getIntent().getBooleanExtra("isFromHome", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initViews dereferences this object straight away, so the intent must carry
        // "fullSchedule" or onCreate fails.
        schedule = (Schedule) getIntent().getSerializableExtra("fullSchedule");
        tab_type = getIntent().getStringExtra("tab_type");
        initViews();
    }

    /**
     * Static so it holds no implicit reference to the activity. Each MSG_AUTO_REQUEST message
     * starts a fetch and then queues the next message 15 seconds out.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ScheduleDetailActivity> mTarget;

        public MyHandler(ScheduleDetailActivity context){
            mTarget = new WeakReference<ScheduleDetailActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ScheduleDetailActivity target = mTarget.get();
            // A fetch answered after the screen closed still queues a poll; by then the screen
            // may be gone.
            if (target == null) {
                return;
            }
            if(msg.what == MSG_AUTO_REQUEST){
                // Starts an asynchronous fetch with isInit false, so the rows are reported as
                // changed and the item animator is removed on success.
                target.getRaceList(target.schedule.getID(), false);
                removeMessages(MSG_AUTO_REQUEST);//防止重复
                // Each screen polls on its own handler, so a detail screen opened over this one
                // neither takes its polls nor clears them.
                sendMessageDelayed(obtainMessage(MSG_AUTO_REQUEST), 15000);
            }
        }
    }

    /**
     * Fills the header from the intent's schedule before any network data arrives. Second-player
     * slots only show when the race type contains "双"; the swipe layout and list are built last.
     */
    private void initViews(){
        TextView tv_tip = (TextView) findViewById(R.id.tv_tip);
        MyApplication.setTypefaceLight(getAssets(), tv_tip);
        // Example: a date, a time, a race type and a round are joined as "date time | type |
        // round" in one light-typeface line.
        tv_tip.setText(schedule.getRaceDate() + " " + schedule.getRaceTime() + " | " +
                schedule.getRaceType() + " | " + schedule.getRound());

        ts_score = (TextSwitcher) findViewById(R.id.ts_score);
        // A TextSwitcher needs its factory set before setCurrentText; the factory makes the two
        // white 40sp TextViews it switches between. The score starts at "0:0" until the first
        // fetch.
        ts_score.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getApplicationContext());
                textView.setTextSize(40);
                textView.setTextColor(getResources().getColor(R.color.white));
                MyApplication.setTypefaceNormal(getAssets(), textView);
                return textView;
            }
        });
        ts_score.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
        ts_score.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_top));
        ts_score.setCurrentText("0:0");

        ts_status = (TextSwitcher) findViewById(R.id.ts_status);
        ts_status.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getApplicationContext());
                textView.setTextSize(14);
                textView.setTextColor(getResources().getColor(R.color.white));
                MyApplication.setTypefaceNormal(getAssets(), textView);
                // Each TextView the factory makes carries this watcher, so whichever view receives
                // new text sets the switcher background: "未开始" gives gray, "进行中" green, and any
                // other status yellow.
                textView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.toString().equals("未开始")){
                            ts_status.setBackgroundResource(R.drawable.shape_gray);
                        }else if (s.toString().equals("进行中")){
                            ts_status.setBackgroundResource(R.drawable.shape_green);
                        }else {
                            ts_status.setBackgroundResource(R.drawable.shape_yellow);
                        }
                    }
                });
                return textView;
            }
        });
        ts_status.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_fade_in));
        ts_status.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
        // Setting the first text here also fires the watcher above, so the status pill gets its
        // colour before any fetch.
        ts_status.setCurrentText(schedule.getRaceStatus());

        iv_win_left = (ImageView) findViewById(R.id.iv_win_left);
        iv_win_right = (ImageView) findViewById(R.id.iv_win_right);

        iv_avatarA = (ImageView) findViewById(R.id.iv_avatarA);
        ImageView iv_flag_A = (ImageView) findViewById(R.id.iv_flagA);
        TextView tv_name_A = (TextView) findViewById(R.id.tv_nameA);
        RelativeLayout layout_A = (RelativeLayout) findViewById(R.id.layout_a);

        iv_avatarA1 = (ImageView) findViewById(R.id.iv_avatarA1);
        ImageView iv_flag_A1 = (ImageView) findViewById(R.id.iv_flagA1);
        TextView tv_name_A1 = (TextView) findViewById(R.id.tv_nameA1);
        RelativeLayout layout_A1 = (RelativeLayout) findViewById(R.id.layout_a1);

        iv_avatarB = (ImageView) findViewById(R.id.iv_avatarB);
        ImageView iv_flag_B = (ImageView) findViewById(R.id.iv_flagB);
        TextView tv_name_B = (TextView) findViewById(R.id.tv_nameB);
        RelativeLayout layout_B = (RelativeLayout) findViewById(R.id.layout_b);

        iv_avatarB1 = (ImageView) findViewById(R.id.iv_avatarB1);
        ImageView iv_flag_B1 = (ImageView) findViewById(R.id.iv_flagB1);
        TextView tv_name_B1 = (TextView) findViewById(R.id.tv_nameB1);
        RelativeLayout layout_B1 = (RelativeLayout) findViewById(R.id.layout_b1);

        // All four containers share this activity's onClick, which tells them apart by view id.
        layout_A.setOnClickListener(this);
        layout_A1.setOnClickListener(this);
        layout_B.setOnClickListener(this);
        layout_B1.setOnClickListener(this);

        MyApplication.setTypefaceLight(getAssets(), tv_name_A);
        MyApplication.setTypefaceLight(getAssets(), tv_name_A1);
        MyApplication.setTypefaceLight(getAssets(), tv_name_B);
        MyApplication.setTypefaceLight(getAssets(), tv_name_B1);

        // Only the first player on each side is drawn here; the second slots are filled only in
        // the doubles branch below.
        iv_flag_A.setImageDrawable(Utils.getDrawable(schedule.getPlayerA1Assoc()));
        setPlayerName(tv_name_A, schedule.getPlayerA1Name());
        iv_flag_B.setImageDrawable(Utils.getDrawable(schedule.getPlayerB1Assoc()));
        setPlayerName(tv_name_B, schedule.getPlayerB1Name());

        // Doubles are detected by the race type containing "双". All four avatars are shrunk to the
        // doubles dimensions so two fit on each side.
        if (schedule.getRaceType().contains("双")){
            setImageViewSmall(iv_avatarA);
            setImageViewSmall(iv_avatarA1);
            setImageViewSmall(iv_avatarB);
            setImageViewSmall(iv_avatarB1);
            layout_A1.setVisibility(View.VISIBLE);
            layout_B1.setVisibility(View.VISIBLE);
            iv_flag_A1.setImageDrawable(Utils.getDrawable(schedule.getPlayerA2Assoc()));
            setPlayerName(tv_name_A1, schedule.getPlayerA2Name());
            iv_flag_B1.setImageDrawable(Utils.getDrawable(schedule.getPlayerB2Assoc()));
            setPlayerName(tv_name_B1, schedule.getPlayerB2Name());
        }else {
            // GONE rather than INVISIBLE, so the hidden second slots take no space in singles.
            layout_A1.setVisibility(View.GONE);
            layout_B1.setVisibility(View.GONE);
        }

        initSwipeLayout();
        initRecyclerView();
    }

    /**
     * Pull-to-refresh only. A finished match ("已结束") makes no request: the spinner stops and only
     * the update time is restamped.
     */
    private void initSwipeLayout(){
        swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (schedule.getRaceStatus().equals("已结束")){
                    swipeRefreshLayout.setRefreshing(false);
                    tv_update_time.setText("最后更新: " + Utils.formatDate(new Date(), "yy/M/d HH:mm"));
                }else {
                    // Passes the current isInit, so a pull made before the first fetch has
                    // succeeded still counts as the initial load.
                    getRaceList(schedule.getID(), isInit);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, which restarts polling after onPause cleared it: the fetch's
        // success handler queues the next poll.
        getRaceList(schedule.getID(), isInit);
        AVAnalytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops background polling while the screen is not in front; onResume's fetch starts it
        // again.
        handler.removeMessages(MSG_AUTO_REQUEST);
        AVAnalytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops everything still queued on this screen's handler, not only polls.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The progress bar stays visible until the first fetch answers, whether it succeeds or fails.
     */
    private void initRecyclerView(){
        tv_update_time = (TextView) findViewById(R.id.tv_update_time);
        layout_update_time = (RelativeLayout) findViewById(R.id.layout_update_time);
        MyApplication.setTypefaceNormal(getAssets(), tv_update_time);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new CustomItemAnimator());
        recyclerView.setHasFixedSize(true);             //固定宽高，增加内部的性能

        // The adapter starts with an empty list, so getItemCount is 0 until setData fills in the
        // seven games.
        raceAdapter = new RaceAdapter(new ArrayList<String>());
        recyclerView.setAdapter(raceAdapter);
    }

    /**
     * Inner (non-static) class, so its holders and bind code can use the activity's resources,
     * assets and context directly.
     */
    class RaceAdapter extends RecyclerView.Adapter<RaceAdapter.ViewHolder> {
        private List<String> raceList;

        public RaceAdapter(List<String> raceList) {
            this.raceList = raceList;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView iv_win_left, iv_win_right;
            public TextSwitcher tv_score1, tv_score2;
            public TextView tv_round;
            RelativeLayout layout_background;

            /**
             * Sets up both score switchers with their factories and slide animations once per
             * holder, so binding only has to change text.
             */
            public ViewHolder(View itemView) {
                super(itemView);

                // Captured as final so the anonymous factories below can apply the typeface when
                // the switchers create their views.
                final AssetManager assetManager = getAssets();

                iv_win_left = (ImageView) itemView.findViewById(R.id.iv_win_left);
                iv_win_right = (ImageView) itemView.findViewById(R.id.iv_win_right);
                tv_score1 = (TextSwitcher) itemView.findViewById(R.id.tv_score1);
                tv_score1.setFactory(new ViewSwitcher.ViewFactory() {
                    @Override
                    public View makeView() {
                        TextView textView = new TextView(ScheduleDetailActivity.this);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(21);
                        textView.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                        MyApplication.setTypefaceNormal(assetManager, textView);
                        return textView;
                    }
                });
                tv_score1.setInAnimation(AnimationUtils.loadAnimation(ScheduleDetailActivity.this, R.anim.slide_in_bottom));
                tv_score1.setOutAnimation(AnimationUtils.loadAnimation(ScheduleDetailActivity.this, R.anim.slide_out_top));

                tv_score2 = (TextSwitcher) itemView.findViewById(R.id.tv_score2);
                tv_score2.setFactory(new ViewSwitcher.ViewFactory() {
                    @Override
                    public View makeView() {
                        TextView textView = new TextView(ScheduleDetailActivity.this);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(21);
                        textView.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                        MyApplication.setTypefaceNormal(assetManager, textView);
                        return textView;
                    }
                });
                tv_score2.setInAnimation(AnimationUtils.loadAnimation(ScheduleDetailActivity.this, R.anim.slide_in_bottom));
                tv_score2.setOutAnimation(AnimationUtils.loadAnimation(ScheduleDetailActivity.this, R.anim.slide_out_top));
                tv_round = (TextView) itemView.findViewById(R.id.tv_round);
                layout_background = (RelativeLayout) itemView.findViewById(R.id.layout_background);
                MyApplication.setTypefaceLight(assetManager, tv_round);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_race, viewGroup, false);
            return new ViewHolder(v);
        }

        /**
         * Replaces the contents of the list the adapter already owns instead of swapping
         * references. getRaceList always passes seven entries.
         */
        public void setData(List<String> raceList, boolean isInit){
            this.raceList.clear();
            this.raceList.addAll(raceList);

            // Example: the first fetch moves the adapter from 0 to 7 items, so it reports 7
            // inserted rows for the item animator to animate. Later polls keep 7 items and report
            // them as changed.
            if (isInit){
                notifyItemRangeInserted(0, raceList.size());
            }else {
                notifyItemRangeChanged(0, raceList.size());
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            //set initial state the same as convertView
            viewHolder.iv_win_left.setVisibility(View.INVISIBLE);
            viewHolder.iv_win_right.setVisibility(View.INVISIBLE);
            viewHolder.tv_round.setTextColor(getResources().getColor(R.color.colorSecondaryText));
            // Even indices (games 1, 3, 5, 7) get the light-gray background and odd ones white,
            // giving striped rows.
            if (i % 2 == 0){
                viewHolder.layout_background.setBackgroundColor(getResources().getColor(R.color.lightlightGray));
            }else {
                viewHolder.layout_background.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // The label is built from the 1-based position; position 0 reads "第1局".
            viewHolder.tv_round.setText("第" + (i + 1) + "局");

            String race = raceList.get(i);
            // Games not played yet come in as "" (getRaceList turns null into ""), and both score
            // cells show "-".
            if(TextUtils.isEmpty(race)){
                viewHolder.tv_score1.setCurrentText("-");
                viewHolder.tv_score2.setCurrentText("-");
            }else {
                // Scores arrive as "left-right", e.g. "11-7" splits into "11" and "7", which
                // getRaceResult parses as ints.
                String[] scores = race.split("-");
                int scoreResult = getRaceResult(scores[0], scores[1]);

                // A finished game (±11) shows the winner's icon at full opacity and sets both
                // scores directly. The branches below handle games still in play: a faded icon for
                // the side ahead and an accent-coloured round label.
                if (scoreResult == 11){
                    viewHolder.iv_win_left.setVisibility(View.VISIBLE);
                    viewHolder.iv_win_left.setAlpha(1.0f);

                    viewHolder.tv_score1.setCurrentText(scores[0]);
                    viewHolder.tv_score2.setCurrentText(scores[1]);
                }else if(scoreResult == -11){
                    viewHolder.iv_win_right.setVisibility(View.VISIBLE);
                    viewHolder.iv_win_right.setAlpha(1.0f);

                    viewHolder.tv_score1.setCurrentText(scores[0]);
                    viewHolder.tv_score2.setCurrentText(scores[1]);
                }else if(scoreResult > 0){
                    viewHolder.iv_win_left.setVisibility(View.VISIBLE);
                    viewHolder.iv_win_left.setAlpha(0.25f);
                    viewHolder.tv_round.setTextColor(getResources().getColor(R.color.colorAccent));

                    Utils.setTextOfTextSwitcher(viewHolder.tv_score1, scores[0]);
                    Utils.setTextOfTextSwitcher(viewHolder.tv_score2, scores[1]);
                }else if(scoreResult < 0){
                    viewHolder.iv_win_right.setVisibility(View.VISIBLE);
                    viewHolder.iv_win_right.setAlpha(0.25f);
                    viewHolder.tv_round.setTextColor(getResources().getColor(R.color.colorAccent));

                    Utils.setTextOfTextSwitcher(viewHolder.tv_score1, scores[0]);
                    Utils.setTextOfTextSwitcher(viewHolder.tv_score2, scores[1]);
                }else if (scoreResult == 0){
                    viewHolder.tv_round.setTextColor(getResources().getColor(R.color.colorAccent));

                    Utils.setTextOfTextSwitcher(viewHolder.tv_score1, scores[0]);
                    Utils.setTextOfTextSwitcher(viewHolder.tv_score2, scores[1]);
                }
            }
        }

        /*
         *判断该局胜负，左正右负,11代表左胜,0代表平
         */
        private int getRaceResult(String score1, String score2){
            // Returns 11 or -11 when a side has won the game, otherwise the left-minus-right
            // difference. Examples: "11-5" has a gap of 6 and a left score of 11, so 11. "12-10"
            // has a gap of 2 and a max of 12 ≥ 11, so 11. "10-8" has a gap of 2 and a max of 10,
            // so 2. "11-10" has a gap of 1, so 1.
            int result = 0;
            int int_score1 = Integer.parseInt(score1);
            int int_score2 = Integer.parseInt(score2);

            int abs = Math.abs(int_score1 - int_score2);

            // A gap above two counts as won only when one side is exactly 11; otherwise the raw
            // difference is returned.
            if (abs > 2){
                if (int_score1 == 11){
                    result = 11;
                }else if(int_score2 == 11){
                    result = -11;
                }else {
                    result = int_score1 - int_score2;
                }
            }else if(abs == 2){
                // With a gap of exactly two, a side reaching 11 or more has won, which covers
                // deuce games like "13-11".
                int max = Math.max(int_score1, int_score2);

                if (max >= 11){
                    if (int_score1 == max){
                        result = 11;
                    }else {
                        result = -11;
                    }
                }else {
                    result = int_score1 - int_score2;
                }
            }else {
                // A gap of 0 or 1 is never a finished game here, even at "11-10".
                result = int_score1 - int_score2;
            }

            return result;
        }

        @Override
        public int getItemCount() {
            // A null or empty list both report 0 rows.
            return (raceList == null || raceList.size() == 0) ? 0 : raceList.size();
        }
    }

    /**
     * Called with fresh data on success, or with the held schedule on failure. Nothing is redrawn
     * while the status is "未开始". Otherwise it animates the score and status, rebuilds the menu and
     * shows a winner icon when a side has won.
     */
    private void refreshView(Schedule schedule){
        // Cleared here, on failure as well as success, so later fetches count as updates rather
        // than the first load.
        isInit = false;
        if (!schedule.getRaceStatus().equals("未开始")){
            invalidateOptionsMenu();
            Utils.setTextOfTextSwitcher(ts_score, schedule.getPlayerScore());
            Utils.setTextOfTextSwitcher(ts_status, schedule.getRaceStatus());

            // A forfeit decides the match without looking at the score: isAbstain > 0 means the
            // right side forfeited, so the left icon is revealed. Polling stops in either case.
            if (isAbstain(schedule) != 0){
                if (isAbstain(schedule) > 0){
                    if (!iv_win_left.isShown()){
                        Utils.showViewWithRevealEffect(iv_win_left);
                    }
                    //已产生胜者，移除自动更新操作
                    handler.removeMessages(MSG_AUTO_REQUEST);
                }else if(isAbstain(schedule) < 0){
                    if (!iv_win_right.isShown()){
                        Utils.showViewWithRevealEffect(iv_win_right);
                    }
                    //已产生胜者，移除自动更新操作
                    handler.removeMessages(MSG_AUTO_REQUEST);
                }
            }else {
                // Score is "left:right" in games; reaching 4 wins the match, e.g. "4:2" reveals
                // the left icon and "3:4" the right one. A score with neither side at 4 leaves
                // polling running.
                String[] scores = schedule.getPlayerScore().split(":");
                if (Integer.parseInt(scores[0]) == 4) {
                    if (!iv_win_left.isShown()) {
                        Utils.showViewWithRevealEffect(iv_win_left);
                    }
                    //已产生胜者，移除自动更新操作
                    handler.removeMessages(MSG_AUTO_REQUEST);
                }else if (Integer.parseInt(scores[1]) == 4){
                    if (!iv_win_right.isShown()) {
                        Utils.showViewWithRevealEffect(iv_win_right);
                    }
                    //已产生胜者，移除自动更新操作
                    handler.removeMessages(MSG_AUTO_REQUEST);
                }
            }
        }
    }

    //确定是否有弃权选手，左弃权返回-1,右弃权返回1,无弃权返回0
    private int isAbstain(Schedule schedule){
        // Checks the first-listed name on each side. If A1's name contains "弃权" the result is -1
        // before B1 is looked at, so -1 is returned even when both names contain it; an empty name
        // never counts as a forfeit.
        return (TextUtils.isEmpty(schedule.getPlayerA1Name()) ||
                !schedule.getPlayerA1Name().contains("弃权")) ?
                ((TextUtils.isEmpty(schedule.getPlayerB1Name()) ||
                        !schedule.getPlayerB1Name().contains("弃权")) ?
                        0 : 1) : -1;
    }

    /**
     * Loads the latest data for race id. isInit is captured as final, so the callbacks use the
     * value from call time even if refreshView later clears the field.
     */
    private void getRaceList(String id, final boolean isInit){
        // The device id doubles as userID, which is how the server returns this device's favorite
        // flag in isCollect.
        String url = "type=RaceBasicInfo&ID=" + id + "&userID=" + getDeviceID();
        AsyncHttpClientUtils.get(url, null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                // On the first load the update-time bar is revealed. On later loads the item
                // animator is removed for good, so repeated polls redraw rows without item
                // animations.
                if (isInit){
                    Utils.showViewWithRevealEffect(layout_update_time);
                }else {
                    recyclerView.setItemAnimator(null);     //auto update时屏蔽item动画
                }

                Gson gson = new Gson();
                // The server answers with a JSON array of schedules; only the first element is
                // used. An empty or unparseable-to-null list skips all view updates, but the
                // spinners and update time below still run.
                List<Schedule> scheduleList = gson.fromJson(response.toString(), new TypeToken<List<Schedule>>(){}.getType());
                if (!(scheduleList == null || scheduleList.size() == 0)) {
                    Schedule updatedSchedule = scheduleList.get(0);
                    // Only status, favorite flag, score, names and associations are copied into
                    // the shared schedule; picture names go straight to the avatars and are not
                    // stored.
                    schedule.setRaceStatus(updatedSchedule.getRaceStatus());
                    schedule.setIsCollect(updatedSchedule.getIsCollect());
                    schedule.setPlayerScore(updatedSchedule.getPlayerScore());

                    schedule.setPlayerA1Name(updatedSchedule.getPlayerA1Name());
                    schedule.setPlayerA1Assoc(updatedSchedule.getPlayerA1Assoc());
                    schedule.setPlayerA2Name(updatedSchedule.getPlayerA2Name());
                    schedule.setPlayerA2Assoc(updatedSchedule.getPlayerA2Assoc());

                    schedule.setPlayerB1Name(updatedSchedule.getPlayerB1Name());
                    schedule.setPlayerB1Assoc(updatedSchedule.getPlayerB1Assoc());
                    schedule.setPlayerB2Name(updatedSchedule.getPlayerB2Name());
                    schedule.setPlayerB2Assoc(updatedSchedule.getPlayerB2Assoc());

                    // Avatars are loaded from the fresh data on every fetch; empty picture names
                    // leave the current image as it is.
                    setPlayerAvatar(iv_avatarA, updatedSchedule.getPlayerA1PictureName());
                    setPlayerAvatar(iv_avatarA1, updatedSchedule.getPlayerA2PictureName());
                    setPlayerAvatar(iv_avatarB, updatedSchedule.getPlayerB1PictureName());
                    setPlayerAvatar(iv_avatarB1, updatedSchedule.getPlayerB2PictureName());

                    // Always seven entries, one per possible game, with null turned into "" so the
                    // adapter shows "-" for games not played.
                    List<String> raceList = new ArrayList<>(7);
                    raceList.add((updatedSchedule.getRace1() == null) ? "" : updatedSchedule.getRace1());
                    raceList.add((updatedSchedule.getRace2() == null) ? "" : updatedSchedule.getRace2());
                    raceList.add((updatedSchedule.getRace3() == null) ? "" : updatedSchedule.getRace3());
                    raceList.add((updatedSchedule.getRace4() == null) ? "" : updatedSchedule.getRace4());
                    raceList.add((updatedSchedule.getRace5() == null) ? "" : updatedSchedule.getRace5());
                    raceList.add((updatedSchedule.getRace6() == null) ? "" : updatedSchedule.getRace6());
                    raceList.add((updatedSchedule.getRace7() == null) ? "" : updatedSchedule.getRace7());
                    raceAdapter.setData(raceList, isInit);

                    // Passes the fresh object, not the shared field, though the fields refreshView
                    // reads were just copied across.
                    refreshView(updatedSchedule);
                }

                // Runs whether or not the array held a schedule, so a pull never leaves its
                // spinner turning.
                swipeRefreshLayout.setRefreshing(false);
                if (progressBar.isShown()){
                    progressBar.setVisibility(View.GONE);
                }
                tv_update_time.setText("最后更新: " + Utils.formatDate(new Date(), "yy/M/d HH:mm"));

                // Compares against the shared schedule, which now carries the fresh status. A
                // finished match queues no further poll.
                if (!schedule.getRaceStatus().equals("已结束")){
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_AUTO_REQUEST), 15000);         //每15s更新一次
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Queues no poll: a failed fetch from onResume or a pull leaves polling off until
                // the next resume or pull, though a failed poll is still followed by the message
                // handleMessage already queued.
                swipeRefreshLayout.setRefreshing(false);
                if (progressBar.isShown()){
                    progressBar.setVisibility(View.GONE);
                }
                // Redraws from the values already held, so a failure still shows a known winner
                // and marks the first load as done.
                refreshView(schedule);
            }
        });
    }

    /**
     * The picture name is appended to a URL prefix from MyApplication.user; the default avatar
     * shows while loading and on error, and fit() scales the image to the view's size.
     */
    private void setPlayerAvatar(ImageView iv, String url){
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(this)
                    .load(MyApplication.user.getContestantSmallImageUrlPre() + url)
                    .error(R.drawable.iv_avatar)
                    .placeholder(R.drawable.iv_avatar)
                    .fit()
                    .into(iv);
        }
    }

    /**
     * An empty name shows "待定" so a slot whose player is not set yet is never blank.
     */
    private void setPlayerName(TextView textView, String name){
        if (TextUtils.isEmpty(name)){
            textView.setText("待定");
        }else {
            textView.setText(name);
        }
    }

    /**
     * Changes the existing layout params to the doubles dimension resources; this relies on the
     * view already having params from its layout.
     */
    private void setImageViewSmall(ImageView imageView){
        int newWidth = imageView.getContext().getResources().getDimensionPixelSize(R.dimen.double_avatar_width);
        int newHeight = imageView.getContext().getResources().getDimensionPixelSize(R.dimen.double_avatar_height);

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Rebuilt after each invalidateOptionsMenu call from refreshView and favoriteMatch, so the
     * star icon follows isCollect: 1 shows the selected icon, any other value the plain one.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem favorite_item = menu.findItem(R.id.action_favorite);
        favorite_item.setVisible(true);

        if (schedule.getIsCollect() == 1){
            favorite_item.setIcon(R.drawable.nav_favorite_selected);
        }else {
            favorite_item.setIcon(R.drawable.nav_favorite);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_schedule_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; unknown ids go to the superclass.
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_share:
                // Builds "【type round】【sideA vs sideB】" followed by a status sentence, e.g. a live
                // match adds the current score and a finished one adds its status and final score.
                String share_text = "【" + schedule.getRaceType() + schedule.getRound() + "】";

                String play1, play2;
                // Doubles join each side's names as "A1/A2"; singles use only the first name on
                // each side.
                if (schedule.getRaceType().contains("双")){
                    play1 = schedule.getPlayerA1Name() + "/" + schedule.getPlayerA2Name();
                    play2 = schedule.getPlayerB1Name() + "/" + schedule.getPlayerB2Name();
                }else {
                    play1 = schedule.getPlayerA1Name();
                    play2 = schedule.getPlayerB1Name();
                }
                share_text += "【" + play1 + " vs " + play2 + "】";

                if (schedule.getRaceStatus().equals("未开始")){
                    share_text += " 比赛还未开始。";
                }else if (schedule.getRaceStatus().equals("进行中")){
                    share_text += " 比赛正在进行中，实时比分: " + schedule.getPlayerScore();
                }else {
                    share_text += " 比赛" + schedule.getRaceStatus() +
                            "，最终比分为: " + schedule.getPlayerScore();
                }
                Utils.share(this, share_text, "#比赛速递#");
                break;
            case R.id.action_favorite:
                // The request toggles from the flag held now; the flag only changes once the
                // server reports success.
                if (schedule.getIsCollect() == 1){
                    favoriteMatch("cancel", getDeviceID(), schedule);
                }else {
                    favoriteMatch("add", getDeviceID(), schedule);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Used as the userID for both the race fetch and the favorite request.
     */
    private String getDeviceID() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        return tm.getDeviceId();
    }

    //收藏比赛
    private void favoriteMatch(final String tag, String userID, final Schedule schedule){
        // tag is "add" or "cancel". The raceID comes from the schedule passed in, which is the
        // shared schedule field.
        String url = "type=raceCollect&tag=" + tag + "&userID=" + userID + "&raceID=" + schedule.getID();

        AsyncHttpClientUtils.get(url, null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only "result" equal to 1 counts as success; any other value changes nothing and
                // shows no message.
                if (response != null){
                    try {
                        // A missing or non-numeric "result" throws JSONException and lands in the
                        // catch below, which shows the failure snackbar.
                        if (response.getInt("result") == 1){
                            String result;
                            if (tag.equals("add")){
                                schedule.setIsCollect(1);
                                result = "已关注";
                            }else {
                                schedule.setIsCollect(0);
                                result = "已取消关注";
                            }
                            // A short 500 ms snackbar confirms the change, then the menu is
                            // rebuilt so the star matches the new flag.
                            SnackbarManager.show(Snackbar.with(ScheduleDetailActivity.this)
                                            .text(result)
                                            .duration(500L)
                            );
                            invalidateOptionsMenu();

                            //执行刷新功能
                            if (!isFromHome){
                                Message message = null;
                                // Only one earlier screen is told to reload: the athlete screen if
                                // its static handler exists, otherwise the schedule list, which is
                                // sent the tab, race type and a fromDetail marker.
                                if(AthleteDetailActivity.handler != null){
                                    message = AthleteDetailActivity.handler.obtainMessage();
                                    AthleteDetailActivity.handler.sendMessage(message);
                                }else if (ScheduleListActivity.handler != null){
                                    message = ScheduleListActivity.handler.obtainMessage();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("tab_type", tab_type);
                                    bundle.putString("race_type", schedule.getRaceType());
                                    bundle.putBoolean("fromDetail", true);
                                    message.setData(bundle);
                                    ScheduleListActivity.handler.sendMessage(message);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // The stack trace only goes to the log; the user sees the generic failure
                        // text.
                        e.printStackTrace();
                        SnackbarManager.show(Snackbar.with(ScheduleDetailActivity.this)
                                        .text("操作失败")
                        );
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Shows the server's response text after the failure label, and the favorite flag
                // is left as it was.
                SnackbarManager.show(Snackbar.with(ScheduleDetailActivity.this)
                                .text("操作失败: " + responseString)
                );
            }
        });
    }
}
