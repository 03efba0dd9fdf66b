/*
 * Maps each notification status to a fixed integer code and back. from looks codes up in a map
 * that is filled once when the enum class is initialized, and it returns null for an unknown code
 * such as 7.
 */
package com.fenlalin.notifications;

import java.util.HashMap;
import java.util.Map;

public enum NotificationStatus {
    NOT_OPENED(0),
    OPENED(1),
    DISCARDED(2),
    APPLIED(3);

    public final int Value;
    private static final Map<Integer, NotificationStatus> _map = new HashMap<Integer, NotificationStatus>();

    NotificationStatus(int value) {
        this.Value = value;
    }

    static {
        for (NotificationStatus status : NotificationStatus.values()) {
            _map.put(status.Value, status);
        }
    }

    public static NotificationStatus from(int value) {
        return _map.get(value);
    }
}
