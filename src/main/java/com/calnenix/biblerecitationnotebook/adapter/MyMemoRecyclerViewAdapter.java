/*
 * Binds one row per memo group from a cursor, showing its "item" title, its "cnt" count and a
 * progress bar. The percentage comes from the "graph_memo" preferences under the key "item" plus
 * the row's _id. A tap sends a ShareData carrying the id, title and a font size to the shared
 * fragment listener, tagged with this adapter's name. A long press goes to a separate listener
 * that must be set through setmLongListener. changeCursor swaps the result set and rebinds all
 * rows.
 */
package com.calnenix.biblerecitationnotebook.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnenix.biblerecitationnotebook.OnListFragmentInteractionListener;
import com.calnenix.biblerecitationnotebook.R;
import com.calnenix.biblerecitationnotebook.common.ShareData;
import com.calnenix.biblerecitationnotebook.common.Util;
import com.calnenix.biblerecitationnotebook.component.SimpleProgressBar;

public class MyMemoRecyclerViewAdapter extends RecyclerView.Adapter<MyMemoRecyclerViewAdapter.ViewHolder> {

    public interface OnMemoLongClickListener {
        void onMemoLongClickListener(int id, String item);
    }

    private Cursor cursor;
    private float fontSize;
    /**
     * Holds per-group progress percentages written elsewhere, and is read only here.
     */
    private final SharedPreferences prefGraph;
    private OnListFragmentInteractionListener mListener;
    private OnMemoLongClickListener mLongListener;

    public MyMemoRecyclerViewAdapter(Context context, Cursor cursor, int size, OnListFragmentInteractionListener listener) {

        // The stored size setting is converted once, and the result is passed along in each tap's
        // ShareData rather than applied to these rows.
        fontSize = Util.getRealFontSize(size);
        this.cursor = cursor;
        mListener = listener;
        prefGraph = context.getSharedPreferences("graph_memo", Context.MODE_PRIVATE);
    }

    /**
     * Optional. Without it, long presses are still consumed but nothing is notified.
     */
    public void setmLongListener(OnMemoLongClickListener listener) {
        mLongListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_memo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        cursor.moveToPosition(position);
        final int id = cursor.getInt(cursor.getColumnIndex("_id"));
        final String title = cursor.getString(cursor.getColumnIndex("item"));
        final int count = cursor.getInt(cursor.getColumnIndex("cnt"));
        // For _id 5 the key is "item5". A group with no stored value shows 0.
        float percent = prefGraph.getFloat("item" + String.valueOf(id), 0);

        holder.bibleTitle.setText(title);
        // Formatted to one decimal place in the default locale, so 7.46 appears as "7.5%".
        holder.barTitle.setText(String.format("%.1f", percent) + "%");
        holder.txtCount.setText(String.valueOf(count));
        holder.progressView.setmValue(percent);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    // Only the id, title and font size are meaningful here. The remaining
                    // arguments are zeros and empty strings.
                    ShareData data = new ShareData(id, title, 0, "", 0, "", "", fontSize, 0);
                    mListener.onListFragmentInteraction("MyMemoRecyclerViewAdapter", data);
                }
            }
        });

        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (null != mLongListener) {
                    mLongListener.onMemoLongClickListener(id, title);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Closing is skipped for a null or already closed cursor. A null replacement is allowed,
     * because getItemCount then reports 0.
     */
    public void changeCursor(Cursor cr) {
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
        cursor = cr;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(cursor == null) return 0;
        else return cursor.getCount();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView bibleTitle;
        public final TextView txtCount;
        public final TextView barTitle;
        public final SimpleProgressBar progressView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            bibleTitle = view.findViewById(R.id.bibleTitle);
            barTitle = view.findViewById(R.id.barTitle);
            txtCount = view.findViewById(R.id.txtCount);
            progressView = view.findViewById(R.id.progressView);

        }

        @Override
        public String toString() {
            return super.toString();
        }

    }
}
