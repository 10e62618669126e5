/*
 * Tests of the home-screen TodayWidget through ShadowAppWidgetManager. Creating a widget renders
 * its views, and explicit broadcasts with package-prefixed actions drive update, play, stop and
 * replay. The today preferences hold the stored index with its date and a selectedType; together
 * they decide which of last, this and next week's verses show and in what order they play. Every
 * media clip lasts 1000 ms, so each second of looper time ends one clip. WidgetDialog is checked
 * for choosing, saving and cancelling the display type.
 */
package com.calnenix.biblerecitationnotebook;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;

import com.calnenix.biblerecitationnotebook.component.WidgetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;

import static com.calnenix.biblerecitationnotebook.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget and its display-type dialog. */
@RunWith(RobolectricTestRunner.class)
public class TodayWidgetTest {

    /**
     * Ends with a dot so send() can append bare action names.
     */
    private static final String PACKAGE = "com.calnenix.biblerecitationnotebook.";
    /**
     * The order matches the letters L, T and N that shown() returns.
     */
    private static final int[] WEEKS = {R.id.widgetBibleLast, R.id.widgetBible, R.id.widgetBibleNext};

    private Context app;
    private SharedPreferences today;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        // Every data source reports a duration of 1000 ms, so TestSupport.play(1) plays exactly
        // one clip to its end.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        app = RuntimeEnvironment.getApplication();
        today = app.getSharedPreferences("today", Context.MODE_PRIVATE);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Each call creates a new widget instance, so it renders with the preferences as they stand at
     * that moment.
     */
    private View widget() {
        int id = widgets.createWidget(TodayWidget.class, R.layout.today_widget);
        return widgets.getViewFor(id);
    }

    /** Which of last, this and next week the widget shows, as "LTN" letters. */
    private static String shown(View view) {
        // For example, when only the middle view is visible the result is "T".
        String letters = "LTN", shown = "";
        for (int i = 0; i < WEEKS.length; i++) {
            if (view.findViewById(WEEKS[i]).getVisibility() == View.VISIBLE) {
                shown += letters.charAt(i);
            }
        }
        return shown;
    }

    private void send(String action) {
        // An explicit intent to TodayWidget, followed by idle() so the receiver and anything it
        // posts run before the checks.
        app.sendBroadcast(new Intent(app, TodayWidget.class).setAction(PACKAGE + action));
        TestSupport.idle();
    }

    /**
     * Returns the raw resource id the static player was given, or 0 when there is no player.
     */
    private static int playing() throws Exception {
        java.lang.reflect.Field field = TodayWidget.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(null);
        return player == null ? 0 : shadowOf(player).getSourceResId();
    }

    /** Stores index as today's verse of the day that many days ago. */
    private void store(int index, int daysAgo) {
        Calendar date = Calendar.getInstance();
        // Shifts the date back by whole days; Calendar.MONTH is zero-based, and it is stored as
        // is.
        date.add(Calendar.DAY_OF_MONTH, -daysAgo);
        today.edit().putInt("index", index).putInt("year", date.get(Calendar.YEAR))
                .putInt("month", date.get(Calendar.MONTH)).putInt("day", date.get(Calendar.DAY_OF_MONTH)).commit();
    }

    @Test
    public void widgetShowsThisLastAndNextWeeksVerses() {
        View view = widget();
        // nothing stored: this week is verse 1, so last week wraps to 244
        assertEquals("ref 1:1 - 이번주 (item1)", text(view, R.id.widgetBible));
        assertEquals("placeholder words of verse 1", text(view, R.id.widgetWords));
        assertEquals("ref 25:4 - 지난주 (item25)", text(view, R.id.widgetBibleLast));
        assertEquals("placeholder words of verse 244", text(view, R.id.widgetWordsLast));
        assertEquals("ref 1:2 - 다음주 (item1)", text(view, R.id.widgetBibleNext));
        assertEquals("LTN", shown(view));
    }

    /**
     * getTodayIndex adds one step for each whole week since the stored date and wraps past 244.
     * For example, 10 stored 21 days ago gives 10 + 3 = 13, and 243 stored 14 days ago gives 245,
     * which wraps to 1.
     */
    @Test
    public void todayIndexMovesOnByTheWeeksSinceItsDateAndWrapsOver244() {
        store(10, 21);
        assertEquals(13, MainActivity.getTodayIndex(app));
        store(243, 14);
        assertEquals(1, MainActivity.getTodayIndex(app));
        // this week: a remainder of 0 is verse 244, a negative rotation falls back to verse 2
        store(244, 0);
        assertEquals(244, MainActivity.getTodayIndex(app));
        store(-1, 0);
        assertEquals(2, MainActivity.getTodayIndex(app));
        // 364 days ago lies in the same week of the year before: 52 weeks on
        store(10, 364);
        // 364 days is 52 weeks, so 10 + 52 = 62.
        assertEquals(62, MainActivity.getTodayIndex(app));
    }

