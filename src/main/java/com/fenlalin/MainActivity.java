/*
 * Builds the toolbar, the preferences, the tracker and the fragment switcher, then sends the
 * starting intent through openScreenFor to choose a screen name. Later intents delivered to the
 * running activity take the same path. Every screen change ends in show, whether it comes from a
 * notification, a menu item, a fragment callback or back. show records the name in mScreen, has
 * FragmentSwitcher swap the fragment and invalidates the menu. onCreateOptionsMenu and
 * onBackPressed both decide from mScreen, so it must be set before either runs. The one tracker
 * made in onCreate is handed to the fragments and flushed in onDestroy.
 */
package com.fenlalin;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.fenlalin.fragments.FragmentApplicationInfo;
import com.fenlalin.fragments.FragmentHome;
import com.fenlalin.fragments.FragmentMessages;
import com.fenlalin.fragments.FragmentProfile;
import com.fenlalin.fragments.FragmentUserPreferences;
import com.fenlalin.fragments.payment_funnel.FragmentUsps;
import com.fenlalin.fragments.signup_funnel.FragmentSettings;
import com.fenlalin.fragments.tabs.FragmentLayoutList;
import com.fenlalin.mobile.R;
import com.fenlalin.network.HttpClient;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.rating.AppRater;
import com.fenlalin.tracking.MixpanelConstants;
import com.fenlalin.tracking.MixpanelEventsTracker;
import com.fenlalin.tracking.MixpanelTracker;
import com.fenlalin.utility.FragmentSwitcher;
import com.fenlalin.utility.UtilityHelper;
import com.fenlalin.webview.WebViewCreator;

import java.util.Arrays;
import java.util.List;

/**
 * The main screen of a registered user. It hosts Home and the screens reached from it, answers
 * their callbacks, and opens the alerts or the tips when started from a notification tap. While
 * the subscription has expired only Home, with its Renew button, is offered.
 */
