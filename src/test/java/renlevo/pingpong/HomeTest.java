/*
 * Tests the home screen against the TournamentServer. It covers the news title, featured matches,
 * top athletes, date and tournament day, the 60-second poll that updates scores or reloads when
 * the featured set changes, and a pull to refresh. Two tests cover lifecycle cases: a home left
 * open after an earlier one closes, and a request that fails after its home has been destroyed.
 * Tests that edit server data restore it.
 */
package renlevo.pingpong;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class HomeTest extends AppTestCase {

    private MainActivity activity;
    private RecyclerView schedules;
    private RecyclerView athletes;

    private void startHome() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        schedules = (RecyclerView) activity.findViewById(R.id.recylerView_schedule);
        athletes = (RecyclerView) activity.findViewById(R.id.recylerView_athlete);
        waitFor(() -> schedules.getAdapter().getItemCount() > 0 && athletes.getAdapter().getItemCount() > 0);
    }

    private String text(int id) {
        // Reads from the third featured match, the one that is live in the server data.
        return ((TextView) schedules.findViewHolderForAdapterPosition(2).itemView.findViewById(id)).getText().toString();
    }

    private String score(int id) {
        TextSwitcher switcher = (TextSwitcher) schedules.findViewHolderForAdapterPosition(2).itemView.findViewById(id);
        // Scores sit in TextSwitchers, so the text is read from the switcher's current child.
        return ((TextView) switcher.getCurrentView()).getText().toString();
    }

    @Test
    public void homeShowsNewsFeaturedMatchesAndAthletes() throws Exception {
        startHome();
        assertEquals(6, schedules.getAdapter().getItemCount());
        assertEquals(6, athletes.getAdapter().getItemCount());
        // the third featured match is live: status, players and score
        assertEquals("进行中", text(R.id.tv_status));
        assertEquals("陈雨欣", text(R.id.tv_name1));
        assertEquals("2", score(R.id.tv_score1));
        assertEquals("1", score(R.id.tv_score2));
        TextView athlete = (TextView) athletes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name);
        assertEquals("陈雨欣", athlete.getText().toString());
        TextSwitcher newsType = (TextSwitcher) activity.findViewById(R.id.text_switcher);
        // The news title is awaited rather than asserted, because it may arrive after the two
        // lists have filled.
        waitFor(() -> "赛事新闻".equals(((TextView) newsType.getCurrentView()).getText().toString()));

        Date today = new Date();
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(today),
                ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());
        // Recomputes the count the way Utils.getDateDiffString does: today's midnight minus the
        // start date, plus 12 hours, truncated to days, then plus one.
        long days = TimeUnit.MILLISECONDS.toDays(new SimpleDateFormat("yyyy/MM/dd").parse(new SimpleDateFormat("yyyy/MM/dd").format(today)).getTime()
                - new SimpleDateFormat("yyyy/MM/dd").parse("2015/04/26").getTime() + TimeUnit.HOURS.toMillis(12));
        assertEquals("第" + (days + 1) + "天", ((TextView) activity.findViewById(R.id.tv_days)).getText().toString());
    }

    @Test
    public void pollShowsNewScoresAndReloadsWhenFeaturedSetChanges() {
        startHome();
        JsonArray games = server.match("202").getAsJsonArray("games");
        // Raising the fourth game of match 202 to 11-5 gives the first player a third game, so the
        // score should move from 2 to 3.
        games.set(3, new com.google.gson.JsonPrimitive("11-5"));
        advance(60);
        waitFor(() -> "3".equals(score(R.id.tv_score1)));
        // A score change alone keeps the same six rows.
        assertEquals(6, schedules.getAdapter().getItemCount());

        // Setting first on match 207 grows the featured set to seven, which the next poll must
        // load as a new row.
        server.match("207").addProperty("first", true);
        advance(60);
        waitFor(() -> schedules.getAdapter().getItemCount() == 7);
        // Both edits are undone so later tests see the original featured set.
        games.set(3, new com.google.gson.JsonPrimitive("5-3"));
        server.match("207").remove("first");
    }

    @Test
    public void homeKeepsPollingWhenAnEarlierHomeCloses() {
        ActivityController<MainActivity> earlier = Robolectric.buildActivity(MainActivity.class).setup();
        startHome();
        // The earlier home is destroyed after the later one has started; the later one's poll must
        // keep running.
        earlier.pause().stop().destroy();
        JsonArray games = server.match("202").getAsJsonArray("games");
        games.set(3, new com.google.gson.JsonPrimitive("11-5"));
        try {
            advance(60);
            waitFor(() -> "3".equals(score(R.id.tv_score1)));
        } finally {
            games.set(3, new com.google.gson.JsonPrimitive("5-3"));
        }
    }

    @Test
    public void aRequestFailingAfterTheUserLeftIsIgnored() throws Exception {
        // a server that answers "busy" only once the user has left the home screen
        CountDownLatch left = new CountDownLatch(1);
        // Port 0 picks a free port. The handler blocks on the latch, so the request stays pending
        // until the home is destroyed.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", exchange -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(503, 4);
            exchange.getResponseBody().write("busy".getBytes());
            exchange.close();
        });
        // A thread pool lets the handler block without stalling the server's own dispatch thread.
        busy.setExecutor(Executors.newCachedThreadPool());
        busy.start();
        System.setProperty("pingpong.server", "http://127.0.0.1:" + busy.getAddress().getPort() + "/");
        try {
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            View title = home.get().findViewById(R.id.card_title_schedule);
            home.pause().stop().destroy();
            // The answer is released only after the destroy, so the failure reaches a screen that
            // is already gone.
            left.countDown();
            // Passes only if the late 503 is handled without throwing and the title view, kept
            // from before the destroy, ends up visible.
            waitFor(() -> title.getVisibility() == View.VISIBLE);
        } finally {
            // Restores the shared server address even if the wait failed.
            System.setProperty("pingpong.server", server.address());
            busy.stop(0);
        }
    }

    @Test
    public void pullReloadsNewsMatchesAndAthletes() throws Exception {
        startHome();
        // Setting first to false on match 206 removes it from the featured set, so the pull should
        // leave five rows.
        server.match("206").addProperty("first", false);
        pull((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container));
        waitFor(() -> schedules.getAdapter().getItemCount() == 5 && athletes.getAdapter().getItemCount() == 6);
        server.match("206").addProperty("first", true);
    }
}
