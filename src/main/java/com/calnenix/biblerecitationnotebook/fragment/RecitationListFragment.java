/*
 * Lists the gbTable rows flagged read=1 and forwards taps to the host activity. onAttach takes the
 * DB manager and font size from the application object and requires the host to implement
 * OnListFragmentInteractionListener. onCreateView runs the query and builds the adapter, and
 * requeryRecitation and deleteAll later replace the cursor. The fragment owns its one open cursor,
 * closing it before each requery and again in onDestroy.
 */
package com.calnenix.biblerecitationnotebook.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.calnenix.biblerecitationnotebook.adapter.MyRecitationListRecyclerViewAdapter;
import com.calnenix.biblerecitationnotebook.common.DBManager;
import com.calnenix.biblerecitationnotebook.common.ShareData;

public class RecitationListFragment extends Fragment implements MyRecitationListRecyclerViewAdapter.OnRecitationListListener {

    private Cursor cursor;
    private RecyclerView recyclerView;
    private MyRecitationListRecyclerViewAdapter adapter;
    private OnListFragmentInteractionListener mListener;
    private DBManager dbManager;
    protected float fontSize;
    /**
     * One instance is reused for every tap, so the host receives the same object with its fields
     * overwritten.
     */
    private ShareData sd = new ShareData();

    public boolean hasData() {
        // No cursor, or a closed one, counts as no data.
        if(cursor == null || cursor.isClosed()) { return false; }

        return cursor.getCount() >= 1;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RecitationListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recitationlist_list, container, false);

        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // A cursor from an earlier view of this same fragment instance is closed before the
            // new query.
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // Only rows with read=1 appear. memo is selected but read is not, since every row here
            // has read set to 1.
            String sql = "SELECT _id, item, bible, words, sid, memo FROM gbTable WHERE read=1 ORDER BY _id asc, item asc;";
            cursor = dbManager.selectQuery(sql);
            adapter = new MyRecitationListRecyclerViewAdapter(cursor, fontSize, MainActivity.getTodayIndex(getActivity()), 0, this);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    public void deleteAll() {
        // Clears the read flag on every row and wipes the whole graph preferences file, then
        // requeries so the list comes back empty.
        String sql = "UPDATE gbTable SET read=0;";
        dbManager.ctrlQuery(sql);

        SharedPreferences pref = getActivity().getSharedPreferences("graph", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();

        requeryRecitation();
    }

    public void requeryRecitation() {
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        String sql = "SELECT _id, item, bible, words, sid, memo FROM gbTable WHERE read=1 ORDER BY _id asc, item asc;";
        cursor = dbManager.selectQuery(sql);
        // adapter is only set in onCreateView, so this needs the view to exist.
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
        if(cursor != null) {
            // Setting the field to null makes hasData return false afterwards.
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        ApplicationClass ac = (ApplicationClass) context.getApplicationContext();
        dbManager = ac.getDbManager();
        // These are read here because onAttach runs before onCreateView, which uses both values.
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
    public void onRecitationListListener(int position, int id, String item, String memo, int sid, String words, String bible) {
        sd.setPosition(position);
        sd.setId(id);
        sd.setItem(item);
        // read is not in this list's query, so it is set to 1, the value every listed row has.
        sd.setRead(1);
        sd.setMemo(memo);
        sd.setWords(words);
        sd.setBible(bible);
        sd.setItemId(sid);
        // The sid column becomes the item id, and the tag names this list to the host.
        mListener.onListFragmentInteraction("RecitationListFragment", sd);
    }
}
