/*
 * Shows ranking cards in a RecyclerView, one card per Rank with its race type and date. Below the
 * title, each card holds three medal rows, with gold, silver and copper icons, built from the
 * Rank's three winner lists. onBindViewHolder rebuilds the card's content container on every bind,
 * inflating one row per medal with dividers between them and one name entry per Winner inside each
 * row. Entries for a race type containing "双" also show a second name and association.
 */
package renlevo.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import renlevo.model.Rank;
import renlevo.model.Winner;
import renlevo.pingpong.MyApplication;
import renlevo.pingpong.R;

import java.util.ArrayList;
import java.util.List;

public class RankListAdapter extends RecyclerView.Adapter<RankListAdapter.ViewHolder> {

    /**
     * The constructor keeps the caller's list object, and setData clears and refills that same
     * object, so the caller's list changes in place.
     */
    private List<Rank> rankList = new ArrayList<>();

    public RankListAdapter(List<Rank> rankList) {
        this.rankList = rankList;
    }

    /**
     * The contents are replaced inside the same list object. isInit reports the rows as inserted;
     * otherwise the whole list is reported changed, as the new one may be longer or shorter.
     */
    public void setData(List<Rank> rankList, boolean isInit) {
        this.rankList.clear();
        this.rankList.addAll(rankList);
        if (isInit) {
            notifyItemRangeInserted(0, this.rankList.size());
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_rank, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        final Rank rank = rankList.get(position);

        viewHolder.tv_title.setText(rank.getRaceType());
        viewHolder.tv_time.setText(rank.getRaceDate());
        // Set on every bind, so every card uses the same orange background and time colour
        // whatever its type.
        viewHolder.layout_background.setBackgroundResource(R.color.orange_colorPrimary);
        viewHolder.tv_time.setTextColor(viewHolder.tv_time.getResources().getColor(R.color.orange_colorPrimaryLight));

        // Clearing first is needed because holders are recycled; without it, medal rows from
        // earlier cards would pile up in the container.
        viewHolder.layout_container.removeAllViews();

        // Adds five children in order: gold row, divider, silver row, divider, copper row.
        viewHolder.layout_container.addView(createItemView(viewHolder.layout_container, R.drawable.icon_medal_gold, rank.getRaceType(), rank.getOne()));
        viewHolder.layout_container.addView(createDivider(viewHolder.layout_container));
        viewHolder.layout_container.addView(createItemView(viewHolder.layout_container, R.drawable.icon_medal_silver, rank.getRaceType(), rank.getTwo()));
        viewHolder.layout_container.addView(createDivider(viewHolder.layout_container));
        viewHolder.layout_container.addView(createItemView(viewHolder.layout_container, R.drawable.icon_medal_copper, rank.getRaceType(), rank.getThree()));

    }

    private View createDivider(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rank_separator, viewGroup, false);
    }

    /**
     * Inflates one medal row, not attached to the container yet, and adds one entry per Winner. An
     * empty list gives a row showing only the icon.
     */
    private View createItemView(ViewGroup viewGroup, int resourceID, String raceType, List<Winner> winnerList) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.sub_item_rank, viewGroup, false);

        ImageView iv_icon = (ImageView) itemView.findViewById(R.id.icon);
        iv_icon.setImageResource(resourceID);

        LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.layout_sub_container);

        for (Winner winner : winnerList) {
            layout.addView(createWinnerView(raceType, winner, layout));
        }

        return itemView;
    }

    /**
     * A null or empty field displays "-". Associations are wrapped in brackets, for example "ABC"
     * shows as "[ABC]".
     */
    private View createWinnerView(String type, Winner winner, ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.sub_item_name_assoc_single, viewGroup, false);
        TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        TextView tv_assoc = (TextView) itemView.findViewById(R.id.tv_assoc);
        TextView tv_divider = (TextView) itemView.findViewById(R.id.tv_divider);
        TextView tv_name_d = (TextView) itemView.findViewById(R.id.tv_name_d);
        TextView tv_assoc_d = (TextView) itemView.findViewById(R.id.tv_assoc_d);
        tv_name.setText(TextUtils.isEmpty(winner.getName()) ? "-" : winner.getName());
        tv_assoc.setText(TextUtils.isEmpty(winner.getAssoc()) ? "-" : "[" + winner.getAssoc() + "]");
        tv_name_d.setText(TextUtils.isEmpty(winner.getName_D()) ? "-" : winner.getName_D());
        tv_assoc_d.setText(TextUtils.isEmpty(winner.getAssoc_D()) ? "-" : "[" + winner.getAssoc_D() + "]");
        // Second-player fields are hidden only when the type lacks "双". Each entry is freshly
        // inflated, so the other branch needs no reset.
        if (!type.contains("双")) {
            tv_divider.setVisibility(View.GONE);
            tv_name_d.setVisibility(View.GONE);
            tv_assoc_d.setVisibility(View.GONE);
        }
        return itemView;
    }


    /**
     * Holds the card's title, time, background and content container; fonts are set once per
     * inflated card.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout_background;
        private TextView tv_title;
        private TextView tv_time;
        private ViewGroup layout_container;

        public ViewHolder(View itemView) {
            super(itemView);

            layout_background = (RelativeLayout) itemView.findViewById(R.id.layout_background);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            layout_container = (ViewGroup) itemView.findViewById(R.id.layout_content);

            MyApplication.setTypefaceNormal(itemView.getContext().getAssets(), tv_title);
            MyApplication.setTypefaceNormal(itemView.getContext().getAssets(), tv_time);
        }

    }

    @Override
    public int getItemCount() {
        return rankList.size();
    }
}
