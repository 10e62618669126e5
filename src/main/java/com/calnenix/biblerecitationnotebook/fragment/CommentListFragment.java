/*
 * Lists every gbTable row whose memo is not blank and forwards taps to the host activity. onAttach
 * takes the DB manager and font size from the application object and requires the host to
 * implement OnListFragmentInteractionListener. onCreateView then runs the query and builds the
 * adapter, and requeryComment and deleteAll later swap in a fresh cursor. The fragment owns its
 * one open cursor: it closes the cursor before each requery and again in onDestroy.
 */
package com.calnenix.biblerecitationnotebook.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnenix.biblerecitationnotebook.ApplicationClass;
import com.calnenix.biblerecitationnotebook.MainActivity;
import com.calnenix.biblerecitationnotebook.OnListFragmentInteractionListener;
import com.calnenix.biblerecitationnotebook.R;
import com.calnenix.biblerecitationnotebook.adapter.MyCommentListRecyclerViewAdapter;
import com.calnenix.biblerecitationnotebook.common.DBManager;
import com.calnenix.biblerecitationnotebook.common.ShareData;

public class CommentListFragment extends Fragment implements MyCommentListRecyclerViewAdapter.OnCommentListListener {

    /**
     * The adapter reads rows straight from this cursor, and each requery closes it before
     * replacing it.
     */
    private Cursor cursor;
    private RecyclerView recyclerView;
    private MyCommentListRecyclerViewAdapter adapter;
    private OnListFragmentInteractionListener mListener;
    private DBManager dbManager;
    protected float fontSize;
    /**
     * One instance is reused for every tap, so the host gets the same object each time with its
     * fields overwritten.
     */
    private ShareData sd = new ShareData();

    public boolean hasData() {
        // The cursor is null before onCreateView and after onDestroy, and a closed cursor also
        // counts as no data.
        if(cursor == null || cursor.isClosed()) { return false; }

        return cursor.getCount() >= 1;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CommentListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commentlist_list, container, false);

        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The fragment instance can outlive its view, so a cursor from an earlier view is
            // closed before the new query.
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // trim leaves out blank and whitespace-only memos, and a NULL memo is left out too
            // because NULL != '' is never true in SQL.
            String sql = "SELECT _id, item, bible, words, sid, memo, read FROM gbTable WHERE trim(memo) != '' ORDER BY _id asc, item asc;";
            cursor = dbManager.selectQuery(sql);
            adapter = new MyCommentListRecyclerViewAdapter(cursor, fontSize, MainActivity.getTodayIndex(getActivity()), 0, this);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    public void deleteAll() {
        // Blanks the memo on every row instead of deleting rows, so the requery that follows
        // returns nothing for this list.
        String sql = "UPDATE gbTable SET memo='';";
        dbManager.ctrlQuery(sql);
        requeryComment();
    }

    public void requeryComment() {
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        String sql = "SELECT _id, item, bible, words, sid, memo, read FROM gbTable WHERE trim(memo) != '' ORDER BY _id asc, item asc;";
        cursor = dbManager.selectQuery(sql);
        // adapter is only set in onCreateView, so this needs the view to have been created first.
        adapter.changeCursor(cursor);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the field to null after closing it makes hasData return false from here on.
        if(cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        ApplicationClass ac = (ApplicationClass) context.getApplicationContext();
        dbManager = ac.getDbManager();
        // These are read here because onAttach runs before onCreateView, which uses both dbManager
        // and fontSize.
        fontSize = ac.getFontSize();

        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCommentListListener(int position, int id, String item, String memo, int read, int sid, String words, String bible) {
        sd.setPosition(position);
        sd.setId(id);
        sd.setItem(item);
        sd.setRead(read);
        sd.setMemo(memo);
        sd.setWords(words);
        sd.setBible(bible);
        // The sid column is stored as the item id, and the tag lets the host tell which list sent
        // the tap.
        sd.setItemId(sid);
        mListener.onListFragmentInteraction("CommentListFragment", sd);
    }
}
