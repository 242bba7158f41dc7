/*
 * Client-side gate and forwarder for notifications. canPostNotification decides locally, exempting
 * the host package and leaving everything else to NotificationPolicy. The other methods call the
 * remote IGaiaNotificationService fetched via serviceFetcher. On a RemoteException these methods
 * print the stack trace and fall back to a value built from their own arguments: the original id,
 * the original tag, true for the enabled check, or nothing for the void calls.
 */
package com.seltatra.gaia.client.proxy2;

import android.app.Notification;
import android.content.Context;
import android.os.RemoteException;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.server.IGaiaNotificationService;
import com.seltatra.gaia.server.notification.NotificationPolicy;

public class NotificationProxy {

    private static final NotificationProxy INSTANCE = new NotificationProxy();

    public static NotificationProxy getInstance() {
        return INSTANCE;
    }

    private ServiceProvider<IGaiaNotificationService> serviceFetcher;
    private final NotificationPolicy notificationPolicy;

    private NotificationProxy() {
        serviceFetcher = new ServiceProvider<>(Context.NOTIFICATION_SERVICE, IGaiaNotificationService.class, IGaiaNotificationService.Stub::asInterface);
        notificationPolicy = NotificationPolicy.getInstance();
    }

    public IGaiaNotificationService getService() {
        return serviceFetcher.get();
    }

    public boolean canPostNotification(int userId, Notification n, String pkg) {
        // The null check comes first, so a null notification is refused even for the host package.
        if (n == null) {
            return false;
        }
        // notifications from the host package are always allowed
        if (ClientContext.get().getHostPackageName().equals(pkg)) {
            return true;
        }

        return notificationPolicy.allowNotification(userId, n, pkg);
    }

    public int resolveNotificationId(int userId, String pkg, String tag, int id) {
        try {
            return getService().resolveNotificationId(userId, pkg, tag, id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Fallback after a failure is the caller's id, unmapped; for example, id 7 stays 7.
        return id;
    }

    public String resolveNotificationTag(int userId, String pkg, String tag, int id) {
        try {
            return getService().resolveNotificationTag(userId, pkg, tag, id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Fallback after a failure is the caller's tag, unchanged, including null.
        return tag;
    }

    public boolean areNotificationsEnabled(String pkg, int userId) {
        try {
            return getService().areNotificationsEnabled(pkg, userId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // A failed query reports notifications as enabled, so a broken connection does not make
        // this check answer false.
        return true;
    }

    public void setNotificationsEnabled(String pkg, boolean enable, int userId) {
        try {
            getService().setNotificationsEnabled(pkg, enable, userId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void enqueueNotification(int userId, String pkg, String tag, int id, Notification notification) {
        try {
            getService().enqueueNotification(userId, pkg, tag, id, notification);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void cancelNotification(String pkg, int id) {
        try {
            getService().cancelNotification(pkg, id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void clearNotifications(String pkg, int id) {
        try {
            getService().clearNotifications(pkg, id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
