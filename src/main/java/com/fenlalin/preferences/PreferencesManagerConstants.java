/*
 * Holds the string keys under which user settings, profile data, login state and alert counters
 * are kept in one shared-preferences file. It also holds a few literal values that are compared
 * against incoming data. PrefsManager and AlertHelper read and write through these names, so
 * changing a value here leaves data already saved under the old key unreachable.
 */
package com.fenlalin.preferences;

public class PreferencesManagerConstants {
	public static final String USER_REGISTRATION_ID = "user_id";
	/**
	 * Name of the preferences file itself, not a key within it; PrefsManager passes it to
	 * getSharedPreferences in private mode.
	 */
	public static final String PREFERENCES = "user_preferences";
	public static final String EMAIL_NOTIFICATIONS_ENABLED = "receive_emails";
	public static final String PUSH_NOTIFICATIONS_ENABLED = "receive_push_alerts";
	public static final String APP_VERSION_GREATER_THAN_1_6 = "app_version_greater_than_1_6";
	/**
	 * PrefsManager.updateUserPreferences stores this and the other wants_ and zone flags as "on"
	 * or as the empty string.
	 */
	public static final String APARTMENT = "wants_apartment";
	public static final String ROOM = "wants_room";
	public static final String COTTAGE = "wants_cottage";
	public static final String MIXED = "wants_mixed";
	public static final String SHORT_TERM = "wants_short_term";
	public static final String OPT_OUT_NO_PHOTOS = "wants_only_with_photos";
	public static final String OPT_OUT_NO_INFO = "wants_only_with_rent_info";
	public static final String IN_CITY = "wants_zone_1";
	public static final String CLOSE_CITY = "wants_zone_2";
	public static final String FAR_CITY = "wants_zone_3";
	public static final String VERY_FAR_CITY = "wants_zone_4";
	/**
	 * These three, with MAX_RENT, hold strings as received. A min value equal to
	 * BACKEND_MIN_DEFAULT_VALUE is stored as empty instead.
	 */
	public static final String MIN_ROOMS = "min_rooms";
	public static final String MAX_RENT = "max_rent";
	public static final String MIN_RENT = "min_rent";
	public static final String MIN_SIZE = "min_size";
	public static final String USER_EMAIL = "user_email";
	public static final String USER_NAME = "user_name";
	/**
	 * Unlike most keys here, this one and SOUND_ENABLED hold booleans, not strings.
	 */
	public static final String VIBRATION_ENABLED = "vibrationEnabled";
	public static final String SOUND_ENABLED = "soundEnabled";
	public static final String RANDOM_USER_ID = "random_user_id";
	public static final String APP_OPENED = "opened";
	public static final String SAMTRYGG_PASS = "samtrygg_pass";

	public static final String PROFILE_URL = "profile_url";
	public static final String PROFILE_KEY = "profile_key";
	public static final String PROFILE_IMAGE_URL = "profile_key";
	public static final String PROFILE_DESCRIPTION_TEXT = "description_text";
	/**
	 * Stored as "True" or "False", while the four profile flags below it use "on" or the empty
	 * string.
	 */
	public static final String PROFILE_VISIBLE = "is_visible";
	public static final String PROFILE_SMOKER = "is_non_smoker";
	public static final String PROFILE_EMPLOYMENT = "has_permanent_employment";
	public static final String PROFILE_PETS = "has_no_pets";
	public static final String PROFILE_REFERENCES = "has_references";
	public static final String APPLICATION_TEXT = "application_text";

	public static final String QASA_LOGIN = "qasa_login";
	public static final String QASA_PASS = "qasa_pass";
	public static final String USER_CODE = "user_code";
	/**
	 * Read by PrefsManager.isSubscriptionExpired, which matches only the exact string "True".
	 */
	public static final String IS_SUBSCRIPTION_EXPIRED = "is_subscription_expired";
	public static final String SIGNED_UP_LOGIN_COMPLETED = "signed_up_completed";
	public static final String USER_IDENTIFIER_SET = "user_identifier_set";
	public static final String MIXPANEL_DISTINCT_ID = "mixpanel_distinct_id";
	public static final String MIXPANEL_USER_ID = "mixpanel_user_id";
	public static final String SIGNUP_MODE = "signup_mode";
	public static final String SIGNUP_MODE_WEB = "signup_web";
	public static final String SIGNUP_MODE_MOBILE = "signup_mobile";
	public static final String QASA_SIGNUP_STATUS = "qasa_signup_status";
	public static final String QASA_SIGNUP_ATTEMPT_ACCESS = "qasa_signup_attempt_access";
	public static final String QASA_LOGIN_ATTEMPT_ACCESS = "qasa_login_attempt_access";
	/**
	 * AlertHelper only logs this value when it checks the alerts lock.
	 */
	public static final String SUBSCRIPTION_EXPIRATION_DATE = "subscription_expires_date";
	public static final String QASA_FIRST_ACCESS = "qasa_first_access";
	public static final String INITIAL_REFERRING_DOMAIN = "initial_referring_domain";
	public static final String BACKEND_USER_ID_KEY = "secret_key";
	/**
	 * A value rather than a key: when "-1" arrives for min rent, size or rooms, it is saved as the
	 * empty string.
	 */
	public static final String BACKEND_MIN_DEFAULT_VALUE = "-1";

	public static final String FIRST_NAME = "first_name";
	public static final String PHONE = "phone_number";
	public static final String EMAIL = "email";
	public static final String SIGNUP_MAX_RENT_DIALOG_SHOWED = "signup_max_rent_dialog_showed";

	// Paid Alerts
	public static final String ALERTS_RECEIVED = "alerts_received";
	public static final String ALERTS_OPENED = "alerts_received";
	public static final String MAX_ALERTS_RECEIVED = "max_alerts_received";
    public static final String CITY = "city";
	/**
	 * Stored by updateUserPreferences unchanged from its properties_day argument.
	 */
	public static final String PROPERTIES_DAY = "daily_alerts";
	public static final String PUSH_NOTIFICATON_ID = "push_notification_id";
	/**
	 * Holds "true" or "false" as written by AlertHelper.setAlertsLocked, and nothing until the
	 * first write.
	 */
	public static final String ALERTS_LOCKED = "alerts_locked";

}
