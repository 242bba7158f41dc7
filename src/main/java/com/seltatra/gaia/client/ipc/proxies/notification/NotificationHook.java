/*
 * Wraps the notification service binder in an AnnotatedProxyFactory with three hooks of its own, a
 * NotificationsEnabledHook for two query names, and a HostIdentityHook for each toast, channel and
 * query name in the loop. Posting goes through EnqueueNotificationHook: it updates the guest's
 * badge, asks NotificationProxy whether the guest may post, swaps the guest's tag and id for the
 * ones NotificationProxy resolves, turns a foreign resource small icon into a bitmap, and then
 * hands the call on. A single cancel resolves tag and id the same way, so it reaches what the post
 * created. Cancelling all is handled by NotificationProxy alone.
 */
package com.seltatra.gaia.client.ipc.proxies.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.badger.Badger;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.MethodHook;
import com.seltatra.gaia.client.hook.NamedHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.client.proxy2.NotificationProxy;
import com.seltatra.gaia.client.proxy2.NotifySettings;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.helper.utils.ReflectUtils;
import com.seltatra.gaia.naked.victims.android.app.INotificationManagerN;

import java.lang.reflect.Method;

/**
 * Hooks the "notification" service. A guest's notification is posted under the host package with
 * the id and tag the engine's notification service gives it, counted on the guest's badge, and
 * shown only as the notify setting allows; cancelling one cancels that id and tag.
 */
public class NotificationHook extends BinderHook {
    private static final String TAG = GaiaConstants.getClassTag(NotificationHook.class);

    /**
     * The notify setting that shows neither notifications nor badge counts.
     */
    private static final int NOTIFY_NONE = 2;

