/*
 * Starts MainActivity under Robolectric, idles so the lists load, and prints a text view of the
 * main screen. It prints the toolbar title with the application class name, every tab title with
 * the selected one in brackets, and one line for each row of the WordsFragment list.
 */
package com.calnenix.biblerecitationnotebook;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calnenix.biblerecitationnotebook.fragment.WordsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.calnenix.biblerecitationnotebook.TestSupport.text;

/**
 * Starts the app under Robolectric, its host here, through the manifest's ApplicationClass, and
 * prints what the main screen shows. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestSupport.idle();
        System.out.println("== " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle()
                + " (" + main.getApplication().getClass().getSimpleName() + ")");
        TabLayout tabs = main.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder("tabs:");
        // Only the tab at getSelectedTabPosition gets brackets, as in " [a] b".
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        System.out.println(titles);
        RecyclerView words = TestSupport.list(main, WordsFragment.class);
        for (int i = 0; i < words.getAdapter().getItemCount(); i++) {
            // row() lays the list out 100000 pixels tall, so every position has a bound view
            // holder to read.
            View row = TestSupport.row(words, i);
            // The columns are the number right-aligned in 3, the title left-aligned in 8, the
            // count in 3 and the bar text in 6, and a marker is added when titleExtra is visible.
            System.out.println(String.format("%3s  %-8s %3s verses  %6s%s", text(row, R.id.bibleNo),
                    text(row, R.id.bibleTitle), text(row, R.id.txtCount), text(row, R.id.barTitle),
                    row.findViewById(R.id.titleExtra).getVisibility() == View.VISIBLE ? "  오늘" : ""));
        }
    }
}