    @Test
    public void eachDisplayTypeShowsItsWeeks() {
        // selectedType 0 to 5 pick these week sets.
        String[] expected = {"LTN", "L", "T", "N", "LT", "TN"};
        for (int type = 0; type < expected.length; type++) {
            today.edit().putInt("selectedType", type).commit();
            assertEquals(expected[type], shown(widget()));
        }
    }

    /**
     * Play starts at the first shown week: with every week shown, that is last week's verse 244.
     * Each elapsed second ends a clip and starts the next, 244 then 1 then 2, and after the last
     * one no player is left.
     */
    @Test
    public void playChainsThroughTheShownWeeksAndStops() throws Exception {
        widget();
        send("ACTION_PLAY");
        assertEquals(R.raw.kor_244, playing());
        TestSupport.play(1);
        assertEquals(R.raw.kor_1, playing());
        TestSupport.play(1);
        assertEquals(R.raw.kor_2, playing());
        TestSupport.play(1);
        assertEquals(0, playing());

        // type 5 starts at this week; stop ends it
        today.edit().putInt("selectedType", 5).commit();
        send("ACTION_UPDATE");
        send("ACTION_PLAY");
        assertEquals(R.raw.kor_1, playing());
        send("ACTION_STOP");
        assertEquals(0, playing());
    }

    /**
     * Replay loops the same chain. One second after verse 1, verse 2 plays, and after one more
     * second the chain is back at 244.
     */
    @Test
    public void replayChainsThroughTheShownWeeksAndStartsOver() throws Exception {
        widget();
        send("ACTION_REPLAY");
        assertEquals(R.raw.kor_244, playing());
        TestSupport.play(1);
        assertEquals(R.raw.kor_1, playing());
        TestSupport.play(2);
        assertEquals(R.raw.kor_244, playing());
    }

    @Test
    public void pointButtonOpensTheAppAndSelectButtonTheDialog() {
        // The id is kept so the select button's intent can be checked for carrying it.
        int id = widgets.createWidget(TodayWidget.class, R.layout.today_widget);
        View view = widgets.getViewFor(id);
        view.findViewById(R.id.widgetPoint).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        view.findViewById(R.id.widgetSelect).performClick();
        Intent select = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WidgetDialog.class.getName(), select.getComponent().getClassName());
        assertEquals(id, select.getIntExtra(WidgetDialog.ARG_DIALOG_NUMBER, -1));
    }

    /**
     * WidgetDialog is an activity that shows a framework AlertDialog, so the dialog is taken from
     * ShadowAlertDialog.
     */
    private AlertDialog openDialog(int widgetId) {
        Intent intent = new Intent(app, WidgetDialog.class).putExtra(WidgetDialog.ARG_DIALOG_NUMBER, widgetId);
        Robolectric.buildActivity(WidgetDialog.class, intent).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * With no saved type, item 0 is checked. Picking 3 and pressing OK saves 3 and redraws both
     * widgets to show only next week.
     */
    @Test
    public void dialogSavesTheChosenTypeAndUpdatesEveryWidget() {
        int first = widgets.createWidget(TodayWidget.class, R.layout.today_widget);
        int second = widgets.createWidget(TodayWidget.class, R.layout.today_widget);
        AlertDialog dialog = openDialog(first);
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(3, today.getInt("selectedType", -1));
        assertEquals("N", shown(widgets.getViewFor(first)));
        assertEquals("N", shown(widgets.getViewFor(second)));
    }

    /**
     * A saved 4 is preselected and OK without a tap keeps it. A tap on 1 followed by cancel also
     * keeps 4 and closes the dialog.
     */
    @Test
    public void dialogKeepsTheSavedTypeOnOkWithoutATapAndOnCancel() {
        today.edit().putInt("selectedType", 4).commit();
        AlertDialog dialog = openDialog(1);
        assertEquals(4, dialog.getListView().getCheckedItemPosition());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(4, today.getInt("selectedType", -1));

        dialog = openDialog(1);
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(4, today.getInt("selectedType", -1));
        assertFalse(dialog.isShowing());
    }
}
