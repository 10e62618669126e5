package com.calnenix.biblerecitationnotebook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.calnenix.biblerecitationnotebook.common.DBManager;
import com.calnenix.biblerecitationnotebook.common.DBMemoManager;
import com.calnenix.biblerecitationnotebook.fragment.CommentListFragment;
import com.calnenix.biblerecitationnotebook.fragment.RecitationListFragment;
import com.calnenix.biblerecitationnotebook.fragment.SearchFragment;
import com.calnenix.biblerecitationnotebook.fragment.WordsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.calnenix.biblerecitationnotebook.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen, its lists, search and main menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context app;
    private DBManager db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        db = ((ApplicationClass) app).getDbManager();
    }

    private MainActivity start() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestSupport.idle();
        return main;
    }

    private static Menu menu(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private static void search(MainActivity main, int tab, String keyword) {
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(tab);
        SearchView view = (SearchView) menu(main).findItem(R.id.action_searching).getActionView();
        view.setQuery(keyword, true);
        TestSupport.idle();
    }

    private String read(String sql) {
        return TestSupport.read(db.selectQuery(sql));
    }

    @Test
    public void startShowsFiveTabsAndTheItemsOfPocketDb() {
        MainActivity main = start();
        TabLayout tabs = main.findViewById(R.id.tabs);
        String[] titles = {"말씀", "메모", "암송", "주석", "검색"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
        }
        RecyclerView words = TestSupport.list(main, WordsFragment.class);
        assertEquals(25, words.getAdapter().getItemCount());
        assertEquals("item1", text(TestSupport.row(words, 0), R.id.bibleTitle));
        assertFalse(menu(main).findItem(R.id.action_play).isVisible());
        assertFalse(menu(main).findItem(R.id.action_repeat).isVisible());
    }

    @Test
    public void itemRowShowsCountReadShareAndTodaysMarkerAndOpensTheItem() {
        app.getSharedPreferences("graph", Context.MODE_PRIVATE).edit().putFloat("item3", 50f).commit();
        app.getSharedPreferences("today", Context.MODE_PRIVATE).edit().putInt("itemIndex", 3).commit();
        MainActivity main = start();
        RecyclerView words = TestSupport.list(main, WordsFragment.class);
        View row = TestSupport.row(words, 2);
        assertEquals("3", text(row, R.id.bibleNo));
        assertEquals("10", text(row, R.id.txtCount));
        assertEquals("50.0%", text(row, R.id.barTitle));
        assertEquals(View.VISIBLE, row.findViewById(R.id.titleExtra).getVisibility());
        assertEquals(View.GONE, TestSupport.row(words, 0).findViewById(R.id.titleExtra).getVisibility());
        assertEquals("0.0%", text(TestSupport.row(words, 0), R.id.barTitle));

        row.performClick();
        Intent intent = TestSupport.started(main);
        assertEquals(WordsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("item3", intent.getStringExtra("item"));
        assertEquals(3, intent.getIntExtra("id", 0));
    }

    @Test
    public void recitedVersesAreListedAndOpenTheirItem() {
        db.ctrlQuery("UPDATE gbTable SET read=1 WHERE _id=25");
        MainActivity main = start();
        RecyclerView recited = TestSupport.list(main, RecitationListFragment.class);
        assertEquals(1, recited.getAdapter().getItemCount());
        View row = TestSupport.row(recited, 0);
        assertEquals("ref 3:5", text(row, R.id.bibleBible));
        row.performClick();
        Intent intent = TestSupport.started(main);
        assertEquals(WordsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("item3", intent.getStringExtra("item"));
        assertEquals(5, intent.getIntExtra("sid", 0));
    }

    @Test
    public void commentedVersesSkipBlankMemosAndOpenTheirItem() {
        db.ctrlQuery("UPDATE gbTable SET memo='   ' WHERE _id=37");
        db.ctrlQuery("UPDATE gbTable SET memo='a note' WHERE _id=38");
        MainActivity main = start();
        RecyclerView comments = TestSupport.list(main, CommentListFragment.class);
        assertEquals(1, comments.getAdapter().getItemCount());
        View row = TestSupport.row(comments, 0);
        assertEquals("a note", text(row, R.id.bibleMemo));
        row.performClick();
        Intent intent = TestSupport.started(main);
        assertEquals("item4", intent.getStringExtra("item"));
        assertEquals(8, intent.getIntExtra("sid", 0));
    }

    @Test
    public void searchMarksHitsRedAndALongPressOpensTheVersesItem() {
        MainActivity main = start();
        search(main, 0, "verse 63");
        assertEquals(4, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        RecyclerView hits = TestSupport.list(main, SearchFragment.class);
        assertEquals(1, hits.getAdapter().getItemCount());
        View row = TestSupport.row(hits, 0);
        Spanned words = (Spanned) ((TextView) row.findViewById(R.id.bibleWords)).getText();
        ForegroundColorSpan[] red = words.getSpans(0, words.length(), ForegroundColorSpan.class);
        assertEquals(0xFFFF0000, red[0].getForegroundColor());
        assertEquals("verse 63", words.subSequence(words.getSpanStart(red[0]), words.getSpanEnd(red[0])).toString());

        row.performLongClick();
        Intent intent = TestSupport.started(main);
        assertEquals(WordsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("item7", intent.getStringExtra("item"));
        assertEquals(3, intent.getIntExtra("sid", 0));

        // the search view submits no blank keyword; the fragment itself lists nothing for one
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchFragment) {
                ((SearchFragment) fragment).requerySearch("   ");
            }
        }
        assertEquals(0, hits.getAdapter().getItemCount());
    }

    @Test
    public void searchFromTheMemoTabFindsMemoVersesAndOpensTheirFolder() {
        DBMemoManager memo = ((ApplicationClass) app).getDbMemoManager();
        memo.ctrlQuery("INSERT INTO memoIdxTable VALUES(1, datetime('now'), 'first', 0)");
        memo.ctrlQuery("INSERT INTO memoIdxTable VALUES(2, datetime('now'), 'second', 1)");
        memo.ctrlQuery("INSERT INTO memoTable VALUES(1, datetime('now'), 'second', 1, 'my own words', 'my ref', 0, '')");
        MainActivity main = start();
        search(main, 1, "own");
        RecyclerView hits = TestSupport.list(main, SearchFragment.class);
        assertEquals(1, hits.getAdapter().getItemCount());
        TestSupport.row(hits, 0).performLongClick();
        Intent intent = TestSupport.started(main);
        assertEquals(MemoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("second", intent.getStringExtra("item"));
        assertEquals(2, intent.getIntExtra("id", 0));
        assertEquals(1, intent.getIntExtra("sid", 0));

        // from another tab the bundled verses are searched
        search(main, 0, "own");
        assertEquals(0, hits.getAdapter().getItemCount());
    }

    @Test
    public void deleteAllAsksOnATabWithDataAndClearsIt() {
        db.ctrlQuery("UPDATE gbTable SET read=1 WHERE _id IN (1, 2)");
        app.getSharedPreferences("graph", Context.MODE_PRIVATE).edit().putFloat("item1", 20f).commit();
        MainActivity main = start();
        Dialog before = ShadowDialog.getLatestDialog();
        // the 말씀 tab and the empty 주석 tab ask nothing
        menu(main).performIdentifierAction(R.id.action_deleteall, 0);
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(3);
        menu(main).performIdentifierAction(R.id.action_deleteall, 0);
        assertEquals(before, ShadowDialog.getLatestDialog());

        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(2);
        menu(main).performIdentifierAction(R.id.action_deleteall, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("0", read("SELECT count(*) FROM gbTable WHERE read=1"));
        assertTrue(app.getSharedPreferences("graph", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(0, TestSupport.list(main, RecitationListFragment.class).getAdapter().getItemCount());
        assertEquals("0.0%", text(TestSupport.row(TestSupport.list(main, WordsFragment.class), 0), R.id.barTitle));
    }

    private static boolean isLight(android.app.Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    @Test
    public void themeChangeStoresTheOtherThemeAndRestartsInIt() {
        MainActivity main = start();
        assertTrue(isLight(main));
        menu(main).performIdentifierAction(R.id.action_themechange, 0);
        assertEquals(1, app.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getInt(app.getString(R.string.title_themechange), 0));
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainActivity dark = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertFalse(isLight(dark));
        assertFalse(isLight(Robolectric.buildActivity(MemoDetailActivity.class).setup().get()));

        TestSupport.idle();
        menu(dark).performIdentifierAction(R.id.action_themechange, 0);
        assertEquals(0, app.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getInt(app.getString(R.string.title_themechange), 1));
        assertTrue(isLight(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void infoShowsTheAppsNameAndVersion() {
        MainActivity main = start();
        menu(main).performIdentifierAction(R.id.action_info, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("버전 1.0", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
