package com.calnenix.biblerecitationnotebook;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calnenix.biblerecitationnotebook.common.DBManager;
import com.calnenix.biblerecitationnotebook.common.DBMemoManager;
import com.calnenix.biblerecitationnotebook.common.Util;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: app statics back to a fresh start, and the main looper run. */
public final class TestSupport {

    private TestSupport() {}

    /** The app's statics live on across tests in one run; each test starts from a fresh app. */
    public static void resetStatics() throws Exception {
        set(DBManager.class, "sInstance", null);
        set(DBMemoManager.class, "sInstance", null);
        set(Util.class, "cTheme", -1);
        set(TodayWidget.class, "mId", 0);
        set(TodayWidget.class, "mMediaPlayer", null);
    }

    public static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays out a list and returns the row view at that position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
