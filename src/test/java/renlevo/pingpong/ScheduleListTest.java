/*
 * Checks the schedule list screen: its seven tabs of matches under date headers, the today button,
 * score polling, search, following and a failed load. open builds the screen and waits until the
 * 男单 and 中国队 tabs hold their 4 and 12 matches. The helpers then reach a tab's fragment, adapter
 * and row by tab title and match ID, so every test calls open first, except the one whose load is
 * meant to fail.
 */
package renlevo.pingpong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;

import renlevo.adapter.FullScheduleAdapter;
import renlevo.model.Schedule;

/**
 * A tall screen, so every row of a tab is laid out and row can find its view holder.
 */
@Config(qualifiers = "w360dp-h1200dp")
public class ScheduleListTest extends AppTestCase {

    private ScheduleListActivity activity;

    private void open() {
        activity = Robolectric.buildActivity(ScheduleListActivity.class).setup().get();
        waitFor(() -> adapter("男单").getItemCount() == 4 && adapter("中国队").getItemCount() == 12);
    }

    private ScheduleListActivity.ScheduleItemFragment fragment(String title) {
        return (ScheduleListActivity.ScheduleItemFragment) tab(activity, title);
    }

    private FullScheduleAdapter adapter(String title) {
        return fragment(title).fullScheduleAdapter;
    }

    private View row(String title, String id) {
        List<Schedule> list = adapter(title).getScheduleFullList();
        // Finds the match's adapter position by ID, then the view drawn there; an ID not in the
        // tab fails with that ID as the message.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getID().equals(id)) {
                RecyclerView recycler = (RecyclerView) fragment(title).getView().findViewById(R.id.my_recycler_view);
                return recycler.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError(id);
    }

    private String score(String title, String id) {
        return ((TextView) ((TextSwitcher) row(title, id).findViewById(R.id.ts_score)).getCurrentView()).getText().toString();
    }

    @Test
    public void tabsListMatchesUnderDateHeadersWithMarks() {
        open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Seven tabs, the sixth of them (index 5) being the followed matches.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals("已关注", pager.getAdapter().getPageTitle(5));
        FullScheduleAdapter singles = adapter("男单");
        // yesterday, two today, tomorrow: three headers
        assertNotEquals(singles.getHeaderId(0), singles.getHeaderId(1));
        assertEquals(singles.getHeaderId(1), singles.getHeaderId(2));
        assertNotEquals(singles.getHeaderId(2), singles.getHeaderId(3));
        // 201 has ended 4:2 with a win mark for the left side, 203 is live, and 301 is still to
        // come, so it shows a follow box and no live tag.
        assertEquals(View.VISIBLE, row("男单", "201").findViewById(R.id.iv_win_left).getVisibility());
        assertEquals("4:2", score("男单", "201"));
        assertEquals(View.VISIBLE, row("男单", "203").findViewById(R.id.tv_live).getVisibility());
        assertEquals(View.VISIBLE, row("男单", "301").findViewById(R.id.ckbox_fav).getVisibility());
        assertEquals(View.GONE, row("男单", "301").findViewById(R.id.tv_live).getVisibility());
        // doubles rows show the partners, a player not yet known shows 待定
        assertEquals("陈雨欣", ((TextView) row("混双", "204").findViewById(R.id.tv_nameA1)).getText().toString());
        assertEquals("待定", ((TextView) row("女单", "302").findViewById(R.id.tv_nameB)).getText().toString());
    }

    /**
     * A short screen, so the list cannot show all 12 rows and has to scroll.
     */
    @Test
    @Config(qualifiers = "w360dp-h480dp")
    public void todayButtonScrollsToTheMatchNearestNowAndScoresArePolled() throws Exception {
        open();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(6);
        waitFor(() -> true);
        // The 中国队 tab is the last page, and scrolling it back to row 0 means that the today button
        // has to move the list.
        RecyclerView recycler = (RecyclerView) fragment("中国队").getView().findViewById(R.id.my_recycler_view);
        recycler.scrollToPosition(0);
        waitFor(() -> true);
        clickMenu(activity, R.id.action_today);
        waitFor(() -> true);
        List<Schedule> list = adapter("中国队").getScheduleFullList();
        int nearest = 0;
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Finds the match whose date and time lie nearest to now, by absolute distance; the strict
        // < keeps the first of two equal distances. E.g. with matches at now − 2 h, now + 20 min
        // and now + 1 h, nearest is the second.
        for (int i = 0; i < list.size(); i++) {
            long distance = Math.abs(format.parse(list.get(i).getRaceDate() + " " + list.get(i).getRaceTime()).getTime() - now);
            if (distance < Math.abs(format.parse(list.get(nearest).getRaceDate() + " " + list.get(nearest).getRaceTime()).getTime() - now)) {
                nearest = i;
            }
        }
        // the nearest match at the top, unless the list ends before it can get there
        LinearLayoutManager layout = (LinearLayoutManager) recycler.getLayoutManager();
        // A row near the end can't reach the top: with 12 rows and, say, five on screen, a nearest
        // of 10 leaves row 7 at the top with row 11 shown in full last.
        assertTrue(layout.findFirstVisibleItemPosition() == nearest
                || (layout.findFirstVisibleItemPosition() < nearest && layout.findLastCompletelyVisibleItemPosition() == list.size() - 1));

        // 203's second game becomes 11-6, so its score goes from 1:0 to 2:0 once the list polls;
        // the 11-1 added below makes 3:0 after the refresh button.
        server.match("203").getAsJsonArray("games").set(1, new JsonPrimitive("11-6"));
        advance(60);
        waitFor(() -> "2:0".equals(score("中国队", "203")));
        server.match("203").getAsJsonArray("games").add("11-1");
        clickMenu(activity, R.id.action_refresh);
        waitFor(() -> "3:0".equals(score("中国队", "203")));
        // Undone in reverse order: first drop the added game, then restore the running 4-6.
        server.match("203").getAsJsonArray("games").remove(2);
        server.match("203").getAsJsonArray("games").set(1, new JsonPrimitive("4-6"));
    }

