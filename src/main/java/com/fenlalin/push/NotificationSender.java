/*
 * Builds and posts the app's system notifications for rental alerts, locked alerts, messages and
 * subscription expiry. Alert and message notifications take their id from the hash of the url
 * extra, so a repeat push for the same url replaces the earlier notification. That same id is the
 * request code of their tap and delete PendingIntents. Tapping opens MainActivity with the push
 * extras plus action "Content", and dismissing broadcasts those extras to
 * NotificationDeleteBroadcastReceiver. Vibration and sound follow stored preferences, and alert
 * text is assembled from the rent, size, rooms, photos, published and area extras.
 */
package com.fenlalin.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fenlalin.MainActivity;
import com.fenlalin.mobile.R;
import com.fenlalin.preferences.PrefsManager;

public class NotificationSender {

    static final String TAG = NotificationSender.class.getSimpleName();

    private Context mContext;

    /**
     * Queried in setVibrationAndSound each time a notification is built.
     */
    private PrefsManager mPrefsManager;

    /**
     * Package-visible; every display method posts through this manager.
     */
    NotificationManager mNotificationManager;

    /**
     * Fallback ids used when the url extra is null or empty. All url-less alerts share id 1 and
     * replace one another, and all url-less messages share id 2.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final int MESSAGE_ID = 2;

    public NotificationSender(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mPrefsManager = new PrefsManager(context);
    }

    /**
     * Opens MainActivity with no extras. Unlike the other display methods it sets no delete intent
     * or lights, and its id comes from the clock rather than a url.
     */
    public void displayEndOfSubscriptionNotification() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_stat_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher))
                        .setAutoCancel(true)
                        .setContentTitle(mContext.getString(R.string.app_name))
                        .setContentText(mContext.getString(R.string.renewFreeSubscription));

        Intent contentIntent = new Intent(mContext, MainActivity.class);

        // Each request code needs to be unique so we pass one that is based on the system time
        int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
        // The mask keeps the low 28 bits, so the int cast is never negative and values repeat
        // every 2^28 ms, about 74.5 hours. FLAG_CANCEL_CURRENT drops any earlier PendingIntent
        // with the same request code before making a new one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                mContext, iUniqueId, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        setVibrationAndSound(mBuilder);

        // The clock-based value is also the notification id, so repeated expiry notices stack
        // rather than replace each other.
        mNotificationManager.notify(iUniqueId, mBuilder.build());
    }

    /**
     * A missing message falls back to the default_message string, while a missing title is passed
     * to setContentTitle as null. The same text fills both the collapsed line and the expanded
     * big-text view.
     */
    public void displayMessageNotification(Bundle extras) {

        Log.i(TAG, "displayMessageNotification()");

        String title = extras.getString("title");
        String message = extras.getString("message");

        if (title != null) {
            Log.d(TAG, "displayMessageNotification() - ExtraTitle: " + title);
        }

        if (message != null) {
            Log.d(TAG, "displayMessageNotification() - ExtraMessage: " + message);
        } else {
            message = mContext.getString(R.string.default_message);
        }

        String url = extras.getString("url");
        Log.d(TAG, "displayMessageNotification() URL: " + url);
        // For the messages the id is a hash code of the url
        int identifier = MESSAGE_ID;

        // Compute a hash of the URL to use as NOTIFICATION_ID and UNIQUE - REQUEST_CODE
        if (url != null && !url.isEmpty()) {
            // Equal urls always hash to the same id, so a repeat push for one url updates its
            // notification in place. The hash may be negative and is used as-is.
            identifier = url.hashCode();
        } else {
            Log.w(TAG, "displayMessageNotification() URL is either empty or null");
        }

        // Auto-cancel removes the notification when it is tapped. The lights blink white, 2000 ms
        // on and 2000 ms off.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_stat_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher))
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setContentText(message)
                        .setAutoCancel(true)
                        // Create a pending intent for Content Intent
                        .setContentIntent(CreateContentPendingIntent(extras, identifier))
                        .setDeleteIntent(CreateDeletePendingIntent(extras, identifier))
                        .setLights(Color.WHITE, 2000, 2000);

        setVibrationAndSound(mBuilder);

        Log.d(TAG, "displayMessageNotification() NotificationID: " + identifier);

        mNotificationManager.notify(identifier, mBuilder.build());
    }

    /**
     * Uses the same id scheme as messages but falls back to NOTIFICATION_ID. The collapsed line is
     * the compact createSmallMessage summary, and the expanded view is the line-per-field
     * CreateBigMessage text.
     */
    public void displayRentalAlertNotification(Bundle extras) {

        Log.i(TAG, "displayRentalAlertNotification()");

        String title =  extras.getString("title");

        if (title != null) {
            Log.d(TAG, "sendNotification() - ExtraTitle: " + title);
        }

        String url = extras.getString("url");
        Log.d(TAG, "sendNotification() URL: " + url);

        // For the alert messages the id is a hash code of the url
        int identifier = NOTIFICATION_ID;

        // Compute a hash of the URL to use as NOTIFICATION_ID and UNIQUE - REQUEST_CODE
        if (url != null && !url.isEmpty()) {
            identifier = url.hashCode();
        } else {
            Log.w(TAG, "sendNotification() URL is either empty or null");
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_stat_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher))
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(CreateBigMessage(extras)))
                        .setContentText(createSmallMessage(extras))
                        .setAutoCancel(true)
                        // Create a pending intent for Content Intent
                        .setContentIntent(CreateContentPendingIntent(extras, identifier))
                        .setDeleteIntent(CreateDeletePendingIntent(extras, identifier))
                        .setLights(Color.WHITE, 2000, 2000);

        setVibrationAndSound(mBuilder);

        Log.d(TAG, "sendNotification() NotificationID: " + identifier);

        mNotificationManager.notify(identifier, mBuilder.build());
    }

    /**
     * Shows no details: the title is fixed, there is no body text, and a lock icon replaces the
     * usual small icon. The tap intent still carries all extras. Because the id comes from the
     * same url hash, a later unlocked alert for that url replaces this notification.
     */
    public void displayRentalAlertLocked(Bundle extras) {

        Log.i(TAG, "displayRentalAlertNotification()");

        String url = extras.getString("url");
        Log.d(TAG, "sendNotification() URL: " + url);

        // For the alert messages the id is a hash code of the url
        int identifier = NOTIFICATION_ID;

        // Compute a hash of the URL to use as NOTIFICATION_ID and UNIQUE - REQUEST_CODE
        if (url != null && !url.isEmpty()) {
            identifier = url.hashCode();
        } else {
            Log.w(TAG, "sendNotification() URL is either empty or null");
        }

        String title = "Rental Alert. Click to unlock!";

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_lock_white_36dp)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher))
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        // Create a pending intent for Content Intent
                        .setContentIntent(CreateContentPendingIntent(extras, identifier))
                        .setDeleteIntent(CreateDeletePendingIntent(extras, identifier))
                        .setLights(Color.WHITE, 2000, 2000);

        setVibrationAndSound(mBuilder);

        Log.d(TAG, "sendNotification() NotificationID: " + identifier);

        mNotificationManager.notify(identifier, mBuilder.build());
    }

    /**
     * The vibration pattern alternates off and on durations in ms, starting with the wait before
     * the first buzz. 1000 ms wait, vibrate 1000, pause 1000, vibrate 1000, pause 1000. When
     * vibration is off, a lone 0 delay gives no vibrate segment. When sound is off, setSound is
     * not called.
     */
    private void setVibrationAndSound(NotificationCompat.Builder mBuilder) {
        //Trigger vibration - Use value from shared preferences
        if (mPrefsManager.isVibrationActivated()) {
            Log.d(TAG, "sendNotification() - Activating vibration for notifications");
            mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        } else {
            Log.w(TAG, "sendNotification() - Vibration not activated");
            mBuilder.setVibrate(new long[]{0});
        }

        // Set a notification sound - Use value from shared preferences
        if (mPrefsManager.isSoundActivated()) {
            Log.d(TAG, "sendNotification() - Activating sound for notifications");
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(alarmSound);
        } else {
            Log.w(TAG, "sendNotification() - Sound not activated");
        }
    }

    /**
     * Copies every push extra into the activity intent and adds "Content" under the action extra.
     * SINGLE_TOP delivers the intent to an existing top MainActivity instead of stacking a new
     * one. FLAG_UPDATE_CURRENT means a later push with the same request code overwrites the extras
     * of the existing PendingIntent.
     */
    private PendingIntent CreateContentPendingIntent(Bundle extras, final int requestCode) {
        Intent contentIntent = new Intent(mContext, MainActivity.class);
        contentIntent.putExtras(extras);
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        contentIntent.putExtra("action", "Content");
        return PendingIntent.getActivity(mContext, requestCode, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The "Deleted" action set here is what NotificationDeleteBroadcastReceiver reads and logs.
     * The intent carries the same extras as the tap intent.
     */
    private PendingIntent CreateDeletePendingIntent(Bundle extras, final int requestCode) {
        Intent deleteIntent = new Intent(mContext, NotificationDeleteBroadcastReceiver.class);
        deleteIntent.putExtras(extras);
        deleteIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        deleteIntent.setAction("Deleted");
        // The notification's own id as request code keeps each delete intent's extras apart.
        return PendingIntent.getBroadcast(mContext, requestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Adds one line per key present, as a resource label, a space and the raw value, each ended by
     * the system line separator. The order is rent, size, rooms, photos, published, area. Absent
     * keys are skipped, so a bundle with none of these keys yields an empty string. Example: with
     * only rent and rooms present, the result is two lines, the rent label and value, then the
     * rooms label and value.
     */
    private String CreateBigMessage(Bundle extras) {
        Log.i(TAG, "CreateBigMessage() - ");
        StringBuilder stringBuilder = new StringBuilder();

        if (extras.containsKey("rent")) {
            stringBuilder.append(mContext.getString(R.string.rent)).append(" ")
                    .append(extras.getString("rent")).append(System.getProperty("line.separator"));
        }

        if (extras.containsKey("size")) {
            stringBuilder.append(mContext.getString(R.string.size)).append(" ")
                    .append(extras.getString("size")).append(System.getProperty("line.separator"));
        }

        if (extras.containsKey("rooms")) {
            Log.d(TAG, "CreateBigMessage() - Rooms: " + extras.getString("rooms"));
            stringBuilder.append(mContext.getString(R.string.rooms)).append(" ")
                    .append(extras.getString("rooms")).append(System.getProperty("line.separator"));
        }

        if (extras.containsKey("photos")) {
            // getString with a default returns "null" both for a null value and for the literal
            // text "null". Either way the line reads as unknown.
            String photos = extras.getString("photos", "null");
            if (photos.equals("null")) {
                Log.d(TAG, "CreateBigMessage() - no photos available");
                stringBuilder.append(mContext.getString(R.string.photos)).append(" ")
                        .append("unknown").append(System.getProperty("line.separator"));
            } else {
                Log.d(TAG, "CreateBigMessage() - Photos available: " + photos);
                stringBuilder.append(mContext.getString(R.string.photos)).append(" ")
                        .append(photos).append(System.getProperty("line.separator"));
            }
        }

        if (extras.containsKey("published")) {
            stringBuilder.append(mContext.getString(R.string.published)).append(" ")
                    .append(extras.getString("published")).append(System.getProperty("line.separator"));
        }

        if (extras.containsKey("area")) {
            stringBuilder.append(mContext.getString(R.string.area)).append(" ")
                    .append(extras.getString("area")).append(System.getProperty("line.separator"));
        }

        return stringBuilder.toString();
    }

    /**
     * Puts the values on one line, each followed by a space, the separator string and a space. The
     * order is rent, size, rooms, area, then photos with the photos_line label, so area comes
     * before photos, unlike in CreateBigMessage. With only rent and size present the result is
     * "<rent> <sep> <size> <sep> ", ending in a separator.
     */
    private String createSmallMessage(Bundle extras) {
        Log.i(TAG, "createSmallMessage() - ");
        StringBuilder stringBuilder = new StringBuilder();

        if (extras.containsKey("rent")) {
            stringBuilder.append(extras.getString("rent")).append(" ")
                    .append(mContext.getString(R.string.separator)).append(" ");
        }

        if (extras.containsKey("size")) {
            stringBuilder.append(extras.getString("size")).append(" ")
                    .append(mContext.getString(R.string.separator)).append(" ");
        }

        if (extras.containsKey("rooms")) {
            stringBuilder.append(extras.getString("rooms")).append(" ")
                    .append(mContext.getString(R.string.separator)).append(" ");
        }

        if (extras.containsKey("area")) {
            stringBuilder.append(extras.getString("area")).append(" ")
                    .append(mContext.getString(R.string.separator)).append(" ");
        }

        if (extras.containsKey("photos")) {
            String photos = extras.getString("photos", "null");
            // As in CreateBigMessage, a null value and the text "null" both show as unknown.
            if (photos.equals("null")) {
                Log.d(TAG, "createSmallMessage() - no photos available");
                stringBuilder.append("unknown ").append(" ")
                        .append(mContext.getString(R.string.photos_line));
            } else {
                Log.d(TAG, "createSmallMessage() - Photos available: " + photos);
                stringBuilder.append(photos).append(" ")
                        .append(mContext.getString(R.string.photos_line));
            }
        }

        return stringBuilder.toString();
    }

}
