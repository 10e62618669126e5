package com.calnenix.biblerecitationnotebook.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities: each adds itself when created and removes itself when
 * destroyed.
 */
public class ActivityManager {

    private static ActivityManager sInstance = new ActivityManager();

    private List<Activity> activityList = new ArrayList<Activity>();

    public static ActivityManager getInstance() {
        return sInstance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }
}
