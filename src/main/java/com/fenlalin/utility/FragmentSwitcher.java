/*
 * Puts fragments into the contentFrameSet container through the support FragmentManager, using
 * each fragment's class name both to instantiate it and as its tag. Menu positions map to class
 * names through the fragments array. Every switch to a screen other than the profile is followed
 * by removing any FragmentProfile instances. The application-text screen receives a bundle
 * describing the signup mode when the host is a SignupActivity. Other helpers remove a hidden
 * notifications tab and report whether the back stack holds entries.
 */
package com.fenlalin.utility;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.fenlalin.fragments.FragmentProfile;
import com.fenlalin.mobile.R;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.signup.SignupActivity;

import java.util.List;

public class FragmentSwitcher {

	private static final String TAG = FragmentSwitcher.class.getSimpleName();
	private final FragmentManager mSupportFragmentManager;
	private final Activity mActivity;

	/**
	 * Each constant is a fully qualified class name that Fragment.instantiate loads by name, so
	 * renaming or moving a fragment class requires updating its string here.
	 */
	public static final String FRAGMENT_SPLASH = "com.fenlalin.fragments.signup_funnel.FragmentSplash";
	public static final String FRAGMENT_SIGNUP_USER_INFO = "com.fenlalin.fragments.signup_funnel.FragmentSignupUserInfo";
	public static final String FRAGMENT_SIGNUP_PROPERTY_INFO = "com.fenlalin.fragments.signup_funnel.FragmentSignupRentInfo";
	public static final String FRAGMENT_APPLICATION_TEXT = "com.fenlalin.fragments.signup_funnel.FragmentApplicationText";

	public static final String FRAGMENT_LANDING = "com.fenlalin.fragments.signup_funnel.FragmentLanding";

	public static final String FRAGMENT_NAME_HOME = "com.fenlalin.fragments.FragmentHome";
	public static final String FRAGMENT_NAME_PROFILE = "com.fenlalin.fragments.FragmentProfile";
	public static final String FRAGMENT_NAME_PREFERENCES = "com.fenlalin.fragments.FragmentUserPreferences";
	public static final String FRAGMENT_NAME_APPLICATION_TEXT = "com.fenlalin.fragments.signup_funnel.FragmentApplicationText";
	public static final String FRAGMENT_NAME_APPLICATION_INFO = "com.fenlalin.fragments.FragmentApplicationInfo";
	public static final String FRAGMENT_NAME_SETTINGS = "com.fenlalin.fragments.signup_funnel.FragmentSettings";
	public static final String FRAGMENT_MESSAGES = "com.fenlalin.fragments.FragmentMessages";
	public static final String FRAGMENT_NOTIFICATIONS_TAB = "com.fenlalin.fragments.tabs.FragmentNotificationsTab";

	public static final String FRAGMENT_PAYMENT_PAYMENT = "com.fenlalin.fragments.payment_funnel.FragmentPayment";
	public static final String FRAGMENT_PAYMENT_USPS = "com.fenlalin.fragments.payment_funnel.FragmentUsps";

	/**
	 * The array index is the menu position: 0 home, 1 notifications tab, 2 preferences, 3
	 * application info, 4 messages.
	 */
	final String fragments[] = new String[] { FRAGMENT_NAME_HOME,
			FRAGMENT_NOTIFICATIONS_TAB, FRAGMENT_NAME_PREFERENCES,
			FRAGMENT_NAME_APPLICATION_INFO, FRAGMENT_MESSAGES };

	public FragmentSwitcher(FragmentManager mSupportFragmentManager,
			Activity mActivity) {
		this.mSupportFragmentManager = mSupportFragmentManager;
		this.mActivity = mActivity;
	}

	public void setCurrentFragmentByPosition(int position) {

		// A position outside 0 to 4 throws ArrayIndexOutOfBoundsException here, inside the log
		// call, before any check runs.
		Log.i(TAG, "setCurrentFragmentByPosition() - Position: " + position
				+ " FramentLength: " + fragments.length + " FragmentScreen: "
				+ fragments[position]);

		if (fragments[position].equals("header") || fragments[position] == null) {
			Log.d(TAG,
					"setCurrentFragmentByPosition() - fragment not exist or NULL");

		} else {
			setCurrentFragment(fragments[position]);
		}
	}

