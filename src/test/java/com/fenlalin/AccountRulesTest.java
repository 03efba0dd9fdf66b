/*
 * Each test starts from cleared app singletons and a reset backend, signs an account in and opens
 * MainActivity. It drives the screens with taps and menu items, then checks three places: the
 * requests the backend recorded, the values stored in the preferences, and the screen or toast the
 * user sees. Replies from background requests are awaited with waitUntil, which keeps running the
 * main looper. Tests are grouped by the part of the app whose rule they cover.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.fenlalin.mobile.R;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.utility.FragmentSwitcher;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.Account;
import backend.BackendServer;

/** The rules and error paths under the account jobs, grouped by part. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The singletons are cleared first, so a database or helper from an earlier test's
        // application cannot leak into this one.
        AppHarness.resetApp();
        backend = AppHarness.backend();
    }

    // ---- stored account (JsonSignupHandler, PrefsManager) ----

    @Test
    public void backendFlagsAndUnsetMinimumsAreStoredInTheAppsForm() throws Exception {
        // The false flag gives a live account; the offline test passes true and then sees an
        // expired one with Renew showing.
        Account account = signIn(backend, "stored@mail.com", false);
        PrefsManager prefs = prefs();

        // The account's secret becomes user_id, which later requests put in their paths.
        assertEquals(account.secret, prefs.getString("user_id"));
        assertEquals("on", prefs.getString("receive_emails"));   // "True"
        assertEquals("on", prefs.getString("wants_apartment"));
        assertEquals("", prefs.getString("wants_room"));         // "False"
        assertEquals("", prefs.getString("min_rent"));           // "-1"
        assertEquals("", prefs.getString("min_rooms"));
        assertEquals("9000", prefs.getString("max_rent"));
        // Unlike the booleans mapped to "on" or "", the expiry flag is kept as the backend's own
        // "False" string.
        assertEquals("False", prefs.getString("is_subscription_expired"));
        // Both device-only switches start on for a new account.
        assertTrue(prefs.isVibrationActivated() && prefs.isSoundActivated());
    }

    // ---- requests (HttpClient) ----

    @Test
    public void withoutAConnectionRenewSendsNothingAndSaysSo() throws Exception {
        signIn(backend, "offline@mail.com", true);
        MainActivity activity = openApp();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported disconnected and mobile is absent, so the app finds no usable network
        // at all.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio

        tap(activity, R.id.renewSubscription);

        assertEquals("No internet connection available.", ShadowToast.getTextOfLatestToast());
        // A null means no request ever reached the renewal path.
        assertNull(backend.lastRequest("/accounts/extend_subscription/"));
        // Renew stays visible and the flag stays "True": a failed connection check changes nothing
        // on the device.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.renewSubscription).getVisibility());
        assertEquals("True", prefs().getString("is_subscription_expired"));
    }

    /** An account the backend no longer knows: 404, whose reason phrase is toasted. */
    @Test
    public void aRefusedUpdateShowsTheReasonAndKeepsTheSettings() throws Exception {
        Account account = signIn(backend, "gone@mail.com", false);
        // Resetting the backend forgets the account just signed in, so its update is answered 404.
        backend.reset();
        MainActivity activity = openApp();

        menu(activity, R.id.action_settings);
        activity.findViewById(R.id.receiveEmailNotifications).performClick();
        menu(activity, R.id.action_update);
        waitUntil(() -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));

        // The update still went out, with the secret in its path.
        assertEquals("/accounts/update/" + account.secret + "/", backend.lastRequest("/accounts/update/").path);
        // The user stays on Settings, and the stored value keeps its old "on" although the switch
        // was toggled.
        assertTrue(showing(activity, FragmentSwitcher.FRAGMENT_NAME_SETTINGS));
        assertEquals("on", prefs().getString("receive_emails"));
    }

    /** Settings, application info and profile: a reply after the user left is only stored. */
    @Test
    public void aReplyArrivingAfterTheUserLeftTheScreenIsStoredWithoutACrash() throws Exception {
        Account account = signIn(backend, "leaving@mail.com", false);
        MainActivity activity = openApp();
        menu(activity, R.id.action_settings);
        activity.findViewById(R.id.receiveEmailNotifications).performClick();
        AppHarness.leaveDuringRequest(() -> menu(activity, R.id.action_update));
        // The activity was destroyed before the request ran, yet the reply still stored the
        // toggled empty value.
        assertEquals("", prefs().getString("receive_emails"));

        // Each part opens a new activity because the previous one was destroyed.
        MainActivity again = openApp();
        tap(again, R.id.changeRentalApplication);
        ((EditText) again.findViewById(R.id.input_name_application)).setText("Alva Lind");
        AppHarness.leaveDuringRequest(() -> menu(again, R.id.action_update));
        assertEquals("Alva Lind", prefs().getString("user_name"));

        MainActivity third = openApp();
        menu(third, R.id.action_profile);
        // The profile fetch must have stored profile_url before the form is edited and sent.
        waitUntil(() -> !prefs().getString("profile_url").isEmpty());
        ((EditText) third.findViewById(R.id.profileDescriptionText)).setText("Back soon.");
        AppHarness.leaveDuringRequest(() -> tap(third, R.id.updateButtonProfile));
        // The profile change is checked on the backend account, since its reply comes after the
        // activity is gone.
        assertEquals("Back soon.", account.descriptionText);
    }

    // ---- search preferences ----

    @Test
    public void maxRentBelowMinRentIsNotSent() throws Exception {
        signIn(backend, "bounds@mail.com", false);
        MainActivity activity = openApp();
        tap(activity, R.id.changePreferences);
        EditText maxRent = activity.findViewById(R.id.input_maxrent);
        // Eleven digits exceed even the int range, and the field gets the max-value error rather
        // than the comparison error.
        maxRent.setText("99999999999");
        ((EditText) activity.findViewById(R.id.input_minrent)).setText("9000");
        menu(activity, R.id.action_update);
        assertEquals(activity.getString(R.string.max_rent_max_value_error), String.valueOf(maxRent.getError()));

        // 8000 is within range but below the minimum 9000, so the field gets the
        // lower-than-min-rent error instead.
        maxRent.setText("8000");
        menu(activity, R.id.action_update);

        assertEquals(activity.getString(R.string.max_rent_lower_min_rent), String.valueOf(maxRent.getError()));
        assertTrue(showing(activity, FragmentSwitcher.FRAGMENT_NAME_PREFERENCES));

        // Corrected, it goes out: the refused form never reached the backend.
        maxRent.setText("10000");
        menu(activity, R.id.action_update);
        waitUntil(() -> showing(activity, FragmentSwitcher.FRAGMENT_NAME_HOME));
        List<BackendServer.Request> updates = backend.requests().stream()
                .filter(r -> r.path.startsWith("/accounts/update/")).collect(Collectors.toList());
        // Exactly one update request proves the two refused forms never reached the backend.
        assertEquals(1, updates.size());
        assertEquals("10000", updates.get(0).form.get("max_rent"));
    }

    // ---- application info ----

    @Test
    public void anotherAccountsEmailIsRefused() throws Exception {
        // A second account already holds the email the user will try to take.
        AppHarness.signUp(backend, "taken@mail.com");
        Account account = signIn(backend, "mine@mail.com", false);
        MainActivity activity = openApp();
        tap(activity, R.id.changeRentalApplication);
        EditText email = activity.findViewById(R.id.input_email_application);
        email.setText("taken@mail.com");

        menu(activity, R.id.action_update);
        String refused = activity.getString(R.string.personalAppEmailInfoUpdatedError);
        waitUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        // The app did send the taken email; it is the backend that refused it.
        assertEquals("taken@mail.com", backend.lastRequest("/accounts/update/account_info/").form.get("email"));
        // The refusal also marks the email field, not only the toast.
        assertEquals("Change the email please", String.valueOf(email.getError()));
        assertTrue(showing(activity, FragmentSwitcher.FRAGMENT_NAME_APPLICATION_INFO));
        // Neither the stored email nor the backend account changed.
        assertEquals("mine@mail.com", prefs().getString("email"));
        assertEquals("mine@mail.com", account.email);
    }
}
