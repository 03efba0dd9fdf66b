/*
 * Lets a caller ask the implementer for its current NotificationStatus.
 */
package com.fenlalin.webview.customs_web_clients;

import com.fenlalin.notifications.NotificationStatus;

public interface NotificationStatusPuller {

    NotificationStatus getNotificationStatus();
}
