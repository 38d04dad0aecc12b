/*
 * Shows athletes in three swipeable tabs: men, women and the athletes this device follows. Each
 * tab is an AthleteItemFragment that fetches its list from the server, keyed by the device id, and
 * fills a RecyclerView. After a follow or unfollow, another screen posts a message to the static
 * handler; MyHandler stores its tab_type, gender and fromDetail in the pager adapter and calls
 * notifyDataSetChanged, and the adapter's getItemPosition then reloads the tabs that need it. The
 * handler therefore has to exist, created in onCreate, before such a message is sent.
 */
package renlevo.pingpong;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.avos.avoscloud.AVAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import renlevo.adapter.AthleteListAdapter;
import renlevo.http.AsyncHttpClientUtils;
import renlevo.http.JsonResponseHandler;
import renlevo.model.Athlete;
import renlevo.ui.widget.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

public class AthleteListActivity extends ActionBarActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * 列表与详情页关注/取消关注球员后发消息到这里，刷新相关的标签页
     */
    public static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_list);

        // Replaced on every onCreate so messages reach the newest activity; the weak reference
        // inside keeps the static field from holding the activity alive.
        handler = new MyHandler(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 2 keeps all three tab fragments alive, so swiping never recreates them and
        // notifyDataSetChanged calls getItemPosition for each of them.
        mViewPager.setOffscreenPageLimit(mSectionsPagerAdapter.getCount() - 1);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(mViewPager);
    }

    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages still queued for this activity; the field itself is reassigned by the
        // next onCreate.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * 标签：男、女按性别请求，已关注在 fragment 的 onCreate 中换成 "ContestantCollect"
         */
        private String[] TYPES = {"男", "女", "已关注"};
        /**
         * Set by MyHandler just before notifyDataSetChanged and read only in getItemPosition: the
         * tab the change came from, the athlete's gender and whether it came from the detail
         * screen.
         */
        public String tab_type;
        public String gender;
        public boolean fromDetail;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position;
            // the label becomes the fragment's type.
            return AthleteItemFragment.newInstance(TYPES[position]);
        }

        /**
         * notifyDataSetChanged 时对每个标签页调用：已关注页总是刷新；球员所属性别的页在消息来自
         * 详情页或已关注页时刷新（在性别页上操作时，该行已由适配器更新）。
         */
        @Override
        public int getItemPosition(Object object) {
            // Every page in this adapter is an AthleteItemFragment, so the cast holds.
            AthleteItemFragment fragment = (AthleteItemFragment) object;
            if (fragment.type.equals("ContestantCollect")
                    || (fragment.type.equals(gender) && (fromDetail || "ContestantCollect".equals(tab_type)))) {
                fragment.getAthletes();
            }
            // Example: gender "男" with tab_type "男" and fromDetail false reloads only the followed
            // tab; the same message with tab_type "ContestantCollect" also reloads the 男 tab. The
            // default result keeps every fragment in place, so the reload happens inside the
            // existing fragment.
            return super.getItemPosition(object);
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

    /**
     * One tab's list; type is the label 男 or 女, or ContestantCollect for the followed tab, and
     * decides both the request and the match in getItemPosition.
     */
    public static class AthleteItemFragment extends Fragment {
        private static final String ARG_TYPE = "type";

        private String type;
        private SwipeRefreshLayout swipeRefreshLayout;
        private ProgressBar pb_loading;
        private AthleteListAdapter athleteListAdapter;

        public static AthleteItemFragment newInstance(String type) {
            AthleteItemFragment fragment = new AthleteItemFragment();
            Bundle args = new Bundle();
            args.putString(ARG_TYPE, type);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // onCreate runs before onCreateView, so the list adapter and every request see the
            // rewritten type.
            type = getArguments().getString(ARG_TYPE);
            if (type.equals("已关注")) {
                type = "ContestantCollect";
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_schedule_detail_item, container, false);

            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getAthletes();
                }
            });
            pb_loading = (ProgressBar) rootView.findViewById(R.id.pb_loading);

            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // Starts empty; getAthletes replaces the data through setData when a response arrives.
            athleteListAdapter = new AthleteListAdapter(getActivity(), new ArrayList<Athlete>(), type);
            recyclerView.setAdapter(athleteListAdapter);

            // First load; later loads come from a pull-down or from getItemPosition.
            getAthletes();
            return rootView;
        }

        /**
         * 没有设备号时不发请求，加载条与刷新圈随即停止；设备号作为 userID
         */
        private void getAthletes() {
            String deviceID = null;
            try {
                // Any exception during the lookup leaves deviceID null, which takes the no-request
                // path below.
                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                deviceID = tm.getDeviceId();
            } catch (Exception e) {}
            if (deviceID == null) {
                swipeRefreshLayout.setRefreshing(false);
                pb_loading.setVisibility(View.GONE);
                return;
            }
            // Example: the 女 tab sends "type=Contestant&gender=女&userID=<id>", the followed tab
            // "type=ContestantCollect&userID=<id>".
            String params = type.equals("ContestantCollect") ? "type=ContestantCollect" : "type=Contestant&gender=" + type;
            AsyncHttpClientUtils.get(params + "&userID=" + deviceID, null, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    // The TypeToken keeps the element type, so Gson builds Athlete objects matched
                    // by field name instead of plain maps.
                    List<Athlete> athleteList = new Gson().fromJson(response.toString(), new TypeToken<List<Athlete>>() {
                    }.getType());
                    athleteListAdapter.setData(athleteList);
                    swipeRefreshLayout.setRefreshing(false);
                    pb_loading.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Failures without a body arrive here too, through JsonResponseHandler, with
                    // the throwable's text as responseString, so the loaders stop in every failure
                    // case.
                    super.onFailure(statusCode, headers, responseString, throwable);
                    swipeRefreshLayout.setRefreshing(false);
                    pb_loading.setVisibility(View.GONE);
                    // The fragment may be detached by the time the response arrives, and the toast
                    // needs its activity.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), responseString, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 弱引用持有 activity；消息带 tab_type、gender 与 fromDetail，由 getItemPosition 刷新标签页
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AthleteListActivity> mTarget;

        public MyHandler(AthleteListActivity context) {
            mTarget = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AthleteListActivity target = mTarget.get();
            Bundle bundle = msg.getData();
            // All three fields are set before notifyDataSetChanged because getItemPosition reads
            // them during that call; a message without fromDetail counts as false.
            target.mSectionsPagerAdapter.tab_type = bundle.getString("tab_type");
            target.mSectionsPagerAdapter.gender = bundle.getString("gender");
            target.mSectionsPagerAdapter.fromDetail = bundle.getBoolean("fromDetail", false);
            target.mSectionsPagerAdapter.notifyDataSetChanged();
        }
    }
}
