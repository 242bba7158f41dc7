package com.seltatra.gaia.server.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.IBinder;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.server.IGaiaNotificationService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The guests' notification service in the supervisor. All guests post under the host package, so
 * each guest notification (user, package, tag, id) gets an id of its own here, and its tag names
 * the guest. The notifications posted are kept, so that a guest's can be cleared together.
 */
public class NotificationService extends IGaiaNotificationService.Stub {
    private static final String TAG = GaiaConstants.getClassTag(NotificationService.class);

    /**
     * Ids handed out start here, above the ids the host itself uses.
     */
    private static final int FIRST_ID = 0x10000;

    private static NotificationService sInstance;

    private final NotificationManager notificationManager;
    private final List<Record> records = new ArrayList<>();
    private final Set<String> disabled = new HashSet<>();
    private int nextId = FIRST_ID;

    /**
     * One guest notification and the id it has on the host.
     */
    private static final class Record {
        final int userId;
        final String pkg;
        final String tag;
        final int id;
        final int hostId;
        boolean posted;

        Record(int userId, String pkg, String tag, int id, int hostId) {
            this.userId = userId;
            this.pkg = pkg;
            this.tag = tag;
            this.id = id;
            this.hostId = hostId;
        }

        boolean matches(int userId, String pkg, String tag, int id) {
            return this.userId == userId && this.id == id && this.pkg.equals(pkg)
                    && (this.tag == null ? tag == null : this.tag.equals(tag));
        }
    }

    private NotificationService(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationService(context);
        }
    }

    public static NotificationService get() {
        return sInstance;
    }

    public static IBinder getService() {
        return sInstance;
    }

    private Record findRecord(int userId, String pkg, String tag, int id) {
        for (Record record : records) {
            if (record.matches(userId, pkg, tag, id)) {
                return record;
            }
        }
        return null;
    }

    /**
     * The same guest notification always gets the same host id.
     */
    @Override
    public synchronized int resolveNotificationId(int userId, String pkg, String tag, int id) {
        Record record = findRecord(userId, pkg, tag, id);
        if (record == null) {
            record = new Record(userId, pkg, tag, id, nextId++);
            records.add(record);
        }
        return record.hostId;
    }

    /**
     * For example user 0, package "com.guest" and tag "chat" give "com.guest@0:chat".
     */
    @Override
    public String resolveNotificationTag(int userId, String pkg, String tag, int id) {
        return pkg + "@" + userId + (tag != null ? ":" + tag : "");
    }

    @Override
    public synchronized boolean areNotificationsEnabled(String pkg, int userId) {
        return !disabled.contains(userId + "/" + pkg);
    }

    @Override
    public synchronized void setNotificationsEnabled(String pkg, boolean enable, int userId) {
        if (enable) {
            disabled.remove(userId + "/" + pkg);
        } else {
            disabled.add(userId + "/" + pkg);
            clearNotifications(pkg, userId);
        }
    }

    /**
     * tag and id are the ones resolved for the guest.
     */
    @Override
    public synchronized void enqueueNotification(int userId, String pkg, String tag, int id, Notification notification) {
        for (Record record : records) {
            if (record.hostId == id && record.pkg.equals(pkg) && record.userId == userId) {
                record.posted = true;
                return;
            }
        }
        Logger.warn(TAG, "enqueue of an unresolved notification %s/%d", pkg, id);
    }

    /**
     * id is the host id the guest's notification was resolved to.
     */
    @Override
    public synchronized void cancelNotification(String pkg, int id) {
        for (Record record : records) {
            if (record.hostId == id && record.pkg.equals(pkg)) {
                record.posted = false;
                return;
            }
        }
    }

    /**
     * Cancels on the host every notification the guest package has posted for the user.
     */
    @Override
    public synchronized void clearNotifications(String pkg, int userId) {
        Iterator<Record> iterator = records.iterator();
        while (iterator.hasNext()) {
            Record record = iterator.next();
            if (record.userId != userId || !record.pkg.equals(pkg)) {
                continue;
            }
            if (record.posted) {
                notificationManager.cancel(resolveNotificationTag(userId, pkg, record.tag, record.id),
                        record.hostId);
            }
            iterator.remove();
        }
    }
}
