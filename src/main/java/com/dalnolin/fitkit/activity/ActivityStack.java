/*
 * Keeps a stack of Activity instances and finishes groups of them. Callers push activities and
 * remove them themselves. finishAllOf turns classes into names and finishByClassNames turns names
 * into a Predicate, so both end in finishMatching. finishMatching finishes each match, then drops
 * all matches from the stack in one removeAll. One shared instance lives in the nested Holder,
 * created when Holder is first used.
 */
package com.dalnolin.fitkit.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

public class ActivityStack {
    public final Stack<Activity> activities;

    public interface Predicate {
        boolean matches(Activity activity);
    }

    public static class Holder {
        /**
         * Built when Holder is first loaded, which getInstance triggers, so no explicit locking is
         * needed to create it.
         */
        public static final ActivityStack instance = new ActivityStack();

        public static ActivityStack get() {
            return instance;
        }
    }

    public ActivityStack() {
        this.activities = new Stack<>();
    }

    public static ActivityStack getInstance() {
        return Holder.get();
    }

    public final void finishActivity(Activity activity) {
        // Skips null and activities already finishing, so finish() is never called twice on the
        // same activity through this path.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public final void finishAllOf(Class<? extends Activity>... classes) {
        String[] names = new String[classes.length];
        for (int i = 0; i < classes.length; i++) {
            names[i] = classes[i].getName();
        }
        finishByClassNames(names);
    }

    public void finishByClassNames(final String... classNames) {
        finishMatching(new Predicate() {
            @Override
            public boolean matches(Activity activity) {
                for (String name : classNames) {
                    // Compares exact runtime class names, so a subclass of a listed class does not
                    // match.
                    if (activity.getClass().getName().equals(name)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void finishMatching(Predicate predicate) {
        // Matches are collected during the loop and removed only afterwards, so the indexed walk
        // never sees the stack shrink under it.
        List<Activity> matched = new ArrayList<>();
        for (int i = 0; i < this.activities.size(); i++) {
            Activity activity = this.activities.get(i);
            if (predicate.matches(activity)) {
                matched.add(activity);
                finishActivity(activity);
            }
        }
        removeActivities(matched);
    }

    public void push(Activity activity) {
        synchronized (this) {
            this.activities.push(activity);
        }
    }

    public void removeActivities(Collection<Activity> collection) {
        synchronized (this) {
            this.activities.removeAll(collection);
        }
    }

    public void remove(Activity activity) {
        synchronized (this) {
            this.activities.remove(activity);
        }
    }
}
