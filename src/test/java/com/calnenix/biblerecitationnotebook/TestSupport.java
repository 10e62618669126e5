package com.calnenix.biblerecitationnotebook;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.R;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calnenix.biblerecitationnotebook.common.DBManager;
import com.calnenix.biblerecitationnotebook.common.DBMemoManager;
import com.calnenix.biblerecitationnotebook.common.Util;

import java.lang.reflect.Field;
import java.time.Duration;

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

    /**
     * Looks only in owner's own class, because getDeclaredField skips superclasses. A wrong T only
     * fails where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /**
     * Only for static fields, since the receiver is null. Boxed values such as -1 are unboxed into
     * primitive fields.
     */
    public static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the tasks due now on the main looper without moving its clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets that many one-second clips play to their end (the test's media info gives 1000 ms). */
    public static void play(int clips) {
        // Advances the clock by one clip length, 1000 ms, per step, so n steps pass n chained
        // clips.
        for (int i = 0; i < clips; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
    }

    /** The first value of a query's first row; closes the cursor. */
    public static String read(Cursor cursor) {
        // On an empty result, moveToFirst is false and getString throws. Aggregates such as
        // count(*) always return one row.
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        // Dialog views are looked up through the window's decor view.
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The list that a fragment of that type shows in the activity. */
    public static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // The fragment's root view must be the list itself, or this cast fails.
                return (RecyclerView) fragment.getView();
            }
        }
        // Fails naming the type when no fragment of it is attached.
        throw new AssertionError(type.getName());
    }

    /** The intent the activity last started for a result. */
    public static Intent started(FragmentActivity activity) {
        // Consumes the recorded start, so a second call sees the next one, or null.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The text of the snackbar shown in that view tree, or null. */
    public static String snackbar(View root) {
        // Idles first so that a snackbar posted to the looper has been shown.
        idle();
        // snackbar_text comes from the design library, which is why R here is
        // android.support.design.R.
        TextView text = root.getRootView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Lays out a list and returns the row view at that position. */
    public static View row(RecyclerView list, int position) {
        // A fixed 1080 by 100000 pixel size lays out every row of these short lists. A position
        // not laid out has no view holder, and itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
