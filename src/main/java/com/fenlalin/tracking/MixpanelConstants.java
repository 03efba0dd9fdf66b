/*
 * String names for Mixpanel people properties, event names and event property keys, shared by
 * MixpanelTracker and MixpanelHelper so that each name is spelled the same everywhere it is used.
 * CLICKED ends in a space because MixpanelHelper appends a source domain to it to build a
 * per-source counter name. Several values are also used outside a single role: MIXPANEL_USER_ID is
 * both a preference key and an event property key, and TRUE, FALSE and MOBILE serve as property
 * values rather than keys.
 */
package com.fenlalin.tracking;

public class MixpanelConstants {

	// people properties
	public static final String RECEIVE_PUSH_ALERTS_PEOPLE_PROPERTY = "Receive Push Alerts";
	public static final String LOGIN_PEOPLE_PROPERTY = "Login";
	public static final String RECEIVE_EMAIL_ALERTS_PEOPLE_PROPERTY = "Receive email alerts";
	public static final String YOUR_ACCOUNT_PEOPLE_PROPERTY = "Account Set";
	public static final String UPDATED_ANDROID_APPLICATION_TEXT_PEOPLE_PROPERTY = "Updated Android Application Text";
	/**
	 * These two constants have the same strings as QASA_LOGIN and QASA_SIGNUP below, so a people
	 * property and an event written with either pair end up under one name.
	 */
	public static final String QASA_PEOPLE_PROERTY_LOGIN = "Qasa Login";
	public static final String QASA_PEOPLE_PROERTY_SIGNUP = "Qasa Signup";
	public static final String APPLICATION_TEXT_FILLED_PEOPLE_PROPERTY = "Application text filled";
	
	//tracking events
	public static final String CLICKED = "Clicked ";
	public static final String VISIT_USPS = "Visit Usps";
	public static final String VISIT_PAYMENT_WEB = "Visit Payment Web";
	public static final String VISIT_NOTIFICATIONS = "Visit Notifications";
	public static final String START_SIGNED_UP_EVENT_1 = "Start signup 1";
	public static final String START_SIGNED_UP_EVENT_2 = "Start signup 2";	
	public static final String SIGNUP_MOBILE_EVENT = "Signup";
	public static final String LOGGED_IN_MOBILE = "Logged in Mobile";
	public static final String YOUR_ACCOUNT = "Your Account Set";
	/**
	 * MixpanelHelper passes QASA_LOGIN and QASA_SIGNUP as the event name and also as the people
	 * property it increments, so each report adds one event and raises a counter of the same name
	 * by 1.
	 */
	public static final String QASA_LOGIN = "Qasa Login";
	public static final String QASA_SIGNUP = "Qasa Signup";	
	public static final String SETUP_OK = "Setup ok";
	public static final String LOGGED_IN = "Logged in";
	public static final String DISCARD = "Discard";
	public static final String APPLICATION_TEXT_SIGNUP = "Application Text Signup";

	public static final String APPLY = "Apply";
	public static final String UPDATED_PROFILE = "Updated Profile";
	public static final String MESSAGE_TYPE_ALERT_EVENT_PROPERTY = "Message Type";

	public static final String MESSAGE_TYPE_ALERT_EVENT_PROPERTY_VALUE = "Rental Alert";
	public static final String RENTAL_RECEIVED_LOCKED_EVENT_PROPERTY = "Rental Locked";
	public static final String HAS_PROFILE_PHOTO = "Has Profile Photo";
	public static final String HAS_PROFILE_DESCRIPTION = "Has Profile Description";	
	public static final String RENEW = "Renew";
	public static final String FIRST_OPEN_EVENT = "First Open";
	public static final String RENEWED = "Renewed";
	public static final String APPLIED = "Applied";	

	// properties' keys
	public static final String EMAIL = "Email";
	public static final String STATUS = "Status";
	public static final String URL = "Url";
	/**
	 * MAX_RENT, MIN_RENT, MIN_SIZE and MIN_ROOMS name the people properties that
	 * updatePeopleProperties fills from the max_rent, min_rent, min_size and min_rooms
	 * preferences.
	 */
	public static final String MAX_RENT = "Max Rent";
	public static final String MIN_RENT = "Min Rent";
	public static final String MIN_SIZE = "Min Size";
	public static final String MIN_ROOMS = "Min Rooms";
	public static final String SOURCE = "Source";
	public static final String PLATFORM = "Platform";
	public static final String ANDROID = "Android";
	/**
	 * MixpanelTracker.track puts MOBILE as the value under PLATFORM on every event it sends.
	 */
	public static final String MOBILE = "Mobile";
	/**
	 * TRUE and FALSE are the text values written to HAS_PROFILE_DESCRIPTION, not booleans.
	 */
	public static final String TRUE = "True";
	public static final String FALSE = "False";
	public static final String REVIEW_POPUP = "Review Popup";
	public static final String REVIEW_CLICK = "Review Click";
	public static final String REVIEW_CLOSE = "Review Close";
	public static final String REVIEW_DATE = "Review Date";
	public static final String MOBILE_DELIVERED = "Mobile Delivered";
	public static final String MOBILE_TIP_OPENED = "Mobile Tip Opened";
	public static final String MOBILE_DELIVERED_PAYMENT = "Mobile Payment Performed Received";
	public static final String SETUP_MOBILE_OK = "Setup ok Mobile";
	public static final String CHECKED_MOBILE_PROPERTIES = "Checked Mobile Properties";
	/**
	 * reportSeePropertyToMixPanel sets this and LAST_SEE_PROPERTY_DATE in the same call, each with
	 * a timestamp in the yyyy/MM/dd HH:mm:ss format.
	 */
	public static final String LAST_MOBILE_SEE_PROPERTY_DATE = "Last Mobile See Property Date";
	public static final String SEE_PROPERTY = "See Property";
	public static final String UPDATED_APPLICATION_INFO = "Updated Application Info";
	public static final String SHOW_PROFILE = "Show Profile";
	/**
	 * These four names receive the wants_apartment, wants_room, wants_cottage and wants_mixed
	 * preference strings unchanged.
	 */
	public static final String APARTMENT = "Wants Apartment";
	public static final String ROOM = "Wants Room";
	public static final String COTTAGE = "Wants Cottage";
	public static final String MIXED = "Wants Mixed";	
	public static final String UPDATED_APPLICATION_TEXT = "Updated Application Text";
	/**
	 * CHECKED_PROPERTIES and CHECKED_MOBILE_PROPERTIES each rise by 1 on every reported property
	 * view.
	 */
	public static final String CHECKED_PROPERTIES = "Checked Properties";
	/**
	 * Used both as the preference key that track() reads the server-side user id from and as the
	 * event property name that id is sent under.
	 */
	public static final String MIXPANEL_USER_ID = "mixpanel_user_id";
	public static final String LAST_SEE_PROPERTY_DATE = "Last See Property Date";
	/**
	 * track() adds this key only when the stored initial_referring_domain preference is not empty.
	 */
	public static final String INITIAL_REFERRING_DOMAIN = "Initial Referring Domain";
	public static final String UPDATED_PREFERENCES = "Updated Preferences";
	/**
	 * Holds the value of the receive_emails preference on the people profile.
	 */
	public static final String RECEIVE_ALERTS = "Receive Alerts";

}
