/*
 * Runs a home-screen widget that shows the recitation entries for last, this and next week and
 * plays their audio; the entries come from a 244-entry rotation that advances by calendar weeks
 * since a stored date. onUpdate reads the display mode from preferences, then updateAppWidget
 * calls readData, which gets the current id from getTodayIndex and loads three database rows into
 * static fields, and builds the RemoteViews with texts, row visibility and click PendingIntents.
 * The play, replay and stop buttons broadcast back to onReceive, which refreshes state when needed
 * and drives play and stop on a single static MediaPlayer. Its completion listener chains through
 * the shown weeks, and all state lives in static fields because each broadcast gets a fresh
 * receiver instance.
 */
package com.calnenix.biblerecitationnotebook;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.calnenix.biblerecitationnotebook.common.DBManager;
import com.calnenix.biblerecitationnotebook.component.WidgetDialog;

import java.util.Calendar;

/**
 * Implementation of App Widget functionality.
 */
public class TodayWidget extends AppWidgetProvider {

    /**
     * Custom broadcast actions. The PendingIntents built in updateAppWidget carry ACTION_PLAY,
     * ACTION_REPLAY and ACTION_STOP back to onReceive, while ACTION_UPDATE is only checked there
     * to force a refresh.
     */
    private static String ACTION_UPDATE  = "com.calnenix.biblerecitationnotebook.ACTION_UPDATE";
    private static String ACTION_PLAY    = "com.calnenix.biblerecitationnotebook.ACTION_PLAY";
    private static String ACTION_REPLAY  = "com.calnenix.biblerecitationnotebook.ACTION_REPLAY";
    private static String ACTION_STOP    = "com.calnenix.biblerecitationnotebook.ACTION_STOP";

    /**
     * Static because the system creates a new receiver instance for each broadcast; keeping the
     * player here lets a later STOP broadcast reach the player started by an earlier PLAY.
     */
    private static MediaPlayer mMediaPlayer;
    /**
     * Display mode 0 to 5, read from preferences in onUpdate. It picks which weeks are shown here,
     * and which entry playback starts from and chains to in onReceive and the completion listener.
     */
    private static int selectedType;

