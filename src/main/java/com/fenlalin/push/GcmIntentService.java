/*
 * Handles each push message delivered through Google Cloud Messaging on the service's worker
 * thread, and picks a branch from the notification_type extra. Rental alerts are stored in the
 * database, shown as locked or normal notifications through NotificationSender, and tracked in
 * Mixpanel. Plain and Mixpanel messages are normalised, stored and shown. Preference, profile and
 * payment messages update stored settings, or unlock stored alerts and clear the shared locked
 * flag. Helpers are created once in onCreate and reused for every intent. The last step of
 * onHandleIntent, after whichever branch ran, releases the wake lock taken by the receiver.
 */
package com.fenlalin.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenlalin.database.DatabaseManager;
import com.fenlalin.messages.Message;
import com.fenlalin.notifications.Notification;
import com.fenlalin.notifications.NotificationStatus;
import com.fenlalin.payment.AlertHelper;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.tracking.MixpanelTracker;
import com.fenlalin.utility.UtilityHelper;

import java.util.AbstractMap;

/**
 * IntentService queues intents and runs onHandleIntent for them one at a time on a single worker
 * thread, so the handlers below never overlap within this service.
 */
public class GcmIntentService extends IntentService {

    static final String TAG = GcmIntentService.class.getSimpleName();

    private NotificationManager mNotificationManager;

    /**
     * Shared by every display path below; it is only assigned in onCreate, so it must not be used
     * before the service is created.
     */
    private NotificationSender mNotificationSender;

    /**
     * Receives profile and preference updates as raw strings and answers the subscription-expired
     * check in updateUserPreferences.
     */
    private PrefsManager mPrefManager;

    /**
     * Built from the application context; every branch that tracks an event uses this one
     * instance.
     */
    private MixpanelTracker mMixpanelTracker;

    // Preferences Message Types
    private static final String PREFERENCES_UPDATE = "PREFERENCES_UPDATE";
    /**
     * Compared with equals against notification_type. A type that matches none of these and is
     * neither an alert nor a message is only logged at the end.
     */
    private static final String PROFILE_UPDATE = "PROFILE_UPDATE";
    private static final String PAYMENT_PERFORMED = "PAYMENT_PERFORMED";

