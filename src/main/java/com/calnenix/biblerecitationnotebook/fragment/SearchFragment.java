/*
 * Runs keyword searches over gbTable or memoTable and shows the hits in one RecyclerView. onAttach
 * gets both DB managers and the font size, and onCreateView builds the adapter without running any
 * query. requerySearch or requeryMemoSearch then supplies a cursor and records in memoMode which
 * table it came from. Each requery closes the previous cursor, and onDestroy closes the last one.
 * A tap is copied into one reused ShareData, toggled in the adapter and sent to the host with a
 * tag chosen by memoMode.
 */
package com.calnenix.biblerecitationnotebook.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnenix.biblerecitationnotebook.ApplicationClass;
import com.calnenix.biblerecitationnotebook.MainActivity;
import com.calnenix.biblerecitationnotebook.OnListFragmentInteractionListener;
import com.calnenix.biblerecitationnotebook.R;
import com.calnenix.biblerecitationnotebook.adapter.MySearchRecyclerViewAdapter;
import com.calnenix.biblerecitationnotebook.common.DBManager;
import com.calnenix.biblerecitationnotebook.common.DBMemoManager;
import com.calnenix.biblerecitationnotebook.common.ShareData;

public class SearchFragment extends Fragment implements MySearchRecyclerViewAdapter.OnSearchListener {

    private Cursor cursor;
    private RecyclerView recyclerView;
    private MySearchRecyclerViewAdapter adapter;
    private OnListFragmentInteractionListener mListener;
    private DBManager dbManager;
    private DBMemoManager dbMemoManager;
    protected float fontSize;
    private ShareData sd = new ShareData();
    /**
     * This is true when the cursor came from memoTable and false for gbTable, and it picks the tag
     * sent with each tap.
     */
    private boolean memoMode;
    private ActionMode actionMode;

    public SearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_list, container, false);

        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // A cursor left from an earlier view is closed, and the adapter is built with whatever
            // the field holds, which is null before the first search.
            if(cursor != null) {
                cursor.close();
            }
            adapter = new MySearchRecyclerViewAdapter(cursor, fontSize, MainActivity.getTodayIndex(getActivity()), 0, this);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    public void requerySearch(String keyword) {
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        // A blank or all-space keyword runs no query and leaves the field as it was.
        if(keyword.trim().length() > 0) {
            // Quotes are doubled so the keyword stays inside the SQL string literal.
            String escaped = keyword.replace("'", "''");
            // Matches the keyword anywhere in words or in bible, so "grace" becomes LIKE '%grace%'
            // on both columns.
            String sql = "SELECT _id, item, bible, memo, read, words, sid FROM gbTable WHERE words Like '%"+escaped+"%' or bible Like '%"+escaped+"%' ORDER BY _id asc;";
            cursor = dbManager.selectQuery(sql);
        }

        // The keyword goes to the adapter along with the cursor.
        adapter.changeCursor(cursor, keyword);

        // This is set after the swap so that taps on these results are tagged as gbTable results.
        memoMode = false;
    }

    public void requeryMemoSearch(String keyword) {
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if(keyword.trim().length() > 0) {
            // Quotes are doubled so the keyword stays inside the SQL string literal.
            String escaped = keyword.replace("'", "''");
            // Uses the same column list as the gbTable search, so the adapter reads both cursors
            // in the same layout.
            String sql = "SELECT _id, item, bible, memo, read, words, sid FROM memoTable WHERE words Like '%"+escaped+"%' or bible Like '%"+escaped+"%' ORDER BY _id asc;";
            // Runs on the memo database through dbMemoManager, not dbManager.
            cursor = dbMemoManager.selectQuery(sql);
        }

        adapter.changeCursor(cursor, keyword);

        memoMode = true;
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
        if(cursor != null) {
            // Setting the field to null after closing it marks that no cursor is held.
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        ApplicationClass ac = (ApplicationClass) context.getApplicationContext();
        dbManager = ac.getDbManager();
        // Both databases are needed: gbTable searches go through dbManager and memo searches
        // through dbMemoManager.
        dbMemoManager = ac.getDbMemoManager();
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
    public void onSearchListener(int position, int id, String item, String memo, int read, int sid, String words, String bible) {
        sd.setPosition(position);
        sd.setId(id);
        sd.setItem(item);
        sd.setRead(read);
        sd.setMemo(memo);
        sd.setWords(words);
        sd.setBible(bible);
        sd.setItemId(sid);

        // The adapter's selection state for this position is toggled before the host is notified.
        adapter.toggleSelection(position);

        // The tag tells the host which table the tapped row came from, and the null check drops
        // taps that arrive after onDetach.
        if(memoMode) {
            if(mListener != null) {
                mListener.onListFragmentInteraction("SearchFragment-memo", sd);
            }
        } else {
            if(mListener != null) {
                mListener.onListFragmentInteraction("SearchFragment", sd);
            }
        }
    }
}
