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
import com.calnenix.biblerecitationnotebook.OnListFragmentInteractionListener;
import com.calnenix.biblerecitationnotebook.R;
import com.calnenix.biblerecitationnotebook.adapter.MyWordsRecyclerViewAdapter;
import com.calnenix.biblerecitationnotebook.common.DBManager;

/**
 * Lists the bundled items of gbIdxTable with their verse counts; a tapped item goes to the host
 * under the tag "MyWordsRecyclerViewAdapter".
 */
public class WordsFragment extends Fragment {

    // The adapter reads the count by position, so cnt must stay the third column.
    private static final String SQL_ITEMS = "SELECT _id, item, cnt FROM gbIdxTable ORDER BY _id asc;";

    private Cursor cursor;
    private DBManager dbManager;
    private MyWordsRecyclerViewAdapter adapter;
    private OnListFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_words_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            if(cursor != null) {
                cursor.close();
            }
            cursor = dbManager.selectQuery(SQL_ITEMS);
            adapter = new MyWordsRecyclerViewAdapter(context, cursor, 1, mListener);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    /**
     * Re-reads the items, so read percentages and today's marker show their stored values; the
     * adapter closes the old cursor.
     */
    public void requeryWords() {
        cursor = dbManager.selectQuery(SQL_ITEMS);
        adapter.changeCursor(cursor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
}
