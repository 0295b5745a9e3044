/*
 * Keeps a list of activities in a single enum instance, which activities add themselves to and
 * remove themselves from. The ArrayList has no locking. Adding the same activity twice stores it
 * twice, and each remove drops only one copy.
 */
package com.huawei.ideashare.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities.
 */
public enum ActivityRegistry {
    INSTANCE;

    private final List<Activity> activities = new ArrayList<>();

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
