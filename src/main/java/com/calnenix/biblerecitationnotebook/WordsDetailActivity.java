/*
 * Lists every verse of one recitation item, lets the user select a verse to act on it from a
 * contextual action bar, and reads verses aloud through AudioPlayer. onCreate takes the item name
 * and an optional sid from the intent and runs a joined query over gbTable and gbIdxTable. It
 * hands the resulting cursor to the adapter, and the toolbar play and repeat actions feed every
 * row of that cursor to the player. A row tap reaches onWordsDetailListener, which opens the
 * action mode and copies the row's fields into the shared ShareData object. onActionItemClicked
 * reads those fields to mark the verse read, set today's verse, copy or share it, edit or delete
 * its memo, or play it. After each database write, updateAll re-runs the query, swaps the
 * adapter's cursor and sets result 100 so the caller can refresh.
 */
package com.calnenix.biblerecitationnotebook;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.calnenix.biblerecitationnotebook.adapter.WordsDetailRecyclerViewAdapter;
import com.calnenix.biblerecitationnotebook.common.ActivityManager;
import com.calnenix.biblerecitationnotebook.common.DBManager;
import com.calnenix.biblerecitationnotebook.common.ShareData;
import com.calnenix.biblerecitationnotebook.common.Util;
import com.calnenix.biblerecitationnotebook.component.AudioPlayer;
import com.calnenix.biblerecitationnotebook.component.CommentDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as the adapter's row-tap callback, the callback for the contextual action bar, and the
 * AudioPlayer listener, whose four callbacks are empty here.
 */