    @Test
    public void searchListsMatchesOfANamePrefixAndOpensThem() {
        open();
        // a reloaded tab lists its matches for search once
        fragment("男单").refreshSchedule("男单");
        waitFor(() -> adapter("男单").getItemCount() == 4);
        SearchView searchView = (SearchView) ((Toolbar) activity.findViewById(R.id.my_tool_bar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        searchView.setQuery("王", false);
        CursorAdapter suggestions = searchView.getSuggestionsAdapter();
        // "王" gives five suggestions, and every doubles suggestion among them must show one of the
        // two known partner pairs.
        assertEquals(5, suggestions.getCount());
        for (int i = 0; i < suggestions.getCount(); i++) {
            View view = suggestions.getView(i, null, searchView);
            boolean doubles = view.findViewById(R.id.layout_a1).getVisibility() == View.VISIBLE;
            String partners = ((TextView) view.findViewById(R.id.tv_nameA1)).getText() + "/" + ((TextView) view.findViewById(R.id.tv_nameB1)).getText();
            assertTrue(!doubles || partners.equals("陈雨欣/佐藤美咲") || partners.equals("李振宇/杜布瓦"));
        }

        AutoCompleteTextView text = (AutoCompleteTextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Calls the text box's item listener directly for the second suggestion, as a tap on it
        // would.
        text.getOnItemClickListener().onItemClick(null, null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Schedule tapped = (Schedule) intent.getSerializableExtra("fullSchedule");
        assertEquals(ScheduleDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((tapped.getPlayerA1Name() + tapped.getPlayerA2Name() + tapped.getPlayerB1Name() + tapped.getPlayerB2Name()).contains("王浩然"));

        // Submitting a query opens a match straight away; a query that matches nothing opens
        // nothing and shows a toast instead.
        searchView.setQuery("杜布瓦", true);
        assertEquals("207", ((Schedule) shadowOf(activity).getNextStartedActivity().getSerializableExtra("fullSchedule")).getID());

        searchView.setQuery("赵", true);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("无搜索结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followingAMatchReachesTheServerAndTheFollowedTab() throws Exception {
        open();
        assertEquals(0, adapter("已关注").getItemCount());
        // a pull on the empty tab reloads it, and the spinner stops
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment("已关注").getView().findViewById(R.id.swipe_container);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        // Checking 301's box reaches the server and the followed tab reloads to list it; a second
        // click undoes both.
        row("男单", "301").findViewById(R.id.ckbox_fav).performClick();
        waitFor(() -> adapter("已关注").getItemCount() == 1);
        assertEquals("301", adapter("已关注").getScheduleFullList().get(0).getID());
        assertEquals("已关注", SnackbarManager.getCurrentSnackbar().getText().toString());

        row("男单", "301").findViewById(R.id.ckbox_fav).performClick();
        waitFor(() -> adapter("已关注").getItemCount() == 0);
        assertEquals("已取消关注", SnackbarManager.getCurrentSnackbar().getText().toString());
    }

    @Test
    public void theDetailsStarReloadsTheListsTabs() {
        open();
        AthleteDetailActivity.handler = null; // no athlete screen is open: the list screen is told
        row("男单", "301").performClick();
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The favourite item is there only once the detail's menu is built, so the click waits for
        // it.
        waitFor(() -> ((Toolbar) detail.findViewById(R.id.my_tool_bar)).getMenu().findItem(R.id.action_favorite) != null);
        clickMenu(detail, R.id.action_favorite);
        // Both the followed tab and the 男单 row's box must show what the detail's star did.
        waitFor(() -> adapter("已关注").getItemCount() == 1
                && ((CheckBox) row("男单", "301").findViewById(R.id.ckbox_fav)).isChecked());
    }

    @Test
    public void aFailedRequestEndsTheLoadingAndShowsTheServersAnswer() {
        // Requests go under a path that the test server doesn't serve, so every load is answered
        // with 404; the finally block restores the address for later tests.
        System.setProperty("pingpong.server", server.address() + "missing/");
        try {
            activity = Robolectric.buildActivity(ScheduleListActivity.class).setup().get();
            // The tab's loading bar must go away and the 404 must reach the user as a toast, with
            // the tab left empty.
            View loading = fragment("男单").getView().findViewById(R.id.pb_loading);
            waitFor(() -> loading.getVisibility() == View.GONE);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
            assertEquals(0, adapter("男单").getItemCount());
        } finally {
            System.setProperty("pingpong.server", server.address());
        }
    }
}