    /**
     * Builds the widget for one id. It relies on selectedType having been set by onUpdate, and it
     * refreshes the three entries through readData first, so the texts and the ids later used for
     * playback match.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        readData(context);

        // Broadcast intents for the playback buttons
        Intent play_intent = new Intent(context, TodayWidget.class);
        play_intent.setAction(ACTION_PLAY);
        // All three broadcasts use request code 0, but their actions differ, so the system keeps
        // them as separate PendingIntents rather than one replacing another.
        PendingIntent play_pIntent = PendingIntent.getBroadcast(context, 0, play_intent, 0);

        Intent replay_intent = new Intent(context, TodayWidget.class);
        replay_intent.setAction(ACTION_REPLAY);
        PendingIntent replay_pIntent = PendingIntent.getBroadcast(context, 0, replay_intent, 0);

        Intent stop_intent = new Intent(context, TodayWidget.class);
        stop_intent.setAction(ACTION_STOP);
        PendingIntent stop_pIntent = PendingIntent.getBroadcast(context, 0, stop_intent, 0);

        // Open main activity
        Intent mainIntent = new Intent(context, MainActivity.class);
        PendingIntent point_pIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);

        // Open the display type selection dialog
        Intent selectIntent = new Intent(context, WidgetDialog.class);
        selectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        selectIntent.putExtra(WidgetDialog.ARG_DIALOG_NUMBER, appWidgetId);
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras,
        // so the dialog receives the widget id put here.
        PendingIntent select_pIntent = PendingIntent.getActivity(context, 0, selectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.today_widget);
        // The titles are labelled this week, last week and next week; a field still "" because no
        // row was found shows as an empty title before the dash.
        views.setTextViewText(R.id.widgetBible, mBible + " - 이번주 (" + mItem + ")");
        views.setTextViewText(R.id.widgetWords, mWords);

        views.setTextViewText(R.id.widgetBibleLast, mBibleLast + " - 지난주 (" + mItemLast + ")");
        views.setTextViewText(R.id.widgetWordsLast, mWordsLast);

        views.setTextViewText(R.id.widgetBibleNext, mBibleNext + " - 다음주 (" + mItemNext + ")");
        views.setTextViewText(R.id.widgetWordsNext, mWordsNext);

        views.setOnClickPendingIntent(R.id.widgetPlay, play_pIntent);
        views.setOnClickPendingIntent(R.id.widgetReplay, replay_pIntent);
        views.setOnClickPendingIntent(R.id.widgetStop, stop_pIntent);

        views.setOnClickPendingIntent(R.id.widgetPoint, point_pIntent);
        views.setOnClickPendingIntent(R.id.widgetSelect, select_pIntent);

        // Rows shown per mode: 0 all three weeks, 1 last week only, 2 this week only, 3 next week
        // only, 4 this and last week, 5 this and next week. Any other value leaves the layout's
        // own visibility, because the RemoteViews is new on each call.
        switch(selectedType) {
            case 0 :
                views.setViewVisibility(R.id.widgetBible, View.VISIBLE);
                views.setViewVisibility(R.id.widgetWords, View.VISIBLE);
                views.setViewVisibility(R.id.widgetBibleLast, View.VISIBLE);
                views.setViewVisibility(R.id.widgetWordsLast, View.VISIBLE);
                views.setViewVisibility(R.id.widgetBibleNext, View.VISIBLE);
                views.setViewVisibility(R.id.widgetWordsNext, View.VISIBLE);
                break;

            case 1 :
                views.setViewVisibility(R.id.widgetBible, View.GONE);
                views.setViewVisibility(R.id.widgetWords, View.GONE);
                views.setViewVisibility(R.id.widgetBibleLast, View.VISIBLE);
                views.setViewVisibility(R.id.widgetWordsLast, View.VISIBLE);
                views.setViewVisibility(R.id.widgetBibleNext, View.GONE);
                views.setViewVisibility(R.id.widgetWordsNext, View.GONE);
                break;

            case 2 :
                views.setViewVisibility(R.id.widgetBible, View.VISIBLE);
                views.setViewVisibility(R.id.widgetWords, View.VISIBLE);
                views.setViewVisibility(R.id.widgetBibleLast, View.GONE);
                views.setViewVisibility(R.id.widgetWordsLast, View.GONE);
                views.setViewVisibility(R.id.widgetBibleNext, View.GONE);
                views.setViewVisibility(R.id.widgetWordsNext, View.GONE);
                break;

            case 3 :
                views.setViewVisibility(R.id.widgetBible, View.GONE);
                views.setViewVisibility(R.id.widgetWords, View.GONE);
                views.setViewVisibility(R.id.widgetBibleLast, View.GONE);
                views.setViewVisibility(R.id.widgetWordsLast, View.GONE);
                views.setViewVisibility(R.id.widgetBibleNext, View.VISIBLE);
                views.setViewVisibility(R.id.widgetWordsNext, View.VISIBLE);
                break;

            case 4 :
                views.setViewVisibility(R.id.widgetBible, View.VISIBLE);
                views.setViewVisibility(R.id.widgetWords, View.VISIBLE);
                views.setViewVisibility(R.id.widgetBibleLast, View.VISIBLE);
                views.setViewVisibility(R.id.widgetWordsLast, View.VISIBLE);
                views.setViewVisibility(R.id.widgetBibleNext, View.GONE);
                views.setViewVisibility(R.id.widgetWordsNext, View.GONE);
                break;
            case 5 :
                views.setViewVisibility(R.id.widgetBible, View.VISIBLE);
                views.setViewVisibility(R.id.widgetWords, View.VISIBLE);
                views.setViewVisibility(R.id.widgetBibleLast, View.GONE);
                views.setViewVisibility(R.id.widgetWordsLast, View.GONE);
                views.setViewVisibility(R.id.widgetBibleNext, View.VISIBLE);
                views.setViewVisibility(R.id.widgetWordsNext, View.VISIBLE);
                break;
            default:
                break;
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    /**
     * Snapshot of the current, previous and next entries, filled by readData; the ids are also
     * read by onReceive and play to choose audio. mId stays 0 only until readData first runs in
     * this process, since getTodayIndex never returns 0.
     */
    private static int mId;
    private static String mItem = "", mBible = "", mWords = "";

    private static int mIdLast;
    private static String mItemLast = "", mBibleLast = "", mWordsLast = "";

    private static int mIdNext;
    private static String mItemNext = "", mBibleNext = "", mWordsNext = "";

