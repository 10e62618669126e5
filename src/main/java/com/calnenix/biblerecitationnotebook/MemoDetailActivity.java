/*
 * Shows the verses saved under one memo item, read from a join of memoTable and memoIdxTable, and
 * lets the user act on a tapped verse through a contextual action mode. Each tap copies that row's
 * fields into the shared ShareData, and every action (share, copy, comment, mark read, delete,
 * edit) builds its SQL from that ShareData. After a write, updateAll re-runs the list query and
 * swaps the adapter's cursor. Adding or deleting a verse also refreshes the item's count and the
 * read percentage kept in SharedPreferences, and result 200 tells the caller that data changed.
 */
package com.calnenix.biblerecitationnotebook;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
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
import android.view.Window;

import com.calnenix.biblerecitationnotebook.adapter.MemoDetailRecyclerViewAdapter;
import com.calnenix.biblerecitationnotebook.common.ActivityManager;
import com.calnenix.biblerecitationnotebook.common.DBMemoManager;
import com.calnenix.biblerecitationnotebook.common.ShareData;
import com.calnenix.biblerecitationnotebook.common.Util;
import com.calnenix.biblerecitationnotebook.component.AddMemoDialog;
import com.calnenix.biblerecitationnotebook.component.CommentDialog;

/**
 * Memo detail activity.
 */
