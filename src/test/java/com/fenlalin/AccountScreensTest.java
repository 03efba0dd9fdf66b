/*
 * Covers the four account screens reached from Home or its menu: profile, search preferences,
 * application info and settings. Each test signs in a live account, opens the screen, fills its
 * form and saves. It then checks the request path, which carries the account secret, along with
 * the backend account's new state, the stored preferences and the toast. Where a screen returns to
 * Home, waitUntil holds until that happens, which marks the save as finished.
 */
package com.fenlalin;

import static com.fenlalin.AppHarness.waitUntil;
import static com.fenlalin.SignedInUser.menu;
import static com.fenlalin.SignedInUser.openApp;
import static com.fenlalin.SignedInUser.prefs;
import static com.fenlalin.SignedInUser.showing;
import static com.fenlalin.SignedInUser.signIn;
import static com.fenlalin.SignedInUser.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import com.fenlalin.mobile.R;
import com.fenlalin.utility.FragmentSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Account;
import backend.BackendServer;

/** Jobs 9 to 12: the account screens reached from Home and its menu, each posting its form. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        backend = AppHarness.backend();
    }

    /**
     * Casts the found view, so an id that is not an EditText fails with a ClassCastException.
     */
    private static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void profileIsFetchedEditedAndOpened() throws Exception {
        Account account = signIn(backend, "profile@mail.com", false);
        MainActivity activity = openApp();

        menu(activity, R.id.action_profile);
        assertTrue(showing(activity, FragmentSwitcher.FRAGMENT_NAME_PROFILE));
        waitUntil(() -> !prefs().getString("profile_url").isEmpty());
        // The fetch sends the secret as the secret_key form field, while the updates carry it in
        // the path.
        assertEquals(account.secret, backend.lastRequest("/accounts/fetch_user_profile/").form.get("secret_key"));
        CheckBox visible = activity.findViewById(R.id.makeProfilePublic);
        // A new profile starts hidden, so the click below makes it public.
        assertFalse(visible.isChecked());

        type(activity, R.id.profileDescriptionText, "Quiet nurse, no pets.");
        visible.performClick();
        ((CheckBox) activity.findViewById(R.id.profile_additional_info_pets)).performClick();
        tap(activity, R.id.updateButtonProfile);
        // Waits for both the saved request and the latest dialog closing, so the reply has been
        // handled before the checks.
        waitUntil(() -> backend.lastRequest("/accounts/update/profile/") != null
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        assertEquals("/accounts/update/profile/" + account.secret + "/", backend.lastRequest("/accounts/update/profile/").path);
        assertEquals("Quiet nurse, no pets.", account.descriptionText);
        // Checked boxes arrive as flags and the unchecked references box stays absent.
        assertTrue(account.has("is_visible") && account.has("has_no_pets") && !account.has("has_references"));
        assertEquals("on", prefs().getString("has_no_pets"));

        tap(activity, R.id.buttonLoadProfile);
        // Load Profile shows the page in a dialog, and the view inside it is the WebView that
        // loaded the URL.
        WebView page = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(prefs().getString("profile_url"), url);
        // The public URL ends with the profile key, not with the secret used for updates.
        assertTrue(url, url.endsWith("/accounts/profile/" + account.profileKey + "/"));
    }

    @Test
    public void searchPreferencesArePostedAndTheirDailyAlertsToasted() throws Exception {
        Account account = signIn(backend, "filters@mail.com", false);
        MainActivity activity = openApp();

        tap(activity, R.id.changePreferences);
        assertTrue(showing(activity, FragmentSwitcher.FRAGMENT_NAME_PREFERENCES));
        // The form starts with the max rent of 9000 stored at signup.
        assertEquals("9000", ((EditText) activity.findViewById(R.id.input_maxrent)).getText().toString());
        type(activity, R.id.input_maxrent, "15000");
        type(activity, R.id.input_minrent, "9000");
        menu(activity, R.id.action_update);
        waitUntil(() -> showing(activity, FragmentSwitcher.FRAGMENT_NAME_HOME));

        BackendServer.Request update = backend.lastRequest("/accounts/update/");
        assertEquals("/accounts/update/" + account.secret + "/", update.path);
        assertEquals("on", update.form.get("wants_apartment"));
        // The backend keeps the rents as integers, parsed from the posted strings.
        assertEquals(Integer.valueOf(15000), account.maxRent);
        assertEquals(Integer.valueOf(9000), account.minRent);
        // Stockholm apartments from 9000 to 15000, or without a rent: three listings.
        assertEquals("3", prefs().getString("daily_alerts"));
        assertEquals("15000", prefs().getString("max_rent"));
        // The toast formats that same count into currentPreferences.
        assertEquals(String.format(activity.getString(R.string.currentPreferences), "3"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applicationInfoIsPostedAndKept() throws Exception {
        Account account = signIn(backend, "info@mail.com", false);
        MainActivity activity = openApp();

        tap(activity, R.id.changeRentalApplication);
        assertTrue(showing(activity, FragmentSwitcher.FRAGMENT_NAME_APPLICATION_INFO));
        // The email from signup is filled in before the user types anything.
        assertEquals("info@mail.com", ((EditText) activity.findViewById(R.id.input_email_application)).getText().toString());
        type(activity, R.id.input_name_application, "Alva Lind");
        type(activity, R.id.input_phone_number_application, "0709876543");
        type(activity, R.id.applicatontext_app, "Calm tenant with a steady job.");
        menu(activity, R.id.action_update);
        waitUntil(() -> showing(activity, FragmentSwitcher.FRAGMENT_NAME_HOME));

        assertEquals("/accounts/update/account_info/" + account.secret + "/", backend.lastRequest("/accounts/update/account_info/").path);
        assertEquals("Alva Lind", account.firstName);
        assertEquals("0709876543", account.phoneNumber);
        assertEquals("Calm tenant with a steady job.", account.applicationText);
        // Name and application text are stored on the device once the save returns.
        assertEquals("Alva Lind", prefs().getString("user_name"));
        assertEquals("Calm tenant with a steady job.", prefs().getString("application_text"));
    }

    @Test
    public void settingsPostTheSwitchesAndKeepVibrationOnTheDevice() throws Exception {
        Account account = signIn(backend, "settings@mail.com", false);
        MainActivity activity = openApp();

        menu(activity, R.id.action_settings);
        assertTrue(showing(activity, FragmentSwitcher.FRAGMENT_NAME_SETTINGS));
        Switch emails = activity.findViewById(R.id.receiveEmailNotifications);
        // Email notifications start on, so the click turns them off.
        assertTrue(emails.isChecked());
        emails.performClick();
        // Vibration is switched off here, but the form below must carry no vibration or sound key.
        activity.findViewById(R.id.vibrationSwitch).performClick();
        menu(activity, R.id.action_update);
        waitUntil(() -> showing(activity, FragmentSwitcher.FRAGMENT_NAME_HOME));

        BackendServer.Request update = backend.lastRequest("/accounts/update/");
        assertEquals("/accounts/update/" + account.secret + "/", update.path);
        // The unchecked switch is sent as an empty value, and the backend then treats it as unset.
        assertEquals("", update.form.get("receive_emails"));
        assertEquals("True", update.form.get("receive_push_alerts"));
        assertFalse(update.form.keySet().toString(), update.form.keySet().stream().anyMatch(k -> k.contains("ibration") || k.contains("ound")));
        assertFalse(account.has("receive_emails"));
        assertTrue(account.has("receive_push_alerts"));
        assertEquals("", prefs().getString("receive_emails"));
        // Vibration is off only on the device, while sound keeps its starting value.
        assertFalse(prefs().isVibrationActivated());
        assertTrue(prefs().isSoundActivated());
        // The title passed to onUserSettingsUpdated is what gets toasted.
        assertEquals("Settings updated", ShadowToast.getTextOfLatestToast());
    }
}
