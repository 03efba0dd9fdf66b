/*
 * Keeps one shared handle on the app's SQLite database and routes all reads and writes of offers
 * and messages through it, telling registered listeners about changes. getInstance builds the
 * single instance and opens the database through MySQLiteHelper. If opening fails, the database
 * field stays null, which existFile and the two upsert methods check for. Offer listeners are kept
 * in lists keyed by NotificationStatus, and message listeners in one list. The write methods each
 * run in a transaction; where they notify listeners, the callbacks run after it is marked
 * successful but before endTransaction in the finally block commits it.
 */
package com.fenlalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.fenlalin.messages.Message;
import com.fenlalin.notifications.Notification;
import com.fenlalin.notifications.NotificationStatus;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseManager {
    private static final String TAG = DatabaseManager.class.getSimpleName();
    /**
     * Null until open succeeds, and stays null if MySQLiteHelper.open fails.
     */
    private SQLiteDatabase database;
    private final MySQLiteHelper dbHelper;
    private ArrayList<DbManagerMessagesListener> messageListeners;
    /**
     * Offer listeners grouped by the status list they watch. It is created lazily by the first
     * addListener call, so it can be null. Events for OPENED offers are delivered to the
     * NOT_OPENED list.
     */
    private HashMap<NotificationStatus, ArrayList<DbManagerOffersListener>> offersListeners;


    private static DatabaseManager sInstance = null;

    private DatabaseManager(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    /**
     * Synchronized so that concurrent first calls create and open only one instance. The context
     * is used only on the first call; later calls ignore it and return the existing instance.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (sInstance == null) {
            Log.d(TAG, "getInstance() - New Instance");
            sInstance = new DatabaseManager(context);
            sInstance.open();
        } else {
            Log.d(TAG, "getInstance() - Instance already created");
        }
        return sInstance;

    }

    private void open() {
        try {
            database = dbHelper.open();

        } catch (SQLException ex) {
            Log.w(TAG, ex);
            FlurryAgent.onError(TAG + ":open()", ex.getMessage(), ex);
        }
    }

    /**
     * Closes the helper's database but leaves sInstance set, so a later getInstance returns this
     * same instance without reopening it.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Replaces any list already stored for status with a new one holding only listener;
     * addListener calls it only when no list exists for that status.
     */
    private void createSpecificListenerArray(DbManagerOffersListener listener, NotificationStatus status) {
        Log.d(TAG, "createSpecificListenerArray() - Status: " + status);
        ArrayList<DbManagerOffersListener> listeners = new ArrayList<DbManagerOffersListener>();
        listeners.add(listener);
        offersListeners.put(status, listeners);
    }

    /**
     * Registering the same listener twice for one status stores it twice, so it receives each
     * callback twice; removeListener takes out one occurrence per call.
     */
    public void addListener(DbManagerOffersListener listener, NotificationStatus status) {
        Log.i(TAG, "addListener() - Status: " + status);

        if (offersListeners == null) {//No listeners registered
            Log.d(TAG, "addListener() - Creating offersListeners wrapper...");
            offersListeners = new HashMap<NotificationStatus, ArrayList<DbManagerOffersListener>>();
            this.createSpecificListenerArray(listener, status);
        } else {
            Log.d(TAG, "createSpecificListenerArray() - offersListeners wrapper already exist: ");
            boolean existListenersForStatus = offersListeners.containsKey(status);

            if (existListenersForStatus) {
                Log.d(TAG, "addListener() - offersListeners array status already exist");
                ArrayList<DbManagerOffersListener> listeners = offersListeners.get(status);
                listeners.add(listener);
                offersListeners.put(status, listeners);
            } else {
                this.createSpecificListenerArray(listener, status);
            }
        }
    }


    public void addListener(DbManagerMessagesListener listener) {
        if (messageListeners == null) {
            messageListeners = new ArrayList<DbManagerMessagesListener>();
        }

        messageListeners.add(listener);
    }

    public boolean removeListener(DbManagerMessagesListener listener) {
        // Returns false when no message listener was ever added or when listener is not in the
        // list.
        return messageListeners != null && messageListeners.remove(listener);
    }


    /**
     * Returns false without touching anything when no offer listener has been registered yet.
     */
    public boolean removeListener(DbManagerOffersListener listener, NotificationStatus status) {
        Log.i(TAG, "removeListener() - ");
        boolean removed = false;
        if (offersListeners != null) {
            ArrayList<DbManagerOffersListener> listeners = offersListeners.get(status);
            removed = listeners.remove(listener);
        }
        return removed;
    }


    /**
     * Precondition: offersListeners is non-null; only notifyListeners calls this, and it checks
     * that first. ADD and REMOVE map to offerAdded and offerRemoved; any other action becomes
     * offerStatusUpdate.
     */
    private void launchNotification(Notification notification, DbListenerAction actionToNotify, NotificationStatus statusToNotify) {
        Log.i(TAG, "launchNotification() Status: " + statusToNotify);
        ArrayList<DbManagerOffersListener> listeners;
        if (statusToNotify == NotificationStatus.OPENED) {
            listeners = offersListeners.get(NotificationStatus.NOT_OPENED);//Opened notifications are managed as not opened
        } else {
            listeners = offersListeners.get(statusToNotify);
        }

        if (listeners == null) {
            Log.w(TAG, "launchNotification() - Listener container for " + notification.getStatus() + " are NULL");
        } else {
            for (DbManagerOffersListener listener : listeners) {
                if (actionToNotify == DbListenerAction.ADD) {
                    listener.offerAdded(notification);
                } else if (actionToNotify == DbListenerAction.REMOVE) {
                    listener.offerRemoved(notification);
                } else {
                    listener.offerStatusUpdate(notification);
                }
            }
        }
    }

    /**
     * Only two cases fire: ADD calls messageAdded, and UPDATE with isRead true calls
     * messageReaded. An update that leaves a message unread notifies nobody.
     */
    private void launchMessage(Message message, DbListenerAction actionToNotify, boolean isRead) {
        Log.i(TAG, "launchMessage() actionToNotify: " + actionToNotify);
        if (messageListeners != null) {
            for (DbManagerMessagesListener listener : messageListeners) {
                if (actionToNotify == DbListenerAction.ADD) {
                    listener.messageAdded(message);
                } else if (actionToNotify == DbListenerAction.UPDATE && isRead == true) {
                    listener.messageReaded(message);
                }
            }
        }
    }

    /**
     * Turns a stored change into at most two callbacks: a removal sent to the listeners of the
     * previous status, then an addition for new offers that are NOT_OPENED or OPENED. It never
     * passes UPDATE on, so offerStatusUpdate is not reached from here.
     */
    private void notifyListeners(Notification notification, DbListenerAction actionToNotify, NotificationStatus previousStatus) {
        Log.i(TAG, "notifyListeners() Status: " + notification.getStatus() + " Action: " + actionToNotify);

        if (previousStatus != null) {
            Log.d(TAG, "notifyListeners() PreviousStatus: " + previousStatus);
        } else {
            Log.w(TAG, "notifyListeners() PreviousStatus NULL");
        }

        if (offersListeners == null) {
            Log.w(TAG, "notifyListeners() - Listeners wraper NULL");
        } else {


            // Example: an update from OPENED to APPLIED passes every test, so a REMOVE goes out
            // for OPENED, which launchNotification delivers to the NOT_OPENED list. No removal is
            // sent for an update from NOT_OPENED, one whose new status is OPENED, or one with a
            // null previous status.
            if (previousStatus != null && actionToNotify == DbListenerAction.UPDATE &&
                    previousStatus != NotificationStatus.APPLIED &&
                    previousStatus != NotificationStatus.NOT_OPENED &&
                    notification.getStatus() != NotificationStatus.OPENED) {//Check if we have to remove the file from the current view
                Log.d(TAG, "notifyListeners() Removing from current List: ");
                this.launchNotification(notification, DbListenerAction.REMOVE, previousStatus);
            }


            // An insert whose status is anything else, such as APPLIED, notifies nobody.
            if ((notification.getStatus() == NotificationStatus.NOT_OPENED || notification.getStatus() == NotificationStatus.OPENED) && actionToNotify == DbListenerAction.ADD) {//New record in database
                Log.d(TAG, "notifyListeners() NOTIFY NEW RECORD ADDED");
                this.launchNotification(notification, DbListenerAction.ADD, notification.getStatus());
            }


        }

    }

    /**
     * Binds the status code twice into the same IN (?,?) clause, so one query serves both the
     * merged and the single-status cases. For APPLIED both arguments are APPLIED.Value, which acts
     * like status = ?. The caller owns the returned cursor and must close it.
     */
    public Cursor getOfferByStatus(NotificationStatus status) {
        Log.i(TAG, "getOfferByStatus() - Status: " + status);
        String query = "SELECT offerID, title, price, url, rooms, area, photos, published, status, size, applied_date, category, alert_locked FROM offers WHERE status IN (?,?) ORDER BY offerID DESC";
        String selectionArgs[] = new String[2];

        if (status == NotificationStatus.NOT_OPENED || status == NotificationStatus.OPENED) {//NOT_OPENED or OPENED, we present them together
            selectionArgs[0] = Integer.toString(NotificationStatus.NOT_OPENED.Value);
            selectionArgs[1] = Integer.toString(NotificationStatus.OPENED.Value);
        } else {//Any other status
            selectionArgs[0] = Integer.toString(status.Value);
            selectionArgs[1] = Integer.toString(status.Value);
        }

        Log.d(TAG, "getOfferByStatus() - query: " + query);
        return database.rawQuery(query, selectionArgs);

    }

    /**
     * Unlike getOfferByStatus, this selects neither category nor alert_locked and applies no
     * ordering.
     */
    public Cursor getAll() {
        String query = "SELECT offerID, title, price, url, rooms, area, photos, published, status, size, applied_date FROM offers;";
        return database.rawQuery(query, null);
    }

    /**
     * Sorting status ascending puts unread messages, stored as 0 by addMessageWithUpsert, before
     * read ones stored as 1, with the newest id first within each group.
     */
    public Cursor getAllMessages() {
        String query = "SELECT messageID, title, message, url, status FROM messages ORDER BY status ASC, messageID DESC";
        return database.rawQuery(query, null);
    }

    /**
     * Only listeners registered under NOT_OPENED get unlockAlerts; null entries in that list are
     * skipped.
     */
    private void notifyUnlockAlerts() {
        Log.i(TAG, "notifyUnlockAlerts() - ");
        ArrayList<DbManagerOffersListener> listeners = offersListeners == null ? null : offersListeners.get(NotificationStatus.NOT_OPENED);
        if (listeners != null) {
            Log.i(TAG, "notifyUnlockAlerts() - Listeners Available: " + listeners.size());
            for (DbManagerOffersListener listener : listeners) {
                if (listener != null) {
                    listener.unlockAlerts();
                }
            }
        } else {
            Log.w(TAG, "notifyUnlockAlerts() - NO Available Listeners");
        }
    }

    /**
     * alert_locked is a text column holding the strings True and False, so only rows whose value
     * is exactly True change. NULL values, such as those in rows added before the version 5
     * upgrade, are not matched. Returns false when no row matched or the update threw; in both
     * cases the transaction ends without being marked successful.
     */
    public boolean unlockAllLockedAlerts() {
        Log.i(TAG, "unlockAllLockedAlerts() - ");

        boolean performed = false;
        int affected;

        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_FILE_ALERT_LOCKED, "False");

        String whereClause = MySQLiteHelper.COLUMN_FILE_ALERT_LOCKED + " = ?";
        String whereArgs[] = {"True"};

        database.beginTransaction();

        try {

            affected = database.update(MySQLiteHelper.TABLE_OFFERS, values, whereClause, whereArgs);
            Log.i(TAG, "unlockAllLockedAlerts() - affected: " + affected);

            if (affected > 0) {
                Log.d(TAG, "unlockAllLockedAlerts() - OLD Record Updated");

                database.setTransactionSuccessful();
                notifyUnlockAlerts();
                performed = true;
            }

        } catch (SQLException ex) {
            Log.w(TAG, ex);
            FlurryAgent.onError(TAG + ":unlockAllLockedAlerts()", ex.getMessage(), ex);
        } finally {
            database.endTransaction();
        }

        Log.d(TAG, "unlockAllLockedAlerts() - performed: " + performed);
        return performed;
    }

    /**
     * Looks the offer up by its title column, not by offerID. Returns true only when exactly one
     * row matches; no match and duplicate titles both give false.
     */
    public boolean existFile(String fileID) {
        boolean found = false;
        if (database == null) {
            Log.e(TAG, " existFile() - Database not open");
        } else {
            Log.i(TAG, "existFile() - FileID:  " + fileID);
            Cursor cursor = database.query(MySQLiteHelper.TABLE_OFFERS, MySQLiteHelper.allFilesColumns, MySQLiteHelper.COLUMN_FILE_TITLE + "=?", new String[]{fileID}, null, null, null, null);
            if (!cursor.moveToFirst()) {
                Log.w(TAG, "existFile() - File does not Exist");
                cursor.close();
            } else if (cursor.getCount() > 1) {
                Log.w(TAG, " existFile() - More than 1 file with this ID");
                cursor.close();
            } else {

                cursor.close();
                found = true;
            }
        }
        return found;
    }

    /**
     * The title serves as the key: rows with that title are updated, and if none matched a new row
     * is inserted. oldStatus only decides which listener callbacks fire and is not stored. The
     * notification's status must be non-null because its Value is read. Returns true when a row
     * was updated or inserted. Returns false when the database is not open, or when the insert
     * returned -1 or SQLite threw, in which case the transaction is rolled back.
     */
    public boolean addNotificationWithUpsert(Notification notification, NotificationStatus oldStatus) {
        boolean inserted = false;
        Log.i(TAG, " addNotificationWithUpsert() - ");
        if (database == null) {
            Log.e(TAG, " addNotificationWithUpsert() - Database not open");
        } else {
            Log.i(TAG, "addNotificationWithUpsert() - Notification: " + notification.getRent() + " status: " + notification.getStatus() + " oldStatus: " + (oldStatus == null ? "---" : oldStatus.toString()) + " applied date: " + notification.getAppliedDate());

            ContentValues values = new ContentValues();
            values.put(MySQLiteHelper.COLUMN_FILE_TITLE, notification.getTitle());
            values.put(MySQLiteHelper.COLUMN_FILE_RENT, notification.getRent());
            values.put(MySQLiteHelper.COLUMN_FILE_URL, notification.getUrl());
            values.put(MySQLiteHelper.COLUMN_FILE_ROOMS, notification.getRooms());
            values.put(MySQLiteHelper.COLUMN_FILE_AREA, notification.getArea());
            values.put(MySQLiteHelper.COLUMN_FILE_PHOTOS, notification.getPhotos());
            values.put(MySQLiteHelper.COLUMN_FILE_DATE, notification.getDate());
            values.put(MySQLiteHelper.COLUMN_FILE_STATUS, notification.getStatus().Value);
            values.put(MySQLiteHelper.COLUMN_FILE_SIZE, notification.getSize());
            values.put(MySQLiteHelper.COLUMN_FILE_APPLIED_DATE, notification.getAppliedDate());
            values.put(MySQLiteHelper.COLUMN_FILE_CATEGORY, notification.getCategory());
            values.put(MySQLiteHelper.COLUMN_FILE_ALERT_LOCKED, notification.getAlert_locked());

            String whereClause = MySQLiteHelper.COLUMN_FILE_TITLE + "=?";
            String whereArgs[] = {notification.getTitle()};

            database.beginTransaction();

            try {
                // Updating first means a title seen again overwrites the stored row instead of
                // adding a duplicate; if several rows share the title, all of them are rewritten.
                int affectedRows = database.update(MySQLiteHelper.TABLE_OFFERS, values, whereClause, whereArgs);

                Log.d(TAG, "addNotificationWithUpsert() - AffectedRows: " + affectedRows);

                if (affectedRows > 0) {
                    Log.d(TAG, "addNotificationWithUpsert() - OLD Record Updated");

                    database.setTransactionSuccessful();
                    notifyListeners(notification, DbListenerAction.UPDATE, oldStatus);
                    inserted = true;
                }
                if (affectedRows == 0) {//File does not exist
                    Log.d(TAG, "addNotificationWithUpsert() - File does not exist - NEW FILE TO BE ADDED");
                    // insert returns -1 on failure, which leaves the transaction unmarked so that
                    // endTransaction rolls it back.
                    long id = database.insert(MySQLiteHelper.TABLE_OFFERS, null, values);
                    if (id < 0) {
                        Log.e(TAG, " addNotificationWithUpsert() - Record NOT ADDED");
                    } else {
                        Log.d(TAG, " addNotificationWithUpsert() - New Record Added");
                        database.setTransactionSuccessful();
                        notifyListeners(notification, DbListenerAction.ADD, oldStatus);
                        inserted = true;
                    }
                }
            } catch (SQLException ex) {
                Log.w(TAG, ex);
                FlurryAgent.onError(TAG + ":addNotificationWithUpsert()", ex.getMessage(), ex);
            } finally {
                database.endTransaction();
            }
        }
        return inserted;
    }

    /**
     * Uses the same title-keyed update-then-insert as addNotificationWithUpsert, on the messages
     * table. The read flag is stored as status 1 for read and 0 for unread.
     */
    public boolean addMessageWithUpsert(Message message, boolean isRead) {
        boolean inserted = false;
        if (database == null) {
            Log.e(TAG, " addNotificationWithUpsert() - Database not open");
        } else {
            Log.i(TAG, "addMessageWithUpsert() - Message: " + message.getTitle() + " message: " + message.getMessage());

            ContentValues values = new ContentValues();
            values.put(MySQLiteHelper.COLUMN_FILE_TITLE, message.getTitle());
            values.put(MySQLiteHelper.COLUMN_FILE_MESSAGE, message.getMessage());
            values.put(MySQLiteHelper.COLUMN_FILE_URL, message.getUrl());
            values.put(MySQLiteHelper.COLUMN_FILE_STATUS, isRead == true ? 1 : 0);

            String whereClause = MySQLiteHelper.COLUMN_FILE_TITLE + "=?";
            String whereArgs[] = {message.getTitle()};

            database.beginTransaction();

            try {
                int affectedRows = database.update(MySQLiteHelper.TABLE_MESSAGES, values, whereClause, whereArgs);

                if (affectedRows > 0) {
                    database.setTransactionSuccessful();
                    this.launchMessage(message, DbListenerAction.UPDATE, isRead);
                    inserted = true;
                }
                if (affectedRows == 0) {//Message does not exist
                    long id = database.insert(MySQLiteHelper.TABLE_MESSAGES, null, values);
                    if (id >= 0) {
                        database.setTransactionSuccessful();
                        this.launchMessage(message, DbListenerAction.ADD, isRead);
                        inserted = true;
                    }
                }
            } catch (SQLException ex) {
                Log.w(TAG, ex);
                FlurryAgent.onError(TAG + ":addMesasgeWithUpsert()", ex.getMessage(), ex);
            } finally {
                database.endTransaction();
            }
        }
        return inserted;
    }

    /**
     * offerID is matched against the title column, the same key the upserts use. The existFile
     * check runs inside the transaction, so a title held by several rows is reported as missing
     * and nothing is deleted. No listener is notified of the deletion.
     */
    public boolean deleteFile(String offerID) {
        Log.i(TAG, "deleteFile() - OfferID: " + offerID);
        String whereClause = MySQLiteHelper.COLUMN_FILE_TITLE + "=?";
        String whereArgs[] = {offerID};
        boolean removed = false;


        database.beginTransaction();

        try {
            if (!this.existFile(offerID)) {
                Log.w(TAG, "deleteFile() - File does not exist ");
            } else {
                int affectedRows = database.delete(MySQLiteHelper.TABLE_OFFERS, whereClause, whereArgs);
                if (affectedRows > 0) {
                    database.setTransactionSuccessful();
                    removed = true;
                }
                Log.i(TAG, "deleteFile() - AffectedRows: " + affectedRows);
            }

        } catch (SQLException ex) {
            Log.w(TAG, ex);
            FlurryAgent.onError(TAG + ":deleteFile()", ex.getMessage(), ex);
        } finally {
            database.endTransaction();
        }


        Log.i(TAG, "deleteFile() - Removed: " + removed);
        return removed;
    }

    public enum DbListenerAction {
        ADD,
        REMOVE,
        UPDATE
    }
}
