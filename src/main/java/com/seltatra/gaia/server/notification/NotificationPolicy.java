package com.seltatra.gaia.server.notification;

import android.app.Notification;

import com.seltatra.gaia.client.proxy2.NotifySettings;

/**
 * Decides in the guest process whether a guest notification is shown. The notify method set on
 * the settings screen is 0 = show all, 1 = count on the badge only, 2 = none, so only 0 shows it.
 */
public class NotificationPolicy {

    private static final NotificationPolicy INSTANCE = new NotificationPolicy();

    public static NotificationPolicy getInstance() {
        return INSTANCE;
    }

    private NotificationPolicy() {
    }

    public boolean allowNotification(int userId, Notification notification, String pkg) {
        return NotifySettings.getInstance().getNotifyMethod() == 0;
    }
}