    public NotificationHook() {
        super(Context.NOTIFICATION_SERVICE, INotificationManagerN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                addHook(new EnqueueNotificationHook());
                addHook(new CancelNotificationHook());
                addHook(new CancelAllNotificationsHook());
                addHook(new NotificationsEnabledHook("areNotificationsEnabledForPackage"));
                addHook(new NotificationsEnabledHook("areNotificationsEnabled"));
                for (String name : new String[]{"enqueueToast", "enqueueTextToast", "cancelToast",
                        "createNotificationChannels", "createNotificationChannelGroups",
                        "getNotificationChannel", "getNotificationChannels", "deleteNotificationChannel",
                        "getNotificationChannelGroups", "deleteNotificationChannelGroup",
                        "getActiveNotifications", "getAppActiveNotifications", "getNotificationChannelGroup",
                        "getNotificationChannelsForPackage", "getImportance", "getPackageImportance"}) {
                    addHook(new HostIdentityHook(name));
                }
            }
        };
    }

    /**
     * Read anew on each call, so every hook acts for whichever guest package is current at that
     * moment.
     */
    private static String getGuestPackage() {
        return ClientContext.get().getCurrentPackageName();
    }

    /**
     * enqueueNotificationWithTag(pkg, opPkg, tag, id, notification, ..., userId): the tag and id
     * stand just before the notification on every release.
     */
    static class EnqueueNotificationHook extends MethodHook {
        @Override
        public String getMethodName() {
            return "enqueueNotificationWithTag";
        }

        @Override
        public Object invokeMethod(Object who, Method method, Object... args) throws Throwable {
            // The Notification is found by type, not by position. For (pkg, opPkg, tag, id,
            // notification, ...) the index is 4, with the tag at 2 and the id at 3. An index below
            // 2 leaves no room for tag and id, so the call goes on untouched.
            int index = indexOfInstance(args, Notification.class);
            if (index < 2) {
                return super.invokeMethod(who, method, args);
            }
            String pkg = getGuestPackage();
            int userId = getCallingUserId();
            Notification notification = (Notification) args[index];
            String tag = (String) args[index - 2];
            int id = (Integer) args[index - 1];

            // The badge is updated before the checks below, so under any setting but NOTIFY_NONE a
            // notification that is then held back is still counted.
            if (NotifySettings.getInstance().getNotifyMethod() != NOTIFY_NONE) {
                Badger.updateBadger(pkg, notification);
            }
            NotificationProxy proxy = NotificationProxy.getInstance();
            // Returning null skips the real call, so the system never receives a notification that
            // the engine's settings hold back.
            if (!proxy.areNotificationsEnabled(pkg, userId) || !proxy.canPostNotification(userId, notification, pkg)) {
                Logger.debug(TAG, "notification %s/%d of %s not shown", tag, id, pkg);
                return null;
            }
            // Tag and id are both resolved from the guest's original values before either argument
            // is overwritten; resolving after the writes would feed host values back in.
            String hostTag = proxy.resolveNotificationTag(userId, pkg, tag, id);
            int hostId = proxy.resolveNotificationId(userId, pkg, tag, id);
            args[index - 2] = hostTag;
            args[index - 1] = hostId;
            fixSmallIcon(notification);
            // The identity is replaced after tag and id are in place, and the engine records the
            // post under the same host tag and id that the system receives.
            HostIdentityHook.replaceIdentity(args);
            proxy.enqueueNotification(userId, pkg, hostTag, hostId, notification);
            return super.invokeMethod(who, method, args);
        }

        /**
         * The system cannot load a resource of a package it does not know, so a resource small
         * icon is handed over as the bitmap it draws.
         */
        private static void fixSmallIcon(Notification notification) {
            // Icon and getSmallIcon exist only from API 23 on; on earlier releases the
            // notification is posted unchanged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            Icon icon = notification.getSmallIcon();
            // Only a resource icon of a package other than the host is converted; icons of any
            // other type, or host resources, stay as they are.
            if (icon == null || icon.getType() != Icon.TYPE_RESOURCE
                    || GaiaConstants.isHostPackage(icon.getResPackage())) {
                return;
            }
            try {
                Drawable drawable = icon.loadDrawable(getContext());
                if (drawable != null) {
                    // A drawable without an intrinsic size reports -1, and createBitmap rejects
                    // sizes of zero or less, so each side is at least one pixel.
                    int width = Math.max(drawable.getIntrinsicWidth(), 1);
                    int height = Math.max(drawable.getIntrinsicHeight(), 1);
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    drawable.setBounds(0, 0, width, height);
                    drawable.draw(new Canvas(bitmap));
                    // setSmallIcon is called through reflection. Any failure in loading, drawing
                    // or setting is logged, and the notification keeps its original icon.
                    ReflectUtils.on(notification).call("setSmallIcon", new Object[]{Icon.createWithBitmap(bitmap)});
                }
            } catch (Exception e) {
                Logger.warn(TAG, "small icon not converted", e);
            }
        }
    }

    /**
     * cancelNotificationWithTag(pkg, [opPkg,] tag, id, userId): the id is the one before the
     * last argument, the tag the one before it.
     */
    static class CancelNotificationHook extends MethodHook {
        @Override
        public String getMethodName() {
            return "cancelNotificationWithTag";
        }

        @Override
        public Object invokeMethod(Object who, Method method, Object... args) throws Throwable {
            // The index is counted from the end because some releases add opPkg: with (pkg, tag,
            // id, userId) idIndex is 2 and the tag is at 1; with (pkg, opPkg, tag, id, userId)
            // they are 3 and 2.
            int idIndex = args.length - 2;
            String pkg = getGuestPackage();
            int userId = getCallingUserId();
            String tag = (String) args[idIndex - 1];
            int id = (Integer) args[idIndex];
            NotificationProxy proxy = NotificationProxy.getInstance();
            // The host id and tag are both resolved from the guest's tag and id before args is
            // written, matching what the enqueue hook resolved for the same pair.
            int hostId = proxy.resolveNotificationId(userId, pkg, tag, id);
            args[idIndex - 1] = proxy.resolveNotificationTag(userId, pkg, tag, id);
            args[idIndex] = hostId;
            HostIdentityHook.replaceIdentity(args);
            // The engine's record is dropped by host id, then the badge is recounted with no
            // notification given.
            proxy.cancelNotification(pkg, hostId);
            Badger.updateBadger(pkg, null);
            return super.invokeMethod(who, method, args);
        }
    }

    /**
     * Cancels the guest's own notifications only, not all of the host's.
     */
    static class CancelAllNotificationsHook extends MethodHook {
        @Override
        public String getMethodName() {
            return "cancelAllNotifications";
        }

        @Override
        public Object invokeMethod(Object who, Method method, Object... args) {
            // The real call is never made, so the host's other notifications stay. Only the
            // engine's records for this guest and calling user are cleared, and null is returned
            // for the void call.
            String pkg = getGuestPackage();
            NotificationProxy.getInstance().clearNotifications(pkg, getCallingUserId());
            Badger.updateBadger(pkg, null);
            return null;
        }
    }

    /**
     * Whether the guest's notifications are on, as the engine keeps it.
     */
    static class NotificationsEnabledHook extends NamedHook {
        NotificationsEnabledHook(String methodName) {
            super(methodName);
        }

        @Override
        public Object invokeMethod(Object who, Method method, Object... args) {
            // Both enabled queries get the engine's setting for the guest package and calling
            // user, not the system's answer for the host.
            return NotificationProxy.getInstance().areNotificationsEnabled(getGuestPackage(), getCallingUserId());
        }
    }
}
