/*
 * Opens the ranks screen the way a user reaches it: the home screen's rank menu item starts it,
 * and the test builds that activity from the intent it started. The test then reads the medal
 * cards through winner. It then takes one event out of the server's stored ranks and pulls to
 * refresh. The finally block puts that event back so later tests see both events again.
 */
package renlevo.pingpong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * A tall screen, so both cards are laid out; findViewHolderForAdapterPosition gives null for a
 * position that has no laid-out view.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class RankTest extends AppTestCase {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The winner line at a place of a card: 0 gold, 2 silver, 4 bronze (dividers between). */
    private static View winner(View card, int place, int index) {
        ViewGroup medal = (ViewGroup) ((ViewGroup) card.findViewById(R.id.layout_content)).getChildAt(place);
        // index picks one line among the winners who share a place, so (4, 1) is the second bronze
        // line.
        return ((ViewGroup) medal.findViewById(R.id.layout_sub_container)).getChildAt(index);
    }

    @Test
    public void ranksScreenFromTheLauncherMenuShowsEachEventsWinners() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMenu(home, R.id.action_rank);
        Intent intent = shadowOf(home).getNextStartedActivity();
        RankListActivity activity = Robolectric.buildActivity(RankListActivity.class, intent).setup().get();
        RecyclerView ranks = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        // Loading runs in the background, so the test waits for the two cards, one per event the
        // server holds.
        waitFor(() -> ranks.getAdapter().getItemCount() == 2);

        View doubles = ranks.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("男子双打", text(doubles, R.id.tv_title));
        View gold = winner(doubles, 0, 0);
        assertEquals("李振宇", text(gold, R.id.tv_name));
        assertEquals("[中国]", text(gold, R.id.tv_assoc));
        assertEquals("张明辉", text(gold, R.id.tv_name_d));
        assertEquals(View.VISIBLE, gold.findViewById(R.id.tv_name_d).getVisibility());
        assertEquals("席尔瓦", text(winner(doubles, 4, 1), R.id.tv_name_d));

        View singles = ranks.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("女子单打", text(singles, R.id.tv_title));
        assertEquals("刘佳怡", text(winner(singles, 2, 0), R.id.tv_name));
        // Singles lines hide the partner's name and the divider before it, while doubles lines
        // show the partner, as checked above.
        assertEquals(View.GONE, winner(singles, 2, 0).findViewById(R.id.tv_name_d).getVisibility());
        assertEquals(View.GONE, winner(singles, 2, 0).findViewById(R.id.tv_divider).getVisibility());

        // a pull that brings fewer events drops their cards
        JsonArray events = server.data().getAsJsonArray("ranks");
        // remove edits the server's own array, so the next answer holds only the first event.
        JsonElement removed = events.remove(1);
        try {
            pull((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container));
            waitFor(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container)).isRefreshing());
            assertEquals(1, ranks.getAdapter().getItemCount());
            // The child count checks that the dropped card's view is gone as well, not just the
            // adapter's count.
            assertEquals(1, ranks.getChildCount());
        } finally {
            events.add(removed);
        }
    }
}