public class MemoDetailActivity extends AppCompatActivity
		implements MemoDetailRecyclerViewAdapter.OnMemoDetailListener, ActionMode.Callback {
	/**
	 * Taken from the ApplicationClass in onCreate; every query in this activity goes through it.
	 */
	private static DBMemoManager dbManager;
	private Cursor cursor;
	/**
	 * Set by updateAll; the Up button reads it to choose between result 200 and RESULT_CANCELED.
	 */
	private boolean updateChanged;

	private ActivityManager am = ActivityManager.getInstance();
	/**
	 * Holds the fields of the most recently tapped verse; the action-mode handlers and
	 * checkingItem read the target row's id, item, read flag and memo from here.
	 */
	private ShareData sd = new ShareData();

	private RecyclerView recyclerView;
	private MemoDetailRecyclerViewAdapter viewAdapter;

	private String mItem = "";
	/**
	 * mId keys the read percentage in SharedPreferences; mSid is the verse to scroll to on open,
	 * counted from 1.
	 */
	private int mId = 0, mSid = 0;
	protected float fontSize;

	private ActionMode actionMode;

	// Doubles single quotes so the value can sit inside an SQL string literal
	private static String sqlEscape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("***", "onCreate");
		Util.onActivityCreateSetTheme(this);
		super.onCreate(savedInstanceState);
		am.addActivity(this);
		setContentView(R.layout.activity_memo_detail);

		ApplicationClass mApplication = (ApplicationClass) getApplicationContext();
		fontSize = mApplication.getFontSize();
		dbManager = mApplication.getDbMemoManager();

		updateChanged = false;

		if (getIntent() != null) {
			if (getIntent().hasExtra("item")) {
				mItem = getIntent().getExtras().getString("item");
				Log.d(">>> item:", mItem);
			}
			if (getIntent().hasExtra("id")) {
				mId = getIntent().getExtras().getInt("id");
				Log.d(">>> id:", String.valueOf(mId));
			}
			if (getIntent().hasExtra("sid")) {
				mSid = getIntent().getExtras().getInt("sid");
				Log.d(">>> sid:", String.valueOf(mSid));
			}
		}

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setSubtitle(mItem);
			ab.setDisplayHomeAsUpEnabled(true);
		}

		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

		recyclerView = findViewById(R.id.list);
		recyclerView.setLayoutManager(layoutManager);

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// Keep the column list, join and ordering the same as the query in updateAll, since both
		// cursors go to the same adapter.
		String sql = "SELECT memoTable._id, memoIdxTable.item, cnt, memoIdxTable._id, bible, words, sid, read, memo " +
				"FROM memoTable, memoIdxTable " +
				"WHERE memoTable.item = memoIdxTable.item and memoIdxTable.item = '" + sqlEscape(mItem) + "' " +
				"ORDER BY memoIdxTable._id asc, memoTable.sid asc;";
		cursor = dbManager.selectQuery(sql);

		viewAdapter = new MemoDetailRecyclerViewAdapter(cursor, fontSize, mSid,this);
		recyclerView.setAdapter(viewAdapter);

		// Scrolls a second after creation to the zero-based row for mSid, so sid 3 lands on
		// position 2; a sid of 0 skips the scroll.
		final int position = mSid;
		if (mSid > 0 ) {
			recyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					recyclerView.scrollToPosition(position - 1);
				}
			}, 1000);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Log.d("***", "onPostCreate");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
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
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		if (actionMode != null) {
			actionMode.finish();
		}
		am.removeActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d("***", "onCreateOptionsMenu");
		getMenuInflater().inflate(R.menu.main_memo, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.action_add:
				AddMemoDialog dialog = new AddMemoDialog(this);
				dialog.setItem(mItem);
				dialog.setOnAddMemoDialogListener(new AddMemoDialog.OnAddMemoDialogListener() {
					@Override
					public void onAddMemoDialogListener(int id, String item, String bible, String words, int position) {
						// Finds the smallest id whose successor is free: with ids 1, 2, 3, 5 the
						// candidates are 4 and 6, so 4 is used. On an empty table min() yields
						// null, getInt reads 0, and the id becomes 1.
						int max = 0;
						String sql = "SELECT min(t1._id + 1) FROM memoTable t1 " +
								"LEFT JOIN memoTable t2 ON t1._id + 1 = t2._id WHERE t2._id is null;";
						Cursor query = dbManager.selectQuery(sql);
						if (query != null) {
							if (query.getCount() > 0) {
								query.moveToPosition(0);
								max = query.getInt(0);
								if (max == 0) max = 1;
								query.close();
							}
						}
						// The new id doubles as sid, so the verse sorts by its id in the list; the
						// row starts with read 0 and an empty memo.
						sql = "INSERT INTO memoTable(_id, regdate, item, sid, words, bible, read, memo) " +
								"VALUES(" + String.valueOf(max) + ", datetime('now'), " +
								"'" + sqlEscape(item) + "', " +
								String.valueOf(max) + ", " +
								"'" + sqlEscape(words) + "', " +
								"'" + sqlEscape(bible) + "', 0, '');";
						dbManager.ctrlQuery(sql);

						sd.setId(max);
						sd.setItem(item);
						// Read is set to 1 so that checkingItem's toggle writes read=0, leaving
						// the new row unread while the percentage is recomputed.
						sd.setRead(1);
						sd.setMemo("");
						sd.setWords(words);
						sd.setBible(bible);
						sd.setItemId(mId);

						// The count must be updated before checkingItem, because the percentage
						// divides by memoIdxTable.cnt.
						updateCountItem(item);
						checkingItem();
						updateAll();
					}
				});
				dialog.show();
				break;
			case android.R.id.home:
				if (updateChanged) {
					setResult(200);
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateCountItem(String item) {
		int vCnt = 0;

		// Counts every row of the item and stores that total in memoIdxTable.cnt, the denominator
		// checkingItem uses.
		String sql = "SELECT count(item) FROM memoTable WHERE item='" + sqlEscape(item) + "'";
		Cursor vCursor = dbManager.selectQuery(sql);
		if (vCursor.getCount() > 0) {
			vCursor.moveToPosition(0);
			vCnt = vCursor.getInt(0);
		}
		vCursor.close();

		sql = "UPDATE memoIdxTable SET cnt=" + String.valueOf(vCnt) +
				" WHERE item='" + sqlEscape(item) + "'";
		dbManager.ctrlQuery(sql);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.menu_memo_context, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	/**
	 * Re-runs the detail query and swaps the adapter's cursor. It marks the screen as changed, sets
	 * result 200 for either way back, and ends the action mode once nothing remains selected.
	 */
	private void updateAll() {
		updateChanged = true;
		setResult(200);
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		String sql = "SELECT memoTable._id, memoIdxTable.item, cnt, memoIdxTable._id, bible, words, sid, read, memo " +
				"FROM memoTable, memoIdxTable " +
				"WHERE memoTable.item = memoIdxTable.item and memoIdxTable.item = '" + sqlEscape(mItem) + "' " +
				"ORDER BY memoIdxTable._id asc, memoTable.sid asc;";
		cursor = dbManager.selectQuery(sql);

		viewAdapter.changeCursor(cursor);

		if (viewAdapter.getSelectedItemCount() <= 0) {
			if (actionMode != null)
				actionMode.finish();
		}
	}

	private void checkingItem() {
		String sql;
		// Depends on sd holding the target row; onMemoDetailListener and the add path set it
		// before this runs.
		int readVal = sd.getRead();

		// toggle the read flag of the selected verse
		if (readVal == 1) {
			sql = "UPDATE memoTable SET read=0 WHERE _id=" + sd.getId();
		} else {
			sql = "UPDATE memoTable SET read=1 WHERE _id=" + sd.getId();
		}
		dbManager.ctrlQuery(sql);

		int cnt = 0, resVal = 0;
		sql = "SELECT cnt FROM memoIdxTable WHERE item = '" + sqlEscape(sd.getItem()) + "';";
		Cursor vCursor = dbManager.selectQuery(sql);
		if (vCursor.getCount() > 0) {
			vCursor.moveToPosition(0);
			cnt = vCursor.getInt(0);
		}
		vCursor.close();

		// Counts the item's rows with read=1 after the toggle above has been applied.
		sql = "SELECT count(read) FROM memoTable WHERE item='" + sqlEscape(sd.getItem()) + "' and read=1;";
		Cursor dCursor = dbManager.selectQuery(sql);
		dCursor.moveToPosition(0);
		resVal = dCursor.getInt(0);
		dCursor.close();

		// The percentage stays 0 when either count is 0; with cnt 4 and 3 rows read it becomes
		// 75.0.
		float per = 0;
		if (cnt != 0 && resVal != 0)
			per = ((float) resVal / cnt) * 100;

		String pref_name = "graph_memo";
		SharedPreferences pref = getSharedPreferences(pref_name, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// The key comes from the item id passed in the intent, so mId 7 writes "item7" in the
		// "graph_memo" preferences.
		String key = "item" + String.valueOf(mId);
		editor.putFloat(key, per);
		editor.apply();
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		final int id = item.getItemId();

		// Every case works on the single row in sd, the last verse tapped, not on each selected
		// row.
		switch (id) {
			case R.id.cSend:
				String send = sd.getWords() + " (" + sd.getBible() + ")";
				MainActivity.sendShare(this, send);
				break;
			case R.id.cAdd:
				CommentDialog dialog = new CommentDialog(this);
				dialog.setId(sd.getId());
				dialog.setItem(sd.getItem());
				dialog.setBible(sd.getBible());
				dialog.setWords(sd.getWords());
				dialog.setComment(sd.getMemo());
				dialog.setOnCommentDialogListener(new CommentDialog.OnCommentDialogListener() {
					@Override
					public void onCommentDialogListener(int position, int id, String memo) {
						// Uses the id handed back by the dialog, which was seeded from sd.getId().
						String sql = "UPDATE memoTable SET " +
								"memo='" + sqlEscape(memo) + "' " +
								"WHERE _id=" + id;
						dbManager.ctrlQuery(sql);
						updateAll();
					}
				});
				dialog.show();
				break;
			case R.id.cCopy:
				String quote = sd.getWords();
				quote += " (" + sd.getBible() + ")";
				((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Copied Text", quote));
				quote = "메모리에 선택 구절을 복사하였습니다.\n(" + sd.getBible() + ") ...";
				msgDisplay(quote);
				break;
			case R.id.cChecked:
				checkingItem();
				updateAll();
				break;
			case R.id.cDelete:
				// Only asks for confirmation when a memo exists; an empty memo makes this action
				// do nothing.
				if (sd.getMemo().length() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("삭제 확인");
					builder.setMessage("정말로 주석을 삭제하시겠습니까?");
					builder.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							String sql = "UPDATE memoTable SET " +
									"memo='' " +
									"WHERE _id=" + sd.getId();
							dbManager.ctrlQuery(sql);
							updateAll();
						}
					});

					builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					Window window = alert.getWindow();
					window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
					alert.show();
				}
				break;
			case R.id.cItemDelete:
				// Once the row is gone, checkingItem's toggle matches no row, so that call only
				// refreshes the percentage with the new count.
				String delete = "DELETE FROM memoTable WHERE _id=" + sd.getId();
				dbManager.ctrlQuery(delete);
				updateCountItem(mItem);
				checkingItem();
				updateAll();
				break;
			case R.id.cItemEdit:
				AddMemoDialog editDialog = new AddMemoDialog(this);
				editDialog.setItem(mItem);
				editDialog.setBible(sd.getBible());
				editDialog.setWords(sd.getWords());
				editDialog.setOnAddMemoDialogListener(new AddMemoDialog.OnAddMemoDialogListener() {
					@Override
					public void onAddMemoDialogListener(int id, String item, String bible, String words, int position) {
						// Updates the row in sd rather than the id passed to the callback; only
						// bible and words change.
						String sql = "UPDATE memoTable SET " +
								"bible='" + sqlEscape(bible) + "', " +
								"words='" + sqlEscape(words) + "' " +
								"WHERE _id=" + String.valueOf(sd.getId());
						dbManager.ctrlQuery(sql);
						updateAll();
					}
				});
				editDialog.show();
				break;
		}
		// Returns true for every item, including unknown ones; the action mode is closed only by
		// updateAll when no selection remains.
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clears the adapter's highlights and drops the reference so the next tap starts a fresh
		// action mode.
		viewAdapter.clearSelections();
		actionMode = null;
	}

	@Override
	public void onMemoDetailListener(final int position, int id, String item, int read, String memo, int itemId, String words, String bible) {
		// The first tap opens the action mode; later taps reuse it.
		if (actionMode == null) {
			actionMode = startSupportActionMode(MemoDetailActivity.this);
		}
		viewAdapter.toggleSelection(position);

		// Deselecting the last row ends the action mode, which clears the selections through
		// onDestroyActionMode.
		if (viewAdapter.getSelectedItemCount() <= 0) {
			actionMode.finish();
		} else {
			actionMode.setTitle(item);
			actionMode.setSubtitle(bible);
			actionMode.invalidate();
		}

		// sd is overwritten on every tap, including a deselecting one, so it always describes the
		// most recently tapped row.
		sd.setId(id);
		sd.setItem(item);
		sd.setRead(read);
		sd.setMemo(memo);
		sd.setWords(words);
		sd.setBible(bible);
		sd.setItemId(itemId);
	}

	@Override
	public void onMemoLongClickListener(int id, String item) {
		Log.d("onMemoLongClickListener", item);
	}

	private void msgDisplay(String s) {
		// Anchored to the list view; the background comes from the colorSnake resource.
		Snackbar snackbar = Snackbar.make(recyclerView, s, Snackbar.LENGTH_LONG).setAction("Action", null);
		View sView = snackbar.getView();
		sView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSnake));
		snackbar.show();
	}
}
