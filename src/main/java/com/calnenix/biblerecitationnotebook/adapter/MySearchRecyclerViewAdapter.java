/*
 * Fills a RecyclerView with the rows of a search-result cursor, one list item per row, using the
 * cursor's row order as the adapter position. Each bound row shows its position out of the total,
 * and every literal occurrence of the current query is wrapped in red HTML font tags. A marker
 * appears when the row's column 0 equals the today index, and a green bar appears when its read
 * flag is 1. A long press records the position and passes the row's fields to OnSearchListener. A
 * single-selection set of positions drives each item view's activated state. changeCursor is the
 * only place the query is set, so it must be called before any row is bound.
 */
package com.calnenix.biblerecitationnotebook.adapter;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnenix.biblerecitationnotebook.R;

import java.util.ArrayList;
import java.util.List;

public class MySearchRecyclerViewAdapter extends RecyclerView.Adapter<MySearchRecyclerViewAdapter.ViewHolder> {

    /**
     * Owned by the adapter: changeCursor closes it before taking a new one, and it must stay open
     * while rows are bound.
     */
    private Cursor cursor;
    private OnSearchListener mListener;
    private float fontSize;
    private int todayIndex = 0;
    private int sid = 0;
    private String query;
    /**
     * Keyed by adapter position; toggleSelection always clears the set before adding one key, so
     * it holds at most one entry.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Set on each long press so that UnselectedItem knows which row to clear and redraw.
     */
    private int lastPosition = 0;

    public MySearchRecyclerViewAdapter(Cursor cursor, float fontSize, int today_index, int sid, OnSearchListener listener) {
        this.fontSize = fontSize;
        this.cursor = cursor;
        this.todayIndex = today_index;
        this.sid = sid;
        mListener = listener;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_search, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Adapter positions map one to one onto cursor rows, so the cursor is moved before any
        // column is read.
        cursor.moveToPosition(position);
        final int index = cursor.getInt(0);
        final String item = cursor.getString(cursor.getColumnIndex("item"));
        final String bible = cursor.getString(cursor.getColumnIndex("bible"));
        final int sid = cursor.getInt(cursor.getColumnIndex("sid"));
        final String words = cursor.getString(cursor.getColumnIndex("words"));
        final String memo = cursor.getString(cursor.getColumnIndex("memo"));
        // The total is the cursor's row count; for position 0 of 12 rows the item shows "1" and
        // "/12".
        final int total = cursor.getCount();
        final int read = cursor.getInt(cursor.getColumnIndex("read"));

        // A fontSize of zero or less leaves the sizes from the layout untouched.
        if (fontSize > 0) {
            holder.bibleWords.setTextSize(fontSize);
            holder.bibleBible.setTextSize(fontSize);
            holder.bibleItem.setTextSize(fontSize);
        }

        holder.bibleNo.setText(String.valueOf(position + 1));
        holder.bibleNoTotal.setText("/" + String.valueOf(total));
        holder.bibleBible.setText(bible);

        String shownWords;
        // A blank query shows the words as stored; otherwise String.replace wraps each exact,
        // case-sensitive match, so "love one another" with query "love" becomes "<Font
        // Color=#ff0000>love</font> one another".
        if (query.trim().length() == 0)
            shownWords = words;
        else
            shownWords = words.replace(query, "<Font Color=#ff0000>" + query + "</font>");

        holder.bibleWords.setText(Html.fromHtml(shownWords));

        if (todayIndex == index) {
            holder.titleExtra.setVisibility(View.VISIBLE);
        } else {
            holder.titleExtra.setVisibility(View.GONE);
        }

        holder.viewColor.setBackgroundColor(Color.TRANSPARENT);
        holder.bibleItem.setText(item);
        // The item label is drawn at half opacity.
        holder.bibleItem.setAlpha(0.5f);

        // Holders are recycled, so both branches set the colour: a read flag of 1 gives an opaque
        // green bar, and any other value gives none.
        if (read == 1) {
            holder.viewColor.setBackgroundColor(Color.argb(255,150,200,0));
        } else {
            holder.viewColor.setBackgroundColor(Color.TRANSPARENT);
        }

        // Highlight selected items
        holder.itemView.setActivated(selectedItems.get(position, false));

        // attach a long click listener to the row
        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                lastPosition = position;
                mListener.onSearchListener(position, index, item, memo, read, sid, words, bible);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Closes the previous cursor if it is still open, then stores the new cursor and query and
     * redraws every row.
     */
    public void changeCursor(Cursor cursor, String query) {
        if (this.cursor != null && !this.cursor.isClosed()) {
            this.cursor.close();
            this.cursor = null;
        }

        this.query = query;
        this.cursor = cursor;
        this.notifyDataSetChanged();
    }

    /**
     * Drops the selection at the last long-pressed position and redraws only that row.
     */
    public void UnselectedItem() {
        selectedItems.delete(lastPosition);
        notifyItemChanged(lastPosition);
    }

    @Override
    public int getItemCount() {
        // A null or closed cursor reports zero rows.
        if (cursor != null && !cursor.isClosed())
            return cursor.getCount();
        else
            return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView bibleNo;
        public final TextView bibleNoTotal;
        public final TextView bibleWords;
        public final TextView bibleBible;
        public final TextView bibleItem;
        public final TextView titleExtra;
        public final View viewColor;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            bibleNo = view.findViewById(R.id.bibleNo);
            bibleNoTotal = view.findViewById(R.id.bibleNoTotal);
            bibleWords = view.findViewById(R.id.bibleWords);
            bibleBible = view.findViewById(R.id.bibleBible);
            bibleItem = view.findViewById(R.id.bibleItem);
            titleExtra = view.findViewById(R.id.titleExtra);
            viewColor = view.findViewById(R.id.itemColor);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public void toggleSelection(int pos) {
        // A position equal to the row count (one past the last row) is ignored.
        if (pos == cursor.getCount())   return;

        // Toggles the position: if it was selected, no row stays selected; otherwise it becomes
        // the only one, e.g. with 4 selected, toggleSelection(2) leaves only 2.
        boolean selected = selectedItems.get(pos, false);

        // clear others
        for (int i = 0; i < selectedItems.size(); i++) {
            int key = selectedItems.keyAt(i);
            selectedItems.delete(key);
        }

        if (!selected) {
            selectedItems.put(pos, true);
        }

        notifyDataSetChanged();
    }

    public void clearSelections() {
        for (int i = 0; i < selectedItems.size(); i++) {
            int key = selectedItems.keyAt(i);
            selectedItems.delete(key);
        }

        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so the positions come back in ascending order.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public interface OnSearchListener {
        void onSearchListener(int position, int id, String item, String memo, int read, int sid, String words, String bible);
    }
}
