/*
 * Shows the detail rows of a cursor, one verse entry per row. Each row shows its sid out of a
 * total taken from the "cnt" column, along with the words, the reference and the memo. Rows are
 * marked as today or read in the same way as the search list. A click records the position and
 * sends the row's fields to OnWordsDetailListener, including the item ID read from column 3.
 * Selection is a single position kept in a SparseBooleanArray. changeCursor closes the current
 * cursor and clears the last clicked selection before switching to the new rows.
 */
package com.calnenix.biblerecitationnotebook.adapter;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnenix.biblerecitationnotebook.R;

import java.util.ArrayList;
import java.util.List;

public class WordsDetailRecyclerViewAdapter extends RecyclerView.Adapter<WordsDetailRecyclerViewAdapter.ViewHolder> {

    private Cursor cursor;
    private OnWordsDetailListener mListener;
    private float fontSize;
    /**
     * Compared with each row's column 0 to decide whether the marker is shown.
     */
    private int todayIndex = 0;
    private int sid = 0;
    private SparseBooleanArray selectedItems;
    /**
     * Set on each click so that UnselectedItem and changeCursor can clear that row's selection.
     */
    private int lastPosition = 0;

    public WordsDetailRecyclerViewAdapter(Cursor cursor, float fontSize, int today_index, int sid, OnWordsDetailListener listener) {
        this.fontSize = fontSize;
        this.cursor = cursor;
        todayIndex = today_index;
        this.sid = sid;
        mListener = listener;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.words_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        cursor.moveToPosition(position);
        // Columns 0 and 3 are read by position and the rest by name.
        final int index = cursor.getInt(0);
        final String item = cursor.getString(cursor.getColumnIndex("item"));
        final String bible = cursor.getString(cursor.getColumnIndex("bible"));
        final String cnt = cursor.getString(cursor.getColumnIndex("cnt"));
        final int chapterSid = cursor.getInt(cursor.getColumnIndex("sid"));
        final int read = cursor.getInt(cursor.getColumnIndex("read"));
        final String words = cursor.getString(cursor.getColumnIndex("words"));
        final String memo = cursor.getString(cursor.getColumnIndex("memo"));
        final int itemID = cursor.getInt(3);

        // A fontSize of zero or less keeps the layout's sizes; the memo is never resized.
        if (fontSize > 0) {
            holder.bibleWords.setTextSize(fontSize);
            holder.bibleBible.setTextSize(fontSize);
        }

        // A row with sid 3 and cnt "10" shows "3" and "/10"; cnt is read as text and shown as
        // stored.
        holder.bibleNo.setText(String.valueOf(chapterSid));
        holder.bibleNoTotal.setText("/" + cnt);
        holder.bibleWords.setText(words);
        holder.bibleBible.setText(bible);

        if (todayIndex == index) {
            holder.titleExtra.setVisibility(View.VISIBLE);
        } else {
            holder.titleExtra.setVisibility(View.GONE);
        }

        if (sid > 0) {
            if (chapterSid == sid) {
            }
        }

        // Both branches set the colour, because recycled holders would otherwise keep the previous
        // row's bar.
        if (read == 1) {
            holder.viewColor.setBackgroundColor(Color.argb(255,150,200,0));
        } else {
            holder.viewColor.setBackgroundColor(Color.TRANSPARENT);
        }

        holder.bibleMemo.setText(memo);

        // Highlight selected items
        holder.itemView.setActivated(selectedItems.get(position, false));

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Recorded before the listener runs, so a selection change the listener makes
                    // can later be undone through UnselectedItem.
                    lastPosition = position;
                    mListener.onWordsDetailListener(position, index, item, read, memo, itemID, words, bible);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Requires a cursor to be set.
        return cursor.getCount();
    }

    /**
     * Requires a current cursor, which is closed without a check before the new one is stored.
     */
    public void changeCursor(Cursor cursor) {
        this.cursor.close();
        this.cursor = null;

        // The last selected position refers to the old rows, so it is cleared before the new
        // cursor takes over.
        UnselectedItem();

        this.cursor = cursor;
        this.notifyDataSetChanged();
    }

    public void UnselectedItem() {
        selectedItems.delete(lastPosition);
        notifyItemChanged(lastPosition);
    }

    public void toggleSelection(int pos) {
        // A position equal to the row count is ignored.
        if (pos == cursor.getCount())   return;

        // Toggles the position: a selected row ends up with nothing selected; otherwise that
        // position becomes the only selected one.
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
     * Positions are returned in ascending order, following SparseBooleanArray's sorted keys.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public interface OnWordsDetailListener {
        /**
         * Receives the clicked row's position, its column 0 value and its column 3 item ID,
         * together with the text fields and read flag.
         */
        void onWordsDetailListener(int position, int id, String item, int read, String memo, int itemID, String words, String bible);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView bibleNo;
        public final TextView bibleNoTotal;
        public final TextView bibleWords;
        public final TextView bibleBible;
        public final TextView bibleMemo;
        public final TextView titleExtra;
        public final View viewColor;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            bibleNo = view.findViewById(R.id.bibleNo);
            bibleNoTotal = view.findViewById(R.id.bibleNoTotal);
            bibleWords = view.findViewById(R.id.bibleWords);
            bibleBible = view.findViewById(R.id.bibleBible);
            bibleMemo = view.findViewById(R.id.bibleMemo);
            titleExtra = view.findViewById(R.id.titleExtra);
            viewColor = view.findViewById(R.id.itemColor);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
