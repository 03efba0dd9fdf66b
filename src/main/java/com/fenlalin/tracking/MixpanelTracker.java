/*
 * Wraps a MixpanelAPI instance and a PrefsManager so that events and people-profile updates carry
 * values the app has stored in its preferences. track() builds each event's JSON properties from
 * the stored email, the stored server user id, the referring domain when one is set, and a fixed
 * platform value, and then adds the caller's entries. updatePeopleProperties() and registerPush()
 * copy stored preferences onto the Mixpanel people profile. trackInitial() and the other thin
 * wrappers pass straight through to MixpanelAPI.
 */
package com.fenlalin.tracking;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.fenlalin.preferences.PrefsManager;

import java.util.AbstractMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelTracker {

	private static final String TAG = MixpanelTracker.class.getSimpleName();
	private MixpanelAPI mMixpanel;	
	private PrefsManager prefsManager;

	public MixpanelTracker(Context context) {
		mMixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
		prefsManager = new PrefsManager(context);
	}
	
	public void alias(String newID, String currentID) {
		Log.i(TAG, "alias() - Alias: " + newID + " Original: " + currentID);
		mMixpanel.alias(newID, currentID);
	}
	
	public void identify(String distincId) {
		mMixpanel.identify(distincId);
	}
	

	/**
	 * Stored values are read again on each call, so an email saved after construction appears on
	 * the next event.
	 */
	public void track(String eventName, AbstractMap.SimpleEntry<String, String>... properties) {
		JSONObject prop = new JSONObject();
		Log.i(TAG, "track() - EventName: " + eventName);		
		String  serverId = prefsManager.getString(MixpanelConstants.MIXPANEL_USER_ID);
		
		Log.d(TAG, "track() - LocalMixpanelID: " + mMixpanel.getDistinctId() + " ServerId: " + serverId);
		
		try {
			String email = prefsManager.getString("email");
			prop.put(MixpanelConstants.EMAIL, email);
			prop.put(MixpanelConstants.MIXPANEL_USER_ID, serverId);			
			String referring_domain = prefsManager
					.getString("initial_referring_domain");			
			// An empty stored domain leaves the key out of the event entirely.
			if (!referring_domain.equals(""))
				prop.put(MixpanelConstants.INITIAL_REFERRING_DOMAIN,
						referring_domain);
			prop.put(MixpanelConstants.PLATFORM, MixpanelConstants.MOBILE);
			
			// Caller entries are put after the defaults, so a repeated key replaces the default
			// value; for example, passing SimpleEntry("Platform", "Android") sends Android instead
			// of Mobile.
			for (AbstractMap.SimpleEntry<String, String> property : properties) {
				prop.put(property.getKey(), property.getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			FlurryAgent.onError(TAG + "track(): " + eventName,
					"JSONException", e.getMessage());
		}
		mMixpanel.track(eventName, prop);
	}
	
	public String getDistinctId() {
		return mMixpanel.getDistinctId();
	}

	public void flush(){
		mMixpanel.flush();
	}
	
	public void trackInitial(String eventName) {
		Log.i(TAG, "trackInitial() - EventName: " + eventName + " LocalId: " + mMixpanel.getDistinctId());		
		// Sends no properties at all, so the email, user id and platform values that track() adds
		// are absent from this event.
		mMixpanel.track(eventName, null);
	}

	public MixpanelAPI.People getPeople() {
		return mMixpanel.getPeople();
	}

	public void setPeopleProperty(String propertyName, String value) {
		mMixpanel.getPeople().set(propertyName, value);		
	}
	
	public void updatePeopleProperties() {

		Log.i(TAG, "updatePeopleProperties() - ");

		// Nothing is written unless a non-empty email is stored, so a profile with no email gets
		// no preference properties.
		if (!prefsManager
				.getString("email").equals("")) {
			
			setPeopleProperty(
					MixpanelConstants.RECEIVE_ALERTS,
					prefsManager.getString("receive_emails"));
			
			setPeopleProperty(MixpanelConstants.MAX_RENT, prefsManager
					.getString("max_rent"));
			
			setPeopleProperty(MixpanelConstants.MIN_RENT, prefsManager
					.getString("min_rent"));
			
			setPeopleProperty(MixpanelConstants.MIN_SIZE, prefsManager
					.getString("min_size"));
			
			setPeopleProperty(MixpanelConstants.MIN_ROOMS, prefsManager
					.getString("min_rooms"));

			setPeopleProperty(MixpanelConstants.APARTMENT, prefsManager
					.getString("wants_apartment"));
			
			setPeopleProperty(MixpanelConstants.ROOM, prefsManager
					.getString("wants_room"));

			setPeopleProperty(MixpanelConstants.COTTAGE, prefsManager
					.getString("wants_cottage"));

			setPeopleProperty(MixpanelConstants.MIXED, prefsManager
					.getString("wants_mixed"));
			
			setPeopleProperty(MixpanelConstants.SHOW_PROFILE, prefsManager
					.getString("is_visible"));
			
			String description = prefsManager
					.getString("description_text");
			
			setDescription(description);
		}	
	}

	private void setDescription(String description) {
		// A null or empty description gives "False"; any other text, even a single space, gives
		// "True".
		if (description == null || description.isEmpty())
			setPeopleProperty(MixpanelConstants.HAS_PROFILE_DESCRIPTION, MixpanelConstants.FALSE);
		else 
			setPeopleProperty(MixpanelConstants.HAS_PROFILE_DESCRIPTION, MixpanelConstants.TRUE);
		
	}

	public void incrementPeopleProperty(String propertyName) {
		// Each call adds exactly 1, so two calls raise the counter by 2.
		mMixpanel.getPeople().increment(propertyName, 1.0);
	}

	public void registerPush() {
		Log.i(TAG, "registerPush() - ");
		String registrationId = prefsManager.getString("android_registration_id");
		MixpanelAPI.People people = mMixpanel.getPeople();
		// Hands the stored push registration id to the Mixpanel people profile as read, without
		// checking whether it is empty.
		people.setPushRegistrationId(registrationId);
	}


}
