/*
 * Runs a host-side service that puts itself in the foreground on creation and, on its first start
 * command, registers a PackageChangeReceiver for package added, replaced, changed and removed
 * broadcasts, which onDestroy unregisters. startDaemon launches it, onCreate calls
 * promoteToForeground, and every start command returns START_STICKY. The static notification
 * helpers and NOTIFICATION_ID are also used by InnerService.
 */
package com.seltatra.gaia.client.stub;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.widget.RemoteViews;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.GaiaResources;
import com.seltatra.gaia.helper.compat.BuildCompat;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.server.pm.PackageChangeReceiver;

/**
 * This is the host-side daemon service. It runs in the foreground, listens for package changes
 * from its first start command until it is destroyed and asks to be restarted by the system.
 */
public class HostSupervisorDaemonService extends Service {

    /**
     * The same id is used by the daemon and by InnerService, so both post their foreground
     * notifications under one id.
     */
    private static final int NOTIFICATION_ID = 0x3e9;
    private static final String LOG_TAG = GaiaConstants.getClassTag(HostSupervisorDaemonService.class);

    /**
     * Null until the first onStartCommand. It then serves as the flag that a receiver is
     * registered, which onStartCommand and onDestroy both check.
     */
    private PackageChangeReceiver receiver;

    /**
     * From Oreo on, a service started with startForegroundService must call startForeground soon
     * afterwards; onCreate meets this through promoteToForeground.
     */
    public static void startDaemon(Context context) {
        Intent intent = new Intent(context, HostSupervisorDaemonService.class);
        if (BuildCompat.isOreoOrLater()) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(LOG_TAG, "onCreate() in thread(%d)", Process.myTid());
        promoteToForeground(this);
    }

    @Override
    public void onDestroy() {
        Logger.info(LOG_TAG, "onDestroy() in thread(%d)", Process.myTid());
        demoteFromForeground(this);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(LOG_TAG, "onStartCommand() with startId(%d) in thread(%d)",
                startId, Process.myTid());
        // Later start commands return early, so only one receiver is ever registered per instance.
        if (receiver != null) {
            return START_STICKY;
        }
        receiver = new PackageChangeReceiver();
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and a filter without this scheme would not
        // match them.
        packageFilter.addDataScheme("package");
        registerReceiver(receiver, packageFilter);

        return START_STICKY;
    }

    /**
     * Below Jelly Bean MR2 an empty Notification is posted. Otherwise a built notification is
     * posted and InnerService is started as well.
     */
    public static void promoteToForeground(Service service) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Notification notification = new Notification();
            service.startForeground(NOTIFICATION_ID, notification);
        } else {
            Notification notification = buildNotification();
            service.startForeground(getNotificationId(), notification);

            // InnerService posts its own foreground notification under NOTIFICATION_ID, then stops
            // itself, and removes it in its onDestroy.
            Intent intent = new Intent(service, InnerService.class);
            if (BuildCompat.isOreoOrLater()) {
                service.startForegroundService(intent);
            } else {
                service.startService(intent);
            }
        }
    }

    public static void demoteFromForeground(Service service) {
        service.stopForeground(true);
    }

    /**
     * Uses a custom layout read from GaiaConstants.PACKAGE_NAME. Minimum priority is set only from
     * Jelly Bean on, where the priority field exists.
     */
    public static Notification buildNotification() {
        Notification notification = new Notification();
        notification.icon = GaiaResources.drawable.ic_gaia_icon_background;

        notification.contentView = new RemoteViews(GaiaConstants.PACKAGE_NAME,
                GaiaResources.layout.daemon_notification);

        if (BuildCompat.isJellyBeanOrLater()) {
            notification.priority = Notification.PRIORITY_MIN;
        }
        return notification;
    }

    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }

    public static final class InnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            startForeground(NOTIFICATION_ID,
                    HostSupervisorDaemonService.buildNotification());
            stopSelf();
        }

        @Override
        public void onDestroy() {
            stopForeground(true);
            super.onDestroy();
        }
    }
}