public class MainActivity extends AppCompatActivity implements
        MixpanelEventsTracker,
        FragmentHome.OnHomeListener,
        FragmentLayoutList.OnFragmentInteractionListener,
        FragmentUsps.OnFragmentInteractionListener,
        FragmentUserPreferences.OnFragmentInteractionListener,
        FragmentSettings.OnFragmentInteractionListener,
        FragmentApplicationInfo.OnFragmentInteractionListener,
        FragmentMessages.OnFragmentInteractionListener,
        FragmentProfile.OnFragmentInteractionListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * The screens that offer the main menu. The other screens' fragments hide its settings item
     * and invalidate the menu whenever they find it, so they get no main menu at all.
     */
    private static final List<String> SCREENS_WITH_MENU = Arrays.asList(FragmentSwitcher.FRAGMENT_NAME_HOME,
            FragmentSwitcher.FRAGMENT_NAME_PROFILE, FragmentSwitcher.FRAGMENT_NOTIFICATIONS_TAB);

    private FragmentSwitcher mFragmentSwitcher;
    private MixpanelTracker mMixpanelTracker;
    private PrefsManager mPrefsManager;
    /**
     * Name last passed to show; it is null only until the first show in onCreate. The menu and
     * back decisions read it, so it must change together with the fragment the switcher shows.
     */
    private String mScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white_solid));
        setSupportActionBar(toolbar);

        // All three must exist before openScreenFor below, which reads the preferences, may call
        // registerPush on the tracker, and hands the chosen name to the switcher through show.
        mPrefsManager = new PrefsManager(this);
        mMixpanelTracker = new MixpanelTracker(getApplicationContext());
        mFragmentSwitcher = new FragmentSwitcher(getSupportFragmentManager(), this);

        openScreenFor(getIntent());
    }

    /**
     * Notification taps reach the running activity here, since it is single-top.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent()");
        // Replacing the stored intent makes later getIntent calls return the tapped notification's
        // extras rather than those the activity was created with.
        setIntent(intent);
        openScreenFor(intent);
    }

    /**
     * Home, unless a notification tap asks for the alerts or the tips. SignupActivity passes its
     * "login" and "signup" flags as strings.
     */
    private void openScreenFor(Intent intent) {
        // Home stays the result unless the notification branch below picks another screen, so an
        // intent without extras lands on Home.
        String screen = FragmentSwitcher.FRAGMENT_NAME_HOME;
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // The constant is compared first, so a missing key gives null and simply fails the
            // match. A flag put into the bundle as a boolean rather than the string "true" also
            // reads as null from getString and is not matched.
            if ("true".equals(extras.getString("login")) || "true".equals(extras.getString("signup"))) {
                Log.d(TAG, "openScreenFor() - Account set, login: " + extras.getString("login")
                        + " signup: " + extras.getString("signup"));
                mMixpanelTracker.registerPush();
            }

            // While the subscription is expired the whole notification branch is skipped, and the
            // user stays on Home where Renew is.
            if ("Content".equals(extras.getString("action")) && !mPrefsManager.isSubscriptionExpired()) {
                String notificationType = extras.getString("notification_type");
                Log.d(TAG, "openScreenFor() - Notification tapped, notification_type: " + notificationType);
                // The alert check comes first, so a type that both helpers would accept opens the
                // alerts. A type neither accepts, with no matching message extras, leaves Home.
                if (UtilityHelper.isAlert(notificationType)) {
                    screen = FragmentSwitcher.FRAGMENT_NOTIFICATIONS_TAB;
                } else if (UtilityHelper.isMessage(notificationType) || UtilityHelper.isMixpanelMessage(extras)) {
                    screen = FragmentSwitcher.FRAGMENT_MESSAGES;
                }
            }
        }

        show(screen);
    }

    private void show(String screen) {
        // mScreen is set before invalidateOptionsMenu, so the rebuilt menu is judged by the new
        // screen and not the old one.
        mScreen = screen;
        mFragmentSwitcher.setCurrentFragment(screen);
        invalidateOptionsMenu();
    }

    /**
     * An expired account gets no menu: it only sees Home with Renew.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu at all. For example, after show(FRAGMENT_NAME_SETTINGS)
        // the name is not in SCREENS_WITH_MENU and the menu disappears, while Profile keeps it. A
        // null mScreen is not in the list either.
        if (mPrefsManager.isSubscriptionExpired() || !SCREENS_WITH_MENU.contains(mScreen)) {
            return false;
        }
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                show(FragmentSwitcher.FRAGMENT_NAME_SETTINGS);
                return true;
            case R.id.action_profile:
                // Goes through the fragment callback, so the menu item and Home's button open
                // Profile the same way.
                onChangeProfileClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back leads to Home from any other screen, and leaves the app from Home.
     */
    @Override
    public void onBackPressed() {
        // Every other screen, Settings and the payment screen included, returns to Home first, so
        // two presses leave the app from anywhere.
        if (FragmentSwitcher.FRAGMENT_NAME_HOME.equals(mScreen)) {
            finish();
        } else {
            goHome();
        }
    }

    private void goHome() {
        show(FragmentSwitcher.FRAGMENT_NAME_HOME);
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        // Flushed before the superclass teardown runs.
        mMixpanelTracker.flush();
        super.onDestroy();
    }

    @Override
    public MixpanelTracker retreiveMixpanelTracker() {
        // The single tracker created in onCreate. Fragments reach it through the
        // MixpanelEventsTracker interface rather than making their own.
        return mMixpanelTracker;
    }

    @Override
    public void onChangeRentalApplicationClick() {
        show(FragmentSwitcher.FRAGMENT_NAME_APPLICATION_INFO);
    }

    @Override
    public void onChangePreferencesClick() {
        show(FragmentSwitcher.FRAGMENT_NAME_PREFERENCES);
    }

    @Override
    public void onChangeProfileClick() {
        show(FragmentSwitcher.FRAGMENT_NAME_PROFILE);
    }

    @Override
    public void onShowTipsClick() {
        show(FragmentSwitcher.FRAGMENT_MESSAGES);
    }

    @Override
    public void onChangeNotificationsClick() {
        show(FragmentSwitcher.FRAGMENT_NOTIFICATIONS_TAB);
    }

    @Override
    public void onUnlockClicked() {
        show(FragmentSwitcher.FRAGMENT_PAYMENT_USPS);
    }

    /**
     * Opens the payment page. Paying is up to that page: alerts unlock only when the
     * PAYMENT_PERFORMED push arrives.
     */
    @Override
    public void onGetSubscriptionClicked() {
        // The stored user_id, which the tests show holds the account secret, is appended with a
        // trailing slash: a user_id of abc gives the endpoint followed by abc/.
        String paymentUrl = HttpClient.PAYMENT_PRODUCTION_END_POINT_URL + mPrefsManager.getString("user_id") + "/";
        mMixpanelTracker.track(MixpanelConstants.VISIT_PAYMENT_WEB);
        new WebViewCreator(this).createSimpleWebview(paymentUrl);
    }

    @Override
    public void onUserPreferencesUpdated(String daily_status) {
        // daily_status fills the format slot of currentPreferences; the preferences test sees the
        // count 3 toasted this way.
        Toast.makeText(this, String.format(getString(R.string.currentPreferences), daily_status), Toast.LENGTH_LONG).show();
        goHome();
    }

    @Override
    public void onUserSettingsUpdated(String title) {
        Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
        // Each save callback returns to Home after its toast, and the tests use that return as the
        // sign that a save succeeded.
        goHome();
    }

    @Override
    public void onFragmentUserApplicationInfo() {
        // No toast here: a saved application info only returns to Home.
        goHome();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // Only logged; no screen changes.
        Log.d(TAG, "onFragmentInteraction() - Uri: " + uri);
    }

    /**
     * Asks for a store rating; AppRater decides when.
     */
    public void ShowRateUs() {
        // Both buttons hand AppRater this activity and its tracker, and the dialog closes on
        // either button without keeping any state.
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_us_title)
                .setMessage(R.string.rate_us_message)
                .setPositiveButton(R.string.rate_us_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppRater.showRateActivity(MainActivity.this, mMixpanelTracker);
                    }
                })
                .setNegativeButton(R.string.rate_us_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppRater.closeRateUsClicked(MainActivity.this, mMixpanelTracker);
                    }
                })
                .show();
    }
}
