package com.caltanix.sdk;

import android.app.Activity;

/**
 * Holds the activity that the app hands over as its current one.
 */
public class ContextConstantUtils {

    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
