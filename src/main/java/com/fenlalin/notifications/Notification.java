/*
 * Holds one listing notification as display strings, built either from an Android Bundle or from
 * explicit values, along with a NotificationStatus and a lock flag. The two constructors normalize
 * differently: the Bundle path leaves missing fields null and uses an empty category, while the
 * field-by-field path turns null or the text "null" into "-" and defaults the category to "old".
 * Both reduce alert_locked to "True", "False" or "". getDate and getAppliedDate check their stored
 * text against date patterns on every read and overwrite the field with "-" when it does not
 * parse, so reading can change state.
 */
package com.fenlalin.notifications;

import android.os.Bundle;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Notification {
    static final String TAG = Notification.class.getSimpleName();

    /**
     * Patterns are tried in this order by getDate, with month names read in the device's default
     * locale. Since parse(String) need not consume the whole string, any text starting like "12
     * Mar" passes the second pattern.
     */
    private final String[] acceptedDateFormats = {"dd MMM, HH:mm", "dd MMM"};
    private String rooms;
    private String id;
    private String title;
    private String url;
    private String rent;
    private String area;
    private String photos;
    private String published;
    private String size;
    private String applied_date;
    private NotificationStatus status;
    private String category;
    private String alert_locked;

    public Notification(Bundle notification, NotificationStatus status) {
        this.title = notification.getString("title");
        this.rent = notification.getString("rent");
        this.url = notification.getString("url");
        this.rooms = notification.getString("rooms");
        this.area = notification.getString("area");
        this.photos = notification.getString("photos");
        this.published = notification.getString("published");
        this.size = notification.getString("size");
        this.status = status;

        // Bundle-built objects start with "-" as the applied date, and their id stays null because
        // this path never reads an id.
        this.applied_date = "-";

        // An absent category becomes "" here, unlike "old" in the other constructor, so the two
        // paths can be told apart later.
        if (notification.getString("category") == null || notification.getString("category").isEmpty()) {
            this.category = "";
        } else {
            this.category = notification.getString("category");
        }
        Log.d(TAG, "Notification() - Build from Bundle - Category: " + category);

        String alert_locked = notification.getString("alert_locked");
        // Only the exact strings "True" and "False" survive; for example "true" becomes "", which
        // the adapter treats as unlocked.
        if (alert_locked == null || (!alert_locked.equals("True") && !alert_locked.equals("False"))) {
            alert_locked = "";
        }
        this.alert_locked = alert_locked;
    }

    public Notification(String id, String title, String url, String rent, String area,
                        String rooms, String photos, NotificationStatus status,
                        String published, String size, String applied_date, String category, String alert_locked) {
        this.id = checkNullValue(id);
        this.title = checkNullValue(title);
        this.url = checkNullValue(url);
        this.rent = checkNullValue(rent);
        this.area = checkNullValue(area);
        this.rooms = checkNullValue(rooms);
        this.photos = checkNullValue(photos);
        this.status = status;

        this.published = checkNullValue(published);
        this.size = checkNullValue(size);
        // Unlike the other fields, applied_date is kept raw and may be null; getAppliedDate maps
        // null to "-" when it is read.
        this.applied_date = applied_date;
        if (category == null || category.isEmpty()) {
            this.category = "old";
        } else {
            this.category = category;
        }
        if (alert_locked == null || (!alert_locked.equals("True") && !alert_locked.equals("False"))) {
            alert_locked = "";
        }
        this.alert_locked = alert_locked;
    }

    /**
     * Maps both a real null and the literal text "null" to "-", so the views never show "null".
     */
    private String checkNullValue(String value) {
        if (value == null || value.equals("null"))
            value = "-";
        return value;
    }

    /**
     * Stores the value without checks; getDate validates it on the next read.
     */
    public void setDate(String date) {
        this.published = date;
    }

    public void setStatus(NotificationStatus status) {
        this.status = status;
    }

    public NotificationStatus getStatus() {
        return status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRent(String rent) {
        this.rent = rent;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setRooms(String rooms) {
        this.rooms = rooms;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public void setApplied_date(String appliedDate) {
        this.applied_date = appliedDate;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getRent() {
        return rent;
    }

    public String getArea() {
        return area;
    }

    public String getRooms() {
        return rooms;
    }

    public String getPhotos() {
        return photos;
    }

    public String getSize() {
        return size;
    }

    /**
     * Returns published unchanged if any accepted pattern parses it. Otherwise it replaces the
     * field with "-" for good, so a value such as "yesterday" is lost after the first read.
     */
    public String getDate() {
        for (String dateFormat : acceptedDateFormats) {
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            try {
                Date date = format.parse(published);
                Log.d(TAG, "getDate() - Date: " + date.toString());
                return published;
            } catch (ParseException e) {
                Log.w(TAG, "getDate() - No date format");
            }
        }
        published = "-";
        return published;
    }

    public String getAlert_locked() {
        return alert_locked;
    }

    /**
     * The comparison is case-sensitive, so "room" gives false. Category is never null because both
     * constructors assign it.
     */
    public boolean isRoom() {
        return this.category.equals("ROOM");
    }

    public String getCategory() {
        return this.category;
    }

    /**
     * Only "dd MMM, HH:mm" is accepted here, so "12 Mar" alone fails and is replaced by "-". A
     * null value also becomes "-", and both replacements are stored in the field.
     */
    public String getAppliedDate() {
        Log.d(TAG, "getAppliedDate() - AppliedDate: " + applied_date);
        if (applied_date == null)
            applied_date = "-";
        else {
            SimpleDateFormat format = new SimpleDateFormat("dd MMM, HH:mm");
            try {
                Date date = format.parse(applied_date);
                Log.d(TAG, "getAppliedDate() - AppliedDate: " + date.toString());
            } catch (ParseException e) {
                Log.w(TAG, "getAppliedDate() - No date format");
                applied_date = "-";
            }
        }
        return applied_date;
    }
}
