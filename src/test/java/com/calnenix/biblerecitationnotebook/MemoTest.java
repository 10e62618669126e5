/*
 * Robolectric tests of memo folders and their verses. Folders are rows of memoIdxTable that the
 * main screen lists through MemoFragment, and verses are rows of memoTable that MemoDetailActivity
 * shows for one folder. Each test resets the app statics, seeds rows with raw SQL before start()
 * so the first list load already sees them, and then drives the UI through whichever dialog opened
 * last. Results are checked both in the database through read() and in the rendered rows. The
 * verse tests share openFolder, which fills the detail and verses fields that addVerse and action
 * depend on.
 */
package com.calnenix.biblerecitationnotebook;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calnenix.biblerecitationnotebook.common.DBMemoManager;
import com.calnenix.biblerecitationnotebook.fragment.MemoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static com.calnenix.biblerecitationnotebook.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Memo folders on the 메모 tab and their verses in MemoDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class MemoTest {

    /**
     * The application's memo database manager, fetched only after resetStatics has cleared the
     * managers' static instances.
     */
    private DBMemoManager db;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        db = ((ApplicationClass) RuntimeEnvironment.getApplication()).getDbMemoManager();
    }

    /**
     * setupActivity takes MainActivity to resumed, and idle() runs the queued main-looper work
     * that fills the lists. The pager is then moved to its second page before any folder row is
     * read.
     */
    private void start() {
        main = Robolectric.setupActivity(MainActivity.class);
        TestSupport.idle();
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
    }

    /**
     * Looked up again on every call, so after an add or delete the test reads the adapter and rows
     * as they are now.
     */
    private RecyclerView folders() {
        return TestSupport.list(main, MemoFragment.class);
    }

    /**
     * Returns the first column of the first result row as a string, and the cursor is closed.
     */
    private String read(String sql) {
        return TestSupport.read(db.selectQuery(sql));
    }

    /**
     * Every helper below acts on the most recently shown dialog, so a button that opens a second
     * dialog changes what later calls reach.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void enter(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /**
     * Presses the positive button of the latest dialog, which must be a support AlertDialog, then
     * idles so the posted work runs before the asserts.
     */
    private static void confirm() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * With no folders the add dialog offers item1, and once one exists it offers item2. A name of
     * only spaces is refused with a snackbar, the dialog stays open, and the count stays at 1.
     */
    @Test
    public void fabAddsAFolderWithTheNextDefaultNameAndRefusesABlankOne() {
        start();
        main.findViewById(R.id.fab).performClick();
        assertEquals("item1", text(dialog(), R.id.txtFolder));
        dialog().findViewById(R.id.txtOk).performClick();
        assertEquals(1, folders().getAdapter().getItemCount());
        assertEquals("item1", text(TestSupport.row(folders(), 0), R.id.bibleTitle));

        main.findViewById(R.id.fab).performClick();
        assertEquals("item2", text(dialog(), R.id.txtFolder));
        enter(R.id.txtFolder, "   ");
        dialog().findViewById(R.id.txtOk).performClick();
        // The snackbar is searched for in the dialog's own view tree, because it appears inside
        // the dialog and not on the main screen.
        assertEquals("폴더 이름을 입력하세요", TestSupport.snackbar(dialog().findViewById(R.id.txtOk)));
        assertTrue(dialog().isShowing());
        assertEquals(1, folders().getAdapter().getItemCount());
    }

    @Test
    public void renameCarriesTheFoldersVerses() {
        // The verse is linked to its folder by the item text 'old', so a rename must update both
        // tables.
        db.ctrlQuery("INSERT INTO memoIdxTable VALUES(1, datetime('now'), 'old', 1)");
        db.ctrlQuery("INSERT INTO memoTable VALUES(1, datetime('now'), 'old', 1, 'w', 'b', 0, '')");
        start();
        // consumed, so no click and no opening of the folder follows the long press
        assertTrue(TestSupport.row(folders(), 0).performLongClick());
        // btnEdit on the long-press dialog opens the edit dialog, which becomes dialog(); it is
        // prefilled with the current name.
        dialog().findViewById(R.id.btnEdit).performClick();
        assertEquals("old", text(dialog(), R.id.txtFolder));
        enter(R.id.txtFolder, "new");
        dialog().findViewById(R.id.txtOk).performClick();
        assertEquals("new", read("SELECT item FROM memoIdxTable WHERE _id=1"));
        assertEquals("new", read("SELECT item FROM memoTable WHERE _id=1"));
        assertEquals("new", text(TestSupport.row(folders(), 0), R.id.bibleTitle));
    }

    @Test
    public void deleteRemovesTheFolderAndOnlyItsOwnVerses() {
        // The folder names differ only in case, and the verse ids cross the folder ids. Verse 2
        // belongs to a, whose _id is 1, and verse 1 belongs to A. Deleting a must therefore remove
        // exactly verse 2 and keep verse 1, which rules out matching by id or without regard to
        // case.
        db.ctrlQuery("INSERT INTO memoIdxTable VALUES(1, datetime('now', '-1 day'), 'a', 1)");
        db.ctrlQuery("INSERT INTO memoIdxTable VALUES(2, datetime('now'), 'A', 1)");
        // folder a's verse has _id 2, folder A's verse has _id 1, the id of folder a
        db.ctrlQuery("INSERT INTO memoTable VALUES(2, datetime('now'), 'a', 2, 'w', 'b', 0, '')");
        db.ctrlQuery("INSERT INTO memoTable VALUES(1, datetime('now'), 'A', 1, 'w', 'b', 0, '')");
        // A stored graph value under item1 must be removed along with folder a, whose _id is 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("graph_memo", Context.MODE_PRIVATE)
                .edit().putFloat("item1", 100f).commit();
        start();
        // The test expects folder a, the one dated a day earlier, at row 0.
        TestSupport.row(folders(), 0).performLongClick();
        dialog().findViewById(R.id.btnDelete).performClick();
        confirm();
        assertEquals("A", read("SELECT group_concat(item) FROM memoIdxTable"));
        // Only verse 1, belonging to A, is left.
        assertEquals("1", read("SELECT group_concat(_id) FROM memoTable"));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("graph_memo", Context.MODE_PRIVATE)
                .contains("item1"));
        assertEquals(1, folders().getAdapter().getItemCount());
    }

    /**
     * Both fields are set by openFolder and read by addVerse, action and the asserts.
     */
    private MemoDetailActivity detail;
    private RecyclerView verses;

    /**
     * Seeds one empty folder f with cnt 0 and taps it. It then checks that the intent started for
     * a result targets MemoDetailActivity and builds that activity from the same intent, so the
     * activity gets its extras. The intent is returned so a test can hand a result back to main.
     */
    private Intent openFolder() {
        db.ctrlQuery("INSERT INTO memoIdxTable VALUES(1, datetime('now'), 'f', 0)");
        start();
        TestSupport.row(folders(), 0).performClick();
        Intent intent = TestSupport.started(main);
        assertEquals(MemoDetailActivity.class.getName(), intent.getComponent().getClassName());
        detail = Robolectric.buildActivity(MemoDetailActivity.class, intent).setup().get();
        TestSupport.idle();
        verses = detail.findViewById(R.id.list);
        return intent;
    }

    /**
     * Goes through the options menu's add action and presses OK without idling. A rejection
     * snackbar is still found, because TestSupport.snackbar idles first.
     */
    private void addVerse(String bible, String words) {
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        enter(R.id.memoBible, bible);
        enter(R.id.memoWords, words);
        dialog().findViewById(R.id.txtOk).performClick();
    }

    /**
     * The tap selects the row and starts an action mode. The mode is read from the private
     * actionMode field, and the item id goes straight to onActionItemClicked without any menu
     * view.
     */
    private void action(int position, int id) throws Exception {
        TestSupport.row(verses, position).performClick();
        ActionMode mode = TestSupport.get(detail, "actionMode");
        detail.onActionItemClicked(mode, new RoboMenuItem(id));
    }

    @Test
    public void addedVerseIsCountedAndItsReadMarkShowsInTheFolderListAfterReturning() throws Exception {
        Intent opened = openFolder();
        addVerse("my ref", "my words");
        assertEquals(1, verses.getAdapter().getItemCount());
        assertEquals("my words", text(TestSupport.row(verses, 0), R.id.bibleWords));
        // Adding the verse raised the folder's cnt from 0 to 1.
        assertEquals("1", read("SELECT cnt FROM memoIdxTable WHERE _id=1"));

        action(0, R.id.cChecked);
        assertEquals("1", read("SELECT read FROM memoTable WHERE item='f'"));
        // Up after a change sets result 200.
        detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(200, shadowOf(detail).getResultCode());
        // receiveResult delivers the 200 to main as if the detail had finished, and main then
        // refreshes the folder row. One read verse out of one gives 100.0% and a count of 1.
        shadowOf(main).receiveResult(opened, 200, null);
        View row = TestSupport.row(folders(), 0);
        assertEquals("100.0%", text(row, R.id.barTitle));
        assertEquals("1", text(row, R.id.txtCount));
    }

    /**
     * A blank reference is refused first, then blank words, each with its own snackbar. The dialog
     * stays open and memoTable stays empty.
     */
    @Test
    public void addRefusesABlankReferenceOrBlankWords() {
        openFolder();
        addVerse(" ", "words");
        assertEquals("성경 구절을 입력하세요", TestSupport.snackbar(dialog().findViewById(R.id.txtOk)));
        enter(R.id.memoBible, "ref");
        enter(R.id.memoWords, "  ");
        dialog().findViewById(R.id.txtOk).performClick();
        assertEquals("성경 말씀을 입력하세요", TestSupport.snackbar(dialog().findViewById(R.id.txtOk)));
        assertTrue(dialog().isShowing());
        assertEquals("0", read("SELECT count(*) FROM memoTable"));
    }

    @Test
    public void verseIsEditedCommentedAndDeleted() throws Exception {
        openFolder();
        // The table starts empty, so the test takes the first added verse to have _id 1 and to sit
        // at row 0.
        addVerse("ref", "old words");
        addVerse("ref 2", "second");

        action(0, R.id.cItemEdit);
        assertEquals("old words", text(dialog(), R.id.memoWords));
        // The apostrophes in this text and in the comment check that quotes are stored exactly as
        // typed.
        enter(R.id.memoWords, "new 'words'");
        dialog().findViewById(R.id.txtOk).performClick();
        assertEquals("new 'words'", read("SELECT words FROM memoTable WHERE _id=1"));

        action(0, R.id.cAdd);
        enter(R.id.editComment, "it's noted");
        dialog().findViewById(R.id.txtOk).performClick();
        assertEquals("it's noted", text(TestSupport.row(verses, 0), R.id.bibleMemo));
        // Deleting a comment asks first, so confirm() presses the positive button; the memo then
        // reads as an empty string.
        action(0, R.id.cDelete);
        confirm();
        assertEquals("", read("SELECT memo FROM memoTable WHERE _id=1"));

        // Deleting a verse asks nothing: the adapter shrinks at once, the second verse moves to
        // row 0, and cnt drops from 2 to 1.
        action(0, R.id.cItemDelete);
        assertEquals(1, verses.getAdapter().getItemCount());
        assertEquals("second", text(TestSupport.row(verses, 0), R.id.bibleWords));
        assertEquals("1", read("SELECT cnt FROM memoIdxTable WHERE _id=1"));

        // the system back button reports the change as the up button does
        detail.onBackPressed();
        assertEquals(200, shadowOf(detail).getResultCode());
    }

    @Test
    public void verseIsCopiedAndShared() throws Exception {
        openFolder();
        addVerse("my ref", "my words");
        // Copy puts the words followed by the reference in brackets on the clipboard, and a
        // snackbar shows the reference.
        action(0, R.id.cCopy);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("my words (my ref)", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("메모리에 선택 구절을 복사하였습니다.\n(my ref) ...", TestSupport.snackbar(verses));
        action(0, R.id.cSend);
        // The started activity is a chooser, and its EXTRA_INTENT holds the send intent carrying
        // the same text.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("my words (my ref)", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
