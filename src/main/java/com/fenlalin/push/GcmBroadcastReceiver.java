package com.fenlalin.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * Receives the GCM push intent and hands it to GcmIntentService while holding a wake lock;
 * GcmIntentService releases it with completeWakefulIntent once the push is handled.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    static final String TAG = GcmBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive() - Intent: " + intent);
        // startWakefulService needs the intent to name its service, so the push intent is pointed
        // at this package's GcmIntentService.
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