	public void setCurrentFragment(String fragmentName) {

		Log.i(TAG, "setCurrentFragment() - Fragment: " + fragmentName);

		Bundle b = null;

		// The comparison is by string value, so FRAGMENT_APPLICATION_TEXT, which holds the same
		// class name, also takes this branch.
		if (fragmentName.equals(FRAGMENT_NAME_APPLICATION_TEXT)) {
			if (mActivity != null) {
				if (mActivity instanceof SignupActivity) {

					Log.d(TAG,
							"setCurrentFragment() - ActivityContext: SignupActivity");

					b = new Bundle();
					b.putString("callingActivity", "signup");
					PrefsManager mPrefManager = new PrefsManager(mActivity);
					// "signup_mobile" maps to "mobile", any other non-empty mode maps to "web",
					// and a null or empty mode maps to "unknown".
					if (mPrefManager.getString("signup_mode") != null
							&& !mPrefManager.getString(
									"signup_mode").isEmpty()) {
						if (mPrefManager.getString("signup_mode")
								.equals("signup_mobile")) {
							b.putString("signup_mode", "mobile");
						} else {
							b.putString("signup_mode", "web");
						}
					} else {
						b.putString("signup_mode", "unknown");
					}

				} else {
					Log.d(TAG,
							"setCurrentFragment() - ActivityContext: other");
				}
			} else {			
				Log.i(TAG, "setCurrentFragment() - Fragment: " + fragmentName);
			}
		}

		// The class name is used as the tag, which is how hideNotificationsTab finds the tab
		// later; no back stack entry is added, so Back does not undo these switches.
		FragmentTransaction fragmentTransaction = mSupportFragmentManager
				.beginTransaction();

		if (b != null) {
			fragmentTransaction.replace(
					R.id.contentFrameSet,
					Fragment.instantiate(mActivity, fragmentName, b),
					fragmentName);
		} else {
			fragmentTransaction.replace(R.id.contentFrameSet,
					Fragment.instantiate(mActivity, fragmentName), fragmentName);
		}

		fragmentTransaction.commit();

		// The commit above is only scheduled, so the profile removal is queued after the replace.
		if (!fragmentName.equals(FRAGMENT_NAME_PROFILE)) {
			killFragmentProfile();
		}

	}

	public void killFragmentProfile() {

		Log.i(TAG, "killFragmentProfile()");

		List<Fragment> fragments = mSupportFragmentManager.getFragments();

		if (fragments != null) {

			Log.d(TAG, "killFragmentProfile() - FragmentList: "
					+ fragments.size());

			for (Fragment fragment : fragments) {
				if (fragment instanceof FragmentProfile) {

					Log.d(TAG,
							"killFragmentProfile() - FragmentProfile Found in Fragment Manager");

					// commitAllowingStateLoss lets the removal go through even after the activity
					// has saved its state, with the removal possibly lost on restore.
					mSupportFragmentManager.beginTransaction().remove(fragment)
							.commitAllowingStateLoss();

				}
			}
		}

	}

	public void hideNotificationsTab() {

		// Pending transactions run first, so a replace committed just before is applied before the
		// lookup and the visibility check.
		mSupportFragmentManager.executePendingTransactions();

		Fragment myFragment = mSupportFragmentManager
				.findFragmentByTag(FRAGMENT_NOTIFICATIONS_TAB);

		// The tab is removed only when it exists and is hidden; a visible tab is left in place.
		if ((myFragment != null) && (!myFragment.isVisible())) {

			Log.e(TAG,
					"hideNotificationsTab() - Killing NotificationsTab fragment");

			FragmentTransaction fragmentTransaction = mSupportFragmentManager
					.beginTransaction();
			fragmentTransaction.remove(myFragment).commit();

			// Runs the removal at once instead of leaving it queued.
			mSupportFragmentManager.executePendingTransactions();
		} else {

			Log.w(TAG,
					"hideNotificationsTab() - Fragment NotificationsTab is NULL OR VISIBLE");

		}

	}

	public boolean havePreviousFragmentEntries(boolean isSubscriptionExpired) {

		Log.d(TAG, "havePreviousFragmentEntries() - ");

		String BackEntryTrack;
		boolean flag = false;

		// When the subscription has expired, the method returns false without looking at the back
		// stack.
		if (!isSubscriptionExpired) {

			int BackEntriesTrack = mSupportFragmentManager
					.getBackStackEntryCount();

			if (BackEntriesTrack > 0) {

				Log.d(TAG, "havePreviousFragmentEntries() - BackEntriesTrack: "
						+ BackEntriesTrack);

				// The top entry's name is read only for logging; the result depends solely on the
				// entry count being above zero.
				BackEntryTrack = mSupportFragmentManager
						.getBackStackEntryAt(
								mSupportFragmentManager.getBackStackEntryCount() - 1)
						.getName();

				Log.d(TAG, "havePreviousFragmentEntries() - BackEntryTrack: "
						+ BackEntryTrack);

				flag = true;
			} else {

				Log.w(TAG,
						"havePreviousFragmentEntries() - No entries en the BackStack");

			}
		}

		return flag;
	}

}
