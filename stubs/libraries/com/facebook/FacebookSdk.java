/*
 * Stand-in for the Facebook SDK (not loadable here: it needs the unserved support library).
 * Initialising only records that it happened; nothing is sent anywhere.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        Log.v("FacebookSdk", "sdkInitialize() - " + applicationContext.getPackageName());
    }
}
