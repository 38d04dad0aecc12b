/*
 * Builds the home screen from three parts: a news slider whose text switcher shows each slide's
 * news type, a two-column grid of schedule cards with live scores, and a horizontal strip of
 * athletes. Each part is filled by its own asynchronous HTTP request, parsed with Gson.
 * onCreateView sets up the swipe-to-refresh layout and the three parts. Each init method starts
 * the first load, and that load's callback hides the part's progress bar and reveals its title
 * card. A pull to refresh reloads news and athletes, and either refetches the schedule or, when
 * cards are already shown, asks for live scores for their IDs. While the fragment is resumed, a
 * handler that holds the fragment only weakly repeats the score request once a minute.
 */
package renlevo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.dalvavex.infiniteindicator.InfiniteIndicatorLayout;
import cn.dalvavex.infiniteindicator.slideview.BaseSliderView;
import cn.dalvavex.infiniteindicator.slideview.TextSliderView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import renlevo.http.AsyncHttpClientUtils;
import renlevo.http.JsonResponseHandler;
import renlevo.model.Athlete;
import renlevo.model.News;
import renlevo.model.Schedule;
import renlevo.pingpong.AthleteDetailActivity;
import renlevo.pingpong.AthleteListActivity;
import renlevo.pingpong.MyApplication;
import renlevo.pingpong.NewsActivity;
import renlevo.pingpong.R;
import renlevo.pingpong.ScheduleDetailActivity;
import renlevo.pingpong.ScheduleListActivity;
import renlevo.ui.widget.CustomItemAnimator;
import renlevo.ui.widget.CustomSwipeRefreshLayout;
import renlevo.ui.widget.DividerItemDecoration;
import renlevo.utils.AnimUtils;
import renlevo.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * The fragment is also the slider click listener, so tapping any news slide opens NewsActivity
 * with the ID stored in that slide's bundle.
 */
