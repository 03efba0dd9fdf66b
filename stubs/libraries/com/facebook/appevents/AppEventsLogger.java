/*
 * Stand-in for the Facebook SDK's app events logger: an activation is only written to the log.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        Log.v("AppEventsLogger", "activateApp() - " + context);
    }
}