public class WordsDetailActivity extends AppCompatActivity
        implements WordsDetailRecyclerViewAdapter.OnWordsDetailListener, ActionMode.Callback,
        AudioPlayer.OnFinishedAudioPlayListener {

    private WordsDetailRecyclerViewAdapter viewAdapter;
    private RecyclerView recyclerView;
    /**
     * Static and obtained as a singleton in onCreate; onDestroy closes it.
     */
    private static DBManager dbManager;
    /**
     * Result of the joined query, shared with the adapter; columns by index are 0 gbTable._id, 1
     * item, 2 cnt, 3 gbIdxTable._id, 4 bible, 5 words, 6 sid, 7 read, 8 memo.
     */
    private Cursor cursor;
    /**
     * Non-null only while the contextual bar is shown; onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
    protected float fontSize;
    /**
     * Action carried by the broadcast sent to TodayWidget after today's verse changes.
     */
    private static String ACTION_UPDATE = "com.calnenix.biblerecitationnotebook.ACTION_UPDATE";
    /**
     * Set by updateAll; the home button uses it to return 100 instead of RESULT_CANCELED.
     */
    private boolean updateChanged;
    private AudioPlayer audioPlayer;
    private ActivityManager am = ActivityManager.getInstance();
    /**
     * Holds the fields of the most recently tapped row and is overwritten on every tap, including
     * a tap that deselects.
     */
    private ShareData sd = new ShareData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("***", "onCreate");
        updateChanged = false;
        Util.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);

        // add activity into activity manager
        am.addActivity(this);

        // show content activity
        setContentView(R.layout.activity_words_detail);
        fontSize = ((ApplicationClass)getApplicationContext()).getFontSize();

        // Without extras the item stays empty and sid stays 0, which means no scrolling; id is
        // read only for logging.
        String item = "";
        int id, sid = 0;
        if (getIntent() != null) {
            if (getIntent().hasExtra("item")) {
                item = getIntent().getExtras().getString("item");
                Log.d(">>> item:", item);
            }
            if (getIntent().hasExtra("id")) {
                id = getIntent().getExtras().getInt("id");
                Log.d(">>> id:", String.valueOf(id));
            }
            if (getIntent().hasExtra("sid")) {
                sid = getIntent().getExtras().getInt("sid");
                Log.d(">>> sid:", String.valueOf(sid));
            }
        }

        // A final copy is needed because the delayed Runnable below captures it.
        final int position = sid;

        // open database
        dbManager = DBManager.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // add back button to the actionbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(item);
            actionBar.setDisplayHomeAsUpEnabled(true); }

        audioPlayer = new AudioPlayer(this);
        audioPlayer.setmListener(this);
        audioPlayer.setDisplayWords(true);

        // Word List
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);

        String sql;
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // sqlEscapeString wraps the item in quotes and doubles any quote inside it; the ordering
        // follows the index row and then sid, so list positions run in verse order.
        sql = "SELECT gbTable._id, gbIdxTable.item, cnt, gbIdxTable._id, bible, words, sid, read, memo" +
                " FROM gbTable, gbIdxTable WHERE gbTable.item = gbIdxTable.item and gbIdxTable.item = " +
                DatabaseUtils.sqlEscapeString(item) + " ORDER BY gbIdxTable._id asc, gbTable.sid asc;";
        cursor = dbManager.selectQuery(sql);
        viewAdapter = new WordsDetailRecyclerViewAdapter(cursor, fontSize, MainActivity.getTodayIndex(this), position, this);
        recyclerView.setAdapter(viewAdapter);

        // sid is treated as 1-based, so sid 3 scrolls to adapter position 2; the scroll is posted
        // 1000 ms later, after the list has had time to lay out.
        if (position > 0) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(position-1);
                }
            }, 1000);  // 1 Seconds
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.d("***", "onPostCreate");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.d("***", "onConfigurationChanged");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("***", "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("***", "onDestroy");

        // Teardown releases the cursor and the player, closes the database and finishes any open
        // action mode, which in turn runs onDestroyActionMode and clears the selection.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        if (audioPlayer != null) {
            audioPlayer.close();
            audioPlayer = null;
        }

        dbManager.close();
        if (actionMode != null)
            actionMode.finish();

        // remove activity manager
        am.removeActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the main menu but hides search and info and pins play and repeat to the bar.
        Log.d("***", "onCreateOptionsMenu");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_searching);
        MenuItem infoItem = menu.findItem(R.id.action_info);
        MenuItem playItem = menu.findItem(R.id.action_play);
        MenuItem repeatItem = menu.findItem(R.id.action_repeat);
        searchItem.setVisible(false);
        infoItem.setVisible(false);
        playItem.setVisible(true);
        repeatItem.setVisible(true);
        playItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        repeatItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // method to handle home button press
                if (updateChanged)
                    setResult(100);
                else
                    setResult(RESULT_CANCELED);
                finish();
                break;
            // Plays every verse of the item once; a tap while the player reports isPlayed is
            // ignored.
            case R.id.action_play:
                try {
                    if (!audioPlayer.isPlayed()) {
                        // Three parallel lists are built so that index i in each refers to cursor
                        // row i: its gbTable._id, bible reference and words.
                        List<Integer> resID = new ArrayList<Integer>();
                        List<String> bible = new ArrayList<String>();
                        List<String> words = new ArrayList<String>();
                        // An empty or null cursor leaves all three lists empty, and initReady then
                        // decides whether playback starts.
                        if (cursor != null && cursor.getCount() > 0) {
                            for (int i = 0; i < cursor.getCount(); i++) {
                                cursor.moveToPosition(i);
                                resID.add(cursor.getInt(0));
                                bible.add(cursor.getString(4));
                                words.add(cursor.getString(5));
                            }
                        }

                        audioPlayer.setResID(resID);
                        audioPlayer.setBible(bible);
                        audioPlayer.setWords(words);

                        if (audioPlayer.initReady()) {
                            audioPlayer.setPlayRepeat(false);
                            audioPlayer.play();
                        }
                    }
                } catch (Exception e){
                    msgDisplay(e.getMessage());
                }
                break;
            // Same steps as play, except setPlayRepeat(true) makes the player loop over the list.
            case R.id.action_repeat:
                try {
                    if (!audioPlayer.isPlayed()) {
                        List<Integer> resID = new ArrayList<Integer>();
                        List<String> bible = new ArrayList<String>();
                        List<String> words = new ArrayList<String>();
                        if (cursor != null && cursor.getCount() > 0) {
                            for (int i = 0; i < cursor.getCount(); i++) {
                                cursor.moveToPosition(i);
                                resID.add(cursor.getInt(0));
                                bible.add(cursor.getString(4));
                                words.add(cursor.getString(5));
                            }
                        }

                        audioPlayer.setResID(resID);
                        audioPlayer.setBible(bible);
                        audioPlayer.setWords(words);

                        if (audioPlayer.initReady()) {
                            audioPlayer.setPlayRepeat(true);
                            audioPlayer.play();
                        }
                    }
                } catch (Exception e){
                    msgDisplay(e.getMessage());
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onShowedAudioPlayListener() {
    }

    @Override
    public void onHidedAudioPlayListener() {
    }

    @Override
    public void onProgressAudioPlayListener(int index, int max) {
    }

    @Override
    public void onFinishedAudioPlayListener() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_context, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed when invalidate is called.
        return false;
    }

    /**
     * Re-runs the onCreate query for the item of the last tapped verse and swaps the adapter's
     * cursor; it closes the old cursor first because the field is reassigned.
     */
    private void updateAll() {
        updateChanged = true;
        // Set here too, so the system back button also reports the change.
        setResult(100);
        String sql;
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        sql = "SELECT gbTable._id, gbIdxTable.item, cnt, gbIdxTable._id, bible, words, sid, read, memo" +
                " FROM gbTable, gbIdxTable WHERE gbTable.item = gbIdxTable.item and gbIdxTable.item = " +
                DatabaseUtils.sqlEscapeString(sd.getItem()) + " ORDER BY gbIdxTable._id asc, gbTable.sid asc;";
        cursor = dbManager.selectQuery(sql);
        viewAdapter.changeCursor(cursor);

        // If the refresh left no row selected, the contextual bar is closed.
        if (viewAdapter.getSelectedItemCount() <= 0 && actionMode != null)
            actionMode.finish();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        String sql;
        // Every branch returns true, so the framework treats each item as handled.
        switch (item.getItemId()) {
            case R.id.cToday:
                // The today action is refused while the player is on screen.
                if (audioPlayer.isShowed()) {
                    msgDisplay("말씀 듣기 기능에서는 지원하지 않습니다");
                    return true;
                }
                // get current date
                Calendar rightNow = Calendar.getInstance();
                int year = rightNow.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so January is stored as 0.
                int month = rightNow.get(Calendar.MONTH);
                int day = rightNow.get(Calendar.DAY_OF_MONTH);
                SharedPreferences pref = getSharedPreferences("today", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("year", year);
                editor.putInt("month", month);
                editor.putInt("day", day);
                // Stores the tapped verse's gbTable row id and its gbIdxTable id, so today's verse
                // can be found again.
                editor.putInt("index", sd.getId());
                editor.putInt("itemIndex", sd.getItemId());    // gbIdxTable
                editor.apply();
                // update widget
                Intent intent = new Intent(getApplicationContext(), TodayWidget.class);
                intent.setAction(ACTION_UPDATE);
                sendBroadcast(intent);
                // Result 101 tells the caller that today's verse was set, and the screen closes.
                setResult(101);
                finish();
                break;
            case R.id.cChecked:
                // Flips the read flag of the tapped verse between 0 and 1.
                if (sd.getRead() == 1)
                    sql = "UPDATE gbTable SET read=0 WHERE _id=" + sd.getId();
                else
                    sql = "UPDATE gbTable SET read=1 WHERE _id=" + sd.getId();

                dbManager.ctrlQuery(sql);

                // Next computes the read rate as the item's cnt from gbIdxTable against the number
                // of its gbTable rows with read=1.
                int cnt = 0;
                sql = "SELECT cnt FROM gbIdxTable WHERE item = " + DatabaseUtils.sqlEscapeString(sd.getItem()) + ";";
                // This local cursor shadows the field, so the adapter's cursor is left untouched
                // here.
                Cursor cursor = dbManager.selectQuery(sql);
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    cnt = cursor.getInt(0);
                }
                cursor.close();

                int read = 0;
                sql = "SELECT count(read) FROM gbTable WHERE item=" + DatabaseUtils.sqlEscapeString(sd.getItem()) + " and read=1;";
                cursor = dbManager.selectQuery(sql);
                cursor.moveToNext();
                read = cursor.getInt(0);
                cursor.close();

                // The cast happens before the division so the result is not integer division; with
                // 3 of 12 read, the rate is 3 / 12 * 100 = 25.0 instead of 0.
                float rate = (float) read / cnt * 100;

                // store the read rate in the "graph" preferences
                SharedPreferences graphPref = getSharedPreferences("graph", MODE_PRIVATE);
                SharedPreferences.Editor graphEditor = graphPref.edit();
                // The key is "item" followed by the index id, so an item with index id 5 is stored
                // under "item5".
                graphEditor.putFloat("item" + String.valueOf(sd.getItemId()), rate);
                graphEditor.apply();

                updateAll();
                break;
            case R.id.cCopy:
                // Copied text has the form "words (bible)".
                String strMsg = sd.getWords() + " (" + sd.getBible() + ")";
                ClipboardManager clipboard =
                        (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", strMsg);
                clipboard.setPrimaryClip(clip);

                Snackbar sbar = Snackbar.make(recyclerView, "메모리에 선택 구절을 복사하였습니다.\n(" +
                        sd.getBible() + ") ...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null);
                View view = sbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSnake));
                sbar.show();
                break;
            case R.id.cAdd:
                // The dialog's callback writes the edited memo and then refreshes the list.
                final CommentDialog dg = new CommentDialog(this);
                // The dialog gets every field of the selected verse; its callback passes back the
                // row id, and that value is used in the WHERE clause.
                dg.setId(sd.getId());
                dg.setItem(sd.getItem());
                dg.setBible(sd.getBible());
                dg.setWords(sd.getWords());
                dg.setComment(sd.getMemo());
                // dialog event
                dg.setOnCommentDialogListener(new CommentDialog.OnCommentDialogListener() {
                    @Override
                    public void onCommentDialogListener(int position, int id, String memo) {
                        // escape single quotes so the memo stays inside the SQL literal
                        String sql = "UPDATE gbTable SET memo='" + String.valueOf(memo).replace("'", "''") + "' WHERE _id=" + id;
                        dbManager.ctrlQuery(sql);
                        updateAll();
                    }
                });
                dg.show();
                break;
            case R.id.cDelete:
                // With an empty memo there is nothing to delete, and the tap does nothing.
                if (sd.getMemo().length() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("삭제 확인");
                    builder.setMessage("정말로 주석을 삭제하시겠습니까?");
                    builder.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int whichButton) {
                            String sql;
                            // The row id is read from sd when the button is pressed, not when the
                            // dialog was built.
                            sql = "UPDATE gbTable SET memo='' WHERE _id=" + sd.getId();
                            dbManager.ctrlQuery(sql);
                            updateAll();
                        }
                    });
                    builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int whichButton) {
                            dlg.dismiss();
                        }
                    });
                    AlertDialog dl = builder.create();
                    // Places the confirmation dialog at the bottom centre of the screen.
                    dl.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    dl.show();
                }
                break;
            case R.id.cSend:
                // Shared text has the same "words (bible)" form as the copy action.
                String shareString = sd.getWords() + " (" + sd.getBible() + ")";
                MainActivity.sendShare(this, shareString);
                break;
            // Plays only the selected verse, as one-element lists built from sd.
            case R.id.cPlay:
                try {
                    if (!audioPlayer.isPlayed()) {
                        List<Integer> resID = new ArrayList<Integer>();
                        resID.add(sd.getId());
                        List<String> bible = new ArrayList<String>();
                        bible.add(sd.getBible());
                        List<String> words = new ArrayList<String>();
                        words.add(sd.getWords());

                        audioPlayer.setResID(resID);
                        audioPlayer.setBible(bible);
                        audioPlayer.setWords(words);

                        if (audioPlayer.initReady()) {
                            audioPlayer.setPlayRepeat(false);
                            audioPlayer.play();
                        }
                    }
                } catch (Exception e){
                    msgDisplay(e.getMessage());
                }
                break;
            // Same single-verse lists as cPlay, but the player loops over them.
            case R.id.cRepeat:
                try {
                    if (!audioPlayer.isPlayed()) {
                        List<Integer> resID = new ArrayList<Integer>();
                        resID.add(sd.getId());
                        List<String> bible = new ArrayList<String>();
                        bible.add(sd.getBible());
                        List<String> words = new ArrayList<String>();
                        words.add(sd.getWords());

                        audioPlayer.setResID(resID);
                        audioPlayer.setBible(bible);
                        audioPlayer.setWords(words);

                        if (audioPlayer.initReady()) {
                            audioPlayer.setPlayRepeat(true);
                            audioPlayer.play();
                        }
                    }
                } catch (Exception e){
                    msgDisplay(e.getMessage());
                }
                break;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears the highlighted rows and drops the reference so that the next tap starts a new
        // action mode.
        viewAdapter.clearSelections();
        actionMode = null;
    }

    @Override
    public void onWordsDetailListener(int position, int id, String item, int read, String memo, int itemId, String words, String bible) {
        // The action mode starts before the toggle, so the finish call below always has a mode to
        // close.
        if (actionMode == null) {
            // 메모 미리보기 및 편집
            actionMode = startSupportActionMode(WordsDetailActivity.this);
        }

        viewAdapter.toggleSelection(position);
        // Tapping the only selected row again deselects it, and the bar closes; otherwise the bar
        // shows the item and the verse reference.
        if (viewAdapter.getSelectedItemCount() <= 0) {
            // 메모 미리보기 취소!
            // 본문 읽기 화면으로 복귀
            actionMode.finish();
        } else {
            // 메모 미리보기 시작!
            actionMode.setTitle(item);
            actionMode.setSubtitle(bible);
            actionMode.invalidate();
        }

        // The fields are stored even when the tap deselects, so sd always holds the last tapped
        // row.
        sd.setId(id);
        sd.setItem(item);
        sd.setRead(read);
        sd.setMemo(memo);
        sd.setWords(words);
        sd.setBible(bible);
        sd.setItemId(itemId);
    }

    private void msgDisplay(String msg) {
        // Shows a long snackbar in the app's snackbar colour, anchored to the list.
        Snackbar sbar = Snackbar.make(recyclerView, msg, Snackbar.LENGTH_LONG)
                .setAction("Action", null);
        View view = sbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSnake));
        sbar.show();
    }
}
