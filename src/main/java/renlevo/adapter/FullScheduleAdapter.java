/*
 * Binds a list of Schedule match records to RecyclerView rows grouped under sticky date headers.
 * Each row shows both sides' players with flags, the match status and score, win markers and a
 * follow checkbox. onBindViewHolder fills a row from the Schedule at its position, and toggling
 * the checkbox calls favoriteMatch. On a server result of 1, favoriteMatch updates the Schedule's
 * collect flag, shows a snackbar and posts a message to ScheduleListActivity.handler. A row click
 * opens ScheduleDetailActivity. getHeaderId groups rows by race date, and getPositionOfToday finds
 * the row whose start time is nearest to now.
 */
package renlevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import renlevo.http.AsyncHttpClientUtils;
import renlevo.http.JsonResponseHandler;
import renlevo.model.Schedule;
import renlevo.pingpong.MyApplication;
import renlevo.pingpong.R;
import renlevo.pingpong.ScheduleDetailActivity;
import renlevo.pingpong.ScheduleListActivity;
import renlevo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FullScheduleAdapter extends RecyclerView.Adapter<FullScheduleAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<FullScheduleAdapter.HeaderHolder> {
    /**
     * Backing list for rows, ids and headers. The constructor and setData store the caller's list
     * reference, so later changes to that list show up on the next bind.
     */
    private List<Schedule> scheduleFullList = new ArrayList<>();
    private Context context;
    /**
     * Only passed on, to the detail screen and in follow messages; nothing here branches on it.
     */
    private String tab_type;
    /**
     * When non-null, player names equal to it get the primary text colour and all other names the
     * sub-text colour; when null, setPlayerName leaves the colour unchanged.
     */
    private String athleteName;


    /**
     * Returns the live backing list, not a copy, so edits by the caller change what the adapter
     * shows.
     */
    public List<Schedule> getScheduleFullList() {
        return scheduleFullList;
    }

    public FullScheduleAdapter(Context context, List<Schedule> scheduleFullList, String tab_type, String athleteName) {
        this.context = context;
        this.scheduleFullList = scheduleFullList;
        this.tab_type = tab_type;
        this.athleteName = athleteName;

        // Ids come from getItemId, the hash of each Schedule's ID, which lets RecyclerView keep
        // rows matched across notifyDataSetChanged.
        setHasStableIds(true);
    }

    /**
     * Swaps in the new list reference and redraws every row.
     */
    public void setData(List<Schedule> scheduleList) {
        scheduleFullList = scheduleList;
        notifyDataSetChanged();
    }

    public void updateItemAtPosition(int position, Schedule schedule) {
        scheduleFullList.set(position, schedule);
        // If the targeted notify throws, a full refresh is requested instead, so the replaced item
        // is still drawn.
        try {
            notifyItemChanged(position);
        } catch (Exception e) {
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_full_schedule, parent, false);

        return new ViewHolder(itemView);
    }

    /**
     * Every view is set on each bind, in both branches, because holders are recycled and would
     * otherwise keep values from a previous match.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final Schedule schedule = scheduleFullList.get(position);

        // For example, time 10:00, type T and round R give "10:00 | T | R | ".
        viewHolder.tv_tip.setText(schedule.getRaceTime() + " | " + schedule.getRaceType() + " | " + schedule.getRound() + " | ");
        viewHolder.tv_status.setText(schedule.getRaceStatus());

        viewHolder.iv_flag_A.setImageDrawable(Utils.getDrawable(schedule.getPlayerA1Assoc()));
        setPlayerName(viewHolder.tv_name_A, schedule.getPlayerA1Name());
        viewHolder.iv_flag_B.setImageDrawable(Utils.getDrawable(schedule.getPlayerB1Assoc()));
        setPlayerName(viewHolder.tv_name_B, schedule.getPlayerB1Name());
        // A race type containing "双" shows the second player row for each side, filled from the A2
        // and B2 fields; otherwise those rows are hidden.
        if (schedule.getRaceType().contains("双")) {
            viewHolder.layout_A1.setVisibility(View.VISIBLE);
            viewHolder.layout_B1.setVisibility(View.VISIBLE);
            viewHolder.iv_flag_A1.setImageDrawable(Utils.getDrawable(schedule.getPlayerA2Assoc()));
            setPlayerName(viewHolder.tv_name_A1, schedule.getPlayerA2Name());
            viewHolder.iv_flag_B1.setImageDrawable(Utils.getDrawable(schedule.getPlayerB2Assoc()));
            setPlayerName(viewHolder.tv_name_B1, schedule.getPlayerB2Name());

        } else {
            viewHolder.layout_A1.setVisibility(View.GONE);
            viewHolder.layout_B1.setVisibility(View.GONE);
        }

        // Both win markers and the live label start hidden, and only the branches below turn them
        // on.
        viewHolder.iv_win_left.setVisibility(View.GONE);
        viewHolder.iv_win_right.setVisibility(View.GONE);
        //比赛状态
        viewHolder.tv_live.setVisibility(View.GONE);
        // A match with status "未开始" shows the follow checkbox and hides the score; INVISIBLE keeps
        // the score's space so the layout does not shift.
        if (schedule.getRaceStatus().equals("未开始")) {
            viewHolder.checkBox_fav.setVisibility(View.VISIBLE);
            viewHolder.ts_score.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.checkBox_fav.setVisibility(View.INVISIBLE);
            viewHolder.ts_score.setVisibility(View.VISIBLE);

            if (schedule.getRaceStatus().equals("进行中")) {
                viewHolder.tv_live.setVisibility(View.VISIBLE);
                // setText runs the switcher's slide animations and setCurrentText swaps without
                // them, so only a live score flagged as updating animates.
                if (schedule.updating) {
                    viewHolder.ts_score.setText(schedule.getPlayerScore());
                } else {
                    viewHolder.ts_score.setCurrentText(schedule.getPlayerScore());
                }
            } else {
                // A positive isAbstain result marks the left side as winner and a negative one
                // marks the right; zero marks neither.
                viewHolder.ts_score.setCurrentText(schedule.getPlayerScore());
                //胜负
                if (isAbstain(schedule) > 0) {
                    viewHolder.iv_win_left.setVisibility(View.VISIBLE);
                } else if (isAbstain(schedule) < 0) {
                    viewHolder.iv_win_right.setVisibility(View.VISIBLE);
                }

            }
            // The score is split on ":" and a side showing exactly 4 gets the win marker. For
            // example, "4:2" marks left, "1:4" marks right and "3:2" marks neither. This also runs
            // for live matches and adds to any marker set by the forfeit check.
            String [] scores = schedule.getPlayerScore().split(":");
            if (Integer.parseInt(scores[0]) == 4) {
                viewHolder.iv_win_left.setVisibility(View.VISIBLE);
            } else if (Integer.parseInt(scores[1]) == 4) {
                viewHolder.iv_win_right.setVisibility(View.VISIBLE);
            }

        }


        //CheckBox 收藏按钮
        if (schedule.getIsCollect() == 1) {
            // The listener is detached before setChecked so that restoring the saved state on a
            // recycled holder does not fire the previous row's listener and send a request.
            viewHolder.checkBox_fav.setOnCheckedChangeListener(null);
            viewHolder.checkBox_fav.setChecked(true);
        } else {
            viewHolder.checkBox_fav.setOnCheckedChangeListener(null);
            viewHolder.checkBox_fav.setChecked(false);
        }
        // The new listener captures this position's Schedule. Checking sends "add" and unchecking
        // sends "cancel", each with the current device ID.
        viewHolder.checkBox_fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    favoriteMatch("add", getDeviceID(), schedule);
                } else {
                    favoriteMatch("cancel", getDeviceID(), schedule);
                }
            }

        });


    }

    /**
     * Returns -1 when side A's first player name contains "弃权", else 1 when side B's first player
     * name does, else 0. A is checked first, so the result is -1 if both do. Second players are
     * not checked.
     */
    private int isAbstain(Schedule schedule) {
        int result = 0;
        if (!TextUtils.isEmpty(schedule.getPlayerA1Name()) && schedule.getPlayerA1Name().contains("弃权")) {
            result = -1;
        } else if (!TextUtils.isEmpty(schedule.getPlayerB1Name()) && schedule.getPlayerB1Name().contains("弃权")) {
            result = 1;
        }
        return result;
    }

    private void setPlayerName(TextView textView, String name) {
        // A null or empty name becomes "待定", and that replacement text is what gets compared with
        // athleteName below.
        if (TextUtils.isEmpty(name)) {
            name = "待定";
        }
        textView.setText(name);
        if (athleteName != null) {
            if (name.equals(athleteName)) {
                textView.setTextColor(textView.getResources().getColor(R.color.colorPrimaryText));
            } else {
                textView.setTextColor(textView.getResources().getColor(R.color.colorRank_subText));
            }
        }
    }

    /**
     * Read from TelephonyManager on every toggle and sent as the userID request parameter.
     */
    private String getDeviceID() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * Looks up the row's views, sets fonts and configures the score switcher once per inflated
     * view, then opens the detail screen on click.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_live;
        TextView tv_tip;
        TextView tv_status;
        ImageView iv_win_left;
        ImageView iv_win_right;
        ImageView iv_flag_A;
        TextView tv_name_A;
        ImageView iv_flag_A1;
        TextView tv_name_A1;
        RelativeLayout layout_A1;
        ImageView iv_flag_B;
        TextView tv_name_B;
        ImageView iv_flag_B1;
        TextView tv_name_B1;
        RelativeLayout layout_B1;
        TextSwitcher ts_score;
        CheckBox checkBox_fav;

        public ViewHolder(View itemView) {
            super(itemView);

            // Made final so the score view factory below can capture it.
            final AssetManager assetManager = context.getAssets();

            tv_live = (TextView)itemView.findViewById(R.id.tv_live);
            tv_tip = (TextView) itemView.findViewById(R.id.tv_tip);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);

            iv_win_left = (ImageView) itemView.findViewById(R.id.iv_win_left);
            iv_win_right = (ImageView) itemView.findViewById(R.id.iv_win_right);
            iv_flag_A = (ImageView)itemView.findViewById(R.id.iv_flagA);
            tv_name_A = (TextView)itemView.findViewById(R.id.tv_nameA);
            iv_flag_A1 = (ImageView)itemView.findViewById(R.id.iv_flagA1);
            tv_name_A1 = (TextView)itemView.findViewById(R.id.tv_nameA1);
            layout_A1 = (RelativeLayout)itemView.findViewById(R.id.layout_a1);
            iv_flag_B = (ImageView)itemView.findViewById(R.id.iv_flagB);
            tv_name_B = (TextView)itemView.findViewById(R.id.tv_nameB);
            iv_flag_B1 = (ImageView) itemView.findViewById(R.id.iv_flagB1);
            tv_name_B1 = (TextView) itemView.findViewById(R.id.tv_nameB1);
            layout_B1 = (RelativeLayout)itemView.findViewById(R.id.layout_b1);
            ts_score = (TextSwitcher) itemView.findViewById(R.id.ts_score);
            // TextSwitcher calls the factory to build its child TextViews, so both children get
            // the same size, colour and font and the old and new scores match during the slide.
            ts_score.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView textView = new TextView(context);
                    textView.setTextSize(24);
                    textView.setTextColor(context.getResources().getColor(R.color.colorPrimaryText));
                    MyApplication.setTypefaceNormal(assetManager, textView);
                    return textView;
                }
            });
            // New text slides in from the bottom and old text slides out the top when setText is
            // called.
            ts_score.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom));
            ts_score.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_top));

            checkBox_fav = (CheckBox) itemView.findViewById(R.id.ckbox_fav);

            MyApplication.setTypefaceLight(assetManager, tv_name_A);
            MyApplication.setTypefaceLight(assetManager, tv_name_A1);
            MyApplication.setTypefaceLight(assetManager, tv_name_B);
            MyApplication.setTypefaceLight(assetManager, tv_name_B1);
            MyApplication.setTypefaceLight(assetManager, tv_tip);
            MyApplication.setTypefaceLight(assetManager, tv_status);
            MyApplication.setTypefaceNormal(assetManager, tv_live);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The Schedule is looked up at the holder's position at click time, not captured at
            // bind, and is sent with tab_type.
            Context context = itemView.getContext();
            Intent intent = new Intent(context, ScheduleDetailActivity.class);
            intent.putExtra("fullSchedule", scheduleFullList.get(getPosition()));
            intent.putExtra("tab_type", tab_type);
            context.startActivity(intent);
        }
    }

    /**
     * Returns 0 for an empty list. Otherwise it returns the index of the Schedule whose race date
     * and time lies nearest to now, whether earlier or later.
     */
    public int getPositionOfToday() {
        int result;
        if (scheduleFullList.size() == 0) {
            result = 0;
        } else {
            // Captured once so every comparison measures against the same instant.
            final Date currentDate = new Date();

            //无论其实时间是否晚于指定时间，返回结果这个Schedule的时间都是和指定时间相差最小的元素.
            Schedule schedule = Collections.min(scheduleFullList, new Comparator<Schedule>() {
                @Override
                public int compare(Schedule lhs, Schedule rhs) {
                    // Both sides are parsed from "date time" strings with the "yyyy-MM-dd HH:mm"
                    // pattern on each comparison. For example, with now at 12:00, a 11:30 match
                    // (30 minutes away) orders before a 14:00 match (2 hours away).
                    Date date1 = Utils.parseStringToDate(lhs.getRaceDate() + " " + lhs.getRaceTime(), "yyyy-MM-dd HH:mm");
                    Date date2 = Utils.parseStringToDate(rhs.getRaceDate() + " " + rhs.getRaceTime(), "yyyy-MM-dd HH:mm");

                    long lhsTime = Math.abs(date1.getTime() - currentDate.getTime());
                    long rhsTime = Math.abs(date2.getTime() - currentDate.getTime());
                    // Equal distances return -1, so the left argument is treated as the smaller
                    // one.
                    return (lhsTime <= rhsTime) ? -1 : 1;
                }
            });
            MyApplication.Log("schedule time: " + schedule.getRaceDate() + " " + schedule.getRaceTime() + " -- " + scheduleFullList.indexOf(schedule));
            // indexOf returns the first element equal to the chosen Schedule.
            result = scheduleFullList.indexOf(schedule);
        }
        return result;
    }




    /**
     * Sends the follow or unfollow request. The Schedule's collect flag changes only when the
     * response carries result 1, and any other result value does nothing.
     */
    private void favoriteMatch(final String tag, String userID, final Schedule schedule) {
        // For example, tag "add", user "123" and race "45" give
        // "type=raceCollect&tag=add&userID=123&raceID=45".
        String params = "type=raceCollect" + "&tag=" + tag + "&userID=" + userID + "&raceID=" + schedule.getID();
        AsyncHttpClientUtils.get(params, null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    try {
                        int result = response.getInt("result");
                        if (result == 1) {
                            String text;
                            if (tag.equals("add")) {
                                schedule.setIsCollect(1);
                                text = "已关注";
                            } else {
                                schedule.setIsCollect(0);
                                text = "已取消关注";
                            }
                            SnackbarManager.show(Snackbar.with(context).text(text).duration(500));
                            // The message carries tab_type and the race type to the list screen,
                            // and is skipped when that static handler is null.
                            if (ScheduleListActivity.handler != null) {
                                Message msg = ScheduleListActivity.handler.obtainMessage();
                                Bundle b = new Bundle();
                                b.putString("tab_type", tab_type);
                                b.putString("race_type", schedule.getRaceType());
                                msg.setData(b);
                                ScheduleListActivity.handler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        // Reached when the response has no "result" key or its value is not an
                        // int.
                        e.printStackTrace();
                        SnackbarManager.show(Snackbar.with(context).text("操作失败"));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Shows the response text along with the failure notice.
                SnackbarManager.show(Snackbar.with(context).text("操作失败: " + responseString));
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The Schedule ID's hashCode, widened to long, serves as the stable id.
        return scheduleFullList.get(position).getID().hashCode();
    }

    /**
     * Rows with the same race date share a header: the id is that date's millisecond value parsed
     * with "yyyy-MM-dd". An empty list gives -1, and a failed parse leaves 0, so all unparsable
     * rows group under one header.
     */
    @Override
    public long getHeaderId(int position) {
        long result;
        if (scheduleFullList.size() == 0) {
            result = -1;
        } else {
            result = 0;
            try {
                Date date = Utils.parseStringToDate(scheduleFullList.get(position).getRaceDate(), "yyyy-MM-dd");
                result = date.getTime();
            } catch (Exception e) {

            }
        }
        return result;
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.sticky_header, parent, false);
        return new HeaderHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        // Any exception while setting the title leaves the header's previous text in place.
        try {
            holder.title.setText(scheduleFullList.get(position).getRaceDate());
        } catch (Exception e) {

        }

    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {

        TextView title;

        public HeaderHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.title);
            MyApplication.setTypefaceNormal(itemView.getContext().getAssets(), title);
        }
    }

    /**
     * Row count follows the current backing list.
     */
    @Override
    public int getItemCount() {
        return scheduleFullList.size();
    }
}
