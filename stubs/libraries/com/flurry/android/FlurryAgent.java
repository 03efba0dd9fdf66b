/*
 * Stand-in for the Flurry analytics SDK, which no registry serves in a form this build can load.
 * It sends nothing anywhere: every call is only written to the log.
 */
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onPageView() {
        Log.v(TAG, "onPageView()");
    }

    public static void logEvent(String eventId) {
        Log.v(TAG, "logEvent() - " + eventId);
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.v(TAG, "onError() - " + errorId + ": " + message + " (" + errorClass + ")");
    }

    public static void onError(String errorId, String message, Throwable exception) {
        Log.v(TAG, "onError() - " + errorId + ": " + message, exception);
    }
}
