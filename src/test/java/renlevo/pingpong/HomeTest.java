package renlevo.pingpong;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTestCase {

    @Test
    public void homeShowsNewsFeaturedMatchesAndAthletes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView schedules = (RecyclerView) activity.findViewById(R.id.recylerView_schedule);
        RecyclerView athletes = (RecyclerView) activity.findViewById(R.id.recylerView_athlete);
        waitFor(() -> schedules.getAdapter().getItemCount() > 0 && athletes.getAdapter().getItemCount() > 0);
        assertEquals(6, schedules.getAdapter().getItemCount());
        assertEquals(6, athletes.getAdapter().getItemCount());
        TextSwitcher newsType = (TextSwitcher) activity.findViewById(R.id.text_switcher);
        waitFor(() -> "赛事新闻".equals(((TextView) newsType.getCurrentView()).getText().toString()));
    }
}
