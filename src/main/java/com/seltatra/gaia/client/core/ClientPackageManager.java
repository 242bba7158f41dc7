package com.seltatra.gaia.client.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.binderhook.HookGroup;
import com.seltatra.gaia.client.listener.ActivityLifecycleListener;
import com.seltatra.gaia.client.listener.PackageNameResolver;
import com.seltatra.gaia.client.listener.TaskDescriptionProvider;
import com.seltatra.gaia.client.proxy2.CrashHandlerProxy;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.manager.GuestAppManager;
import com.seltatra.gaia.os.AppPathProvider;

/**
 * The engine's entry point for every process of the app: init in attachBaseContext, then
 * startProcess in onCreate, which installs the hooks the process type needs and tells the
 * listener which kind of process this is.
 */
public class ClientPackageManager {

    private static final String TAG = GaiaConstants.getClassTag(ClientPackageManager.class);

    private static final int DUAL_BADGE_COLOR = Color.rgb(0x00, 0x96, 0x88);
    private static final int HIDDEN_BADGE_COLOR = Color.rgb(0x75, 0x75, 0x75);

    private static final ClientPackageManager INSTANCE = new ClientPackageManager();

    /**
     * Told, at the end of startProcess, which kind of process this is.
     */
    public interface ProcessListener {
        /** The app's main process. */
        void onReady();

        /** The supervisor, whose services the provider has started. */
        void onServerOver();

        /** A guest or helper process. */
        void onIdle();
    }

    /**
     * Lets the app change a guest shortcut's icon and label.
     */
    public interface ShortcutCustomizer {
        Bitmap customizeIcon(Bitmap baseIcon, boolean shouldShowBadge);

        String customizeLabel(String label);
    }

    private ClientPackageManager() {
    }

    public static ClientPackageManager getInstance() {
        return INSTANCE;
    }

    public void init(Context base) {
        ClientContext.get().init(base);
        GuestAppManager.getInstance().attachBaseContext(base);
    }

    public void startProcess(ProcessListener listener, PackageNameResolver packageNameResolver,
                             TaskDescriptionProvider taskDescriptionProvider,
                             ActivityLifecycleListener activityLifecycleListener) {
        ListenerRegistry.getInstance().setPackageNameResolver(packageNameResolver);
        ListenerRegistry.getInstance().setTaskDescriptionProvider(taskDescriptionProvider);
        ListenerRegistry.getInstance().setActivityLifecycleListener(activityLifecycleListener);

        InvocationStubManager stubs = InvocationStubManager.getInstance();
        if (!stubs.isInitialized()) {
            stubs.initialize();
            stubs.rehookAll();
        }
        new HookGroup().install();

        ClientContext context = ClientContext.get();
        Logger.debug(TAG, "startProcess on %s", context.getProcessDescription());
        if (context.isMainProcess()) {
            listener.onReady();
        } else if (context.isSupervisorProcess()) {
            listener.onServerOver();
        } else {
            if (context.isGuestProcess()) {
                handGuestCrashesToSupervisor();
            }
            listener.onIdle();
        }
    }

    /**
     * A guest's uncaught exception is told to the supervisor before the process dies as it would.
     */
    private static void handGuestCrashesToSupervisor() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                CrashHandlerProxy.getInstance().handleException(thread, ex, true);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        ClientContext.get().setErrorCallback(errorCallback);
    }

    public ClientContext getClientContext() {
        return ClientContext.get();
    }

    public boolean isSupervisor() {
        return ClientContext.get().isSupervisorProcess();
    }

    public boolean isPackageInstalled(String pkg) {
        return ClientContext.get().isInstalledOnHost(pkg);
    }

    public boolean isDualApp(String pkg) {
        return ClientContext.get().isDualPackage(pkg);
    }

    public Bitmap getShortcutIcon(String pkg, boolean showBadge) {
        return isDualApp(pkg) ? getDualIcon(pkg, showBadge) : getHiddenIcon(pkg, showBadge);
    }

    public Bitmap getDualIcon(String pkg, boolean showBadge) {
        return loadIcon(pkg, showBadge, DUAL_BADGE_COLOR);
    }

    public Bitmap getHiddenIcon(String pkg, boolean showBadge) {
        return loadIcon(pkg, showBadge, HIDDEN_BADGE_COLOR);
    }

    /**
     * The icon saved at install; with the badge, a dot in the lower right corner. Null when no
     * icon was saved.
     */
    private static Bitmap loadIcon(String pkg, boolean showBadge, int badgeColor) {
        Bitmap icon = BitmapFactory.decodeFile(AppPathProvider.getIconFile(pkg).getPath());
        if (icon == null || !showBadge) {
            return icon;
        }
        Bitmap badged = icon.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(badgeColor);
        float radius = Math.min(badged.getWidth(), badged.getHeight()) / 6f;
        new Canvas(badged).drawCircle(badged.getWidth() - radius, badged.getHeight() - radius,
                radius, paint);
        return badged;
    }
}
