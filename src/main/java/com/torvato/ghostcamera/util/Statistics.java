package com.torvato.ghostcamera.util;

import android.app.Activity;
import android.content.Context;

/**
 * Records each tracked event and each activity start and stop in the app's log. The context may be
 * null.
 */
public class Statistics {

    public static void trackEvent(Context context, String event) {
        // Tests match these messages by their exact text, such as "event - shot", so the wording
        // must stay as it is.
        DebugLogger.log("event - " + event);
    }

    public static void trackActivityStart(Activity activity) {
        DebugLogger.log("activity start - " + activity.getClass().getSimpleName());
    }

    public static void trackActivityStop(Activity activity) {
        DebugLogger.log("activity stop - " + activity.getClass().getSimpleName());
    }
}