public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener {

    // Store instance variables
    private static final String ARG_PARAM1 = "param1";
    /**
     * Keys under which newInstance stores its arguments; the first always gets an empty string.
     */
    private static final String ARG_PARAM2 = "param2";
    private InfiniteIndicatorLayout mNewsSlider;
    private RecyclerView recyclerView_schedule;
    private ProgressBar progressBar_schedule, progressBar_athlete;
    private ScheduleAdapter scheduleAdapter;
    private AthleteAdapter athleteAdapter;
    private TextView tv_schedule_date, tv_schedule_days;
    private TextSwitcher textSwitcher;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private CardView card_title_news, card_title_schedule, card_title_athlete;
    /**
     * Static, so it keeps the last value read. initSchedule sets it before any schedule request
     * starts, and the schedule callback multiplies it by the row count to set the grid's height.
     */
    private static int schedule_item_height;
    /**
     * Drives the once-a-minute live score polling. It is created in onCreate, so it exists before
     * onResume first posts to it.
     */
    private Handler handler;
    /**
     * What-code of the polling message. onPause removes only this code, and handleMessage removes
     * queued copies before rescheduling.
     */
    private static final int MSG_AUTO_REQUEST = 0x03;

    // newInstance constructor for creating fragment with arguments
    public static HomeFragment newInstance(String param2) {
        // Creates the fragment with an empty first argument and the caller's value as the second.
        // Arguments set this way are kept when the system recreates the fragment.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, "");
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each fragment has its own handler, which holds only a weak reference to it.
        handler = new MyHandler(this);
    }

    @Override
    public void onResume() {
        // Each resume starts polling at once, and handleMessage then reposts the message every
        // minute until onPause removes it.
        super.onResume();
        // Get Schedule Realtime Scores
        handler.sendMessage(handler.obtainMessage(MSG_AUTO_REQUEST));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the polling while paused; a score request already in flight still delivers its
        // callback.
        handler.removeMessages(MSG_AUTO_REQUEST);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so the handler no longer has
        // anything queued for this fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Each init method finds its views, sets fonts and list settings, then starts its first
        // request. Those callbacks arrive later on the main thread and use the fields set here,
        // including the swipe layout.
        initSwipeLayout(view);
        initSchedule(view);
        initNewsPager(view);
        initAthlete(view);
        return view;
    }

    private void initSwipeLayout(View view) {
        swipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);
        // News, schedule or scores, and athletes are requested together. The schedule, score and
        // athlete callbacks each call setRefreshing(false), so the spinner stops when the first of
        // those answers, not the last.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Update Date
                tv_schedule_date.setText(Utils.formatDate(new Date(), "yyyy/MM/dd"));
                // Both date labels are recomputed on every refresh: today's date, and the day
                // difference between now and the same fixed date that initSchedule uses.
                tv_schedule_days.setText(Utils.getDateDiffString(new Date(), Utils.parseStringToDate("2015/04/26", "yyyy/MM/dd")));
                // Refresh News
                getNews(false);
                // Get Schedule Realtime Scores
                if (scheduleAdapter.scheduleList == null || scheduleAdapter.scheduleList.isEmpty()) {
                    // An empty list means there are no cards to update, so the whole schedule is
                    // fetched. This also covers a previous load that failed or is still running,
                    // since getScheduleList empties the list before requesting.
                    getScheduleList(false);
                } else {
                    // With cards shown, only the live fields are fetched and patched in place,
                    // which keeps positions and lets single cards animate.
                    getRealTimeScores(scheduleAdapter.scheduleList);
                }
                // Refresh Athlete List
                getAthlete(false);
            }
        });
    }

    private void initNewsPager(View view) {
        // Density converts dp to pixels for the switcher padding: 4 dp at density 2.0 gives 4 *
        // 2.0 + 0.5 = 8.5, truncated to 8 px, so the 0.5 rounds to the nearest pixel.
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        textSwitcher = (TextSwitcher) view.findViewById(R.id.text_switcher);
        card_title_news = (CardView) view.findViewById(R.id.card_title_news);
        // Kept invisible until news first arrives, so getNews can use the card's visibility to
        // tell whether the title has been revealed yet.
        card_title_news.setVisibility(View.INVISIBLE);
        // The factory supplies the two TextViews the switcher alternates between. Both get the
        // same size, colour, padding and font, so a switch changes only the text.
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getActivity());
                textView.setTextSize(16.0f);
                textView.setTextColor(getResources().getColor(R.color.white));
                int padding = (int) (4.0f * scale + 0.5f);
                textView.setPadding(padding, padding, padding, padding);
                MyApplication.setTypefaceNormal(getActivity().getAssets(), textView);
                return textView;
            }
        });
        // On each setText the old text slides out at the top while the new one comes in from the
        // bottom.
        textSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom));
        textSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top));
        mNewsSlider = (InfiniteIndicatorLayout) view.findViewById(R.id.slider);
        getNews(true);
    }

    private void getNews(final boolean isInit) {
        // Only the JSONArray success overload is overridden here, so a reply in any other shape
        // does not reach this code.
        AsyncHttpClientUtils.get("type=racenewsphone", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Gson gson = new Gson();
                // Gson needs a TypeToken to keep the element type of the list; the JSON array is
                // turned back into text and parsed into News objects.
                final List<News> newsList = gson.fromJson(response.toString(), new TypeToken<List<News>>() {
                }.getType());
                // A null or empty result leaves the slider, the title and the switcher exactly as
                // they were.
                if (newsList != null && newsList.size() != 0) {
                    // On refresh the old slides are removed first, so the new set isn't added
                    // after them. On the first load that brings news the title card is shown and
                    // the switcher is seeded with the first item's type.
                    if (!isInit) {
                        mNewsSlider.removeAllSliders();
                        mNewsSlider.notifyDataChange();
                        mNewsSlider.refreshDrawableState();
                    }
                    if (card_title_news.getVisibility() != View.VISIBLE) {
                        // Show Title
                        showTitleWithAnimation(card_title_news);
                        // Show First News Title
                        textSwitcher.setCurrentText(newsList.get(0).getNewsType());
                    }
                    // Each slide carries its news ID in its bundle under extra, and onSliderClick
                    // reads it back to open the article.
                    for (News news : newsList) {
                        TextSliderView textSliderView = new TextSliderView(getActivity());
                        textSliderView
                                .description(news.getTitle())
                                .image(news.getImagePath())
                                .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                .setOnSliderClickListener(HomeFragment.this);
                        textSliderView.getBundle().putString("extra", news.getId());
                        mNewsSlider.addSlider(textSliderView);
                    }
                    mNewsSlider.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
                    // A new page listener is set on every load and captures this call's list, so
                    // the switcher always indexes the current set of news.
                    mNewsSlider.getPagerIndicator().setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            // The indicator is infinite, so the pager position can exceed the list
                            // size: with 3 news, position 7 gives 7 % 3 = 1, the second item.
                            int realPosition = position % newsList.size();
                            String title = newsList.get(realPosition).getNewsType();
                            textSwitcher.setText(title);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure changes nothing on screen: old slides stay, and the title stays hidden
                // if news never loaded.
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    private void initSchedule(View view) {
        // Read before the first request so that the schedule callback can size the grid from it.
        schedule_item_height = getResources().getDimensionPixelSize(R.dimen.SCHEDULE_RECYCLERVIEW_HEIGHT);
        TextView tv_title_schedule = (TextView) view.findViewById(R.id.tv_primary_title_schedule);
        card_title_schedule = (CardView) view.findViewById(R.id.card_title_schedule);
        // Hidden until the first schedule reply reveals it, whether that reply succeeds or fails.
        card_title_schedule.setVisibility(View.INVISIBLE);
        tv_schedule_date = (TextView) view.findViewById(R.id.tv_date);
        tv_schedule_date.setText(Utils.formatDate(new Date(), "yyyy/MM/dd"));
        tv_schedule_days = (TextView) view.findViewById(R.id.tv_days);
        ImageView iv_more_schedule = (ImageView) view.findViewById(R.id.iv_more_schedule);
        iv_more_schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ScheduleListActivity.class);
                startActivity(i);
            }
        });
        MyApplication.setTypefaceLight(getActivity().getAssets(), tv_title_schedule);
        MyApplication.setTypefaceNormal(getActivity().getAssets(), tv_schedule_date);
        // Shows how many days lie between today and a fixed date, computed by Utils; swipe refresh
        // recomputes it.
        tv_schedule_days.setText(Utils.getDateDiffString(new Date(), Utils.parseStringToDate("2015/04/26", "yyyy/MM/dd")));
        MyApplication.setTypefaceNormal(getActivity().getAssets(), tv_schedule_days);
        progressBar_schedule = (ProgressBar) view.findViewById(R.id.pb_loading_schedule);
        // The adapter starts with an empty list rather than null, so clearData and the size checks
        // work before any data arrives.
        scheduleAdapter = new ScheduleAdapter(new ArrayList<Schedule>());
        recyclerView_schedule = (RecyclerView) view.findViewById(R.id.recylerView_schedule);
        // Two columns, which is why the load callback divides the item count by two to get the
        // number of rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView_schedule.setLayoutManager(gridLayoutManager);
        recyclerView_schedule.setItemAnimator(new CustomItemAnimator());
        recyclerView_schedule.setHasFixedSize(true);
        recyclerView_schedule.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL));
        recyclerView_schedule.setAdapter(scheduleAdapter);
        // Placeholder height of three rows while the progress bar shows; the first successful
        // reply replaces it with the real row count.
        recyclerView_schedule.getLayoutParams().height = schedule_item_height * 3;
        progressBar_schedule.setVisibility(View.VISIBLE);
        getScheduleList(true);
    }

    private void initAthlete(View view) {
        final int athlete_item_height = getResources().getDimensionPixelSize(R.dimen.ATHLETE_RECYCLERVIEW_HEIGHT);
        TextView tv_title_athlete = (TextView) view.findViewById(R.id.tv_primary_title_athlete);
        MyApplication.setTypefaceLight(getActivity().getAssets(), tv_title_athlete);
        card_title_athlete = (CardView) view.findViewById(R.id.card_title_athlete);
        card_title_athlete.setVisibility(View.INVISIBLE);
        ImageView iv_more_athlete = (ImageView) view.findViewById(R.id.iv_more_athlete);
        iv_more_athlete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AthleteListActivity.class);
                startActivity(i);
            }
        });
        progressBar_athlete = (ProgressBar) view.findViewById(R.id.pb_loading_athlete);
        // Shown until the first athlete reply, whether it succeeds or fails.
        progressBar_athlete.setVisibility(View.VISIBLE);
        RecyclerView recyclerView_athlete = (RecyclerView) view.findViewById(R.id.recylerView_athlete);
        recyclerView_athlete.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView_athlete.setItemAnimator(new CustomItemAnimator());
        recyclerView_athlete.setHasFixedSize(true);
        // A single horizontal row, so the list is exactly one item tall.
        recyclerView_athlete.getLayoutParams().height = athlete_item_height;
        athleteAdapter = new AthleteAdapter(new ArrayList<Athlete>());
        recyclerView_athlete.setAdapter(athleteAdapter);
        getAthlete(true);
    }

    private void getScheduleList(final boolean isInit) {
        // Old cards are removed before the request, so the grid is empty while it loads and stays
        // empty if the request fails. Meanwhile the handler's score poll skips the empty list.
        scheduleAdapter.clearData();
        AsyncHttpClientUtils.get("type=raceFirst", null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Gson gson = new Gson();
                List<Schedule> scheduleList = gson.fromJson(response.toString(), new TypeToken<List<Schedule>>() {
                }.getType());
                // Two columns, so the list needs a row for every two items, the last one perhaps
                // half full: 5 items at 120 px each give 120 * 3 = 360 px.
                recyclerView_schedule.getLayoutParams().height = (schedule_item_height * ((scheduleList.size() + 1) / 2));
                // setData keeps the Gson list itself. The next clearData empties this very list,
                // and getRealTimeScores later edits its elements in place.
                scheduleAdapter.setData(scheduleList);
                swipeRefreshLayout.setRefreshing(false);
                // The bar is made visible only in initSchedule, so after the first reply this
                // check is false and refreshes skip it.
                if (progressBar_schedule.isShown()) {
                    progressBar_schedule.setVisibility(View.GONE);
                }
                // Only the first load reveals the title; refreshes leave it as it is.
                if (isInit) {
                    showTitleWithAnimation(card_title_schedule);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                swipeRefreshLayout.setRefreshing(false);
                if (progressBar_schedule.isShown()) {
                    progressBar_schedule.setVisibility(View.GONE);
                }
                // The user may have left the screen before the request failed.
                if (getActivity() != null) {
                    // The raw response text becomes the toast's message.
                    Toast.makeText(getActivity(), responseString, Toast.LENGTH_LONG).show();
                }
                // The title is revealed on failure too, so the section header appears even when
                // the grid stays empty.
                if (isInit) {
                    showTitleWithAnimation(card_title_schedule);
                }
            }
        });
    }

    private void getRealTimeScores(final List<Schedule> scheduleList) {
        // A null or empty list sends nothing, which is the case while getScheduleList is loading
        // or after it failed.
        if (scheduleList != null && !scheduleList.isEmpty()) {
            int pos = 0;
            // Maps each ID to its position, so entries in the reply, in whatever order they come,
            // can be matched to their cards.
            final HashMap<String, Integer> positionIDMap = new HashMap<>();
            StringBuilder stringBuilder = new StringBuilder();
            // Builds the ID parameter with a trailing comma: IDs 11 and 12 give "11,12," and map
            // to positions 0 and 1.
            for (Schedule schedule : scheduleList) {
                stringBuilder.append(schedule.getID()).append(',');
                positionIDMap.put(schedule.getID(), pos);
                ++pos;
            }
            // The callback captures the list passed in, which is the adapter's own list, so the
            // setters below change the very objects the adapter holds.
            AsyncHttpClientUtils.get("type=raceScore&IsFirstRace=1&IDS=" + stringBuilder.toString(), null, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    Gson gson = new Gson();
                    List<Schedule> newScheduleList = gson.fromJson(response.toString(), new TypeToken<List<Schedule>>() {
                    }.getType());
                    StringBuilder newIDS = new StringBuilder();
                    // Rebuilds the ID string from the reply in the same format, so it equals the
                    // sent string only if the reply has the same IDs in the same order.
                    for (Schedule schedule : newScheduleList) {
                        newIDS.append(schedule.getID()).append(',');
                        try {
                            // An ID that is not in the map yields null, and unboxing it throws;
                            // that lands in the catch and reloads the whole schedule.
                            int index = positionIDMap.get(schedule.getID());
                            Schedule scheduleOld = scheduleList.get(index);
                            // Copies the live fields onto the existing object instead of replacing
                            // it. The card keeps its identity, and fields not copied here, such as
                            // the race type, stay as first loaded.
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
                            if (index != -1) {
                                // Rebinds just this card, so only its changed scores animate in
                                // their switchers.
                                scheduleAdapter.updateItemAtPosition(index, scheduleOld);
                            }
                        } catch (Exception e) {
                            // Any failure in matching, such as an unknown ID or a position past
                            // the list's end, abandons the patch and fetches the full schedule
                            // instead. Entries already patched keep their new values until that
                            // reload clears them.
                            getScheduleList(false);
                            swipeRefreshLayout.setRefreshing(false);
                            return;
                        }
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    // Same IDs in the same order means every card was patched in place; otherwise
                    // the schedule is reloaded. For example, sending "11,12," and getting back
                    // only race 11 gives "11,", so the strings differ and a reload follows.
                    if (!stringBuilder.toString().equals(newIDS.toString()))
                        getScheduleList(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // A failed poll leaves the cards as they were; the next tick tries again while
                    // the fragment is resumed.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void getAthlete(final boolean isInit) {
        // The strip is emptied before the request, so it stays empty if the request fails.
        athleteAdapter.clearData();
        AsyncHttpClientUtils.get("type=ContestantFirst", null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Gson gson = new Gson();
                List<Athlete> athleteList = gson.fromJson(response.toString(), new TypeToken<List<Athlete>>() {
                }.getType());
                // Keeps the Gson list itself and reports all its items as inserted at the start,
                // which matches the view only because clearData emptied the old list first.
                athleteAdapter.setData(athleteList);
                swipeRefreshLayout.setRefreshing(false);
                if (progressBar_athlete.isShown()) {
                    progressBar_athlete.setVisibility(View.GONE);
                }
                // As with the schedule, only the first load reveals the title, and a failed first
                // load reveals it too.
                if (isInit) {
                    showTitleWithAnimation(card_title_athlete);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                swipeRefreshLayout.setRefreshing(false);
                if (progressBar_athlete.isShown()) {
                    progressBar_athlete.setVisibility(View.GONE);
                }
                if (isInit) {
                    showTitleWithAnimation(card_title_athlete);
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Reads back the news ID that getNews stored in the slide's bundle under extra and passes
        // it on as news_id.
        Intent i = new Intent(getActivity(), NewsActivity.class);
        i.putExtra("news_id", slider.getBundle().getString("extra"));
        startActivity(i);
    }


    // Dynamics show Title
    private void showTitleWithAnimation(CardView cardView) {
        // Circular reveal needs Lollipop; older versions slide the card in from the left instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.showViewWithRevealEffect(cardView);
        } else {
            try {
                AnimUtils.animateViewVisible(cardView, AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left));
            } catch (Exception e) {
                // If loading or starting the animation throws, the card is simply made visible, so
                // the title is shown either way.
                cardView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Feeds the horizontal athlete strip from a list that setData replaces wholesale and clearData
     * empties in place. Tapping a photo or a row opens that athlete's detail page.
     */
    class AthleteAdapter extends RecyclerView.Adapter<AthleteAdapter.ViewHolder> {

        List<Athlete> athleteList;

        public AthleteAdapter(List<Athlete> athleteList) {
            this.athleteList = athleteList;
            // Stable IDs come from getItemId. The library accepts this call only before an
            // observer is registered, which is why it is made in the constructor.
            setHasStableIds(true);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_athlete, viewGroup, false);
            return new AthleteAdapter.ViewHolder(v);
        }

        public void clearData() {
            // Removes index 0 size times, emptying the current list object, then sends one range
            // removal so the view drops the same count. For example, 5 items give five removals of
            // index 0 and notifyItemRangeRemoved(0, 5).
            int size = athleteList.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    athleteList.remove(0);
                }
                notifyItemRangeRemoved(0, size);
            }
        }

        public void setData(List<Athlete> athleteList) {
            // Swaps in the new list without copying and reports all of it as inserted at position
            // 0; callers empty the old list first with clearData, so the counts match.
            this.athleteList = athleteList;
            notifyItemRangeInserted(0, athleteList.size());
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            Athlete athlete = athleteList.get(i);
            viewHolder.tv_name.setText(athlete.getName());
            // An empty picture name skips the image load. Otherwise the URL is the small-image
            // prefix from MyApplication.user plus the picture name, with Glide caching both the
            // source and the resized image on disk.
            if (!TextUtils.isEmpty(athlete.getPictureName())) {
                Glide.with(getActivity()).load(MyApplication.user.getContestantSmallImageUrlPre() + athlete.getPictureName()).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.iv_photo);
            }
        }

        @Override
        public int getItemCount() {
            // A null list and an empty list both count as zero items.
            return ((athleteList != null && athleteList.size() != 0) ? athleteList.size() : 0);
        }

        @Override
        public long getItemId(int position) {
            // The hashCode of the athlete's ID string serves as the stable item ID.
            return athleteList.get(position).getId().hashCode();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView iv_photo;
            public TextView tv_name;


            public ViewHolder(View itemView) {
                super(itemView);
                iv_photo = (ImageView) itemView.findViewById(R.id.imageView);
                // Listen to the iv_photo click event
                iv_photo.setOnClickListener(this);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                // The font is applied once per holder rather than on each bind, since holders are
                // reused.
                MyApplication.setTypefaceLight(getActivity().getAssets(), tv_name);
                // Listen to the row click
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The holder's position picks the athlete. The object is passed whole as an extra,
                // which requires Athlete to be Serializable or Parcelable, along with an
                // isFromHome flag.
                Intent i = new Intent(getActivity(), AthleteDetailActivity.class);
                i.putExtra("athlete", athleteList.get(getPosition()));
                i.putExtra("isFromHome", true);
                startActivity(i);
            }
        }
    }

    /**
     * Feeds the two-column schedule grid. Besides replacing and clearing its data, it can set a
     * single item in place, which the live score poll uses so only changed cards animate.
     */
    class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder> {

        List<Schedule> scheduleList;

        public ScheduleAdapter(List<Schedule> scheduleList) {
            this.scheduleList = scheduleList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_schedule, viewGroup, false);
            return new ViewHolder(v);
        }

        public void clearData() {
            int size = scheduleList.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    scheduleList.remove(0);
                }
                notifyItemRangeRemoved(0, size);
            }
        }

        public void setData(List<Schedule> scheduleList) {
            this.scheduleList = scheduleList;
            notifyItemRangeInserted(0, scheduleList.size());
        }

        public void updateItemAtPosition(int position, Schedule schedule) {
            // Sets the item and notifies only that position. The score poll passes the object
            // already at that position, so in that case the call mainly triggers a rebind.
            scheduleList.set(position, schedule);
            notifyItemChanged(position);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            Schedule schedule = scheduleList.get(i);
            // A race type containing 双 shows two names per side joined by a slash, as A1/A2
            // against B1/B2; otherwise only the first player of each side is shown.
            if (schedule.getRaceType().contains("双")) {
                viewHolder.tv_playerA.setText(getPlayerName(schedule.getPlayerA1Name()) + '/' + getPlayerName(schedule.getPlayerA2Name()));
                viewHolder.tv_playerB.setText(getPlayerName(schedule.getPlayerB1Name()) + '/' + getPlayerName(schedule.getPlayerB2Name()));
            } else {
                viewHolder.tv_playerA.setText(getPlayerName(schedule.getPlayerA1Name()));
                viewHolder.tv_playerB.setText(getPlayerName(schedule.getPlayerB1Name()));
            }

            // The score is split on a colon, so 3:1 gives 3 and 1. It is used only when the status
            // is not 未开始, so such races must carry a score with a colon.
            String[] scores = schedule.getPlayerScore().split(":");
            // Status 未开始 shows the start time on a grey badge and dashes for both scores. Any
            // other status shows its own text, on green for 进行中 and on yellow otherwise.
            if (schedule.getRaceStatus().equals("未开始")) {
                viewHolder.tv_status.setBackgroundResource(R.drawable.shape_gray);
                viewHolder.tv_status.setText(schedule.getRaceTime());
                viewHolder.tv_status.setTextSize(13);
                viewHolder.tv_status.setPadding(4, 2, 4, 2);
                Utils.setTextOfTextSwitcher(viewHolder.ts_scoreA, "-");
                Utils.setTextOfTextSwitcher(viewHolder.ts_scoreB, "-");
            } else {
                // Both branches set padding and text size on every bind, since a recycled holder
                // may last have been bound in the other branch.
                viewHolder.tv_status.setPadding(6, 6, 6, 6);
                viewHolder.tv_status.setTextSize(11);
                viewHolder.tv_status.setText(schedule.getRaceStatus());
                if (schedule.getRaceStatus().equals("进行中")) {
                    viewHolder.tv_status.setBackgroundResource(R.drawable.shape_green);
                } else {
                    viewHolder.tv_status.setBackgroundResource(R.drawable.shape_yellow);
                }
                Utils.setTextOfTextSwitcher(viewHolder.ts_scoreA, scores[0]);
                Utils.setTextOfTextSwitcher(viewHolder.ts_scoreB, scores[1]);
            }
        }

        @Override
        public int getItemCount() {
            return ((scheduleList != null && scheduleList.size() != 0) ? scheduleList.size() : 0);
        }

        private String getPlayerName(String name) {
            // An empty or null name shows 待定, so a player not yet known still fills the slot.
            return TextUtils.isEmpty(name) ? "待定" : name;
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tv_playerA, tv_playerB;
            public TextSwitcher ts_scoreA, ts_scoreB;
            public TextView tv_status;
            public View v_underline;

            public ViewHolder(View itemView) {
                super(itemView);
                // The asset manager is fetched once and shared by all fonts set in this holder.
                final AssetManager assetManager = getActivity().getAssets();
                tv_playerA = (TextView) itemView.findViewById(R.id.tv_name1);
                tv_playerB = (TextView) itemView.findViewById(R.id.tv_name2);
                ts_scoreA = (TextSwitcher) itemView.findViewById(R.id.tv_score1);
                // Each score switcher builds two centred TextViews that it alternates between,
                // with the new score sliding in from the bottom.
                ts_scoreA.setFactory(new ViewSwitcher.ViewFactory() {
                    @Override
                    public View makeView() {
                        final TextView textView = new TextView(getActivity());
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(16.0f);
                        textView.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                        MyApplication.setTypefaceNormal(assetManager, textView);
                        // The watcher is attached to each of the two views, so whichever view
                        // receives the new text recolours itself.
                        textView.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // A score reading exactly "4" switches this view to the accent
                                // colour; any other score sets it back.
                                if (editable.toString().equals("4")) {
                                    textView.setTextColor(getResources().getColor(R.color.colorAccent));
                                } else {
                                    textView.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                                }
                            }
                        });
                        return textView;
                    }
                });
                ts_scoreA.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom));
                ts_scoreA.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top));

                ts_scoreB = (TextSwitcher) itemView.findViewById(R.id.tv_score2);
                // The second score switcher is built exactly like the first, including the
                // recolouring watcher.
                ts_scoreB.setFactory(new ViewSwitcher.ViewFactory() {
                    @Override
                    public View makeView() {
                        final TextView textView = new TextView(getActivity());
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(16.0f);
                        textView.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                        MyApplication.setTypefaceNormal(assetManager, textView);
                        textView.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                if (editable.toString().equals("4")) {
                                    textView.setTextColor(getResources().getColor(R.color.colorAccent));
                                } else {
                                    textView.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                                }
                            }
                        });
                        return textView;
                    }
                });
                ts_scoreB.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom));
                ts_scoreB.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top));

                tv_status = (TextView) itemView.findViewById(R.id.tv_status);
                v_underline = itemView.findViewById(R.id.view_underline);
                MyApplication.setTypefaceLight(assetManager, tv_playerA);
                MyApplication.setTypefaceLight(assetManager, tv_playerB);
                MyApplication.setTypefaceNormal(assetManager, tv_status);
                // The whole card is clickable and opens the detail page for the schedule at this
                // holder's position.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ScheduleDetailActivity.class);
                // Passes the full Schedule object, which requires it to be Serializable or
                // Parcelable, with the same isFromHome flag that the athlete page gets.
                i.putExtra("fullSchedule", scheduleList.get(getPosition()));
                i.putExtra("isFromHome", true);
                startActivity(i);
            }
        }
    }

    /**
     * Static, so it holds no implicit reference to the fragment. It reaches the fragment only
     * through the weak reference, so a pending message does not keep a discarded fragment
     * reachable.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<HomeFragment> mTarget;

        public MyHandler(HomeFragment fragment) {
            mTarget = new WeakReference<HomeFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HomeFragment target = mTarget.get();
            switch (msg.what) {
                case MSG_AUTO_REQUEST:
                    // Polls scores for whatever the grid currently holds; an empty list sends
                    // nothing, but the next tick is still scheduled.
                    target.getRealTimeScores(target.scheduleAdapter.scheduleList);
                    // Removes any other queued poll before posting the next one, so at most one
                    // stays pending even if onResume posted again in the meantime.
                    removeMessages(MSG_AUTO_REQUEST);
                    // 60000 ms sets one minute between polls.
                    sendMessageDelayed(obtainMessage(MSG_AUTO_REQUEST), 60000);//每隔一分钟刷新一次
                    break;
            }
        }
    }

}
