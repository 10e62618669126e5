/*
 * Lists memo folders from memoIdxTable in the memo database and lets the user add, rename and
 * delete them. onAttach takes the memo DB manager from the application object. onCreateView runs
 * the folder query, builds the adapter and attaches a long-press handler, and setAddMemo wires a
 * floating button that opens the naming dialog. Each change writes SQL through dbManager and then
 * calls requeryMemo, which closes the old cursor and hands a new one to the adapter. Folder
 * deletion and deleteAll also clear graph data kept in the graph_memo preferences.
 */
package com.calnenix.biblerecitationnotebook.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.calnenix.biblerecitationnotebook.ApplicationClass;
import com.calnenix.biblerecitationnotebook.OnListFragmentInteractionListener;
import com.calnenix.biblerecitationnotebook.R;
import com.calnenix.biblerecitationnotebook.adapter.MyMemoRecyclerViewAdapter;
import com.calnenix.biblerecitationnotebook.common.DBMemoManager;
import com.calnenix.biblerecitationnotebook.component.AddFolderDialog;

public class MemoFragment extends Fragment {

    /**
     * This cursor backs the folder list; requeryMemo closes and replaces it, and onDestroy closes
     * it.
     */
    private Cursor cursor;
    private DBMemoManager dbManager;
    private FloatingActionButton addMemo;
    private MyMemoRecyclerViewAdapter adapter;
    /**
     * This is passed to the adapter when the view is built, and setting the field to null in
     * onDetach does not change the reference the adapter already holds.
     */
    private OnListFragmentInteractionListener mListener;

