package com.fenlalin;

import static com.fenlalin.AppHarness.idle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Toolbar;

import com.fenlalin.mobile.R;
import com.fenlalin.network.CustomHttpResponse;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.signup.JsonSignupHandler;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicStatusLine;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.time.LocalDate;

import backend.Account;
import backend.BackendServer;

/** A user signed up at the backend and logged in on the device, as the account screens expect. */
final class SignedInUser {

    private SignedInUser() {
    }

    /**
     * Signs up at the backend and stores the backend's login answer with JsonSignupHandler, as
     * the login dialog does; an expired account has its subscription ended yesterday first.
     */
    static Account signIn(BackendServer backend, String email, boolean expired) throws Exception {
        Account account = AppHarness.signUp(backend, email);
        if (expired) {
            // Yesterday is set before the login request, so the backend's login answer already
            // reports the subscription as ended.
            account.subscriptionExpires = LocalDate.now().minusDays(1);
        }
        String json = AppHarness.postForm("https://api.example/accounts/login_mobile_user/",
                "user_email=" + URLEncoder.encode(email, "UTF-8") + "&user_code=" + account.code);
        // Wraps the backend's JSON in a 200 response the way the network layer hands answers to
        // the parser.
        CustomHttpResponse answer = new CustomHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, 200, "OK"),
                "login_mobile_user", json, "Content-Type: application/json");
        // A rejected login fails the test here instead of surfacing later as a screen for a
        // logged-out user.
        assertTrue(JsonSignupHandler.parseJsonSignupLogin(prefs(), answer));
        return account;
    }

    static PrefsManager prefs() {
        // A fresh PrefsManager over the Robolectric application on each call.
        return new PrefsManager(RuntimeEnvironment.getApplication());
    }

    /** MainActivity as SignupActivity starts it for a registered user. */
    static MainActivity openApp() {
        // CLEAR_TOP matches the intent SignupActivity starts MainActivity with.
        return AppHarness.startMain(new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /** Taps a view of the activity and lets the screen switch it causes happen. */
    static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // The click only posts the screen switch; idling lets it finish before anything is
        // asserted.
        idle();
    }

    /** Picks an item of the toolbar menu, as a user does. */
    static void menu(MainActivity activity, int id) {
        // Idles first so the toolbar menu is built before the item is looked up;
        // performIdentifierAction is false when no item with that id is offered.
        idle();
        Toolbar bar = activity.findViewById(R.id.tool_bar);
        assertTrue("menu item not offered", bar.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    static boolean showing(MainActivity activity, String screen) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(screen);
        // A fragment that is added but hidden or detached does not count as showing.
        return fragment != null && fragment.isVisible();
    }
}
