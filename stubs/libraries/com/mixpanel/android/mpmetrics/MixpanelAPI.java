/*
 * Stand-in for the Mixpanel SDK (not loadable here: it needs the unserved Play services). One
 * instance per token; distinct ids, events and the people profile are kept in memory and sent
 * nowhere.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MixpanelAPI {

    private static final String TAG = "MixpanelAPI";
    private static final Map<String, MixpanelAPI> sInstances = new HashMap<>();

    private String mDistinctId = UUID.randomUUID().toString();
    private final People mPeople = new People();

    private MixpanelAPI() {
    }

    /**
     * This stub keys instances by token alone and ignores the context, while the library keys them
     * by token and application context.
     */
    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI instance = sInstances.get(token);
        if (instance == null) {
            instance = new MixpanelAPI();
            sInstances.put(token, instance);
        }
        return instance;
    }

    public void alias(String alias, String original) {
        if (original == null || original.equals(mDistinctId)) {
            mDistinctId = alias;
        }
    }

    public void identify(String distinctId) {
        mDistinctId = distinctId;
    }

    public String getDistinctId() {
        return mDistinctId;
    }

    public void track(String eventName, JSONObject properties) {
        Log.v(TAG, "track() - " + eventName + " " + properties + " by " + mDistinctId);
    }

    public void flush() {
        Log.v(TAG, "flush()");
    }

    public People getPeople() {
        return mPeople;
    }

    /**
     * The people profile of the identified user.
     */
    public class People {

        private String mPeopleDistinctId;
        private final Map<String, Object> mProperties = new HashMap<>();

        public void identify(String distinctId) {
            mPeopleDistinctId = distinctId;
        }

        public String getDistinctId() {
            return mPeopleDistinctId;
        }

        public void set(String property, Object value) {
            mProperties.put(property, value);
        }

        public void increment(String property, double value) {
            Object old = mProperties.get(property);
            double base = old instanceof Number ? ((Number) old).doubleValue() : 0;
            mProperties.put(property, base + value);
        }

        public void setPushRegistrationId(String registrationId) {
            // This stub stores the id as a single string that replaces any earlier one, while the
            // library adds it to the profile's $android_devices list.
            mProperties.put("$android_devices", registrationId);
        }
    }
}
