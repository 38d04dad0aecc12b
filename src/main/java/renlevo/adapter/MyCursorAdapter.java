/*
 * Fills list rows from a database Cursor with the two sides' player names. The second player of
 * each side appears only when the "type" column equals "双". newView inflates the layout passed to
 * the constructor, applies the light font and stores the looked-up views in a Holder tag. bindView
 * reads that tag back for each cursor row, so it depends on views made by newView.
 */
package renlevo.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import renlevo.pingpong.MyApplication;
import renlevo.pingpong.R;

public class MyCursorAdapter extends SimpleCursorAdapter {

    private Context mContext;
    private int layout;

    public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags){
        super(context, layout, c, from, to, flags);

        this.mContext=context;
        this.layout = layout;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with a null parent and the stored context, not the parent ViewGroup.
        View v = LayoutInflater.from(mContext).inflate(layout, null);
        Holder holder = new Holder();
        holder.tv_name_A = (TextView)v.findViewById(R.id.tv_nameA);
        holder.tv_name_A1 = (TextView)v.findViewById(R.id.tv_nameA1);
        holder.layout_A1 = (RelativeLayout)v.findViewById(R.id.layout_a1);
        holder.tv_name_B = (TextView)v.findViewById(R.id.tv_nameB);
        holder.tv_name_B1 = (TextView) v.findViewById(R.id.tv_nameB1);
        holder.layout_B1 = (RelativeLayout)v.findViewById(R.id.layout_b1);

        MyApplication.setTypefaceLight(mContext.getAssets(), holder.tv_name_A);
        MyApplication.setTypefaceLight(mContext.getAssets(), holder.tv_name_A1);
        MyApplication.setTypefaceLight(mContext.getAssets(), holder.tv_name_B);
        MyApplication.setTypefaceLight(mContext.getAssets(), holder.tv_name_B1);

        // Stores the Holder so bindView can skip repeated findViewById calls.
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder)view.getTag();
        setPlayerName(holder.tv_name_A, cursor.getString(cursor.getColumnIndex("playerA")));
        setPlayerName(holder.tv_name_B, cursor.getString(cursor.getColumnIndex("playerB")));

        // This is an exact match on "双", not a substring check. Any other value hides the second
        // rows, which also resets views recycled from a doubles row.
        if (cursor.getString(cursor.getColumnIndex("type")).equals("双")) {
            holder.layout_A1.setVisibility(View.VISIBLE);
            holder.layout_B1.setVisibility(View.VISIBLE);

            setPlayerName(holder.tv_name_A1, cursor.getString(cursor.getColumnIndex("playerA1")));
            setPlayerName(holder.tv_name_B1, cursor.getString(cursor.getColumnIndex("playerB1")));

        } else {
            holder.layout_A1.setVisibility(View.GONE);
            holder.layout_B1.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the cursor value as it is, with no placeholder for empty names.
     */
    private void setPlayerName(TextView textView, String name) {
        textView.setText(name);
    }

    class Holder {
        TextView tv_name_A;
        TextView tv_name_A1;
        RelativeLayout layout_A1;
        TextView tv_name_B;
        TextView tv_name_B1;
        RelativeLayout layout_B1;
    }
}
