/*
 * Shows athletes in a RecyclerView and lets each row's checkbox follow or unfollow that athlete on
 * the server. Binding fills a row from the athlete list and installs a checkbox listener that
 * calls favoriteAthlete. A successful response flips the athlete's isCollect, re-binds its row and
 * posts a message to the list activity's static handler. Tapping a row opens the detail activity
 * with the athlete and tab type. The list passed to the constructor is held, not copied, so
 * clearData and setData change the caller's list too.
 */
package renlevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import renlevo.http.AsyncHttpClientUtils;
import renlevo.http.JsonResponseHandler;
import renlevo.model.Athlete;
import renlevo.pingpong.AthleteDetailActivity;
import renlevo.pingpong.AthleteListActivity;
import renlevo.pingpong.MyApplication;
import renlevo.pingpong.R;
import renlevo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AthleteListAdapter extends RecyclerView.Adapter<AthleteListAdapter.ViewHolder> {

    /**
     * Values sent as the tag request parameter; the success handler compares against FAVORITE_ADD
     * to choose the new isCollect.
     */
    private static final String FAVORITE_ADD = "add";
    private static final String FAVORITE_CANCEL = "cancel";

    private List<Athlete> athleteList = new ArrayList<>();
    private Context context;
    /**
     * Tab label passed back in the refresh message and to the detail activity.
     */
    private String tab_type;

    public AthleteListAdapter(Context context, List<Athlete> athleteList, String tab_type) {
        this.context = context;
        this.athleteList = athleteList;
        this.tab_type = tab_type;

        // Stable ids come from getItemId, letting RecyclerView match rows to athletes across
        // notifyDataSetChanged.
        setHasStableIds(true);
    }

    /**
     * Empties the list by removing the head size times, then reports the whole former range
     * removed in one notification; an empty list sends nothing.
     */
    public void clearData() {
        int size = this.athleteList.size();
        if (size > 0) {

            for (int i = 0; i < size; i++) {
                athleteList.remove(0);
            }

            this.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Replaces the contents in place, keeping the same list object, and redraws everything because
     * old and new items are not compared.
     */
    public void setData(List<Athlete> athleteList) {
        this.athleteList.clear();
        this.athleteList.addAll(athleteList);

        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_athlete_list, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final Athlete athlete = athleteList.get(position);
        // Concatenating with an empty string makes a CharSequence, so setText does not treat the
        // rank int as a resource id.
        viewHolder.tv_no.setText(athlete.getRank() + "");

        viewHolder.iv_flag.setImageDrawable(Utils.getDrawable(athlete.getAssoc()));

        viewHolder.tv_name.setText(athlete.getName());

        viewHolder.tv_number.setText(athlete.getClothNum());

        viewHolder.tv_score.setText(athlete.getScore() + "");

        // The listener is removed before setChecked because a recycled holder still carries the
        // listener from its previous athlete, which would otherwise send a follow or unfollow
        // request for that athlete.
        if (athlete.getIsCollect() == 1) {
            viewHolder.checkBox_fav.setOnCheckedChangeListener(null);
            viewHolder.checkBox_fav.setChecked(true);
        } else {
            viewHolder.checkBox_fav.setOnCheckedChangeListener(null);
            viewHolder.checkBox_fav.setChecked(false);
        }

        // Captures this bind's athlete and position; the position is only logged.
        viewHolder.checkBox_fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MyApplication.Log("position: " + position);
                    favoriteAthlete(FAVORITE_ADD, getDeviceID(), athlete, position);
                } else {
                    MyApplication.Log("position: " + position);
                    favoriteAthlete(FAVORITE_CANCEL, getDeviceID(), athlete, position);
                }
            }
        });
    }

    /**
     * Reads the telephony device id, which is sent as userID; TelephonyManager needs the
     * READ_PHONE_STATE permission for this call.
     */
    private String getDeviceID() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * Builds the ContestantCollect query from tag, user id and the athlete's id; only a JSON
     * response whose result is 1 changes state, and any other result or a null body is ignored.
     */
    private void favoriteAthlete(final String tag, String userID, final Athlete athlete,
                                 final int position) {
        String url = "type=ContestantCollect&tag=" + tag + "&userID=" + userID
                + "&ContestantID=" + athlete.getId();

        AsyncHttpClientUtils.get(url, null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    if (response != null) {
                        // getInt throws JSONException when result is missing or not numeric, which
                        // lands in the catch and shows a failure snackbar.
                        int result = response.getInt("result");
                        if (result == 1) {
                            String message;
                            if (tag.equals(FAVORITE_ADD)) {
                                // The athlete object is the one held in the list, so the new flag
                                // is what the next bind reads to set the checkbox.
                                athlete.setIsCollect(1);
                                message = "已关注";
                            } else {
                                athlete.setIsCollect(0);
                                message = "已取消关注";
                            }
                            SnackbarManager.show(Snackbar.with(context).text
                                    (message).duration(500));

                            // Rebinds the athlete's row, where it stands now, so the checkbox
                            // matches the new isCollect. A list replaced meanwhile is redrawn anyway.
                            int index = athleteList.indexOf(athlete);
                            if (index != -1) {
                                notifyItemChanged(index);
                            }

                            //主界面的面板更新，发消息
                            Message msg = AthleteListActivity.handler.obtainMessage();
                            Bundle bundle = new Bundle();
                            // The bundle holds only tab_type and the athlete's gender; the
                            // message's what stays at its default of zero.
                            bundle.putString("tab_type", tab_type);
                            bundle.putString("gender", athlete.getGender());
                            msg.setData(bundle);
                            AthleteListActivity.handler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SnackbarManager.show(Snackbar.with(context).text("操作失败"));
                }
            }

            // Failure leaves isCollect unchanged and shows the server's response text in the
            // snackbar.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                SnackbarManager.show(Snackbar.with(context).text("操作失败: " + responseString));
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Derived from the hash of the athlete's id, so the row id follows the athlete rather than
        // its position.
        return athleteList.get(position).getId().hashCode();
    }

    @Override
    public int getItemCount() {
        return athleteList.size();
    }

    /**
     * Inner class so click handling can read the adapter's list, context and tab_type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout layout_background;
        ImageView iv_flag;
        TextView tv_no;
        TextView tv_name;
        TextView tv_number;
        TextView tv_score;
        CheckBox checkBox_fav;

        public ViewHolder(View itemView) {
            super(itemView);

            layout_background = (RelativeLayout) itemView.findViewById(R.id.layout_background);
            tv_no = (TextView) itemView.findViewById(R.id.tv_no);
            iv_flag = (ImageView) itemView.findViewById(R.id.iv_flag);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_score = (TextView) itemView.findViewById(R.id.tv_score);
            checkBox_fav = (CheckBox) itemView.findViewById(R.id.ckbox_fav);

            // Applies the app's normal typeface to the four text views once per holder rather than
            // on every bind.
            MyApplication.setTypefaceNormal(itemView.getContext().getAssets(), tv_no);
            MyApplication.setTypefaceNormal(itemView.getContext().getAssets(), tv_name);
            MyApplication.setTypefaceNormal(itemView.getContext().getAssets(), tv_number);
            MyApplication.setTypefaceNormal(itemView.getContext().getAssets(), tv_score);

            // One listener per holder; the clicked row is resolved in onClick from the holder's
            // current position.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, AthleteDetailActivity
                    .class);
            // getPosition is read at click time; the extra needs Athlete to be Serializable.
            i.putExtra("athlete",
                    athleteList.get(getPosition()));
            i.putExtra("tab_type",
                    tab_type);
            context.startActivity(i);
        }
    }
}
