/*
 * Wraps one private shared-preferences file with typed setters and getters, and with bulk methods
 * that turn "True"/"False" argument strings into the stored forms the app reads back. Every setter
 * opens its own editor and commits at once, so each key is written separately and synchronously.
 * Bulk updates are therefore a series of such writes, not one batch. Getters fall back to "",
 * false, 0 or a caller-supplied default when a key is absent.
 */
package com.fenlalin.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {

	/**
	 * Set once in the constructor; the getters still check it for null before use.
	 */
	private SharedPreferences mSharedpreferences;

	public PrefsManager(Context context) {
		this.mSharedpreferences = context.getSharedPreferences(PreferencesManagerConstants.PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * commit writes to disk before returning, unlike apply; its boolean result is not checked
	 * here.
	 */
	public void setPref(String key, String value) {
		SharedPreferences.Editor editor = this.mSharedpreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void setPref(String key, boolean value) {
		SharedPreferences.Editor editor = this.mSharedpreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

    /**
     * int and long values go into separate typed slots, so getInteger and getLong must match the
     * type that was stored.
     */
    public void setPref(String key, int value) {
        SharedPreferences.Editor editor = this.mSharedpreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void setPref(String key, long value) {
        SharedPreferences.Editor editor = this.mSharedpreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

	public boolean containsPref(String key) {
		return (this.mSharedpreferences != null) ? this.mSharedpreferences.contains(key) : false;
	}

	/**
	 * Returns "" rather than null for a missing key, which callers such as AlertHelper rely on
	 * when they call isEmpty or equals on the result.
	 */
	public String getString(String key) {
		return (this.mSharedpreferences != null) ? this.mSharedpreferences.getString(key, "") : "";
	}

	public boolean getBoolean(String key) {
		return (this.mSharedpreferences != null) ? this.mSharedpreferences.getBoolean(key, false) : false;
	}

    public long getLong(String key) {
        return (this.mSharedpreferences != null) ? this.mSharedpreferences.getLong(key, 0) : 0;
    }

	/**
	 * Only this getter takes a default from the caller; the others fix theirs at false, 0 or "".
	 */
	public int getInteger(String key, int defaultValue) {
		return (this.mSharedpreferences != null) ? this.mSharedpreferences.getInt(key, defaultValue) : defaultValue;
	}

	/**
	 * Each flag argument must be non-null, since equals is called on it. Any value other than
	 * exactly "True", including "true", counts as false.
	 */
	public void updateProfileInfo(String profile_url, String profile_key, String image_url, String description_text, String is_visible, String is_non_smoker, String has_permanent_employment, String has_no_pets, String has_references) {
		setPref(PreferencesManagerConstants.PROFILE_URL, profile_url);
		setPref(PreferencesManagerConstants.PROFILE_KEY, profile_key);
		setPref(PreferencesManagerConstants.PROFILE_IMAGE_URL, image_url);
		setPref(PreferencesManagerConstants.PROFILE_DESCRIPTION_TEXT, description_text);
		// Visibility keeps the "True"/"False" form, while the four flags after it become "on" or
		// the empty string.
		if (is_visible.equals("True")) {
			setPref(PreferencesManagerConstants.PROFILE_VISIBLE, "True");
		} else {
			setPref(PreferencesManagerConstants.PROFILE_VISIBLE, "False");
		}
		if (is_non_smoker.equals("True")) {
			setPref(PreferencesManagerConstants.PROFILE_SMOKER, "on");
		} else {
			setPref(PreferencesManagerConstants.PROFILE_SMOKER, "");
		}
		if (has_permanent_employment.equals("True")) {
			setPref(PreferencesManagerConstants.PROFILE_EMPLOYMENT, "on");
		} else {
			setPref(PreferencesManagerConstants.PROFILE_EMPLOYMENT, "");
		}
		if (has_no_pets.equals("True")) {
			setPref(PreferencesManagerConstants.PROFILE_PETS, "on");
		} else {
			setPref(PreferencesManagerConstants.PROFILE_PETS, "");
		}
		if (has_references.equals("True")) {
			setPref(PreferencesManagerConstants.PROFILE_REFERENCES, "on");
		} else {
			setPref(PreferencesManagerConstants.PROFILE_REFERENCES, "");
		}
	}

    /**
     * Every flag argument must be non-null. Unlike updateProfileInfo, a flag is written only when
     * it is exactly "True" or "False"; any other value leaves the stored setting as it was.
     */
    public void updateUserPreferences(String wants_email_notifications, String wants_push_notifications, String max_rent, String min_rent, String min_size, String min_rooms, String wants_apartments, String wants_room, String wants_cottage, String wants_mixed, String application_text, String is_zone_1, String is_zone_2, String is_zone_3, String is_zone_4, String wants_short_term, String wants_only_with_photos, String wants_only_with_rent_info, String properties_day) {

		if (wants_email_notifications.equals("True")) {
			setPref(PreferencesManagerConstants.EMAIL_NOTIFICATIONS_ENABLED, "on");
		} else if (wants_email_notifications.equals("False")) {
			setPref(PreferencesManagerConstants.EMAIL_NOTIFICATIONS_ENABLED, "");
		}
        if (wants_push_notifications.equals("True")) {
            setPref(PreferencesManagerConstants.PUSH_NOTIFICATIONS_ENABLED, "on");
        } else if (wants_push_notifications.equals("False")) {
            setPref(PreferencesManagerConstants.PUSH_NOTIFICATIONS_ENABLED, "");
        }
		// Text, rent, size, room and per-day values are stored as given, without parsing.
		setPref(PreferencesManagerConstants.APPLICATION_TEXT, application_text);
		setPref(PreferencesManagerConstants.MAX_RENT, max_rent);
		// min_rent "-1" is saved as "", while "4000" is saved as "4000"; min_size and min_rooms
		// below follow the same rule.
		setPref(PreferencesManagerConstants.MIN_RENT, min_rent.equals(PreferencesManagerConstants.BACKEND_MIN_DEFAULT_VALUE) ? "" : min_rent);
		setPref(PreferencesManagerConstants.MIN_SIZE, min_size.equals(PreferencesManagerConstants.BACKEND_MIN_DEFAULT_VALUE) ? "" : min_size);
		setPref(PreferencesManagerConstants.MIN_ROOMS, min_rooms.equals(PreferencesManagerConstants.BACKEND_MIN_DEFAULT_VALUE) ? "" : min_rooms);
		setPref(PreferencesManagerConstants.PROPERTIES_DAY, properties_day);

        // Example: wants_apartments "True" stores "on", "False" stores "", and "yes" changes
        // nothing.
        if (wants_apartments.equals("True")) {
			setPref(PreferencesManagerConstants.APARTMENT, "on");
		} else if (wants_apartments.equals("False")) {
			setPref(PreferencesManagerConstants.APARTMENT, "");
		}
		if (wants_room.equals("True")) {
			setPref(PreferencesManagerConstants.ROOM, "on");
		} else if (wants_room.equals("False")) {
			setPref(PreferencesManagerConstants.ROOM, "");
		}
		if (wants_cottage.equals("True")) {
			setPref(PreferencesManagerConstants.COTTAGE, "on");
		} else if (wants_cottage.equals("False")) {
			setPref(PreferencesManagerConstants.COTTAGE, "");
		}
		if (wants_mixed.equals("True")) {
			setPref(PreferencesManagerConstants.MIXED, "on");
		} else if (wants_mixed.equals("False")) {
			setPref(PreferencesManagerConstants.MIXED, "");
		}
		if (is_zone_1.equals("True")) {
			setPref(PreferencesManagerConstants.IN_CITY, "on");
		} else if (is_zone_1.equals("False")) {
			setPref(PreferencesManagerConstants.IN_CITY, "");
		}
		if (is_zone_2.equals("True")) {
			setPref(PreferencesManagerConstants.CLOSE_CITY, "on");
		} else if (is_zone_2.equals("False")) {
			setPref(PreferencesManagerConstants.CLOSE_CITY, "");
		}
		if (is_zone_3.equals("True")) {
			setPref(PreferencesManagerConstants.FAR_CITY, "on");
		} else if (is_zone_3.equals("False")) {
			setPref(PreferencesManagerConstants.FAR_CITY, "");
		}
		if (is_zone_4.equals("True")) {
			setPref(PreferencesManagerConstants.VERY_FAR_CITY, "on");
		} else if (is_zone_4.equals("False")) {
			setPref(PreferencesManagerConstants.VERY_FAR_CITY, "");
		}
		if (wants_short_term.equals("True")) {
			setPref(PreferencesManagerConstants.SHORT_TERM, "on");
		} else if (wants_short_term.equals("False")) {
			setPref(PreferencesManagerConstants.SHORT_TERM, "");
		}
		if (wants_only_with_rent_info.equals("True")) {
			setPref(PreferencesManagerConstants.OPT_OUT_NO_INFO, "on");
		} else if (wants_only_with_rent_info.equals("False")) {
			setPref(PreferencesManagerConstants.OPT_OUT_NO_INFO, "");
		}
		if (wants_only_with_photos.equals("True")) {
			setPref(PreferencesManagerConstants.OPT_OUT_NO_PHOTOS, "on");
		} else if (wants_only_with_photos.equals("False")) {
			setPref(PreferencesManagerConstants.OPT_OUT_NO_PHOTOS, "");
		}
	}

	/**
	 * Stored as a real boolean through the boolean setPref, so read it back only with getBoolean;
	 * reading it with getString throws ClassCastException.
	 */
	public void setVibrationMode(boolean vibrate) {
		setPref(PreferencesManagerConstants.VIBRATION_ENABLED, vibrate);
	}

	/**
	 * Returns false when vibration was never set.
	 */
	public boolean isVibrationActivated() {
		return getBoolean(PreferencesManagerConstants.VIBRATION_ENABLED);
	}

	public void setSoundMode(boolean beep) {
		setPref(PreferencesManagerConstants.SOUND_ENABLED, beep);
	}

	public boolean isSoundActivated() {
		return getBoolean(PreferencesManagerConstants.SOUND_ENABLED);
	}

	/**
	 * Exact, case-sensitive match against "True". A missing key gives "" and so returns false.
	 */
	public boolean isSubscriptionExpired() {
		return getString(PreferencesManagerConstants.IS_SUBSCRIPTION_EXPIRED).equals("True");
	}
}
