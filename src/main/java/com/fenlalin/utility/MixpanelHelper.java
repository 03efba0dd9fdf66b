/*
 * Static helpers that report a visited URL to Mixpanel through a passed MixpanelTracker. Each
 * event is tagged with the URL and with the domain that UtilityHelper.getDomainName extracts, and
 * people-profile counters or dates are then updated to match.
 */
package com.fenlalin.utility;

import com.fenlalin.tracking.MixpanelConstants;
import com.fenlalin.tracking.MixpanelTracker;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Calendar;
import java.util.Date;

public class MixpanelHelper {
	

	/**
	 * HH gives a 24-hour clock, so 2:05:09 PM is written as 14:05:09.
	 */
	private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

	public static void reportQasaSignup(String url, MixpanelTracker mMixpanelTracker){
		String source = UtilityHelper.getDomainName(url);
		mMixpanelTracker.track(MixpanelConstants.QASA_SIGNUP, new AbstractMap.SimpleEntry<String, String>(MixpanelConstants.URL, url),new AbstractMap.SimpleEntry<String, String>(MixpanelConstants.SOURCE,source));
		// The event is sent first and the same-named counter is raised by 1 afterwards.
		mMixpanelTracker.incrementPeopleProperty(MixpanelConstants.QASA_SIGNUP);
	}
	
	public static void reportQasaLogin(String url, MixpanelTracker mMixpanelTracker){
		String source = UtilityHelper.getDomainName(url);
		mMixpanelTracker.track(MixpanelConstants.QASA_LOGIN, new AbstractMap.SimpleEntry<String, String>(MixpanelConstants.URL, url),new AbstractMap.SimpleEntry<String, String>(MixpanelConstants.SOURCE,source));
		mMixpanelTracker.incrementPeopleProperty(MixpanelConstants.QASA_LOGIN);
	}
	
	public static void reportSeePropertyToMixPanel(String url, MixpanelTracker mMixpanelTracker){
		String source = UtilityHelper.getDomainName(url);
		mMixpanelTracker.track(MixpanelConstants.SEE_PROPERTY, new AbstractMap.SimpleEntry<String, String>(MixpanelConstants.URL, url),new AbstractMap.SimpleEntry<String, String>(MixpanelConstants.SOURCE,source));			
		// now() is called once per property, so the two stored timestamps can differ by a second
		// if the clock ticks between the calls.
		mMixpanelTracker.setPeopleProperty(MixpanelConstants.LAST_SEE_PROPERTY_DATE, now());
		mMixpanelTracker.setPeopleProperty(MixpanelConstants.LAST_MOBILE_SEE_PROPERTY_DATE, now());
		mMixpanelTracker.incrementPeopleProperty(MixpanelConstants.CHECKED_PROPERTIES);
		mMixpanelTracker.incrementPeopleProperty(MixpanelConstants.CHECKED_MOBILE_PROPERTIES);
		// CLICKED ends in a space, so a source of example.com raises a counter named "Clicked
		// example.com".
		mMixpanelTracker.incrementPeopleProperty(MixpanelConstants.CLICKED + source);
	}

	private static String now() {
		Date now = Calendar.getInstance().getTime();
		// A new formatter is built on each call, using the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		return sdf.format(now);
	}
}
