/*
 * An Activity with a transparent window that exists only to show a single-choice dialog of display
 * options for TodayWidget. The chosen index is stored in the "today" preferences under
 * selectedType. All TodayWidget instances are then sent an update broadcast, so they redraw with
 * the new choice. The activity finishes on OK, Cancel or back, so it never stays open without its
 * dialog.
 */
package com.calnenix.biblerecitationnotebook.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.calnenix.biblerecitationnotebook.TodayWidget;

public class WidgetDialog extends Activity {

    /**
     * Intent extra read in onCreate; its value is passed to displayDialog as the widget id, and 0
     * is used when it is absent.
     */
    public static final String ARG_DIALOG_NUMBER = "arg_dialog_number";

    private int selectedType;

    /**
     * Each option's position in this array is the value that gets stored, so reordering it changes
     * what existing saved settings mean.
     */
    private String[] chooseString = {"모두 보기", "지난주만 보기", "이번주만 보기", "다음주만 보기", "이번주/지난주 보기", "이번주/다음주 보기"};

    /**
     * Index that OK saves; it starts at the saved choice.
     */
    private int selectedId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background means only the dialog shows over whatever is underneath.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        SharedPreferences prefs = getSharedPreferences("today", Context.MODE_PRIVATE);
        selectedType = prefs.getInt("selectedType", 0);
        selectedId = selectedType;
        // Records whether the extra was present, so the dialog is shown exactly once either way.
        boolean appWidgetIdSet = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(ARG_DIALOG_NUMBER)) {
            appWidgetIdSet = true;
            displayDialog(extras.getInt(ARG_DIALOG_NUMBER));
        }
        if (!appWidgetIdSet) {
            displayDialog(0);
        }
    }

    private void displayDialog(final int appWidgetId) {
        new AlertDialog.Builder(getDialogContext())
                .setTitle("주간 말씀 보기 선택")
                .setSingleChoiceItems(chooseString, selectedType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // selectedId starts at the saved type, so OK without a new tap keeps it.
                        selectedId = which;
                    }
                })

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // Saves first and then broadcasts, so the widgets see the new value when they
                    // update.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        saveSelectData(selectedId, appWidgetId);
                        updateWidget();
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // A back press or outside tap also ends the activity, leaving no empty
                    // transparent screen behind.
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).show();
    }

    private void updateWidget() {
        // Explicit intent to TodayWidget carrying the standard update action and the ids of every
        // placed TodayWidget, so all of them refresh together.
        Intent intent = new Intent(this, TodayWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), TodayWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    private void saveSelectData(int data, int appWidgetId) {
        final SharedPreferences prefs = getSharedPreferences("today", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("selectedType", data);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    /**
     * Uses Holo Light on API 11 and later and the older dialog theme before that.
     */
    private Context getDialogContext() {
        Context context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light);
        } else {
            context = new ContextThemeWrapper(this, android.R.style.Theme_Dialog);
        }
        return context;
    }
}
