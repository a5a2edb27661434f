package app;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** The activity in the foreground, for code that has no activity at hand (set by base.BaseActivity when it resumes). */
public final class ActivityProvider {
    /**
     * Starts empty, so get() returns null until an activity has resumed. The weak reference lets a
     * destroyed activity be collected.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);

    private ActivityProvider() {
    }

    public static void set(Activity activity) {
        current = new WeakReference<>(activity);
    }

    /** The resumed activity, or null when none is known or it was destroyed. */
    public static Activity get() {
        return current.get();
    }
}
