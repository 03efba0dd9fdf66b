/*
 * These tests drive MainActivity's alert tabs and alert dialog end to end under Robolectric.
 * store() writes alerts straight into DatabaseManager, and openAlerts() starts MainActivity and
 * taps Home's alerts button. Other helpers click tabs and list rows, find the dialog's WebView,
 * and read each alert's status and applied date back from the table. openAndLoad calls the WebView
 * client's page callbacks by hand and then idles, after which the last loaded URL is the injected
 * javascript: script; settings() extracts and decodes its base64 payload. The tests cover tab
 * listings, dialog versus browser opening, locked alerts, apply with the rating prompt, discard,
 * and escaping of the user's name and text.
 */
package com.fenlalin.fragments.tabs;

import static com.fenlalin.AppHarness.idle;
import static com.fenlalin.AppHarness.nextStarted;
import static com.fenlalin.AppHarness.resetApp;
import static com.fenlalin.AppHarness.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlalin.MainActivity;
import com.fenlalin.database.DatabaseManager;
import com.fenlalin.mobile.R;
import com.fenlalin.network.HttpClient;
import com.fenlalin.notifications.Notification;
import com.fenlalin.notifications.NotificationStatus;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.rating.AppRater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 6 (alerts tabs) and 7 (apply / discard in the alert dialog), from Home's button. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    private static final String BLOCKET = "https://www.blocket.se/stockholm/lagenhet_1001.htm";

    @Before
    public void setUp() throws Exception {
        resetApp();
        // Every test gets this user_id, and the payment page URL ends with it.
        new PrefsManager(RuntimeEnvironment.getApplication()).setPref("user_id", "secret-1");
    }

    /**
     * Stores the alert as a fresh insert with a null previous status. Only APPLIED alerts get a
     * fixed applied date. The others keep the table's value, which status() reads back as "-".
     */
    static void store(String title, String url, NotificationStatus status, String locked) {
        Bundle push = new Bundle();
        push.putString("title", title);
        push.putString("url", url);
        push.putString("rent", "8000");
        push.putString("published", "01 Mar, 09:00");
        push.putString("category", "APARTMENT");
        push.putString("alert_locked", locked);
        Notification alert = new Notification(push, status);
        if (status == NotificationStatus.APPLIED) {
            alert.setApplied_date("02 Mar, 10:00");
        }
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).addNotificationWithUpsert(alert, null);
    }

    /** Opens MainActivity's Home and taps its alerts button. */
    static MainActivity openAlerts() {
        // An empty Intent opens MainActivity on Home.
        MainActivity main = startMain(new Intent());
        main.findViewById(R.id.changeNotifications).performClick();
        idle();
        return main;
    }

    static void tab(MainActivity main, int position) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
        idle();
    }

    static ListView list(MainActivity main) {
        return main.findViewById(R.id.notificationsList);
    }

    static List<String> rows(MainActivity main) {
        ListView list = list(main);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row view without a title view is taken to be a locked alert and recorded as
            // "locked".
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.notification_title);
            titles.add(title == null ? "locked" : title.getText().toString());
        }
        return titles;
    }

    static void tap(MainActivity main, int position) {
        ListView list = list(main);
        // The click goes through the ListView so its item listener runs as it would for a user's
        // tap. The row view is built fresh from the adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /**
     * Searches depth first, the root included, and returns the first view of the type, or null
     * when there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Scans every row and returns "STATUS applied_date" for the first one with the title, for
     * example "APPLIED 02 Mar, 10:00". Returns null if no row has the title.
     */
    static String status(String title) {
        try (Cursor row = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getAll()) {
            while (row.moveToNext()) {
                if (title.equals(row.getString(row.getColumnIndex("title")))) {
                    return NotificationStatus.from(row.getInt(row.getColumnIndex("status"))) + " " + row.getString(row.getColumnIndex("applied_date"));
                }
            }
        }
        return null;
    }

    @Test
    public void tabsListInboxAppliedDiscardedAndAnIntegratedAlertOpensInTheWebViewDialog() {
        store("Old flat", "https://www.qasa.se/home/7", NotificationStatus.OPENED, "False");
        store("Applied flat", "https://www.qasa.se/home/8", NotificationStatus.APPLIED, "False");
        store("Gone flat", "https://www.qasa.se/home/9", NotificationStatus.DISCARDED, "False");
        store("New flat", BLOCKET, NotificationStatus.NOT_OPENED, "False");
        MainActivity main = openAlerts();

        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Inbox", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Applied", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals("Discarded", ((TextView) strip.getChildAt(2)).getText().toString());
        // The Inbox holds both NOT_OPENED and OPENED alerts, newest stored first, so New flat
        // comes before Old flat.
        assertEquals(List.of("New flat", "Old flat"), rows(main));
        tab(main, 1);
        assertEquals(List.of("Applied flat"), rows(main));
        tab(main, 2);
        assertEquals(List.of("Gone flat"), rows(main));
        tab(main, 0);

        // Tapping an alert from an integrated site opens the WebView dialog and marks it OPENED,
        // and it stays in the Inbox.
        tap(main, 0);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
        assertEquals("https://m.blocket.se/stockholm/lagenhet_1001.htm", shadowOf(web).getLastLoadedUrl());
        assertEquals("OPENED -", status("New flat"));
        assertEquals(List.of("New flat", "Old flat"), rows(main));
    }

    @Test
    public void anAlertOfAnotherSiteOpensInTheBrowser() {
        // This host gets no dialog, so the tap starts an ACTION_VIEW intent with the alert's URL.
        store("Direct flat", "https://bostaddirekt.example/flat/5", NotificationStatus.NOT_OPENED, "");
        MainActivity main = openAlerts();

        tap(main, 0);

        Intent browser = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://bostaddirekt.example/flat/5", browser.getDataString());
    }

    @Test
    public void aLockedAlertAsksToUnlockAndGetSubscriptionOpensThePaymentPage() {
        store("Hidden flat", BLOCKET, NotificationStatus.NOT_OPENED, "True");
        MainActivity main = openAlerts();
        // The locked row is built without a title, so it is listed as "locked".
        assertEquals(List.of("locked"), rows(main));

        tap(main, 0);
        AlertDialog unlock = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.unlock_title), shadowOf(unlock).getTitle().toString());
        // The positive button leads to the get_er_button screen. Tapping that opens the payment
        // page in a WebView dialog with the user_id appended.
        unlock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        main.findViewById(R.id.get_er_button).performClick();
        idle();

        WebView web = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), WebView.class);
        assertEquals(HttpClient.PAYMENT_PRODUCTION_END_POINT_URL + "secret-1/", shadowOf(web).getLastLoadedUrl());
        // Going through the unlock flow leaves the alert NOT_OPENED with no applied date.
        assertEquals("NOT_OPENED -", status("Hidden flat"));
    }

    /** Taps an Inbox alert and lets its page load, as the WebView would. */
    static AlertDialog openAndLoad(MainActivity main, int position) {
        tap(main, position);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        // The shadow WebView loads nothing, so the client's start and finish callbacks are called
        // by hand. Idling two seconds then runs work the client posted with a delay, which leaves
        // the injected script as the last loaded URL.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return dialog;
    }

    /** The user settings the page was given, decoded from the injected script. */
    static String settings(WebView web) {
        // The script carries the settings as atob( '<base64>' ). The first match is decoded as
        // UTF-8 text.
        Matcher settings = Pattern.compile("atob\\( '([^']+)' \\)").matcher(shadowOf(web).getLastLoadedUrl());
        assertTrue(settings.find());
        return new String(Base64.getDecoder().decode(settings.group(1)), StandardCharsets.UTF_8);
    }

    @Test
    public void applySendsTheApplicationMovesTheAlertToAppliedAndTheSixteenthOffersTheStore() throws Exception {
        PrefsManager prefs = new PrefsManager(RuntimeEnvironment.getApplication());
        // With 15 earlier applications, this one makes 16, and the rating dialog is expected after
        // it.
        prefs.setPref(AppRater.APPLY_COUNT, 15L);
        // Quotes, a backslash and a newline test the escaping into a JavaScript string literal: "
        // becomes \", \ becomes \\, and a newline becomes \n.
        prefs.setPref("application_text", "Hi, I'm Bo, a \"quiet\" tenant \\o/\n");
        prefs.setPref("user_name", "Bo \"Bear\" Berg");
        store("New flat", BLOCKET, NotificationStatus.NOT_OPENED, "");
        MainActivity main = openAlerts();
        AlertDialog dialog = openAndLoad(main, 0);
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:(function()"));
        assertTrue(settings(web).contains(" userAppText = \"Hi, I'm Bo, a \\\"quiet\\\" tenant \\\\o/\\n\";"));
        assertTrue(settings(web).contains(" userName = \"Bo \\\"Bear\\\" Berg\";"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Apply only asks the page to send the application. Nothing else happens until the page
        // calls back.
        assertEquals("javascript:androidSendApplication();", shadowOf(web).getLastLoadedUrl());
        // The page calls back through the interface registered as "app". applicationSent is
        // invoked reflectively, as the page would call it, and setAccessible lets a non-public
        // method run.
        Object page = shadowOf(web).getJavascriptInterface("app");
        java.lang.reflect.Method sent = page.getClass().getDeclaredMethod("applicationSent");
        sent.setAccessible(true);
        sent.invoke(page);
        idle();

        assertFalse(dialog.isShowing());
        assertEquals("Email successfully sent :-)", ShadowToast.getTextOfLatestToast());
        // The applied date uses the "dd Mon, HH:mm" form, for example "03 Mar, 14:05".
        assertTrue(status("New flat").matches("APPLIED \\d\\d \\w+, \\d\\d:\\d\\d"));
        assertEquals(16L, prefs.getLong(AppRater.APPLY_COUNT));
        assertEquals(List.of(), rows(main));
        AlertDialog rate = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.rate_us_title), shadowOf(rate).getTitle().toString());
        // The positive rating button opens the store listing for the package and sets
        // DONTSHOWAGAIN.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.fenlalin.easyrental", nextStarted(main).getDataString());
        assertTrue(prefs.getBoolean(AppRater.DONTSHOWAGAIN));
        tab(main, 1);
        assertEquals(List.of("New flat"), rows(main));
        TextView applied = list(main).getAdapter().getView(0, null, list(main)).findViewById(R.id.notification_dateapplied_text);
        assertNotEquals("-", applied.getText().toString());
    }

    @Test
    public void discardMovesTheAlertToDiscarded() {
        store("Dull flat", "https://www.akademiskkvart.se/bostad/3", NotificationStatus.NOT_OPENED, "");
        MainActivity main = openAlerts();
        AlertDialog dialog = openAndLoad(main, 0);

        // The negative button discards the alert and closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals("DISCARDED -", status("Dull flat"));
        assertEquals(List.of(), rows(main));
        tab(main, 2);
        assertEquals(List.of("Dull flat"), rows(main));
    }

    /** A name with quotes reaches the Akademisk and Qasa scripts escaped; an emptied Qasa login cookie is no login. */
    @Test
    public void theUsersNameReachesTheOtherSiteScriptsEscaped() {
        new PrefsManager(RuntimeEnvironment.getApplication()).setPref("user_name", "Bo \"Bear\" Berg");
        // An Access-Token cookie with an empty value counts as not logged in, so the script gets
        // logedIn "false".
        CookieManager.getInstance().setCookie("https://qasa.se/", "Access-Token=");
        store("Akademisk flat", "https://www.akademiskkvart.se/bostad/3", NotificationStatus.NOT_OPENED, "");
        store("Qasa flat", "https://qasa.se/home/7", NotificationStatus.NOT_OPENED, "");
        MainActivity main = openAlerts();

        // Qasa flat was stored later, so it is first in the newest-first Inbox.
        String qasa = settings(find(openAndLoad(main, 0).getWindow().getDecorView(), WebView.class));
        // For Qasa the name is split at the first space. "Bo" becomes the first name, and the
        // rest, quotes escaped, becomes the surname with a trailing space.
        assertTrue(qasa, qasa.contains(" userNameA = \"Bo\";") && qasa.contains(" surnameA = \"\\\"Bear\\\" Berg \";"));
        assertTrue(qasa.contains(" logedIn = \"false\";"));
        // The Qasa dialog is closed before the next row is tapped.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        String akademisk = settings(find(openAndLoad(main, 1).getWindow().getDecorView(), WebView.class));
        assertTrue(akademisk, akademisk.contains(" userName = \"Bo \\\"Bear\\\" Berg\";"));
    }
}
