/*
 * These tests send GCM-style RECEIVE broadcasts to the app and check that the receiver starts
 * GcmIntentService. They then run that service's onHandleIntent directly on the same intent.
 * Results are read from DatabaseManager's offers and messages tables, from the notifications
 * posted to the shadow NotificationManager, and from PrefsManager values. Notification taps are
 * replayed by starting MainActivity with the intent saved in the notification's content
 * PendingIntent. The tests cover rental alerts, locking and unlocking, messages, preference
 * updates and profile updates.
 */
package com.fenlalin.push;

import static com.fenlalin.AppHarness.resetApp;
import static com.fenlalin.AppHarness.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.fenlalin.MainActivity;
import com.fenlalin.database.DatabaseManager;
import com.fenlalin.mobile.R;
import com.fenlalin.notifications.NotificationStatus;
import com.fenlalin.preferences.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

/** Job 13: GCM pushes through GcmBroadcastReceiver and GcmIntentService, and the push id. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created with the test instance and read after the service has run, so it sees the values the
     * service stored.
     */
    private final PrefsManager prefs = new PrefsManager(app);

    @Before
    public void setUp() throws Exception {
        resetApp();
    }

    /** Delivers a push as GCM does, and runs the service the receiver starts. */
    private void push(String... extras) {
        // Uses the GCM receive action, with the app's package name as its category.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        // The arguments alternate key and value, for example ("title", "Tip", "url", "..."). Each
        // key at an even index takes the next string as its value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        // Runs the broadcast delivery, so the start of the receiver's service is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Creates the service and runs its work on the test thread, so all storage and
        // notifications are done when push returns.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** The notification's tap, as the system delivers it to MainActivity. */
    private static MainActivity tap(Notification notification) {
        // getSavedIntent returns the intent wrapped in the PendingIntent, which is started as the
        // tap would start it.
        return startMain(shadowOf(notification.contentIntent).getSavedIntent());
    }

    /**
     * The first NOT_OPENED row must have the title. The method returns its alert_locked and price
     * values.
     */
    private String[] offer(String title) {
        try (Cursor row = DatabaseManager.getInstance(app).getOfferByStatus(NotificationStatus.NOT_OPENED)) {
            assertTrue(row.moveToFirst());
            assertEquals(title, row.getString(row.getColumnIndex("title")));
            return new String[]{row.getString(row.getColumnIndex("alert_locked")), row.getString(row.getColumnIndex("price"))};
        }
    }

    /**
     * Extras as key and value pairs. Index 13 holds the category value, "APARTMENT".
     */
    private static String[] alert(String title, String url, String locked) {
        return new String[]{"notification_type", "ALERT", "title", title, "url", url, "rent", "7500",
                "rooms", "2", "published", "03 Mar, 08:15", "category", "APARTMENT", "alert_locked", locked};
    }

    @Test
    public void rentalAlertIsStoredNotifiedAndItsTapOpensTheAlertsTabs() {
        push(alert("Sunny two rooms", "https://www.blocket.se/stockholm/two_1.htm", "False"));

        assertEquals("False", offer("Sunny two rooms")[0]);
        Notification shown = notifications().get(0);
        assertEquals("Sunny two rooms", title(shown));
        // The notification text starts with the rent, "7500".
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("7500"));
        // The wake lock taken while the push was handled has been released by the end.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        MainActivity main = tap(shown);
        ListView inbox = main.findViewById(R.id.notificationsList);
        assertEquals(1, inbox.getAdapter().getCount());
    }

    @Test
    public void lockedAlertIsNotifiedLockedAndPaymentPerformedUnlocksIt() {
        push(alert("Hidden flat", "https://www.blocket.se/stockholm/hidden_2.htm", "True"));

        assertEquals("True", offer("Hidden flat")[0]);
        // A locked alert gets a generic title instead of its own, and the alerts_locked pref
        // becomes "true".
        assertEquals("Rental Alert. Click to unlock!", title(notifications().get(0)));
        assertEquals("true", prefs.getString("alerts_locked"));

        // A PAYMENT_PERFORMED push with no other extras unlocks the stored alert and clears the
        // pref.
        push("notification_type", "PAYMENT_PERFORMED");

        assertEquals("False", offer("Hidden flat")[0]);
        assertEquals("false", prefs.getString("alerts_locked"));
    }

    @Test
    public void roomAlertsLeaveTheLockAndAnUnlockedApartmentAlertUnlocksEarlierOnes() {
        push(alert("Hidden flat", "https://www.blocket.se/stockholm/hidden_3.htm", "True"));
        String[] room = alert("Open room", "https://www.blocket.se/stockholm/room_4.htm", "False");
        // Changes the category from APARTMENT to ROOM.
        room[13] = "ROOM";
        push(room);

        // The unlocked ROOM alert leaves the lock in place. The pref stays "true", and Hidden
        // flat, last in the newest-first listing, is still "True".
        assertEquals("true", prefs.getString("alerts_locked"));
        try (Cursor rows = DatabaseManager.getInstance(app).getOfferByStatus(NotificationStatus.NOT_OPENED)) {
            rows.moveToLast();
            assertEquals("True", rows.getString(rows.getColumnIndex("alert_locked")));
        }

        // An unlocked APARTMENT alert clears the pref and unlocks the earlier locked alert.
        push(alert("Open flat", "https://www.blocket.se/stockholm/open_5.htm", "False"));

        assertEquals("false", prefs.getString("alerts_locked"));
        try (Cursor rows = DatabaseManager.getInstance(app).getOfferByStatus(NotificationStatus.NOT_OPENED)) {
            rows.moveToLast();
            assertEquals("Hidden flat", rows.getString(rows.getColumnIndex("title")));
            assertEquals("False", rows.getString(rows.getColumnIndex("alert_locked")));
        }
    }

    @Test
    public void messagesAreStoredNotifiedAndTheirTapOpensTips() {
        push("notification_type", "MESSAGE", "title", "Tip", "message", "Apply early", "url", "https://tips.example/1");
        // This push has no notification_type but does have mp_message. It is stored as a message
        // titled "Easy Rental".
        push("mp_message", "Your profile is live", "url", "https://tips.example/2");

        try (Cursor rows = DatabaseManager.getInstance(app).getAllMessages()) {
            // Messages are read newest first, so the mp_message comes before the Tip.
            assertTrue(rows.moveToFirst());
            assertEquals("Easy Rental", rows.getString(rows.getColumnIndex("title")));
            assertEquals("Your profile is live", rows.getString(rows.getColumnIndex("message")));
            assertTrue(rows.moveToNext());
            assertEquals("Tip", rows.getString(rows.getColumnIndex("title")));
        }
        assertEquals(2, notifications().size());
        // The Tip is picked by title, so the test does not depend on the order the manager keeps.
        Notification tip = notifications().stream().filter(n -> title(n).equals("Tip")).findFirst().get();
        assertEquals("Apply early", tip.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping the Tip opens a list with both stored messages.
        MainActivity main = tap(tip);
        assertEquals(2, ((ListView) main.findViewById(R.id.messagesList)).getAdapter().getCount());
    }

    @Test
    public void preferencesUpdateIsStoredAndAnExpiredSubscriptionIsNotified() {
        push("notification_type", "PREFERENCES_UPDATE", "receive_emails", "True", "receive_push_alerts", "False",
                "max_rent", "9500", "min_rent", "-1", "min_size", "30", "min_rooms", "-1",
                "wants_apartment", "True", "wants_room", "False", "wants_cottage", "False", "wants_mixed", "False",
                "application_text", "Hello landlord", "wants_zone_1", "True", "wants_zone_2", "False",
                "wants_zone_3", "False", "wants_zone_4", "False", "wants_short_term", "False",
                "wants_only_with_photos", "True", "wants_only_with_rent_info", "False", "daily_alerts", "4",
                "subscription_expires_date", "2024-01-31", "is_subscription_expired", "True");

        assertEquals("9500", prefs.getString("max_rent"));
        assertEquals("Hello landlord", prefs.getString("application_text"));
        assertEquals("2024-01-31", prefs.getString("subscription_expires_date"));
        // With is_subscription_expired "True", the subscription reads as expired, and the single
        // notification carries the renewFreeSubscription text.
        assertTrue(prefs.isSubscriptionExpired());
        assertEquals(app.getString(R.string.renewFreeSubscription),
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void profileUpdateIsStored() {
        push("notification_type", "PROFILE_UPDATE", "profile_url", "https://profiles.example/p/9",
                "profile_key", "k9", "description_text", "Quiet student", "is_visible", "True",
                "is_non_smoker", "True", "has_permanent_employment", "False", "has_no_pets", "True",
                "has_references", "False");

        assertEquals("https://profiles.example/p/9", prefs.getString("profile_url"));
        assertEquals("Quiet student", prefs.getString("description_text"));
        assertEquals("True", prefs.getString("is_visible"));
        // Pushed "True" is stored as "on" and "False" as "", while is_visible keeps "True". A
        // profile update posts no notification.
        assertEquals("on", prefs.getString("is_non_smoker"));
        assertEquals("", prefs.getString("has_permanent_employment"));
        assertTrue(notifications().isEmpty());
    }
}
