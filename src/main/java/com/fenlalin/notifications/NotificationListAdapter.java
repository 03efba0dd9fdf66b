/*
 * Supplies list rows for notifications held in a list that the caller passes in, choosing a full
 * layout or a locked layout for each item. getView reuses a recycled row only when the lock state
 * in the row's tagged holder matches the item; otherwise it inflates the other layout. Locked
 * holders carry only the lock flag and the URL, with no TextViews, so only unlocked holders get
 * their text filled. The add, remove and replace methods change the list but never notify
 * observers, so callers must call notifyDataSetChanged themselves.
 */
package com.fenlalin.notifications;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlalin.mobile.R;

import java.util.ArrayList;

public class NotificationListAdapter extends BaseAdapter {

    private final String TAG = NotificationListAdapter.class.getSimpleName();
    private final int lockedLayoutResourceId;
    private final int layoutResourceId;
    private final FragmentActivity context;
    /**
     * The constructor stores the caller's list reference, so changes made here or by the caller
     * are visible to both.
     */
    ArrayList<Notification> data;

    public NotificationListAdapter(FragmentActivity context, int layoutResourceId,
                                   int lockedLayoutResourceId, ArrayList<Notification> data) {
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.lockedLayoutResourceId = lockedLayoutResourceId;
        this.data = data;
    }

