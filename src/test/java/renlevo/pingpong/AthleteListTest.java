/*
 * Opens the athlete list from the home screen and checks the men's and women's tabs by rank, the
 * extras passed when a row is tapped, and following and unfollowing across the gender and followed
 * tabs. open() waits until both gender tabs hold eight athletes; row() then reads any laid-out
 * holder.
 */
package renlevo.pingpong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import renlevo.model.Athlete;

/**
 * Tall enough for all eight rows of a tab to be laid out and have holders.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class AthleteListTest extends AppTestCase {

    private AthleteListActivity activity;

    /** Opens the list as the home screen's "more" athletes button does. */
    private void open() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.iv_more_athlete).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        activity = Robolectric.buildActivity(AthleteListActivity.class, intent).setup().get();
        // The two tabs load separately, so both counts are awaited.
        waitFor(() -> list("男").getAdapter().getItemCount() == 8 && list("女").getAdapter().getItemCount() == 8);
    }

    private RecyclerView list(String title) {
        return (RecyclerView) tab(activity, title).getView().findViewById(R.id.my_recycler_view);
    }

    private View row(String title, int position) {
        return list(title).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheAthletesOfEachGenderByRank() {
        open();
        View first = row("男", 0);
        assertEquals("1", text(first, R.id.tv_no));
        assertEquals("王浩然", text(first, R.id.tv_name));
        assertEquals("08", text(first, R.id.tv_number));
        assertEquals("9850", text(first, R.id.tv_score));
        assertNotNull(((ImageView) first.findViewById(R.id.iv_flag)).getDrawable());
        assertEquals("陈雨欣", text(row("女", 0), R.id.tv_name));
        assertEquals("马丁", text(row("女", 7), R.id.tv_name));

        row("女", 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AthleteDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped athlete travels as a serialized Athlete, with the tab's title alongside it.
        assertEquals("12", ((Athlete) intent.getSerializableExtra("athlete")).getId());
        assertEquals("女", intent.getStringExtra("tab_type"));
    }

    @Test
    public void followingFromTheMensTabShowsInTheFollowedTab() {
        open();
        // The followed tab starts empty for this test's device id.
        assertEquals(0, list("已关注").getAdapter().getItemCount());
        row("男", 2).findViewById(R.id.ckbox_fav).performClick();
        waitFor(() -> list("已关注").getAdapter().getItemCount() == 1);
        assertEquals("山田健一", text(row("已关注", 0), R.id.tv_name));
        assertTrue(((CheckBox) row("已关注", 0).findViewById(R.id.ckbox_fav)).isChecked());
        assertEquals("已关注", SnackbarManager.getCurrentSnackbar().getText().toString());

        // cancelled in the followed tab: that tab empties and the men's tab is reloaded unticked
        row("已关注", 0).findViewById(R.id.ckbox_fav).performClick();
        // Both conditions must hold: the followed tab empties, and the men's row loses its tick,
        // which shows the men's tab was reloaded too.
        waitFor(() -> list("已关注").getAdapter().getItemCount() == 0
                && !((CheckBox) row("男", 2).findViewById(R.id.ckbox_fav)).isChecked());
        assertEquals("已取消关注", SnackbarManager.getCurrentSnackbar().getText().toString());
    }
}
