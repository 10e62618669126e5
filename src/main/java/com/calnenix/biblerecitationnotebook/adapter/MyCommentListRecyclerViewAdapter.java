/*
 * Binds comment-list rows from a cursor, showing each entry's memo, verse words, reference and
 * faded item title, along with its number out of the cursor's row count. A row gets a green strip
 * when its "read" column is 1, and a marker when its id equals todayIndex. A tap hands the row's
 * bound values to the host listener. changeCursor swaps in a new result set, closing the previous
 * cursor if it is still open, and then rebinds every row.
 */
package com.calnenix.biblerecitationnotebook.adapter;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnenix.biblerecitationnotebook.R;

public class MyCommentListRecyclerViewAdapter extends RecyclerView.Adapter<MyCommentListRecyclerViewAdapter.ViewHolder> {

    /**
     * Called on a tap with the row's position, its column-0 id, and its item, memo, read flag,
     * sid, words and reference.
     */
    public interface OnCommentListListener {
        void onCommentListListener(int position, int id, String item, String memo, int read, int sid, String words, String bible);
    }

    private Cursor cursor;
    /**
     * Id of the row to flag as today's entry. It is compared against column 0 of each row, and the
     * default of 0 flags only a row whose id is 0.
     */
    private int todayIndex = 0;
    private int sid = 0;
    private float fontSize;
    private OnCommentListListener mListener;

    public MyCommentListRecyclerViewAdapter(Cursor cursor, float fontSize, int todayIndex, int sid, OnCommentListListener listener) {
        this.fontSize = fontSize;
        this.cursor = cursor;
        this.todayIndex = todayIndex;
        this.sid = sid;
        mListener = listener;
    }

    /**
     * Closing is skipped when the old cursor is null or already closed. The new cursor is assigned
     * before notifying, so the rebind reads it.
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
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_commentlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        cursor.moveToPosition(position);
        // Column 0 is read by position, so the query must keep that column first.
        final int index = cursor.getInt(0);
        final String item = cursor.getString(cursor.getColumnIndex("item"));
        final String bible = cursor.getString(cursor.getColumnIndex("bible"));
        final int itemSid = cursor.getInt(cursor.getColumnIndex("sid"));
        final String words = cursor.getString(cursor.getColumnIndex("words"));
        final String memo = cursor.getString(cursor.getColumnIndex("memo"));
        // The total is the cursor's row count, so 12 rows give "/12" on every row.
        final int total = cursor.getCount();
        final int read = cursor.getInt(cursor.getColumnIndex("read"));

        // When fontSize is zero or less, all four text views keep their layout size.
        if(fontSize > 0) {
            holder.bibleMemo.setTextSize(fontSize);
            holder.bibleBible.setTextSize(fontSize);
            holder.bibleItem.setTextSize(fontSize);
            holder.bibleWords.setTextSize(fontSize);
        }

        holder.bibleNo.setText(String.valueOf(position + 1));
        holder.bibleNoTotal.setText("/" + String.valueOf(total));
        holder.bibleMemo.setText(memo);
        holder.bibleBible.setText(bible);
        holder.bibleWords.setText(words);

        // Visibility is set in both branches because recycled holders would otherwise keep a
        // marker from an earlier row.
        if(todayIndex == index) {
            holder.titleExtra.setVisibility(View.VISIBLE);
        } else {
            holder.titleExtra.setVisibility(View.GONE);
        }

        holder.viewColor.setBackgroundColor(Color.TRANSPARENT);
        holder.bibleItem.setText(item);
        // The item title is drawn at half opacity on every row.
        holder.bibleItem.setAlpha(0.5f);
        // A read value of 1 gives an opaque green strip, and any other value leaves the strip
        // transparent.
        if(read == 1) {
            holder.viewColor.setBackgroundColor(Color.argb(255, 150, 200, 0));
        } else {
            holder.viewColor.setBackgroundColor(Color.TRANSPARENT);
        }

        // The handler reports the values captured at bind time, including itemSid from the row
        // rather than the adapter's sid field.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onCommentListListener(position, index, item, memo, read, itemSid, words, bible);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // This reads the cursor directly, so a cursor must be set before the list asks for its
        // size.
        return cursor.getCount();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final TextView bibleNo;
        public final TextView bibleNoTotal;
        public final TextView bibleMemo;
        public final TextView bibleBible;
        public final TextView bibleWords;
        public final TextView bibleItem;
        public final TextView titleExtra;
        public final View viewColor;

        public ViewHolder(View view) {
            super(view);

            mView = view;
            bibleNo = view.findViewById(R.id.bibleNo);
            bibleNoTotal = view.findViewById(R.id.bibleNoTotal);
            bibleMemo = view.findViewById(R.id.bibleMemo);
            bibleBible = view.findViewById(R.id.bibleBible);
            bibleWords = view.findViewById(R.id.bibleWords);
            bibleItem = view.findViewById(R.id.bibleItem);
            titleExtra = view.findViewById(R.id.titleExtra);
            viewColor = view.findViewById(R.id.itemColor);
        }

        @Override
        public String toString() {
            return super.toString();
        }

    }
}
