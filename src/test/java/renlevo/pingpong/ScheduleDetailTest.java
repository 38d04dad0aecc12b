/*
 * Opens the match detail screen from a tapped row of the home grid and checks its header, its game
 * rows, polling, sharing, following and a tap on a player. open stores the controller, the
 * activity and the game list that game, shown and the tests read, so it must run before them;
 * openFromHome is the usual way in. Tests that edit a match on the server undo the edit at their
 * end, in a finally block where an assertion could throw first, so the next test sees the stored
 * data again.
 */
package renlevo.pingpong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import renlevo.model.Athlete;
import renlevo.model.Schedule;

@Config(qualifiers = "w360dp-h1000dp")
public class ScheduleDetailTest extends AppTestCase {

    /**
     * Kept so a test can pause, stop or restart this detail screen while another one is opened
     * over it.
     */
    private ActivityController<ScheduleDetailActivity> controller;
    private ScheduleDetailActivity activity;
    private RecyclerView games;

    /** Opens the match as a tap on its row in the home screen's grid does. */
    private void openFromHome(int position) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recylerView_schedule);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // position counts rows of the grid as the home screen lists them, and the click is what
        // starts the detail screen.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        open(shadowOf(home).getNextStartedActivity());
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup();
        activity = controller.get();
        games = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        // The list always has seven rows, one per possible game; a game not yet played shows "-".
        waitFor(() -> games.getAdapter().getItemCount() == 7);
    }

    private static String shown(View switcher) {
        // Reads the child that the switcher shows now, not the one it would write next.
        return ((TextView) ((TextSwitcher) switcher).getCurrentView()).getText().toString();
    }

    private View game(int i) {
        return games.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void liveMatchFromTheHomeGridShowsItsGamesAndIsPolled() {
        openFromHome(2);
        assertEquals("陈雨欣", ((TextView) activity.findViewById(R.id.tv_nameA)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_a1).getVisibility());
        // Games 1 to 3 make 2:1, and the fourth, stored as 5-3, is still being played.
        assertEquals("2:1", shown(activity.findViewById(R.id.ts_score)));
        assertEquals("进行中", shown(activity.findViewById(R.id.ts_status)));
        assertEquals("11", shown(game(0).findViewById(R.id.tv_score1)));
        assertEquals(View.VISIBLE, game(0).findViewById(R.id.iv_win_left).getVisibility());
        assertEquals("-", shown(game(4).findViewById(R.id.tv_score1)));

        JsonArray played = server.match("202").getAsJsonArray("games");
        // Game 4 becomes 11-5 and a fifth game, 11-4, is added, so the count goes from 2:1 to 4:1,
        // the four wins that decide a best of seven, and the left side gets the match's win mark.
        played.set(3, JsonParser.parseString("\"11-5\""));
        played.add("11-4");
        // Lets time pass so the detail asks the server again; waitFor then waits for the new
        // score.
        advance(15);
        waitFor(() -> "4:1".equals(shown(activity.findViewById(R.id.ts_score))));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_win_left).getVisibility());
        assertEquals("11", shown(game(4).findViewById(R.id.tv_score1)));
        played.remove(4);
        played.set(3, JsonParser.parseString("\"5-3\""));
    }

    @Test
    public void aMatchPolledAgainAfterAnotherDetailOverItCloses() {
        openFromHome(2);
        ActivityController<ScheduleDetailActivity> first = controller;
        // The first detail stays alive behind the second, as when another match is opened from
        // home.
        first.pause().stop();
        openFromHome(3);
        // The second detail closes for good before the first comes back, and the first must then
        // start polling again on resume.
        controller.pause().stop().destroy();
        activity = first.get();
        TextView updated = (TextView) activity.findViewById(R.id.tv_update_time);
        // Cleared, so the wait below ends only once the resumed screen writes a fresh update time.
        updated.setText("");
        first.restart().resume();
        waitFor(() -> updated.getText().length() > 0);

        JsonArray played = server.match("202").getAsJsonArray("games");
        // Only game 4 changes, to 11-5, so 2:1 becomes 3:1, but only if the resumed screen still
        // polls.
        played.set(3, JsonParser.parseString("\"11-5\""));
        try {
            advance(15);
            waitFor(() -> "3:1".equals(shown(activity.findViewById(R.id.ts_score))));
        } finally {
            played.set(3, JsonParser.parseString("\"5-3\""));
        }
    }

    @Test
    public void aPullThatGetsNoAnswerEndsTheSpinner() throws Exception {
        openFromHome(2);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        // Points the app's requests at an address that gives no answer; the finally block points
        // them back at the test server for later tests.
        System.setProperty("pingpong.server", deadAddress());
        try {
            pull(swipe);
            // The spinner must stop even though the refresh gets no answer.
            waitFor(() -> !swipe.isRefreshing());
        } finally {
            System.setProperty("pingpong.server", server.address());
        }
    }

    @Test
    public void eachGameIsMarkedByTheResultRule() {
        JsonArray played = server.match("203").getAsJsonArray("games");
        // deepCopy keeps the original games to put back at the end, since the array below is
        // edited in place.
        JsonArray saved = played.deepCopy();
        for (String game : new String[]{"12-10", "9-11", "10-8", "5-5", "13-9"}) {
            played.add(game);
        }
        // The match's two games come off the front, leaving only the five added ones, at positions
        // 0 to 4.
        played.remove(0);
        played.remove(0);
        openFromHome(3);
        // 12-10: decided, full mark; 9-11: decided for the right
        assertEquals(1f, game(0).findViewById(R.id.iv_win_left).getAlpha(), 0.01f);
        assertEquals(View.VISIBLE, game(1).findViewById(R.id.iv_win_right).getVisibility());
        assertEquals(View.INVISIBLE, game(1).findViewById(R.id.iv_win_left).getVisibility());
        // 10-8 and 13-9 are not decided by the rule: a faint mark for the side ahead
        assertEquals(0.25f, game(2).findViewById(R.id.iv_win_left).getAlpha(), 0.01f);
        assertEquals(0.25f, game(4).findViewById(R.id.iv_win_left).getAlpha(), 0.01f);
        // 5-5: no mark
        assertEquals(View.INVISIBLE, game(3).findViewById(R.id.iv_win_left).getVisibility());
        assertEquals(View.INVISIBLE, game(3).findViewById(R.id.iv_win_right).getVisibility());
        // JsonObject.add overwrites a property of the same name, so this puts the saved games back
        // in place of the edited array.
        server.match("203").add("games", saved);
    }

    @Test
    public void notStartedDoublesKeepsItsScoreAndSharesItsLine() {
        // Row 4 of the home grid is a mixed doubles semi-final that has not begun.
        openFromHome(4);
        assertEquals("0:0", shown(activity.findViewById(R.id.ts_score)));
        assertEquals("未开始", shown(activity.findViewById(R.id.ts_status)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_a1).getVisibility());
        assertEquals("佐藤美咲", ((TextView) activity.findViewById(R.id.tv_nameB1)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_win_left).getVisibility());
        assertEquals("-", shown(game(0).findViewById(R.id.tv_score1)));

        clickMenu(activity, R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share goes through a chooser, which carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("#比赛速递#【混双半决赛】【王浩然/陈雨欣 vs 山田健一/佐藤美咲】 比赛还未开始。",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void starFollowsTheMatchAndAPlayerOpensTheAthlete() {
        openFromHome(4);
        clickMenu(activity, R.id.action_favorite);
        // Each press of the star flips it, as read through its icon by isFollowed, and shows a
        // snackbar saying which way it went.
        waitFor(this::isFollowed);
        assertEquals("已关注", SnackbarManager.getCurrentSnackbar().getText().toString());
        clickMenu(activity, R.id.action_favorite);
        waitFor(() -> !isFollowed());
        assertEquals("已取消关注", SnackbarManager.getCurrentSnackbar().getText().toString());

        activity.findViewById(R.id.layout_b1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AthleteDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("13", ((Athlete) intent.getSerializableExtra("athlete")).getId());
    }

    private boolean isFollowed() {
        // Two drawables loaded from the same resource share one ConstantState, so equal states
        // mean that the menu shows the selected star.
        return ((Toolbar) activity.findViewById(R.id.my_tool_bar)).getMenu().findItem(R.id.action_favorite).getIcon()
                .getConstantState().equals(activity.getResources().getDrawable(R.drawable.nav_favorite_selected).getConstantState());
    }
}
