/*
 * Lists the stored items from a cursor, showing each item's id, its name, a count taken from
 * column 2, and a progress bar. The progress percent is read from the "graph" preferences under
 * "item" plus the id. The "today" preferences decide which single id gets the marker. A click
 * wraps the row's id and name, plus the font size, in a ShareData and sends it to the shared
 * fragment listener, tagged with this adapter's name.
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

public class MyWordsRecyclerViewAdapter extends RecyclerView.Adapter<MyWordsRecyclerViewAdapter.ViewHolder> {

    private Cursor cursor;
    private OnListFragmentInteractionListener mListener;
    private float fontSize;
    /**
     * Holds "itemIndex", the id of the item that gets the marker.
     */
    private SharedPreferences pref;
    /**
     * Holds one float percent per item, keyed "item" plus the id.
     */
    private SharedPreferences prefGraph;

    public MyWordsRecyclerViewAdapter(Context context, Cursor cursor, int fontLevel, OnListFragmentInteractionListener listener) {
        // The font level is turned into a text size once; it is passed on in each click's
        // ShareData.
        fontSize = Util.getRealFontSize(fontLevel);
        this.cursor = cursor;
        mListener = listener;
        pref = context.getSharedPreferences("today", Context.MODE_PRIVATE);
        prefGraph = context.getSharedPreferences("graph", Context.MODE_PRIVATE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_words, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        cursor.moveToPosition(position);

        // Columns are read partly by position: the id from column 0 and the count from column 2.
        final int _id = cursor.getInt(0);
        final String item = cursor.getString(cursor.getColumnIndex("item"));
        final int cnt = cursor.getInt(2);

        // For id 7 the key is "item7"; an item with no stored value shows 0.
        final float percent = prefGraph.getFloat("item" + String.valueOf(_id), 0f);

        holder.bibleNo.setText(String.valueOf(_id));
        holder.bibleTitle.setText(item);
        holder.titleExtra.setVisibility(View.INVISIBLE);
        // Formatted to one decimal in the default locale, so 37.5 shows as "37.5%" and a missing
        // value shows as "0.0%".
        holder.barTitle.setText(String.format("%.1f", percent) + "%");
        holder.txtCount.setText(String.valueOf(cnt));

        holder.progressView.setmValue(percent);

        // With no stored itemIndex the default of 1 marks the row whose id is 1; every other row
        // is hidden with GONE.
        if (pref.getInt("itemIndex", 1) == _id) {
            holder.titleExtra.setVisibility(View.VISIBLE);
        } else {
            holder.titleExtra.setVisibility(View.GONE);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    ShareData data = new ShareData(_id, item, 0, "", 0, "", "", fontSize, 0);
                    mListener.onListFragmentInteraction("MyWordsRecyclerViewAdapter", data);
                }
            }
        });
    }

    /**
     * Closes the old cursor if it is still open before storing the new one and redrawing every
     * row.
     */
    public void changeCursor(Cursor cursor) {
        if (this.cursor != null && !this.cursor.isClosed()) {
            this.cursor.close();
            this.cursor = null;
        }

        this.cursor = cursor;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null cursor means no rows.
        if (cursor == null)
            return 0;
        else
            return cursor.getCount();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView bibleNo;
        public final TextView bibleTitle;
        public final TextView titleExtra;
        public final TextView barTitle;
        public final TextView txtCount;
        public final SimpleProgressBar progressView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            bibleNo = view.findViewById(R.id.bibleNo);
            bibleTitle = view.findViewById(R.id.bibleTitle);
            titleExtra = view.findViewById(R.id.titleExtra);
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
