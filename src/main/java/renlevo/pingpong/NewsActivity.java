/*
 * Shows one news item: the activity_main layout hosts a WebViewFragment given the Intent's
 * news_id, and the toolbar's up arrow acts as back.
 */
package renlevo.pingpong;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import renlevo.fragment.WebViewFragment;

public class NewsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragment, so it is added only the first
        // time.
        if (savedInstanceState == null) {
            // 新闻类型 0：按新闻编号拼接新闻地址
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, WebViewFragment.newInstance(getIntent().getStringExtra("news_id"), 0))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow returns to the previous screen rather than to a declared parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
