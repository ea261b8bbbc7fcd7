/*
 * Keeps a process-wide list of activities through weak references, so the list alone does not keep
 * a closed screen in memory. addActivity prunes dead entries before it appends; finishAll finishes
 * each live activity and then empties the list.
 */
package com.galnodor.ota.basic;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the app's live activities (weakly) so exitTheProgram can finish them all.
 */
public class ActivityManager {
    private static final ActivityManager INSTANCE = new ActivityManager();
    /**
     * Adding the same activity twice gives two entries; finishAll skips the second because
     * isFinishing is true by then.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        // Entries already collected, finishing or destroyed are dropped first.
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity item = iterator.next().get();
            if (item == null || item.isFinishing() || item.isDestroyed()) {
                iterator.remove();
            }
        }
        activities.add(new WeakReference<>(activity));
    }

    public void finishAll() {
        for (WeakReference<Activity> reference : activities) {
            Activity activity = reference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing afterwards also drops entries whose activity was already collected or
        // finishing.
        activities.clear();
    }
}