    // Doubles single quotes so the value can sit inside a SQL string literal.
    private static String escapeSql(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    public boolean hasData() {
        // No cursor, or a closed one, counts as empty.
        if(cursor == null || cursor.isClosed()) { return false; }

        return cursor.getCount() >= 1;
    }

    /**
     * Wires the given button so that each tap proposes a new folder id and opens the naming
     * dialog.
     */
    public void setAddMemo(FloatingActionButton fab) {
        addMemo = fab;
        addMemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mx = 0;
                final int newIndex;

                String sql = "SELECT max(_id) FROM memoIdxTable;";
                // This local cursor is separate from the list's field; it only reads the highest
                // folder id and is closed right away.
                Cursor cursor = dbManager.selectQuery(sql);

                if(cursor != null) {
                    if(cursor.getCount() > 0) {
                        cursor.moveToNext();
                        mx = cursor.getInt(0);
                    }
                    cursor.close();
                }
                // The next id is one above the current maximum, so ids 1, 2 and 5 give 6 and the
                // dialog title "item6".
                mx++;
                // It is copied into a final local so the dialog callback below can capture it.
                newIndex = mx;

                AddFolderDialog addDlg = new AddFolderDialog(getActivity());
                addDlg.setTitle("item"+String.valueOf(newIndex));
                addDlg.setOnAddFolderDialogListener(new AddFolderDialog.OnAddFolderDialogListener() {
                    @Override
                    public void onAddFolderDialogListener(String folderName) {
                        // The id is fixed when the dialog opens, not when the name is confirmed.
                        // The folder starts with a count of 0 and the current time as its regdate,
                        // which sets its place in the list.
                        String s = "INSERT INTO memoIdxTable(_id, regdate, item, cnt) VALUES("+String.valueOf(newIndex)+", datetime('now'), '"+escapeSql(folderName)+"', 0);";
                        dbManager.ctrlQuery(s);
                        requeryMemo();
                    }
                });
                addDlg.show();
            }
        });
    }

    public void deleteAll() {
        // Empties both memo tables and the graph_memo preferences, whose keys are per folder
        // ("item" plus id), then refreshes the list.
        String sql = "DELETE FROM memoTable;";
        dbManager.ctrlQuery(sql);

        sql = "DELETE FROM memoIdxTable;";
        dbManager.ctrlQuery(sql);

        SharedPreferences pref = getActivity().getSharedPreferences("graph_memo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();

        requeryMemo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_memo_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            final Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            if(cursor != null) {
                cursor.close();
            }
            // Folders are listed oldest first by registration time, not by id.
            String sql = "SELECT _id, regdate, item, cnt FROM memoIdxTable ORDER BY regdate asc;";
            cursor = dbManager.selectQuery(sql);
            adapter = new MyMemoRecyclerViewAdapter(context, cursor, 1, mListener);
           // A long press opens a bottom-anchored dialog with delete, edit and cancel buttons for
           // that folder.
           adapter.setmLongListener(new MyMemoRecyclerViewAdapter.OnMemoLongClickListener() {
               @Override
               public void onMemoLongClickListener(final int id, final String item) {
                   AlertDialog.Builder builder = new AlertDialog.Builder(context);
                   // The dialog is created before its content exists; the layout is attached with
                   // setView just before show.
                   final AlertDialog editDialog = builder.create();
                   LayoutInflater inflater = LayoutInflater.from(context);
                   View layout = inflater.inflate(R.layout.edit_layout, null);

                   TextView btnDelete = layout.findViewById(R.id.btnDelete);
                   TextView btnEdit   = layout.findViewById(R.id.btnEdit);
                   TextView btnCancel = layout.findViewById(R.id.btnCancel);

                   btnDelete.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {

                           // Delete asks for confirmation in a second dialog, and the first dialog
                           // is dismissed as soon as that one appears.
                           AlertDialog.Builder ab = new AlertDialog.Builder(context);
                           ab.setTitle("삭제 확인");
                           ab.setMessage("데이터를 모두 삭제하시겠습니까?");
                           ab.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int which) {
                                   // The folder row is matched on its id, its memos on the exact
                                   // name, as the rename matches them, and the graph entry on the
                                   // folder id.
                                   String sql = "DELETE FROM memoIdxTable WHERE _id = ?";
                                   dbManager.ctrlQuery(sql, String.valueOf(id));
                                   sql = "DELETE FROM memoTable WHERE item = ?";
                                   dbManager.ctrlQuery(sql, item);

                                   // shared graph init
                                   SharedPreferences pref = getActivity().getSharedPreferences("graph_memo", Context.MODE_PRIVATE);
                                   SharedPreferences.Editor editor = pref.edit();
                                   // Only this folder's entry is removed, keyed "item" plus the
                                   // folder id, and other folders' graph data stays.
                                   editor.remove("item"+String.valueOf(id));
                                   editor.apply();

                                   requeryMemo();
                               }
                           });
                           ab.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   dialog.dismiss();
                               }
                           });
                           AlertDialog d = ab.create();
                           d.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                           d.show();
                           editDialog.dismiss();
                       }
                   });

                   btnEdit.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
                           AddFolderDialog addDlg = new AddFolderDialog(getActivity());
                           // The dialog opens titled with the current name, and the new name
                           // arrives in the callback.
                           addDlg.setTitle(item);
                           addDlg.setOnAddFolderDialogListener(new AddFolderDialog.OnAddFolderDialogListener() {
                               @Override
                               public void onAddFolderDialogListener(String folderName) {
                                   // The folder row is renamed by id, then memos still carrying
                                   // the old name are moved to the new one. item is the name
                                   // captured at long press, so both updates key on the value from
                                   // before the rename.
                                   String sql = "UPDATE memoIdxTable SET item='"+escapeSql(folderName)+"' WHERE _id = "+String.valueOf(id);
                                   dbManager.ctrlQuery(sql);

                                   sql = "UPDATE memoTable SET item='"+escapeSql(folderName)+"' WHERE item = '"+escapeSql(item)+"'";
                                   dbManager.ctrlQuery(sql);
                                   requeryMemo();
                               }
                           });
                           addDlg.show();
                           editDialog.dismiss();
                       }
                   });

                   btnCancel.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
                           editDialog.dismiss();
                       }
                   });

                   // Zero padding lets edit_layout fill the dialog, and the translucent format and
                   // bottom gravity place it at the foot of the screen.
                   editDialog.setView(layout, 0, 0, 0, 0);
                   Window window = editDialog.getWindow();
                   window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                   window.setFormat(PixelFormat.TRANSLUCENT);
                   editDialog.show();
               }
           });
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    public void requeryMemo() {
        // Closes the old cursor before swapping in the new one; the adapter must already exist
        // from onCreateView.
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        String sql = "SELECT _id, regdate, item, cnt FROM memoIdxTable ORDER BY regdate asc;";
        cursor = dbManager.selectQuery(sql);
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
        // Setting the field to null makes hasData return false afterwards.
        if(cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        ApplicationClass ac = (ApplicationClass) context.getApplicationContext();
        // Uses the memo database, unlike the fragments that read gbTable through getDbManager.
        dbManager = ac.getDbMemoManager();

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
