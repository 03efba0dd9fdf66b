/*
 * Callbacks DatabaseManager invokes on listeners registered for a status: offer additions and
 * removals, status updates, and the clearing of alert locks.
 */
package com.fenlalin.database;

import com.fenlalin.notifications.Notification;

    public interface DbManagerOffersListener {
        public void offerAdded(Notification notification);
        public void offerRemoved(Notification notification);
        public void offerStatusUpdate(Notification notification);
        public void unlockAlerts();
    }