    @Override
    public int getCount() {
        Log.i(TAG, "getCount() - DataSize: " + data.size());
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        Log.i(TAG, "getItem() - Position: " + position);
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    /**
     * Looks up the seven TextViews of a full row. The lock value it copies is "False" or "" for
     * the unlocked items it is called with.
     */
    private NotificationHolder populateHolder(View row, Notification notification) {
        NotificationHolder holder = new NotificationHolder();
        holder.title = (TextView) row.findViewById(R.id.notification_title);
        holder.size = (TextView) row.findViewById(R.id.notification_flat_size);
        holder.rent = (TextView) row.findViewById(R.id.notification_price);
        holder.rooms = (TextView) row.findViewById(R.id.notification_rooms);
        holder.area = (TextView) row.findViewById(R.id.notification_area);
        holder.date = (TextView) row.findViewById(R.id.notification_publish_date);
        holder.applied = (TextView) row.findViewById(R.id.notification_dateapplied_text);
        holder.locked = notification.getAlert_locked();
        return holder;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        Log.w(TAG, "getView() - Position: " + position);
        NotificationHolder holder = null;
        Notification notification = data.get(position);

        LayoutInflater inflater = context.getLayoutInflater();
        Log.d(TAG, "getView() - Notification: " + notification.getTitle() + " ALERT_LOCKED: " + notification.getAlert_locked());
        // A recycled row without a holder tag is handled the same as having no row.
        if (row == null || (row != null && (NotificationHolder) row.getTag() == null)) {
            Log.d(TAG, "getView() - Row or Holder NULL");

            Log.d(TAG, "getView() - Notification: " + notification.getTitle() + " ALERT_LOCKED: " + notification.getAlert_locked());
            // Only the exact value "True" selects the locked layout; null, "" and "False" all get
            // the full one.
            if (notification.getAlert_locked() != null && notification.getAlert_locked().equals("True")) {
                Log.d(TAG, "getView() - Create New Holder - Lock");
                row = inflater.inflate(lockedLayoutResourceId, null);
                holder = new NotificationHolder();
                holder.locked = notification.getAlert_locked();
                row.setTag(holder);
            } else {
                Log.d(TAG, "getView() - Create New Holder - Unlock");
                row = inflater.inflate(layoutResourceId, null);
                holder = populateHolder(row, notification);
                row.setTag(holder);
            }
        } else {
            holder = (NotificationHolder) row.getTag();
            // True when the item needs the full layout, that is when its lock value is null, empty
            // or "False".
            boolean isLoadingNewNotificationOld = false;
            if (notification.getAlert_locked() == null || notification.getAlert_locked().isEmpty() || notification.getAlert_locked().equals("False")) {
                isLoadingNewNotificationOld = true;
            }
            Log.d(TAG, "getView() - Is Old or Unlock: " + isLoadingNewNotificationOld);
            // Four cases follow. A locked holder with an unlocked item inflates the full layout,
            // and a locked holder with a locked item reuses the row. An unlocked holder with a
            // locked item inflates the locked layout, and an unlocked holder with an unlocked item
            // reuses the row, which is refilled below.
            if (holder.locked != null && holder.locked.equals("True")) {
                Log.d(TAG, "getView() - Holder contains: NEW LOCKED notification");
                if (isLoadingNewNotificationOld) {
                    Log.d(TAG, "getView() - Notification to LOAD is either NEW UNLOCKED or OLD - Create new HOLDER");
                    row = inflater.inflate(layoutResourceId, null);
                    holder = populateHolder(row, notification);
                    row.setTag(holder);
                } else {
                    Log.d(TAG, "getView() - No need to create new Holder");
                }
            } else {
                Log.d(TAG, "getView() - Holder contains: UNLOCKED OR OLD notification");
                if (!isLoadingNewNotificationOld) {
                    Log.d(TAG, "getView() - Notification to LOAD is NEW LOCKED - Create new HOLDER");
                    row = inflater.inflate(lockedLayoutResourceId, null);
                    holder = new NotificationHolder();
                    holder.locked = notification.getAlert_locked();
                    row.setTag(holder);
                } else {
                    Log.d(TAG, "getView() - No need to create new Holder");
                }
            }
        }

        if (holder == null) {
            Log.e(TAG, "HOLDER NULL");
        }
        // The lock flag on the holder decides whether there are TextViews to fill; a locked holder
        // has none, so calling setText on it would fail.
        if (holder != null && (holder.locked == null || !holder.locked.equals("True"))) {
            Log.d(TAG, "getView() - Populating Holder");
            holder.title.setText(notification.getTitle());
            holder.size.setText(notification.getSize());
            holder.rooms.setText(notification.getRooms());
            holder.rent.setText(notification.getRent());
            holder.area.setText(notification.getArea());
            // These getters may overwrite the notification's stored dates with "-" as a side
            // effect of drawing the row.
            holder.date.setText(notification.getDate());
            holder.applied.setText(notification.getAppliedDate());
            holder.url = notification.getUrl();
        } else {
            Log.d(TAG, "getView() - No need to populate Complete Holder");
            // Refreshes the reused locked holder so its tag describes the item now shown at this
            // position.
            holder.locked = notification.getAlert_locked();
            holder.url = notification.getUrl();
        }
        return row;
    }

    /**
     * Inserts at index 0 so the newest notification is listed first. Notification does not
     * override equals, so contains compares references, and two objects built from the same Bundle
     * are both added.
     */
    public void addOfferToList(Notification notification) {
        Log.w(TAG, "addOfferToList() - New notification to add: " + notification.getTitle() + " locked?: " + notification.getAlert_locked());
        if (data != null) {
            if (!data.contains(notification)) {
                data.add(0, notification);
                Log.w(TAG, "addOfferToList() - Notification added to list");
            } else
                Log.w(TAG, "addOfferToList() - possible duplicate");
        } else
            Log.w(TAG, "addOfferToList() - data is NULL");
    }

    /**
     * Uses the same reference equality as addOfferToList. Returns false both when the item is
     * absent and when the list is null.
     */
    public boolean removeOfferFromList(Notification notification) {
        Log.i(TAG, "removeOfferFromList() - Title: " + notification.getTitle());
        boolean removed = false;
        if (data != null) {
            removed = data.remove(notification);
        } else
            Log.w(TAG, "removeOfferFromList() - data is NULL!!");
        Log.d(TAG, "removeOfferFromList() - removed?: " + removed);
        return removed;
    }

    /**
     * Replaces the list reference, so later adds and removes act on the new list and no longer on
     * the old one.
     */
    public void updateAllData(ArrayList<Notification> data) {
        Log.i(TAG, "updateAllData() - ");
        this.data = data;
    }

    /**
     * In a locked row every TextView field stays null; only url and locked are set.
     */
    public static class NotificationHolder {
        TextView title;
        String url;
        TextView rent;
        TextView area;
        TextView rooms;
        TextView size;
        TextView date;
        TextView applied;
        String locked;
    }
}
