/*
 * Binds memo-detail rows from a database cursor to list items, showing each verse's words,
 * reference, memo, its number out of the "cnt" column, and a green strip when it has been read.
 * onBindViewHolder reads the row at the bound position and wires tap and long-press handlers that
 * pass that row's values to the host listener. A tap also records lastPosition, which
 * UnselectedItem and changeCursor later use to clear that row's highlight. toggleSelection,
 * clearSelections and UnselectedItem together keep selectedItems to at most one activated
 * position.
 */
package com.calnenix.biblerecitationnotebook.adapter;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnenix.biblerecitationnotebook.R;

import java.util.ArrayList;
import java.util.List;

public class MemoDetailRecyclerViewAdapter extends RecyclerView.Adapter<MemoDetailRecyclerViewAdapter.ViewHolder> {

    /**
     * Callbacks to the host: a tap passes every column the row bound, and a long press passes only
     * the row's column-0 id and its "item" text.
     */
    public interface OnMemoDetailListener {

        void onMemoDetailListener(int position, int id, String item, int read, String memo, int itemID, String words, String bible);
        void onMemoLongClickListener(int id, String item);
    }

    private Cursor cursor;
    private int sid = 0;
    private float fontSize;
    /**
     * Keyed by adapter position. It starts empty, and every method that adds a key first removes
     * the existing one, so it never holds more than one selected position.
     */
    private SparseBooleanArray selectedItems;
    private OnMemoDetailListener mListener;
    /**
     * Position of the last tapped row, or 0 before any tap. UnselectedItem clears and redraws this
     * position.
     */
    private int lastPosition = 0;

    public MemoDetailRecyclerViewAdapter(Cursor cursor, float fontSize, int sid, OnMemoDetailListener listener) {
        this.fontSize = fontSize;
        this.cursor = cursor;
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

        // The cursor must be moved before any column read. getItemCount keeps position within 0 to
        // count-1.
        cursor.moveToPosition(position);
        // Columns 0 and 3 are read by index rather than by name, so the query must keep the id
        // first and the item id fourth.
        final int index = cursor.getInt(0);
        final String item = cursor.getString(cursor.getColumnIndex("item"));
        final String bible = cursor.getString(cursor.getColumnIndex("bible"));
        String cnt = cursor.getString(cursor.getColumnIndex("cnt"));
        int itemSid = cursor.getInt(cursor.getColumnIndex("sid"));

        final int read = cursor.getInt(cursor.getColumnIndex("read"));
        final String words = cursor.getString(cursor.getColumnIndex("words"));
        final String memo = cursor.getString(cursor.getColumnIndex("memo"));
        final int itemID = cursor.getInt(3);

        // A size of zero or less leaves the text size from the layout unchanged.
        if(fontSize > 0) {
            holder.bibleWords.setTextSize(fontSize);
            holder.bibleBible.setTextSize(fontSize);
        }

        // For position 2 with "cnt" equal to "12", the row shows "3" and "/12". The total comes
        // from the column, not from the cursor's row count.
        holder.bibleNo.setText(String.valueOf(position + 1));
        holder.bibleNoTotal.setText("/" + cnt);
        holder.bibleWords.setText(words);
        holder.bibleBible.setText(bible);

        if(sid > 0) {
        }

        // Holders are recycled, so the unread branch must reset the strip to transparent or a
        // previously read row's green would remain.
        if(read == 1) {
            holder.viewColor.setBackgroundColor(Color.argb(255, 150, 200, 0));
        } else {
            holder.viewColor.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.bibleMemo.setText(memo);

        // Highlight the selected item
        holder.itemView.setActivated(selectedItems.get(position, false));

        // The handler keeps the values captured at bind time, so it stays current only while rows
        // are rebound after data changes. lastPosition is set before the callback so the host can
        // act on it.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    lastPosition = position;
                    mListener.onMemoDetailListener(position, index, item, read, memo, itemID, words, bible);
                }
            }
        });
        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(">>> OnLongClick", "onLongClick");
                if (null != mListener) {
                    mListener.onMemoLongClickListener(index, item);
                }
                // Returning false leaves the long press unconsumed, so the tap handler can also
                // fire when the finger lifts.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        if(cursor == null || cursor.isClosed()) {
            return 0;
        } else {
            return cursor.getCount();
        }
    }

    public void changeCursor(Cursor newCursor) {

        // The old cursor is closed before the swap. UnselectedItem notifies while cursor is null,
        // and getItemCount then reports 0.
        cursor.close();
        cursor = null;
        UnselectedItem();
        cursor = newCursor;
        notifyDataSetChanged();
    }

    public void UnselectedItem() {
        selectedItems.delete(lastPosition);
        notifyItemChanged(lastPosition);
    }

    public void toggleSelection(int pos) {
        // A position equal to the row count is one past the last row and is ignored.
        if(pos == cursor.getCount()) return;
        boolean check = selectedItems.get(pos, false);
        // Because at most one key exists, this loop removes it. For example, with {2} selected,
        // toggleSelection(5) gives {5}, and calling it again with 5 gives an empty set.
        for (int i = 0; i < selectedItems.size(); i++) {
            int key = selectedItems.keyAt(i);
            selectedItems.delete(key);
        }
        if (!check) {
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
     * Positions come back in ascending key order, which is how SparseBooleanArray stores its keys.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final TextView bibleNo;
        public final TextView bibleNoTotal;
        public final TextView bibleWords;
        public final TextView bibleBible;
        public final TextView bibleMemo;

        public final View viewColor;

        public ViewHolder(View view) {
            super(view);

            mView = view;
            bibleNo = view.findViewById(R.id.bibleNo);
            bibleNoTotal = view.findViewById(R.id.bibleNoTotal);
            bibleWords = view.findViewById(R.id.bibleWords);
            bibleBible = view.findViewById(R.id.bibleBible);
            bibleMemo = view.findViewById(R.id.bibleMemo);

            viewColor = view.findViewById(R.id.itemColor);

        }

        @Override
        public String toString() {
            return super.toString();
        }

    }
}