    public GcmIntentService() {
        // The name passed to IntentService labels its worker thread.
        super("GcmIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One instance of each helper serves every intent this service instance handles, instead
        // of being rebuilt per message.
        mPrefManager = new PrefsManager(this);
        mNotificationSender = new NotificationSender(this);
        mMixpanelTracker = new MixpanelTracker(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandleIntent: ");

        // DEBUG
        UtilityHelper.printIntentExtras(intent, TAG);

        Bundle extras = intent.getExtras();

        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Yields one of the MESSAGE_TYPE_* constants. The branches compare with equals on the
        // constant, so a null type falls through all of them and only the wake-lock release runs.
        String messageType = gcm.getMessageType(intent);
        Log.d(TAG, "onHandleIntent - MessageType: " + messageType);

        // Intents with empty extras skip all processing but still reach completeWakefulIntent
        // below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.e(TAG, "onHandleIntent() - Notification ERROR");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.d(TAG, "onHandleIntent() - Notification Deleted");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.d(TAG, "onHandleIntent() - Completed work @ " + SystemClock.elapsedRealtime());
                // UtilityHelper decides whether this is an alert or a message. The remaining three
                // types are matched against the constants above.
                String notificationType = extras.getString("notification_type");

                Log.d(TAG, "onHandleIntent() - notification_type: " + notificationType);

                if (UtilityHelper.isAlert(notificationType)) {
                    // alert_locked arrives as a string, not a boolean, and is used as-is for the
                    // database, the display choice and Mixpanel. The database insert runs before
                    // the notification is shown.
                    String alertsLocked = extras.getString("alert_locked");
                    Log.d(TAG, "onHandleIntent() - alert_locked: " + alertsLocked);

                    // Insert the alert in the DB
                    insertNotificationDB(extras, alertsLocked);

                    // Only the exact string "True" selects the locked display. Null, "False" or
                    // any other value, such as "true", falls back to the normal alert.
                    if (alertsLocked != null && alertsLocked.equals("True") ) {
                        // Display a locked alert
                        mNotificationSender.displayRentalAlertLocked(extras);
                    } else {
                        // Display a normal alert
                        mNotificationSender.displayRentalAlertNotification(extras);
                    }

                    // Track Mobile Delivered event in Mixpanel
                    mMixpanelTracker.track("Mobile Delivered",
                            new AbstractMap.SimpleEntry<>("Message Type", "Rental Alert"),
                            new AbstractMap.SimpleEntry<>("Rental Locked", alertsLocked),
                            new AbstractMap.SimpleEntry<>("Url", extras.getString("url"))
                    );
                } else if (UtilityHelper.isMessage(notificationType) || UtilityHelper.isMixpanelMessage(extras)) {
                    // If the message is from Mixpanel we need to get data from other parts of the extras
                    if (UtilityHelper.isMixpanelMessage(extras)) {
                        // Extract the data from the Mixpanel message and put it in the extras bundle
                        extras.putString("message", extras.getString("mp_message"));
                        // Mixpanel messages carry their text in mp_message, so it is copied to
                        // message, which displayMessageNotification reads. A title already in the
                        // bundle is kept, and only a missing one gets the default.
                        if (!extras.containsKey("title")) {
                            extras.putString("title", "Easy Rental");
                        }
                    }
                    // Insert message in DB
                    insertMessageDB(extras);
                    // Runs after the insert. NotificationSender derives the notification id from
                    // the url extra.
                    mNotificationSender.displayMessageNotification(extras);
                } else if (PREFERENCES_UPDATE.equals(notificationType)) {
                    // Update the shared preferences
                    updateUserPreferences(extras);
                } else if (PROFILE_UPDATE.equals(notificationType)) {
                    updateUserProfile(extras);
                } else if (PAYMENT_PERFORMED.equals(notificationType)) {
                    /**
                     * Some payment has just been performed. Restore all the alerts that where
                     * previously locked so we can finally show the alerts details
                     */
                    // Update locked alerts
                    DatabaseManager dbManager = DatabaseManager.getInstance(this);
                    // Every stored alert is unlocked first and the shared flag is cleared second,
                    // so the rows and the flag both end up unlocked.
                    dbManager.unlockAllLockedAlerts();
                    // Update flag in shared preferences
                    AlertHelper alertHelper = AlertHelper.getInstance(this);
                    alertHelper.setAlertsLocked(false);

                    // Track the payment performed message in Mixpanel
                    mMixpanelTracker.track("Mobile Payment Performed Received");
                }

                // Log the received message
                Log.d(TAG, "onHandleIntent() - Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

     /**
      * Copies profile extras as raw strings, in the argument order updateProfileInfo takes. A key
      * missing from the bundle is passed as null.
      */
     private void updateUserProfile(Bundle extras) {
        Log.i(TAG, "updateUserProfile()");

        mPrefManager.updateProfileInfo(
                extras.getString("profile_url"),
                extras.getString("profile_key"),
                extras.getString("profile_key"),
                extras.getString("description_text"),
                extras.getString("is_visible"),
                extras.getString("is_non_smoker"),
                extras.getString("has_permanent_employment"),
                extras.getString("has_no_pets"),
                extras.getString("has_references")
        );
    }

    /**
     * Writes the preference extras, then the two subscription values, and only then calls
     * isSubscriptionExpired, so the check runs after this message's subscription values are
     * written. An expired result posts the end-of-subscription notification each time such an
     * update arrives.
     */
    private void updateUserPreferences(Bundle extras) {
        Log.i(TAG, "updateUserPreferences()");
        mPrefManager.updateUserPreferences(
                extras.getString("receive_emails"),
                extras.getString("receive_push_alerts"),
                extras.getString("max_rent"),
                extras.getString("min_rent"),
                extras.getString("min_size"),
                extras.getString("min_rooms"),
                extras.getString("wants_apartment"),
                extras.getString("wants_room"),
                extras.getString("wants_cottage"),
                extras.getString("wants_mixed"),
                extras.getString("application_text"),
                extras.getString("wants_zone_1"),
                extras.getString("wants_zone_2"),
                extras.getString("wants_zone_3"),
                extras.getString("wants_zone_4"),
                extras.getString("wants_short_term"),
                extras.getString("wants_only_with_photos"),
                extras.getString("wants_only_with_rent_info"),
                extras.getString("daily_alerts")
        );

        // Update subscription variables
        mPrefManager.setPref("subscription_expires_date",
                extras.getString("subscription_expires_date"));
        mPrefManager.setPref("is_subscription_expired",
                extras.getString("is_subscription_expired"));

        // Check if subscription has expired
        if (mPrefManager.isSubscriptionExpired()) {
            // Display end of subscription notification
            mNotificationSender.displayEndOfSubscriptionNotification();
        }
    }

    /**
     * Stores one alert as NOT_OPENED and keeps the shared locked flag in step with it. An alert
     * with no category, or with category ROOM, never changes lock state. Example: a non-room alert
     * with "False" unlocks all stored alerts before the insert and, if the insert succeeds, sets
     * the flag false. The same alert with "True" only sets the flag true, and only after a
     * successful insert.
     */
    private void insertNotificationDB(Bundle extras, String alertsLocked) {
        Log.i(TAG, "insertNotificationDB() - alertsLocked: " + alertsLocked);
        // Add notification to database
        DatabaseManager dbManager = DatabaseManager.getInstance(this);

        String category = extras.getString("category");

        // An unlocked non-room alert unlocks all previously locked alerts.
        if (category != null && !category.equals("ROOM") && alertsLocked != null ) {
            // The unlock runs before the insert, so it never touches the incoming alert. Only
            // exactly "False" unlocks; any other non-null value leaves stored alerts as they are.
            if (alertsLocked.equals("False")) {
                dbManager.unlockAllLockedAlerts();
            }
        }

        // Add the alert in the database
        if (dbManager.addNotificationWithUpsert(new Notification(extras, NotificationStatus.NOT_OPENED), null)) {
            // Alert successfully inserted. Update the locked flag according to the alert
            AlertHelper alertHelper = AlertHelper.getInstance(this);

            // The flag changes only when addNotificationWithUpsert returns true. Here any non-null
            // value other than "True" counts as unlocked, while the pre-insert step needs exactly
            // "False".
            if (category != null && !category.equals("ROOM")) {
                if (alertsLocked != null) {
                    if (alertsLocked.equals("True")) {
                        alertHelper.setAlertsLocked(true);
                    } else {
                        alertHelper.setAlertsLocked(false);
                    }
                } else {
                    // A non-room alert without alert_locked leaves the flag unchanged and is only
                    // logged.
                    Log.e(TAG, "insertNotificationDB() - alert_locked IS NULL");
                }
            }
        }
    }

    private void insertMessageDB(Bundle extras) {
        Log.i(TAG, "insertMessageDB()");
        // Add message to database
        DatabaseManager dbManager = DatabaseManager.getInstance(this);
        // Builds the Message from the whole bundle, including the message and title keys filled in
        // for Mixpanel pushes, and upserts it.
        dbManager.addMessageWithUpsert(new Message(extras), false);
    }
}
