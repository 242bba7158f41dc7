/*
 * Application entry point. attachBaseContext sets up the client package layer. onCreate then
 * initializes app services and starts the client process, leaving bug reporting, ad setup and
 * vault wiring to the ProcessListener callbacks. A Throwable from either phase is kept in
 * initError and reported through BugReporterProxy. onCreate checks that shared field at its end,
 * so a failure in attachBaseContext still ends the process even when onCreate itself succeeds.
 */
package com.seltatra.hide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.parallelapps.dualappspro.Adverts;
import com.parallelapps.dualappspro.R;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.StopWatch;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.core.ClientPackageManager;
import com.seltatra.gaia.client.core.ErrorCallback;
import com.seltatra.gaia.client.proxy2.BugReporterProxy;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.server.BugReporterService;
import com.seltatra.hide.ads.AdNetworkManager;
import com.seltatra.hide.ads.SplashAdManager;
import com.seltatra.hide.process.GuestLifecycleLogger;
import com.seltatra.hide.process.GuestNameResolver;
import com.seltatra.hide.process.GuestTaskDescriptionProvider;
import com.seltatra.hide.util.AppInitializer;
import com.seltatra.hide.util.HideSettings;
import com.seltatra.hide.util.LauncherHelper;
import com.seltatra.hide.ui.acitivity.SplashActivity;
import com.seltatra.hider.startup.BugReporterConfig;
import com.seltatra.hider.startup.VaultAdCardStarter;
import com.seltatra.hider.startup.VaultAdStarter;
import com.seltatra.hider.vault.VaultManager;
import com.seltatra.hider.vault.commons.VaultCallback;

public class HiderApplication extends MultiDexApplication {

    private static final String TAG = GaiaConstants.getClassTag(HiderApplication.class);

    /**
     * Set by attachBaseContext or onCreate; null means both phases succeeded.
     */
    private Throwable initError = null;

    @Override
    protected void attachBaseContext(Context base) {
        long startTime = System.currentTimeMillis();
        Logger.debug(TAG, "Gaia process attachBaseContext begin");
        super.attachBaseContext(base);
        try {
            ClientPackageManager.getInstance().init(base);
        } catch (Throwable tr) {
            Logger.error(TAG, "attachBaseContext", tr);
            // The Throwable is caught rather than propagated, so startup goes on to onCreate,
            // where initError decides whether the process exits or rethrows.
            initError = tr;
            BugReporterProxy.getInstance().reportCrash(tr, "unknown", "unknown",
                    "ON_ATTACHBASECONTEXT", null);
        }
        long endTime = System.currentTimeMillis();
        long costTime = endTime - startTime;
        Logger.debug(TAG, "Gaia process attachBaseContext finished in " + costTime + "(ms)");
    }

    @Override
    public void onCreate() {
        // Adverts.init runs before the stopwatch starts and before super.onCreate, so its cost is
        // not part of the logged timings.
        Adverts.init(this);
        StopWatch watch = new StopWatch("onCreate");
        watch.start();
        Logger.debug(TAG, "Gaia process onCreate begin");
        super.onCreate();
        try {
            AppInitializer.init(this);

            final ClientPackageManager clientManager = ClientPackageManager.getInstance();

            Logger.info(TAG, "onCreate performance ", watch.stopAndRestart("Preferences.init Analytics.init").describe());
            // startProcess receives the lifecycle listener plus helpers for guest names, task
            // descriptions and lifecycle logging; onReady holds all the ad and vault setup.
            clientManager.startProcess(new ClientPackageManager.ProcessListener() {

                @Override
                public void onReady() {
                    // onReady and onServerOver both start the bug reporter, so it runs whichever
                    // of the two callbacks the client manager invokes.
                    BugReporterService.getInstance().start(HiderApplication.this, BugReporterConfig.create(HiderApplication.this));

                    VaultAdStarter.start(HiderApplication.this);

                    // init some ads Manager
                    AdNetworkManager.getInstance().initAdNetworks(HiderApplication.this);

                    VaultAdCardStarter.start(HiderApplication.this);

                    // init VaultManager
                    VaultManager.getInstance().addCallback(HiderApplication.this.getApplicationContext(), new VaultCallback() {

                        // Opening or closing the vault toggles the in-vault flag in HideSettings
                        // and refreshes the launcher; resuming may relaunch SplashActivity.
                        @Override
                        public void onVaultOpened(Context context) {
                            HideSettings.setInVault(true);
                            LauncherHelper.refreshLauncher(context);
                        }

                        @Override
                        public void onVaultClosed(Context context) {
                            HideSettings.setInVault(false);
                            LauncherHelper.refreshLauncher(context);
                        }

                        @Override
                        public void onVaultResumed(Context context) {
                            // shouldLoadWhenUnlock is true only when no splash ad has been shown
                            // in this process and loadAd has already been called at least once.
                            if (SplashAdManager.getInstance().shouldLoadWhenUnlock()) {
                                Intent intent = new Intent(context, SplashActivity.class);
                                intent.putExtra(SplashActivity.DONT_START_MAIN_KEY, true);
                                context.startActivity(intent);
                            }

                        }
                    });
                    VaultManager.getInstance().init(HiderApplication.this, R.string.app_name, R.mipmap.ic_launcher);

                }

                @Override
                public void onServerOver() {
                    BugReporterService.getInstance().start(HiderApplication.this, BugReporterConfig.create(HiderApplication.this));
                    Logger.debug(TAG, "onCreate server over");
                }

                @Override
                public void onIdle() {
                }
            }, new GuestNameResolver(), new GuestTaskDescriptionProvider(), new GuestLifecycleLogger());

            clientManager.setErrorCallback(new ErrorCallback() {

                @Override
                public void onError(String errorHead, Exception error) {

                }
            });

        } catch (Throwable tr) {
            // Records the failure and reports it with the process type as an extra, so the report
            // shows which process failed.
            initError = tr;
            Bundle extras = new Bundle();
            extras.putString("PROCESS_TYPE", ClientContext.get().getProcessType().name());
            BugReporterProxy.getInstance().reportCrash(tr, "unknown", "unknown",
                    "APPLICATION_ONCREATE_EXCEPTION", extras);
        }

        // These last two logs cover the startProcess segment and the total onCreate time, and they
        // run before the failure check, so they appear even when startup fails.
        Logger.info(TAG, "onCreate performance ", watch.stopAndRestart("APi.init").describe());
        Logger.info(TAG, "onCreate performance ", watch.stop("onCreate").describe());

        if (initError != null) {
            // the main process exits quietly, any other process rethrows
            if (ClientContext.get().isMainProcess()) {
                System.exit(0);
            }
            Logger.info(TAG, "onCreate THROW EXCEPTION");
            // Wrapping keeps the original Throwable as the cause, including Errors that are not
            // RuntimeExceptions.
            throw new RuntimeException(initError);
        }
    }


    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, not on production
        // devices, so this release does not run there.
        VaultManager.getInstance().release(this);
        super.onTerminate();
    }
}
