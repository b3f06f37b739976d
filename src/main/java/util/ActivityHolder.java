/*
 * A process-wide slot for one activity. Each setCurrentActivity overwrites it, nothing here clears
 * it, and readers get whatever was set last, or null.
 */
package util;

import android.app.Activity;

public class ActivityHolder {
    private static final ActivityHolder INSTANCE = new ActivityHolder();
    private Activity currentActivity;

    public static ActivityHolder getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
