/*
 * Keeps one process-wide object that reads and writes an alerts-lock flag in the app's shared
 * preferences and tells subscribed listeners when that flag changes. setAlertsLocked compares the
 * new value with the stored string, notifies listeners through notifyListenersMaxAlertsReached,
 * then stores the value. isAlertReceivedThresholdReached reads the flag back. getInstance must run
 * first, because it sets the static Context that every PrefsManager built here uses.
 */
package com.fenlalin.payment;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.fenlalin.preferences.PreferencesManagerConstants;
import com.fenlalin.preferences.PrefsManager;

import java.util.ArrayList;
import java.util.List;

public class AlertHelper {
	private static AlertHelper sInstance = null;
	private static final String TAG = AlertHelper.class.getSimpleName();

	// Context, System
	private static Context context = null;

	// Listeners
    private List<PaymentListener> listeners = new ArrayList<PaymentListener>();

	/**
	 * Synchronized so two threads cannot both see null and build two instances. Only the Context
	 * from the first call is kept; the Context passed on later calls is ignored.
	 */
	public static synchronized AlertHelper getInstance(Context context) {
		if (sInstance == null) {
			Log.d(TAG, "getInstance() - New Instance");
			sInstance = new AlertHelper(context);
		} else {
			Log.d(TAG, "getInstance() - Instance already created");
		}
		return sInstance;
	}

	private AlertHelper(Context context) {
		AlertHelper.context = context;
	}

	public interface PaymentListener {
		public void onAlertLockChange(boolean alertsLocked);
    }

    /**
	 * Checks the stored alerts lock flag
	 *
	 * @return true if the threshold of received alerts has been reached
	 */
    public boolean isAlertReceivedThresholdReached() {
        PrefsManager prefsManager = new PrefsManager(context);

        Log.i(TAG, "isAlertReceivedThresholdReached() - ExpDate: " + prefsManager.getString(PreferencesManagerConstants.SUBSCRIPTION_EXPIRATION_DATE));

        // Boolean.valueOf gives true only for "true" in any letter case, so the empty string
        // returned when nothing is stored reads as false.
        Boolean thresholdReached = Boolean.valueOf(prefsManager.getString(PreferencesManagerConstants.ALERTS_LOCKED));

        Log.i(TAG, "isAlertReceivedThresholdReached() - ALERTS_LOCKED(String): " + prefsManager.getString(PreferencesManagerConstants.ALERTS_LOCKED));
        Log.i(TAG, "isAlertReceivedThresholdReached() - thresholdReached(boolean): " + thresholdReached);

        return thresholdReached;
    }

    /**
     * Once Alerts received has been increased and its threshold is reached, set Alerts lock to true
     *
     * @param newAlertsLocked true if the threshold of received Alerts has been reached otherwise false
     */
    public void setAlertsLocked(boolean newAlertsLocked) {
        Log.i(TAG, "setAlertsLocked() - NewAlertLocked: " + newAlertsLocked);

        PrefsManager prefsManager = new PrefsManager(context);

        String oldAlertsLocked = prefsManager.getString(PreferencesManagerConstants.ALERTS_LOCKED);

        Log.i(TAG, "setAlertsLocked() - Old Alerts locked: " + oldAlertsLocked);
        // Listeners fire when the stored value really changes, or on the first store when the new
        // value is true. Stored "" with true notifies, and stored "" with false does not. Stored
        // "false" with true notifies, and stored "true" with true does not.
        if ((!String.valueOf(newAlertsLocked).equals(oldAlertsLocked) && !oldAlertsLocked.isEmpty())  // Stored lock value has changed
                || (oldAlertsLocked.isEmpty() && newAlertsLocked)) {  // Or it was never stored and the threshold has now been reached
            notifyListenersMaxAlertsReached(newAlertsLocked);
        }

        // Written after notifying, so a listener that reads the flag inside its callback still
        // sees the old value.
        prefsManager.setPref(PreferencesManagerConstants.ALERTS_LOCKED, String.valueOf(newAlertsLocked));
    }

	public void subscribeToMaxAlerts(PaymentListener listener) {
		Log.i(TAG, "subscribeToMaxAlerts() - ");
		if (listeners != null) {
			listeners.add(listener);
		} else {
			FlurryAgent.onError(TAG, "subscribeToMaxAlerts() - NULL listeners List", "NULL listeners List");
		}
	}

	public void unSubscribeToMaxAlerts(PaymentListener listener) {
		Log.i(TAG, "unSubscribeToMaxAlerts() - ");
		if (listeners != null) {
			listeners.remove(listener);
			Log.d(TAG, "unSubscribeToMaxAlerts() - LISTENER REMOVED");
		}
	}

	private void notifyListenersMaxAlertsReached(boolean newAlertsLocked) {
		Log.i(TAG, "notifyListeners() - alertsLocked: " + newAlertsLocked);
		if (listeners != null) {
			// Null entries added through subscribeToMaxAlerts are skipped here rather than called.
			for (PaymentListener listener : listeners) {
				if (listener != null) {
					listener.onAlertLockChange(newAlertsLocked);
				}
			}
		}
	}
}
