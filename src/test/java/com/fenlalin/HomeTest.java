package com.fenlalin;

import static com.fenlalin.AppHarness.waitUntil;
import static com.fenlalin.SignedInUser.openApp;
import static com.fenlalin.SignedInUser.prefs;
import static com.fenlalin.SignedInUser.showing;
import static com.fenlalin.SignedInUser.signIn;
import static com.fenlalin.SignedInUser.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import com.fenlalin.mobile.R;
import com.fenlalin.utility.FragmentSwitcher;
import com.fenlalin.utility.UtilityHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Account;
import backend.BackendServer;

/** Job 5, Home: the account actions, or for an expired subscription only Renew. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * These are the four Home buttons for an active subscription. assertOnlyRenew expects each one
     * to be hidden exactly when Renew is visible.
     */
    private static final int[] ACTIONS = {R.id.changePreferences, R.id.changeRentalApplication, R.id.showTips, R.id.changeNotifications};

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The reset comes first, so signIn and lastRequest work on the backend that is in place
        // after it.
        AppHarness.resetApp();
        backend = AppHarness.backend();
    }

    /**
     * Both directions are checked in one pass. With onlyRenew true, Renew must be VISIBLE and each
     * action must not be. With false it is the reverse. GONE and INVISIBLE both count as hidden.
     */
    private static void assertOnlyRenew(MainActivity activity, boolean onlyRenew) {
        assertEquals(onlyRenew, activity.findViewById(R.id.renewSubscription).getVisibility() == View.VISIBLE);
        for (int action : ACTIONS) {
            assertEquals(!onlyRenew, activity.findViewById(action).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void renewExtendsTheSubscriptionAndRedrawsHome() throws Exception {
        Account account = signIn(backend, "renew@mail.com", true);
        MainActivity activity = openApp();
        assertOnlyRenew(activity, true);

        tap(activity, R.id.renewSubscription);
        // The renew call finishes later, so waitUntil polls until Home shows the actions again.
        // Only then are the request and the account inspected.
        waitUntil(() -> activity.findViewById(R.id.changePreferences).getVisibility() == View.VISIBLE);

        // The secret appears twice, in the path and as the user_id form field. For example, secret
        // s gives the path /accounts/extend_subscription/s/.
        BackendServer.Request renew = backend.lastRequest("/accounts/extend_subscription/");
        assertEquals("/accounts/extend_subscription/" + account.secret + "/", renew.path);
        assertEquals(account.secret, renew.form.get("user_id"));
        assertFalse(account.isSubscriptionExpired());
        assertEquals("Account activated!", ShadowToast.getTextOfLatestToast());
        assertOnlyRenew(activity, false);
        assertEquals(activity.getString(R.string.subscription_active),
                ((TextView) activity.findViewById(R.id.subscriptionStatusTextView)).getText().toString());
        // Pending main-looper work runs first, so the toolbar menu is rebuilt before the settings
        // item is looked up.
        AppHarness.idle();
        assertNotNull(((Toolbar) activity.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_settings));
        // The expiry flag is stored as the string "False", and the date as the text of the
        // LocalDate the backend now holds.
        assertEquals("False", prefs().getString("is_subscription_expired"));
        assertEquals(account.subscriptionExpires.toString(), prefs().getString("subscription_expires_date"));
    }

    /** The expiry check stays in force: a tapped alert notification still lands on Renew only. */
    @Test
    public void expiredAccountGetsOnlyRenewAndNoMenu() throws Exception {
        signIn(backend, "expired@mail.com", true);
        // These extras match those of a tapped alert notification. Home with Renew must still win
        // over routing to the alerts.
        MainActivity activity = AppHarness.startMain(new Intent()
                .putExtra("action", "Content").putExtra("notification_type", UtilityHelper.ALERT));

        assertTrue(showing(activity, FragmentSwitcher.FRAGMENT_NAME_HOME));
        assertOnlyRenew(activity, true);
        assertEquals("Account disabled", ((TextView) activity.findViewById(R.id.subscriptionStatusTextView)).getText().toString());
        // A size of zero means the expired account's toolbar offers no items at all, settings
        // included.
        assertEquals(0, ((Toolbar) activity.findViewById(R.id.tool_bar)).getMenu().size());
    }
}
