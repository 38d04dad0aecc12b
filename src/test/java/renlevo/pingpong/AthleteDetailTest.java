/*
 * Opens athlete detail screens the way the athlete list does. The tests check the figures, the
 * gender-dependent heading and border colour, the match list, the 60-second score poll, following,
 * and the avatar's photo screen. open() builds the list, taps a row, starts the detail activity
 * from the resulting intent and waits for loading to end; the helpers then read views of the last
 * screen opened. Server data changed by a test is restored afterwards.
 */
package renlevo.pingpong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A tall screen keeps every list row laid out, so findViewHolderForAdapterPosition finds a holder
 * for each row the tests use.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class AthleteDetailTest extends AppTestCase {

    private AthleteListActivity list;
    private ActivityController<AthleteDetailActivity> controller;
    private AthleteDetailActivity activity;
    private RecyclerView matches;

    /** Opens an athlete as a tap on a row of the athlete list does. */
    private void open(String tab, int position) {
        list = Robolectric.buildActivity(AthleteListActivity.class).setup().get();
        // Waits for the tab's eight athletes, because a row's holder only exists once the list has
        // loaded.
        waitFor(() -> tab(tab).getAdapter().getItemCount() == 8);
        tab(tab).findViewHolderForAdapterPosition(position).itemView.performClick();
        // The detail screen is built from the intent the tap started, so it receives exactly the
        // extras the list passes.
        controller = Robolectric.buildActivity(AthleteDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        activity = controller.get();
        matches = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        // Loading counts as done only when the spinner is gone and the matches heading has been
        // filled in.
        waitFor(() -> activity.findViewById(R.id.pb_loading).getVisibility() == View.GONE
                && !((TextView) activity.findViewById(R.id.tv_schedules)).getText().toString().isEmpty());
    }

    private RecyclerView tab(String title) {
        return (RecyclerView) tab(list, title).getView().findViewById(R.id.my_recycler_view);
    }

    private String figure(int layout) {
        // Each figure block has its own tv_content, so the block is looked up first and the text
        // view inside it second.
        return ((TextView) activity.findViewById(layout).findViewById(R.id.tv_content)).getText().toString();
    }

    private View match(int position) {
        return matches.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void athleteShowsFiguresAndMatchesAndIsFollowed() {
        open("男", 0);
        assertEquals("1", figure(R.id.layout_content_1));
        assertEquals("24", figure(R.id.layout_content_2));
        assertEquals("中国", figure(R.id.layout_content_3));
        assertEquals("9850", figure(R.id.layout_content_4));
        assertEquals("他的比赛", ((TextView) activity.findViewById(R.id.tv_schedules)).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.lightBlue), ((CircleImageView) activity.findViewById(R.id.iv_avatar)).getBorderColor());
        // his five matches from yesterday to tomorrow, his name standing out from the others'
        assertEquals(5, matches.getAdapter().getItemCount());
        TextView him = (TextView) match(0).findViewById(R.id.tv_nameA);
        TextView other = (TextView) match(0).findViewById(R.id.tv_nameB);
        assertEquals("王浩然", him.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorPrimaryText), him.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.colorRank_subText), other.getCurrentTextColor());

        // a match of his begins: the 60 s poll shows its score
        server.match("204").addProperty("RaceStatus", "进行中");
        JsonArray games = server.match("204").getAsJsonArray("games");
        games.add("11-3");
        advance(60);
        waitFor(() -> "1:0".equals(((TextView) ((TextSwitcher) match(2).findViewById(R.id.ts_score)).getCurrentView()).getText().toString()));
        // Puts match 204 back as it was, so later tests start from the same data.
        games.remove(0);
        server.match("204").addProperty("RaceStatus", "未开始");

        // the star follows him, and the list's followed tab shows him
        clickMenu(activity, R.id.action_favorite);
        // The followed tab belongs to the list activity built in open(), which is still alive
        // under the detail screen.
        waitFor(() -> tab("已关注").getAdapter().getItemCount() == 1);
    }

    @Test
    public void anAthleteOpenedOverAnotherPollsHisOwnMatches() {
        open("男", 0);
        // The first detail screen is stopped but not destroyed, as when another opens over it; the
        // poll must then follow the second athlete.
        controller.pause().stop();
        open("女", 0);
        JsonArray games = server.match("202").getAsJsonArray("games");
        // Changing the fourth game of match 202 to 11-5 should show 3:1; the finally block
        // restores 5-3 even if the wait times out.
        games.set(3, new JsonPrimitive("11-5"));
        try {
            advance(60);
            waitFor(() -> "3:1".equals(((TextView) ((TextSwitcher) match(1).findViewById(R.id.ts_score)).getCurrentView()).getText().toString()));
        } finally {
            games.set(3, new JsonPrimitive("5-3"));
        }
    }

    @Test
    public void avatarOpensTheAthletesPhoto() {
        open("女", 1);
        activity.findViewById(R.id.iv_avatar).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TouchImageViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("12.png", intent.getStringExtra("url"));
        TouchImageViewActivity photo = Robolectric.buildActivity(TouchImageViewActivity.class, intent).setup().get();
        View image = photo.findViewById(android.R.id.content);
        // The photo view, the content frame's first child, must carry the transition name
        // imageView.
        assertEquals("imageView", ViewCompat.getTransitionName(((android.view.ViewGroup) image).getChildAt(0)));
    }

    @Test
    public void athleteWithoutMatchesShowsTheEmptyText() {
        // The eighth women's athlete has no matches, so the empty text shows and the adapter holds
        // no rows.
        open("女", 7);
        assertEquals("她的比赛", ((TextView) activity.findViewById(R.id.tv_schedules)).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.lightPink), ((CircleImageView) activity.findViewById(R.id.iv_avatar)).getBorderColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(0, matches.getAdapter().getItemCount());
    }
}
