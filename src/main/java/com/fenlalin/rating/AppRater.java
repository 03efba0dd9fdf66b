/*
 * Decides when to prompt for a store rating, using a stored application counter and a do-not-show
 * flag kept in preferences. Callers raise the counter with incrementRate and ask showRateUs
 * whether to prompt. When the user accepts, showRateActivity sets the flag so later checks return
 * false, then opens the store page.
 */
package com.fenlalin.rating;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.tracking.MixpanelTracker;

public class AppRater {

    private static final String TAG = AppRater.class.getSimpleName();

    private static final String APP_TITLE = "Easy Rental";
    private static final String APP_PNAME = "com.fenlalin.easyrental";

    public static final String APPLY_COUNT = "apply_count";
    public static final String DONTSHOWAGAIN = "dontshowagain";

    /**
     * Shall we show the dialog
     */
    public static boolean showRateUs(Context mContext, MixpanelTracker mixPanelTracker)
    {
        Log.i(TAG, "showRateUs() - ");
        PrefsManager prefsManager = new PrefsManager(mContext);

        if (prefsManager == null)
            Log.e(TAG, "showRateUs() - prefsManager is NULL");

        // Once the flag is set, the count is no longer consulted, so the prompt does not return.
        boolean dontShow = getDontShowAgain(prefsManager);
        if (!dontShow)
        {
            long appliedNotificationsCount = getNumberOfPropertiesApplied(prefsManager);
            // Only exact matches count: the prompt is due at 16 or 32, but not at 15, 17 or 40.
            if (appliedNotificationsCount == 16 || appliedNotificationsCount == 32)
            {
                return true;
            }
        }

        return false;
    }


    /**
     * Increment the apply count
     */
    public static void incrementRate(Context mContext)
    {

        Log.i(TAG, "incrementRate() - ");

        PrefsManager prefsManager = new PrefsManager(mContext);

        if (prefsManager != null)
        {
            // Read-modify-write of the stored count; for example, a stored 15 becomes 16, the
            // first value showRateUs accepts.
            long appliedCount = getNumberOfPropertiesApplied(prefsManager);
            appliedCount++;
            prefsManager.setPref(APPLY_COUNT, appliedCount);
        }
    }

    private static long getNumberOfPropertiesApplied(PrefsManager prefsManager)
    {
        Log.i(TAG, "getNumberOfPropertiesApplied() - ");
        // A missing count is only logged, and the value read below then comes from whatever
        // default getLong supplies.
        if (!prefsManager.containsPref(AppRater.APPLY_COUNT))
            Log.w(TAG, "getNumberOfPropertiesApplied() - apply_account not contained");

        long appliedNotificationsCount = prefsManager.getLong(AppRater.APPLY_COUNT);
        Log.d(TAG, "getNumberOfPropertiesApplied() - Applied Notifications: " + appliedNotificationsCount);
        return appliedNotificationsCount;
    }

    private static boolean getDontShowAgain(PrefsManager prefsManager)
    {

        if(!prefsManager.containsPref(DONTSHOWAGAIN))
            Log.e(TAG, "getDontShowAgain() - dontshowagain preferences is not set");
        else
            Log.d(TAG, "getDontShowAgain() - dontshowagain: " + prefsManager.getBoolean(DONTSHOWAGAIN));

        // Returns false when the flag was never written, so a fresh install is eligible for the
        // prompt.
        return prefsManager.containsPref(DONTSHOWAGAIN) ? prefsManager.getBoolean(DONTSHOWAGAIN) : false;
    }

    public static void showRateActivity(Context mContext, MixpanelTracker mixPanelTracker)
    {
        //Update the 'dontshowagain' preference
        final PrefsManager prefsManager = new PrefsManager(mContext);
        // The flag is written before the store is launched, so the user is not prompted again even
        // if no activity handles the market link.
        prefsManager.setPref(AppRater.DONTSHOWAGAIN, true);

        try
        {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + AppRater.APP_PNAME)));
        } catch (Exception e)
        {
            // Any launch failure is swallowed after its stack trace is printed, and the caller
            // gets no signal.
            e.printStackTrace();
        }

    }

    public static void closeRateUsClicked(Context mContext, MixpanelTracker mixPanelTracker)
    {
        Log.i(TAG, "closeRateUtClicked() - ");
    }

    private static void sendMixPanelRateEvent(String mixPanelEventName, MixpanelTracker mixpanelTracker)
    {

        Log.d(TAG, "sendMixPanelRateEvent() - Event to Send: " + mixPanelEventName);

        // A null tracker is logged and skipped rather than causing a failure.
        if (mixpanelTracker != null)
        {
            Log.d(TAG, "sendMixPanelRateEvent() - sending mixPanel REVIEW_POPUP event...");
            mixpanelTracker.track(mixPanelEventName);
        } else
        {
            Log.e(TAG, "sendMixPanelRateEvent() - mixPanelTracker is null");
        }
    }
}