    /**
     * Recomputes the three ids and loads their rows by _id. If a query returns no row, that week
     * keeps the text it had before.
     */
    private static void readData(Context context) {
        ApplicationClass app = (ApplicationClass) context.getApplicationContext();
        mId = getTodayIndex(context);


        // The id is an int, so the concatenated SQL holds only digits in its WHERE clause.
        String sql = "SELECT _id, item, bible, words FROM " +
                "gbTable" + " WHERE " + "_id" + "=" + String.valueOf(mId) +
                " ORDER By item desc;";
        DBManager dbManager = app.getDbManager();

        // Neighbour ids wrap around the 1 to 244 range: mId 1 gives a previous id of 244, and mId
        // 244 gives a next id of 1.
        mIdLast = mId - 1;
        if (mIdLast <=0 ) mIdLast = 244;

        mIdNext = mId + 1;
        if (mIdNext > 244) mIdNext = 1;

        Cursor cursor = dbManager.selectQuery(sql);

        if(cursor != null && cursor.getCount() > 0) {
            // Only the first row is read, so if several rows share an _id, the one sorting first
            // by item in descending order wins.
            cursor.moveToPosition(0);
            mItem = cursor.getString(cursor.getColumnIndex("item"));
            mBible = cursor.getString(cursor.getColumnIndex("bible"));
            mWords = cursor.getString(cursor.getColumnIndex("words"));
            cursor.close();
        }
        sql = "SELECT _id, item, bible, words FROM " +
                "gbTable" + " WHERE " + "_id" + "=" + String.valueOf(mIdLast) +
                " ORDER By item desc;";
        cursor = dbManager.selectQuery(sql);

        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            mItemLast = cursor.getString(cursor.getColumnIndex("item"));
            mBibleLast = cursor.getString(cursor.getColumnIndex("bible"));
            mWordsLast = cursor.getString(cursor.getColumnIndex("words"));
            cursor.close();
        }
        sql = "SELECT _id, item, bible, words FROM " +
                "gbTable" + " WHERE " + "_id" + "=" + String.valueOf(mIdNext) +
                " ORDER By item desc;";
        cursor = dbManager.selectQuery(sql);

        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            mItemNext = cursor.getString(cursor.getColumnIndex("item"));
            mBibleNext = cursor.getString(cursor.getColumnIndex("bible"));
            mWordsNext = cursor.getString(cursor.getColumnIndex("words"));
            cursor.close();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The preferences file "today" is shared with getTodayIndex; the mode defaults to 0, all
        // weeks, when none was saved.
        SharedPreferences prefs = context.getSharedPreferences("today", Context.MODE_PRIVATE);
        selectedType = prefs.getInt("selectedType", 0);

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // Deletion broadcasts are handled here and skip the refresh and playback branches below.
        if(AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[]{appWidgetId});
            }
        } else {
            // mId is 0 only when this process has not yet run readData, for example after the
            // process was recreated and static fields reset. Refreshing first makes sure
            // selectedType and the ids are loaded before a play request uses them.
            if(mId == 0 || action.equals(ACTION_UPDATE)) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisAppWidget = new ComponentName(context, getClass());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
                onUpdate(context, appWidgetManager, appWidgetIds);
            }

            // Playback starts at the earliest week the mode shows: last week for modes 0, 1 and 4,
            // this week for 2 and 5, and next week for 3. The completion listener then continues
            // through the shown weeks.
            if(action.equals(ACTION_PLAY)) {
                switch (selectedType) {
                    case 0:
                        play(context, mIdLast, false);
                        break;
                    case 1:
                        play(context, mIdLast, false);
                        break;
                    case 2:
                        play(context, mId, false);
                        break;
                    case 3:
                        play(context, mIdNext, false);
                        break;
                    case 4:
                        play(context, mIdLast, false);
                        break;
                    case 5:
                        play(context, mId, false);
                        break;
                    default:
                        break;
                }
            }

            // Uses the same starting entries as play, but with repeat true, so the chain returns
            // to its first entry instead of stopping after the last one.
            if(action.equals(ACTION_REPLAY)) {
                switch (selectedType) {
                    case 0:
                        play(context, mIdLast, true);
                        break;
                    case 1:
                        play(context, mIdLast, true);
                        break;
                    case 2:
                        play(context, mId, true);
                        break;
                    case 3:
                        play(context, mIdNext, true);
                        break;
                    case 4:
                        play(context, mIdLast, true);
                        break;
                    case 5:
                        play(context, mId, true);
                        break;
                    default:
                        break;
                }
            }
            if(action.equals(ACTION_STOP))
                stop();
        }
        // Passing every intent on lets AppWidgetProvider dispatch the standard widget broadcasts,
        // such as an update request to onUpdate.
        super.onReceive(context, intent);
    }

    /**
     * Returns the entry id, from 1 to 244, for the current week. With no saved values, the stored
     * date defaults to today and the index to 1, so days / 7 is 0 and the result is 1. The stored
     * month must be 0-based, like Calendar.MONTH.
     */
    static int getTodayIndex(Context context) {
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int nowDay = now.get(Calendar.DATE);

        SharedPreferences prefs = context.getSharedPreferences("today", Context.MODE_PRIVATE);
        int year = prefs.getInt("year", nowYear);
        int month = prefs.getInt("month", nowMonth);
        int day = prefs.getInt("day", nowDay);
        int index = prefs.getInt("index", 1);

        // The stored date is only compared with today by week, so only the year, month and day
        // are set on the calendar; reusing the same instance keeps the time of day and the
        // locale's first day of the week identical for both values.
        now.set(nowYear, nowMonth, nowDay);
        long nowMillis = now.getTimeInMillis();

        now.set(year, month, day);
        // Days from the first day of the stored date's week to today, across years too; the
        // rounding absorbs a daylight-saving hour.
        long days = Math.round((nowMillis - now.getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS)
                + (now.get(Calendar.DAY_OF_WEEK) - now.getFirstDayOfWeek() + 7) % 7;

        // Week-based rotation through 244 entries. The stored "index" is the entry shown in the
        // week of the stored date; each calendar week since then advances it by one. Example:
        // index 10 stored three weeks ago gives (10 + 3) % 244 = 13.
        int id = (int) ((index + days / 7) % 244);

        // A stored date after today makes days negative and can make the sum negative, since
        // Java's % keeps the sign of the dividend.
        if(id < 0)
            id = 2;
        // A sum that is a multiple of 244 gives 0, which is mapped to 244 so ids run from 1 to
        // 244. For example, index 240 stored four weeks ago gives (240 + 4) % 244 = 0, so the id
        // is 244.
        if(id == 0)
            id = 244;

        return id;
    }


    /**
     * Plays the raw resource "kor_<id>" for one entry. The player never loops itself, so its end
     * reaches the completion listener, which, when repeat is true, chains back to the first shown
     * week. Only one MediaPlayer exists at a time because it is held in a static field.
     */
    private void play(final Context context, final int itemId, final boolean repeat) {
        // Releasing any current player first means a new PLAY or REPLAY interrupts whatever is
        // playing.
        if (mMediaPlayer != null) {
            stop();
        }

        // The resource name is built from the entry id; for example, id 13 looks up the raw
        // resource kor_13 in this package.
        int resId = context.getResources().getIdentifier("kor_" + String.valueOf(itemId), "raw",
                context.getPackageName());

        mMediaPlayer = MediaPlayer.create(context, resId);
        mMediaPlayer.setLooping(false);

        // Chain playback of the displayed verses according to the selected type
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
                switch (selectedType) {
                    case 0:
                        if(itemId == mIdLast)
                            play(context, mId, repeat);
                        if(itemId == mId)
                            play(context, mIdNext, repeat);
                        if(itemId == mIdNext && repeat)
                            play(context, mIdLast, repeat);
                        break;
                    case 1:
                        if(itemId == mIdLast && repeat)
                            play(context, mIdLast, repeat);
                        break;
                    case 2:
                        if(itemId == mId && repeat)
                            play(context, mId, repeat);
                        break;
                    case 3:
                        if(itemId == mIdNext && repeat)
                            play(context, mIdNext, repeat);
                        break;
                    case 4:
                        if(itemId == mIdLast)
                            play(context, mId, repeat);
                        if(itemId == mId && repeat)
                            play(context, mIdLast, repeat);
                        break;
                    case 5:
                        if(itemId == mId)
                            play(context, mIdNext, repeat);
                        if(itemId == mIdNext && repeat)
                            play(context, mId, repeat);
                        break;
                    default:
                        break;
                }
            }
        });

        mMediaPlayer.start();
    }


    /**
     * Releasing and then nulling makes a second call do nothing, so play and the completion
     * listener can call stop without checking first.
     */
    private void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
