/*
 * Medal table screen: one request with type=RaceRank fetches all ranks, Gson turns the JSON array
 * into Rank objects and RankListAdapter shows them. The first load runs from onCreate with isInit
 * true, and pulling down runs it again with isInit false. Both the success and the failure path
 * stop the refresh spinner and hide the loading bar, and a failure also shows a toast.
 */
package renlevo.pingpong;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import renlevo.adapter.RankListAdapter;
import renlevo.http.AsyncHttpClientUtils;
import renlevo.http.JsonResponseHandler;
import renlevo.model.Rank;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * 奖牌榜：每个项目一张卡片，列出金银铜牌得主
 */
public class RankListActivity extends ActionBarActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar pb_loading;
    private RankListAdapter rankListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRankList(false);
            }
        });
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rankListAdapter = new RankListAdapter(new ArrayList<Rank>());
        recyclerView.setAdapter(rankListAdapter);

        // Initial load; the loading bar stays visible until the first response comes back.
        getRankList(true);
    }

    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    /**
     * isInit is only passed on to setData, telling it whether this is the first load or a
     * pull-down refresh.
     */
    private void getRankList(final boolean isInit) {
        AsyncHttpClientUtils.get("type=RaceRank", null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The TypeToken carries the list's element type, so Gson creates Rank objects
                // matched by field name.
                List<Rank> rankList = new Gson().fromJson(response.toString(), new TypeToken<List<Rank>>() {
                }.getType());
                rankListAdapter.setData(rankList, isInit);
                // Stopping both indicators here and in onFailure means neither is left running,
                // whichever way the request ends.
                swipeRefreshLayout.setRefreshing(false);
                pb_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                swipeRefreshLayout.setRefreshing(false);
                pb_loading.setVisibility(View.GONE);
                // responseString is the server's body, or for failures with no body the
                // throwable's text supplied by JsonResponseHandler.
                Toast.makeText(RankListActivity.this, responseString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
