/*
 * These tests cover DatabaseManager's offers table through its singleton instance. Alerts are
 * built from push-style Bundles, upserted, read back by status through cursors, and watched by
 * listeners registered per status. The Tab listener logs every callback as text, so tests can
 * compare the exact order of adds, removes and unlocks. move() sets the new status on the
 * Notification and passes the old status to the upsert, which tells the table where the row came
 * from. The tests cover which statuses keep a row in the inbox, where the database file lives, and
 * how locked alerts are unlocked.
 */
package com.fenlalin.database;

import static com.fenlalin.AppHarness.resetApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;

import com.fenlalin.notifications.Notification;
import com.fenlalin.notifications.NotificationStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The offers table rules the alert tabs and the push service rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /**
     * This is the singleton fetched after resetApp. The code under test uses the same instance.
     */
    private DatabaseManager db;

    /** Writes down what a tab listening on one status is told. */
    private static class Tab implements DbManagerOffersListener {
        /**
         * Holds the callbacks in the order they arrived, for example "ADD A" and then "REMOVE A".
         */
        final List<String> told = new ArrayList<>();

        public void offerAdded(Notification n) {
            told.add("ADD " + n.getTitle());
        }

        public void offerRemoved(Notification n) {
            told.add("REMOVE " + n.getTitle());
        }

        public void offerStatusUpdate(Notification n) {
            told.add("UPDATE " + n.getTitle());
        }

        public void unlockAlerts() {
            told.add("UNLOCK");
        }
    }

    @Before
    public void setUp() throws Exception {
        resetApp();
        db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a minimal push payload. The title is also used in the URL, and locked goes in
     * verbatim as alert_locked ("True" or ""). New alerts start as NOT_OPENED.
     */
    private static Notification alert(String title, String locked) {
        Bundle push = new Bundle();
        push.putString("title", title);
        push.putString("url", "https://www.qasa.se/home/" + title);
        push.putString("published", "01 Mar");
        push.putString("alert_locked", locked);
        return new Notification(push, NotificationStatus.NOT_OPENED);
    }

    /**
     * Collects one column from the rows with the given status, in cursor order. Try-with-resources
     * closes the cursor even when an assertion fails.
     */
    private List<String> listed(NotificationStatus status, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor rows = db.getOfferByStatus(status)) {
            while (rows.moveToNext()) {
                values.add(rows.getString(rows.getColumnIndex(column)));
            }
        }
        return values;
    }

    private void move(Notification alert, NotificationStatus to) {
        // The old status has to be read before setStatus overwrites it, because the upsert takes
        // it as the from-status.
        NotificationStatus from = alert.getStatus();
        alert.setStatus(to);
        assertTrue(db.addNotificationWithUpsert(alert, from));
    }

    @Test
    public void upsertKeepsAnOpenedAlertInTheInboxAndMovesAppliedAndDiscardedOnes() {
        Tab inbox = new Tab();
        Tab applied = new Tab();
        db.addListener(inbox, NotificationStatus.NOT_OPENED);
        db.addListener(applied, NotificationStatus.APPLIED);
        Notification a = alert("A", "");
        Notification b = alert("B", "");

        // A null previous status marks a fresh insert.
        assertTrue(db.addNotificationWithUpsert(a, null));
        assertTrue(db.addNotificationWithUpsert(b, null));
        move(a, NotificationStatus.OPENED);
        // Rows are listed newest first, so B comes before A. A, now OPENED, still appears in the
        // NOT_OPENED listing, and its move to OPENED told the inbox nothing.
        assertEquals(List.of("B", "A"), listed(NotificationStatus.NOT_OPENED, "title"));
        assertEquals(List.of("ADD A", "ADD B"), inbox.told);

        move(a, NotificationStatus.APPLIED);
        move(b, NotificationStatus.OPENED);
        move(b, NotificationStatus.DISCARDED);

        // Moving to APPLIED or DISCARDED sends the inbox a REMOVE. B's step through OPENED in
        // between stays silent. The APPLIED listener is never told that A arrived.
        assertEquals(List.of("ADD A", "ADD B", "REMOVE A", "REMOVE B"), inbox.told);
        assertEquals(List.of(), applied.told);
        assertEquals(List.of(), listed(NotificationStatus.NOT_OPENED, "title"));
        assertEquals(List.of("A"), listed(NotificationStatus.APPLIED, "title"));
        assertEquals(List.of("B"), listed(NotificationStatus.DISCARDED, "title"));

        // Once removed, the inbox listener hears nothing more: its count stays at 4 even though C
        // is inserted.
        db.removeListener(inbox, NotificationStatus.NOT_OPENED);
        assertTrue(db.addNotificationWithUpsert(alert("C", ""), null));
        assertEquals(4, inbox.told.size());
    }

    @Test
    public void theTablesAreKeptInTheAppsOwnStorage() {
        assertTrue(db.addNotificationWithUpsert(alert("A", ""), null));

        // The file is found at the app's own database path, and nothing is written to the external
        // storage folder.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("ApparmentOffers.db").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "com.fenlalin.easyrental/ApparmentOffers.db").exists());
    }

    @Test
    public void unlockingUnlocksOnlyLockedAlertsAndTellsTheInbox() {
        Tab inbox = new Tab();
        db.addListener(inbox, NotificationStatus.NOT_OPENED);
        db.addNotificationWithUpsert(alert("Locked", "True"), null);
        db.addNotificationWithUpsert(alert("Open", ""), null);

        assertTrue(db.unlockAllLockedAlerts());

        // Newest first gives Open and then Locked. Only the "True" value became "False", while the
        // empty value stayed "".
        assertEquals(List.of("", "False"), listed(NotificationStatus.NOT_OPENED, "alert_locked"));
        assertEquals(List.of("ADD Locked", "ADD Open", "UNLOCK"), inbox.told);
        // A second call finds nothing locked, returns false and sends no UNLOCK, so the count
        // stays at 3.
        assertFalse(db.unlockAllLockedAlerts());
        assertEquals(3, inbox.told.size());
    }
}
