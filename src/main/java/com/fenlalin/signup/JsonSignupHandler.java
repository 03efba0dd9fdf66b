/*
 * Parses a signup or login response body as JSON and copies the account, subscription, profile and
 * search settings into preferences. It returns whether every field was read. Each value is fetched
 * with getString, so a single absent key aborts the parse with a JSONException.
 */
package com.fenlalin.signup;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.fenlalin.network.CustomHttpResponse;
import com.fenlalin.preferences.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSignupHandler {

    private static final String TAG = JsonSignupHandler.class.getSimpleName();

    /**
     * Returns true only after all fields are stored and sound and vibration are enabled; a null
     * response or any JSON error yields false.
     */
    public static boolean parseJsonSignupLogin(PrefsManager mPrefManager, CustomHttpResponse response) {
        Log.i(TAG, "parseJsonSignupLogin() - ");
        boolean is_success = false;

        if (response == null)
            is_success = false;
        else {

            // the content holds the secret key, email and phone number, so only its size is logged
            Log.v(TAG, "parseJsonSignupLogin() - Response Content length: " + response.getContent().length());

            try {
                // Throws JSONException if the content is not a JSON object, which lands in the
                // catch with nothing stored.
                JSONObject obj = new JSONObject(response.getContent());
                // The server's secret_key is stored under the user_id preference key, and
                // first_name below is stored under user_name.
                mPrefManager.setPref("user_id", obj.getString("secret_key"));
                mPrefManager.setPref("mixpanel_user_id", obj.getString("mixpanel_user_id"));
                Log.d(TAG, "parseJsonSignupLogin()" + " - " + "MIXPANEL_USER_ID: " + obj.getString("mixpanel_user_id"));
                Log.d(TAG, "parseJsonSignupLogin()" + " - " + "JSON UserID received");
                mPrefManager.setPref("initial_referring_domain", obj.getString("initial_referring_domain"));
                mPrefManager.setPref("subscription_expires_date", obj.getString("subscription_expires_date"));
                mPrefManager.setPref("is_subscription_expired", obj.getString("is_subscription_expired"));
                Log.d(TAG, "parseJsonSignupLogin()" + " - " + "SUBSCRIPTION_EXPIRATION_DATE: " + obj.getString("subscription_expires_date"));
                Log.d(TAG, "parseJsonSignupLogin()" + " - " + "IS_SUBSCRIPTION_EXPIRED: " + obj.getString("is_subscription_expired"));
                mPrefManager.setPref("user_name", obj.getString("first_name"));
                mPrefManager.setPref("email", obj.getString("email"));
                mPrefManager.setPref("phone_number", obj.getString("phone_number"));
                Log.d(TAG, "parseJsonSignupLogin() - CITY: " + obj.getString("city"));
                mPrefManager.setPref("city", obj.getString("city"));

                // Nineteen string values are passed by position, so their order must match the
                // parameter list of updateUserPreferences; swapping two keys here would still
                // compile but save settings in the wrong slots.
                mPrefManager.updateUserPreferences(obj.getString("receive_emails"), obj.getString("receive_push_alerts"),
                        obj.getString("max_rent"), obj.getString("min_rent"), obj.getString("min_size"),
                        obj.getString("min_rooms"), obj.getString("wants_apartment"), obj.getString("wants_room"),
                        obj.getString("wants_cottage"), obj.getString("wants_mixed"), obj.getString("application_text"),
                        obj.getString("wants_zone_1"), obj.getString("wants_zone_2"), obj.getString("wants_zone_3"),
                        obj.getString("wants_zone_4"), obj.getString("wants_short_term"), obj.getString("wants_only_with_photos"),
                        obj.getString("wants_only_with_rent_info"), obj.getString("daily_alerts"));

                // Sound and vibration are turned on after every successful parse.
                mPrefManager.setVibrationMode(true);

                mPrefManager.setSoundMode(true);

                is_success = true;

            } catch (JSONException e) {
                // Writes made before the failing key stay in preferences; for example, if city is
                // missing, user_id through phone_number are already saved while the user settings
                // are not.
                FlurryAgent.onError(TAG + ":" + "onHttpResponse()", e.getMessage(), e);
                Log.e(TAG, "parseJsonSignupLogin()" + " - " + e.getMessage());
                e.printStackTrace();
            }

        }
        return is_success;
    }

}
