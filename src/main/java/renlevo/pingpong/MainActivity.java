/*
 * Home screen: sets up the toolbar, places HomeFragment in the container and opens the medal table
 * from the options menu, while onResume and onPause open and close the analytics session.
 */
package renlevo.pingpong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.avos.avoscloud.AVAnalytics;

import renlevo.fragment.HomeFragment;

public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_tool_bar);
        setSupportActionBar(toolbar);

        // Only on first creation; after a restart the fragment manager restores the fragment
        // already added, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, HomeFragment.newInstance(""))
                    .commit();
        }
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_rank) {
            startActivity(new Intent(this, RankListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
