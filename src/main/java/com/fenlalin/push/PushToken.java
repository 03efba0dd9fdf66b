package com.fenlalin.push;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenlalin.preferences.PrefsManager;

import java.io.IOException;

/**
 * Obtains a push registration id for this device, preferring the stored one and otherwise
 * registering with GCM in the background, then reporting the id to the listener.
 */
public class PushToken {

    private static final String PROPERTY_APP_VERSION = "appVersion";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    static final String TAG = PushToken.class.getSimpleName();
    public static final String PUSH_NOTIFICATION_ANDROID_ID = "android_registration_id";
    public static final String PUSH_NOTIFICATION_ANDROID_ID_SERVER = "user_android_registration_id";

    /**
     * Passed to GoogleCloudMessaging.register when registering in the background.
     */
    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Instance of GoogleCloudMessaging class allows
     * communication with google servers
     */
    private GoogleCloudMessaging mGcm;

    /**
     * Token received from the push service, used to contact gcm servers
     */
    private String mRegistrationId;

    /**
     * Required to access shared preferences
     */
    private Context mContext;

    /**
     * Activity required for start the Dialog to alert
     * Google Play Services needed on device
     */
    private Activity mActivity;

    /**
     * Instance of a listener on the object that call this PushToken
     */

    private PushTokenListener mListener;

    /**
     * PrefsManager instance to manage the preferences
     */

    private PrefsManager mPrefsManager;

    /**
     * Public constructor, receives the Activity object
     * and the listener (this) that will be called
     * once the process finished
     */
    public PushToken(final Activity activity, PushTokenListener listener) {
        // The application context is kept for preferences and GCM, while the Activity is kept only
        // to host the Play Services error dialog.
        mContext = activity.getApplicationContext();
        mActivity = activity;
        mListener = listener;
        mPrefsManager = new PrefsManager(mContext);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     * If it doesn't, display a dialog that allows users
     * to download the APK from the Google Play Store or enable it
     * in the device's system settings.
     */
    private boolean checkPlayServices() {

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The dialog is shown over mActivity, so this must run while that Activity is on
                // screen and on the main thread.
                GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Returns the registration id stored in the preferences if there is one
     * for this app version.
     * Otherwise, when Google Play Services are available, looks up the id and
     * starts a background registration if no valid id is found.
     */

    public String getRegistrationIdIfPossible() {
        // If Play Services are unavailable and nothing is stored, callers get back this single
        // space rather than an empty string.
        mRegistrationId = " ";

        Log.i(TAG, "getRegistrationIdIfPossible()" + " - " + mRegistrationId);

        /**
         * Try to get the id from the preferences if available
         */
        if (mPrefsManager.containsPref(PUSH_NOTIFICATION_ANDROID_ID)) {
            // getRegistrationId gives "" for an id stored on another app version.
            String savedRegistrationId = getRegistrationId(mContext);

            /**
             * If we have information in shared preferences, obtained on this
             * app version, use that as the registrationId
             */
            if (savedRegistrationId != null && !savedRegistrationId.isEmpty()) {
                Log.d(TAG, "getRegistrationIdIfPossible()" + " - " + savedRegistrationId);
                return savedRegistrationId;
            }
        }

        if (checkPlayServices()) {
            mGcm = GoogleCloudMessaging.getInstance(mContext);
            mRegistrationId = getRegistrationId(mContext);
            Log.d(TAG, "getRegistrationIdIfPossible()" + " - " + mRegistrationId);

            // An empty result means registration has only been started, so the real id arrives
            // later through PushTokenListener and not as this return value.
            if (mRegistrationId.isEmpty()) {
                registerInBackground();
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }

        return mRegistrationId;
    }

    /**
     * Gets the current registration ID for application to contact with the gcm servers
     * If the registration ID is not found or the app version changed, returns an empty
     * string so the application will know that it has to register in the background.
     */

    private String getRegistrationId(Context context) {
        Log.i(TAG, "getRegistrationId()" + " - ");

        String registrationId = mPrefsManager.getString(PUSH_NOTIFICATION_ANDROID_ID);

        if (registrationId.isEmpty()) {
            Log.i(TAG, "getRegistrationId()" + " - " + "Registration not found.");
            return "";
        }

        // Check if app was updated; if so, the stored registration ID is not used
        // since it is not guaranteed to work with the new app version.

        int registeredVersion = mPrefsManager.getInteger(PROPERTY_APP_VERSION, Integer.MIN_VALUE);

        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.w(TAG, "getRegistrationId()" + " - " + "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            FlurryAgent.onError(TAG + ":" + "getAppVersion()", e.getMessage(), e);
            // This can only happen if the app's own package is not found, so it is rethrown
            // unchecked after being reported to Flurry.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        Log.w(TAG, "registerInBackground()" + " - ");

        // Runs on a background thread because register() performs network I/O.
        new RegisterInBackgroundTask().execute(null, null, null);
    }

    /**
     * Stores the registration ID and app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        int appVersion = getAppVersion(context);
        Log.i(TAG, "storeRegistrationId()" + " - " + "regId on app version " + appVersion);

        // The id and the version code are written together so that getRegistrationId accepts the
        // id only for the version it was obtained on.
        mPrefsManager.setPref(PUSH_NOTIFICATION_ANDROID_ID, regId);
        mPrefsManager.setPref(PROPERTY_APP_VERSION, appVersion);

    }

    /**
     * Async task created to register in the Google Cloud Services
     * and store the registration id in the {@code SharedPreferences}
     */

    private class RegisterInBackgroundTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String msg = "";
            try {
                if (mGcm == null) {
                    mGcm = GoogleCloudMessaging.getInstance(mContext);
                }
                // On IOException this assignment is skipped, so the field keeps its earlier value,
                // which is "" when started from getRegistrationIdIfPossible.
                mRegistrationId = mGcm.register(SENDER_ID);
                msg = "Device registered, registration ID=" + mRegistrationId;

                // Persist the regID - no need to register again.
                storeRegistrationId(mContext, mRegistrationId);
            } catch (IOException ex) {
                FlurryAgent.onError(TAG + ":" + "RegisterInBackgroundTask()", ex.getMessage(), ex);
                msg = "Error :" + ex.getMessage();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            Log.i(TAG, "Msg: " + msg);
            // Runs on the main thread and is called after both success and failure, so the
            // listener may receive an empty id.
            mListener.onRegistrationToken(mRegistrationId);
        }

    }

}
