package com.calnenix.biblerecitationnotebook;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void startShowsFiveTabsAndTheItemsOfPocketDb() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestSupport.idle();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("말씀", tabs.getTabAt(0).getText());
        ViewPager pager = activity.findViewById(R.id.container);
        RecyclerView words = (RecyclerView) pager.getChildAt(0);
        assertEquals(25, words.getAdapter().getItemCount());
        TextView title = TestSupport.row(words, 0).findViewById(R.id.bibleTitle);
        assertEquals("item1", title.getText().toString());
    }
}
