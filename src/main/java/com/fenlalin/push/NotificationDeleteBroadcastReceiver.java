/*
 * Receives the broadcast sent when the user dismisses a notification posted by NotificationSender.
 * Those delete intents carry the action "Deleted" plus the original push extras. The receiver only
 * logs the action and the extras and changes no state.
 */
package com.fenlalin.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenlalin.utility.UtilityHelper;

public class NotificationDeleteBroadcastReceiver extends BroadcastReceiver {

    static final String TAG = NotificationDeleteBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive() - Intent: " + intent.toString());
        String action = intent.getAction();
        if (action != null) {
            Log.d(TAG, "onReceive() - action=" + action);
        } else {
            Log.w(TAG, "onReceive() - No action available");
        }

        UtilityHelper.printIntentExtras(intent, TAG);
    }
}
