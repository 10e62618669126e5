/*
 * Robolectric tests of WordsDetailActivity opened from the second item of the WordsFragment list,
 * which holds verses 11 to 20. setUp taps that row in MainActivity and builds the detail from the
 * very intent main started, which is kept so results can be fed back to main. Tests select a verse
 * by tapping it and then call actions of the resulting action mode. They check gbTable through
 * DBManager, the graph and today preferences, the result codes 0, 100 and 101 that main acts on,
 * and the audio player dialog.
 */
package com.calnenix.biblerecitationnotebook;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnenix.biblerecitationnotebook.common.DBManager;
import com.calnenix.biblerecitationnotebook.fragment.WordsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The verse detail of an item opened from the 말씀 tab. */
@RunWith(RobolectricTestRunner.class)
public class WordsDetailActivityTest {

    private MainActivity main;
    private Intent opened;
    private WordsDetailActivity detail;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        // Each clip lasts 1000 ms, so TestSupport.play advances the player one verse per second.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        main = Robolectric.setupActivity(MainActivity.class);
        TestSupport.idle();
        // the second item: verses 11 to 20
        TestSupport.row(TestSupport.list(main, WordsFragment.class), 1).performClick();
        // The same intent is used to build the detail and later to hand its result back to main.
        opened = TestSupport.started(main);
        detail = Robolectric.buildActivity(WordsDetailActivity.class, opened).setup().get();
        TestSupport.idle();
        list = detail.findViewById(R.id.list);
    }

    /**
     * Tapping the selected row again ends the action mode, as the first test shows.
     */
    private void tap(int position) {
        TestSupport.row(list, position).performClick();
    }

    /**
     * Reads the private actionMode field and calls the action handler directly; a verse must
     * already be selected.
     */
    private void action(int id) throws Exception {
        ActionMode mode = TestSupport.get(detail, "actionMode");
        detail.onActionItemClicked(mode, new RoboMenuItem(id));
    }

    private String read(String sql) {
        // Queries through the DBManager instance that the detail uses.
        return TestSupport.read(DBManager.getInstance(detail).selectQuery(sql));
    }

    private void up() {
        detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    }

    /**
     * Once play or repeat has started, the latest dialog is the player.
     */
    private Dialog player() {
        return ShadowDialog.getLatestDialog();
    }

    private String playerText(int id) {
        return ((TextView) player().findViewById(id)).getText().toString();
    }

    /**
     * Ten verses are listed, and row 2 shows number 3 of /10. Tapping it titles the action mode
     * with the item name and subtitles it with the reference, and a second tap clears the mode. Up
     * with nothing changed gives result 0 and finishes.
     */
    @Test
    public void detailListsTheItemsVersesAndATapSelectsOne() throws Exception {
        assertEquals(10, list.getAdapter().getItemCount());
        View row = TestSupport.row(list, 2);
        assertEquals("3", ((TextView) row.findViewById(R.id.bibleNo)).getText().toString());
        assertEquals("/10", ((TextView) row.findViewById(R.id.bibleNoTotal)).getText().toString());
        assertEquals("ref 2:3", ((TextView) row.findViewById(R.id.bibleBible)).getText().toString());

        tap(2);
        ActionMode mode = TestSupport.get(detail, "actionMode");
        assertEquals("item2", mode.getTitle().toString());
        assertEquals("ref 2:3", mode.getSubtitle().toString());
        tap(2);
        assertNull(TestSupport.get(detail, "actionMode"));

        up();
        assertEquals(0, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void readMarkStoresTheItemsShareAndTheListShowsItAfterReturning() throws Exception {
        tap(0);
        action(R.id.cChecked);
        // Row 0 of the second item is gbTable _id 11.
        assertEquals("1", read("SELECT read FROM gbTable WHERE _id=11"));
        SharedPreferences graph = detail.getSharedPreferences("graph", Context.MODE_PRIVATE);
        // One read verse out of 10 stores 10 for item2.
        assertEquals(10f, graph.getFloat("item2", 0f), 0.001f);

        up();
        // A change makes up return 100, and main then shows 10.0% on that item's row.
        assertEquals(100, shadowOf(detail).getResultCode());
        shadowOf(main).receiveResult(opened, 100, null);
        View row = TestSupport.row(TestSupport.list(main, WordsFragment.class), 1);
        assertEquals("10.0%", ((TextView) row.findViewById(R.id.barTitle)).getText().toString());

        // a second mark on the same verse takes it back
        tap(0);
        action(R.id.cChecked);
        assertEquals("0", read("SELECT read FROM gbTable WHERE _id=11"));
        assertEquals(0f, graph.getFloat("item2", -1f), 0.001f);
    }

    @Test
    public void todaysVerseIsStoredSentToTheWidgetAndMarkedInTheList() throws Exception {
        // Row 4 is verse 15 (11 + 4) of the second item, so index 15 and itemIndex 2 are stored
        // together with today's date.
        tap(4);
        action(R.id.cToday);
        SharedPreferences today = detail.getSharedPreferences("today", Context.MODE_PRIVATE);
        assertEquals(15, today.getInt("index", 0));
        assertEquals(2, today.getInt("itemIndex", 0));
        assertTrue(today.contains("year") && today.contains("month") && today.contains("day"));
        Intent broadcast = shadowOf(detail.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.calnenix.biblerecitationnotebook.ACTION_UPDATE", broadcast.getAction());
        assertEquals(TodayWidget.class.getName(), broadcast.getComponent().getClassName());
        // Setting today's verse also broadcasts ACTION_UPDATE to the widget, ends the detail with
        // 101, and main then marks only the second item's row.
        assertEquals(101, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());

        shadowOf(main).receiveResult(opened, 101, null);
        RecyclerView words = TestSupport.list(main, WordsFragment.class);
        assertEquals(View.VISIBLE, TestSupport.row(words, 1).findViewById(R.id.titleExtra).getVisibility());
        assertEquals(View.GONE, TestSupport.row(words, 0).findViewById(R.id.titleExtra).getVisibility());
    }

    @Test
    public void todaysVerseIsRefusedWhileThePlayerShows() throws Exception {
        // Opens the player dialog, which stays shown while the today action is tried.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_play));
        TestSupport.idle();
        tap(4);
        action(R.id.cToday);
        // The refusal stores nothing and keeps the activity open.
        assertEquals("말씀 듣기 기능에서는 지원하지 않습니다", TestSupport.snackbar(list));
        assertFalse(detail.getSharedPreferences("today", Context.MODE_PRIVATE).contains("index"));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void commentIsAddedWithItsQuotesAndDeletedAfterConfirming() throws Exception {
        // Row 1 is _id 12. The comment dialog is headed by the item name and the reference, and
        // the quotes must reach the table and the row unchanged.
        tap(1);
        action(R.id.cAdd);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("item2 - ref 2:2", ((TextView) dialog.findViewById(R.id.txtItem)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editComment)).setText("it's 'mine'");
        dialog.findViewById(R.id.txtOk).performClick();
        assertEquals("it's 'mine'", read("SELECT memo FROM gbTable WHERE _id=12"));
        assertEquals("it's 'mine'",
                ((TextView) TestSupport.row(list, 1).findViewById(R.id.bibleMemo)).getText().toString());

        tap(1);
        // Deleting an existing comment opens a support AlertDialog, and its positive button
        // empties the memo.
        action(R.id.cDelete);
        android.support.v7.app.AlertDialog confirm =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("", read("SELECT memo FROM gbTable WHERE _id=12"));

        // with no memo, delete asks nothing
        tap(1);
        action(R.id.cDelete);
        // The latest dialog is still the confirm dialog, which has been dismissed, so no new
        // prompt appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the system back button reports the change as the up button does
        detail.onBackPressed();
        assertEquals(100, shadowOf(detail).getResultCode());
    }

    @Test
    public void copyPutsWordsAndReferenceOnTheClipboardAndShareSendsThem() throws Exception {
        tap(0);
        // Copy leaves the selection active, so the share action below runs on the same verse
        // without another tap.
        action(R.id.cCopy);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("placeholder words of verse 11 (ref 2:1)",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("메모리에 선택 구절을 복사하였습니다.\n(ref 2:1) ...", TestSupport.snackbar(list));

        action(R.id.cSend);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("placeholder words of verse 11 (ref 2:1)", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void playGoesThroughTheItemsVersesAndClosesAfterTheLast() {
        // Play needs no selection and starts at the first verse, shown as 1/10.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_play));
        TestSupport.idle();
        assertTrue(player().isShowing());
        assertEquals("ref 2:1", playerText(R.id.vTitle));
        assertEquals("placeholder words of verse 11", playerText(R.id.txtWords));
        assertEquals("1/10", playerText(R.id.vCount));

        TestSupport.play(1);
        assertEquals("2/10", playerText(R.id.vCount));
        assertEquals("ref 2:2", playerText(R.id.vTitle));
        // a second play while playing is ignored
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_play));
        assertEquals("2/10", playerText(R.id.vCount));

        // 2 + 8 = 10, so the tenth clip is playing and the dialog still shows; the next second
        // ends it and the dialog closes.
        TestSupport.play(8);
        assertTrue(player().isShowing());
        assertEquals("10/10", playerText(R.id.vCount));
        TestSupport.play(1);
        assertFalse(player().isShowing());
    }

    @Test
    public void playOfAnItemWithoutVersesShowsNoPlayer() {
        // Built without the item's intent, the activity has no verses, so play shows neither a
        // dialog nor a snackbar.
        WordsDetailActivity empty = Robolectric.buildActivity(WordsDetailActivity.class).setup().get();
        empty.onOptionsItemSelected(new RoboMenuItem(R.id.action_play));
        TestSupport.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(TestSupport.snackbar(empty.findViewById(R.id.list)));
    }

    @Test
    public void repeatOfOneVerseStartsOverAndStopAndExitEndIt() throws Exception {
        // Row 3 is ref 2:4. Repeat plays just that verse as 1/1 and starts it over each second, so
        // after 3 seconds it still shows 1/1.
        tap(3);
        action(R.id.cRepeat);
        TestSupport.idle();
        assertEquals("1/1", playerText(R.id.vCount));
        assertEquals("ref 2:4", playerText(R.id.vTitle));
        TestSupport.play(3);
        assertTrue(player().isShowing());
        assertEquals("1/1", playerText(R.id.vCount));

        player().findViewById(R.id.vStop).performClick();
        // The private audioPlayer field is read to check that stop ended playback while the dialog
        // stayed up, until exit closed it.
        Object audio = TestSupport.get(detail, "audioPlayer");
        assertFalse(((com.calnenix.biblerecitationnotebook.component.AudioPlayer) audio).isPlayed());
        player().findViewById(R.id.vExit).performClick();
        TestSupport.idle();
        assertFalse(player().isShowing());
    }
}
