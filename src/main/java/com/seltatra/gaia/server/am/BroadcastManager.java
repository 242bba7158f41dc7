/*
 * Mirrors each guest package's manifest receivers as runtime receivers in the host. Each receiver
 * gets one registration on an action built from its package and class name, plus one per declared
 * intent filter. A received broadcast goes through StaticReceiver.deliver, which drops it on
 * several checks and otherwise hands it, with a virtual uid, to
 * ActivityManagerService.handleStaticBroadcast. Packages with 64-bit ABIs register through a
 * content provider call instead: on the answering side, BroadcastProvider builds a
 * ProxyRegistration whose ProxyReceiver calls back over IStaticBroadcastProcessor into the same
 * deliver. init must run once before getInstance returns anything but null.
 */
package com.seltatra.gaia.server.am;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.GaiaConstants.IntentExtras;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.packages.ClientIntentFilter;
import com.seltatra.gaia.helper.collection.ArrayMap;
import com.seltatra.gaia.helper.compat.BuildCompat;
import com.seltatra.gaia.helper.compat.BundleCompat;
import com.seltatra.gaia.helper.compat.NativeLibraryHelperCompat;
import com.seltatra.gaia.helper.utils.ComponentUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.install.PackageInstallerService;
import com.seltatra.gaia.intent.IntentSanitizer;
import com.seltatra.gaia.naked.victims.android.app.ContextImplN;
import com.seltatra.gaia.naked.victims.android.app.LoadedApkN;
import com.seltatra.gaia.naked.victims.android.rms.resource.ReceiverResourceN;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.remote.PendingResultData;
import com.seltatra.gaia.server.Gaia32bit64bitProvider;
import com.seltatra.gaia.server.IStaticBroadcastProcessor;
import com.seltatra.gaia.server.IStaticBroadcastProxy;
import com.seltatra.gaia.server.pm.GuestPackageManager;
import com.seltatra.gaia.server.pm.PackageG;
import com.seltatra.gaia.server.pm.PackageParserG;
import com.seltatra.gaia.server.pm.PackageSettingG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BroadcastManager {

    private static final String TAG = GaiaConstants.getClassTag(BroadcastManager.class);
    /**
     * Set only by init and stays null until then.
     */
    private static BroadcastManager instance;

    private final DispatchHandler handler;
    private final PackageInstallerService bootGate;
    private final ActivityManagerService dispatcher;

    /**
     * Maps a package name to every StaticReceiver registered for it, main and filter receivers
     * alike; unregisterStaticReceivers reads and clears it under its own lock.
     */
    private final ArrayMap<String, List<StaticReceiver>> receiversByPackage = new ArrayMap<>();

    private BroadcastManager(ActivityManagerService dispatcher,
                             PackageInstallerService bootGate) {
        this.bootGate = bootGate;
        this.dispatcher = dispatcher;
        // BroadcastThread's looper backs the handler on which locally registered receivers run
        // onReceive.
        HandlerThread thread = new HandlerThread("BroadcastThread");
        HandlerThread anrThread = new HandlerThread("BroadcastAnrThread");
        thread.start();
        anrThread.start();
        handler = new DispatchHandler(thread.getLooper());
        updateWhiteList();
    }

    public static void init(ActivityManagerService manager, PackageInstallerService bootGate) {
        // A later call is ignored, so the first dispatcher and boot gate stay in use.
        if (instance != null) {
            return;
        }
        instance = new BroadcastManager(manager, bootGate);
    }

    public static BroadcastManager getInstance() {
        return instance;
    }

    // adds the host package to the receiver white list of Huawei's ReceiverResource
    private void updateWhiteList() {
        Context context = ClientContext.get().getContext();
        // A null reflective field means the class or field is absent on this device, so there is
        // nothing to patch; the later null checks likewise stop when the package info or resource
        // object is missing.
        if (LoadedApkN.D.HuaWei.C.mReceiverResource == null) {
            return;
        }

        Object loadedApk = ContextImplN.G.mPackageInfo.get(context);

        if (loadedApk == null) {
            return;
        }

        Object receiverResource = LoadedApkN.D.HuaWei.C.mReceiverResource.get(loadedApk);

        if (receiverResource == null) {
            return;
        }

        // The white list is a List of package names from Nougat on and a String array before it.
        // The host package goes first in the list form and last in the array form. With neither
        // field, the older branch clears the resource config instead.
        if (BuildCompat.isNougatOrLater()) {
            if (ReceiverResourceN.D.HuaWei.CN24.mWhiteList != null) {

                List<String> strings = ReceiverResourceN.D.HuaWei.CN24.mWhiteList.get(receiverResource);
                List<String> target = new ArrayList<>();
                target.add(context.getPackageName());
                if (strings != null) {
                    target.addAll(strings);
                }

                ReceiverResourceN.D.HuaWei.CN24.mWhiteList.set(receiverResource, target);
            }
        } else {
            if (ReceiverResourceN.D.HuaWei.CM.mWhiteList != null) {
                String[] received = ReceiverResourceN.D.HuaWei.CM.mWhiteList.get(receiverResource);
                List<String> target = new LinkedList<>();
                if (received != null) {
                    Collections.addAll(target, received);
                }
                target.add(context.getPackageName());
                ReceiverResourceN.D.HuaWei.CM.mWhiteList.set(receiverResource, target.toArray(new String[target.size()]));
            } else if (ReceiverResourceN.D.HuaWei.CL.mResourceConfig != null) {
                ReceiverResourceN.D.HuaWei.CL.mResourceConfig.set(receiverResource, null);
            }
        }
    }

    /**
     * A package without receivers gets no entry in receiversByPackage, since the list is made
     * inside the loop. A second call for the same package appends to its list, leaving the earlier
     * receivers registered beside the new ones.
     */
    public void registerStaticReceivers(PackageG pkg) {
        PackageSettingG ps = pkg.mPackageSettingG;
        for (PackageParserG.ActivityComponent receiver : pkg.receivers) {
            ActivityInfo info = receiver.info;
            List<StaticReceiver> list = receiversByPackage.get(pkg.packageName);
            if (list == null) {
                list = new ArrayList<>();
                receiversByPackage.put(pkg.packageName, list);
            }

            // The main receiver listens on an action derived from the receiver's package and class
            // name, so a broadcast carrying that action is caught even if the receiver declares no
            // filter for it.
            String componentAction = IntentSanitizer.buildComponentAction(info.packageName, info.name);

            IntentFilter intentFilter = new IntentFilter(componentAction);
            // Every receiver of the package shares this choice: 64-bit ABIs make them register
            // through the remote proxy.
            boolean remote = NativeLibraryHelperCompat.is64bitAbi(ps.supportedAbis);
            StaticReceiver mainR = new StaticReceiver(ps.appId, info, intentFilter, remote);
            mainR.register();
            list.add(mainR);

            Logger.verbose(TAG, "register static receiver: %s", mainR);

            for (PackageParserG.IntentInfo i : receiver.intents) {
                // The copy keeps sanitize from altering the filter held by the parsed package.
                IntentFilter intf = new IntentFilter(i.filter);
                IntentSanitizer.sanitize(intf); // sanitize this intent filter
                StaticReceiver r = new StaticReceiver(ps.appId, info, intf, remote);
                r.register();
                list.add(r);
                Logger.verbose(TAG, "register static receiver: %s", r);
            }
        }
    }

    public void unregisterStaticReceivers(String packageName) {
        synchronized (receiversByPackage) {
            List<StaticReceiver> list = receiversByPackage.get(packageName);
            if (list != null) {
                for (StaticReceiver r : list) {
                    r.unregister();
                }
            }
            receiversByPackage.remove(packageName);
        }
    }

    /**
     * One host-side registration for one guest receiver and one filter; several of these may share
     * the same ActivityInfo.
     */
    private final class StaticReceiver extends android.content.BroadcastReceiver {
        private final String TAG = GaiaConstants.getClassTag(StaticReceiver.class);
        private Context context;
        private ActivityInfo info;
        private IntentFilter filter;
        private boolean remote;
        private int appId;

        /**
         * Non-null only when the receiver is remote and the 64-bit helper package is installed on
         * the host.
         */
        private IStaticBroadcastProxy remoteProxy;

        /**
         * deliver combines the package's appId with the caller's virtual user id into a vuid.
         */
        public StaticReceiver(int appId, ActivityInfo info, IntentFilter filter, boolean remote) {
            this.appId = appId;
            this.remote = remote;

            // The remote path hands this receiver's processor binder, package name and filter over
            // a provider call, using the keys BroadcastProvider.handle reads. It keeps the proxy
            // binder that handle writes into the result.
            if (remote && ClientContext.get().isInstalledOnHost(GaiaConstants.PACKAGE_NAME_64)) {
                // setup remote proxy
                ContentResolver cr = ClientContext.get().getContext().getContentResolver();
                Uri uri = Uri.parse("content://com.parallelapps.dualappspro.helper64._gaia_32bit_64bit_provider");
                Bundle extras = new Bundle();

                BundleCompat.putBinder(extras, BroadcastProvider.KEY_PROCESSOR, binder.asBinder());
                extras.putString(BroadcastProvider.KEY_PACKAGE_NAME, info.packageName);
                extras.putParcelable(BroadcastProvider.KEY_FILTER, filter);

                Bundle result = cr.call(uri, "md_broradcast", null, extras);
                remoteProxy = IStaticBroadcastProxy.Stub.asInterface(BundleCompat.getBinder(result, BroadcastProvider.KEY_PROXY_BINDER));
            } else {
                // The local path needs the guest package's context; register and unregister skip
                // the receiver when it is null.
                context = ClientContext.get().getPackageContext(info.packageName);
            }
            this.info = info;
            this.filter = filter;
        }

        /**
         * This is a field initializer, so it exists before the constructor body puts it into the
         * extras. ProxyReceiver on the 64-bit side calls it, and deliver then runs on a binder
         * thread rather than on the handler.
         */
        private IStaticBroadcastProcessor binder = new IStaticBroadcastProcessor.Stub() {
            @Override
            public void processBroadcast(Intent intent) {
                deliver(intent);
            }
        };

        public void register() {
            if (remote) {
                try {
                    // Proxy failures are swallowed, so a remote receiver that fails to start stays
                    // unregistered without any log.
                    remoteProxy.start();
                } catch (Exception e) {
                    // ignore
                }
            } else if (context != null && !remote) {
                // Passing handler makes onReceive run on BroadcastThread, not the main thread.
                context.registerReceiver(this, filter, null, handler);
            }
        }

        public void unregister() {
            if (remote) {
                try {
                    remoteProxy.stop();
                } catch (Exception e) {
                    // ignore
                }
            } else if (context != null && !remote) {
                context.unregisterReceiver(this);
            }
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            builder.append("info:").append(info.name);
            builder.append(", ");
            builder.append("filter:[");
            boolean hasAction = false;
            // The update clause sets hasAction after each action, and the trailing comma is then
            // cut: actions a and b give "filter:[a,b]", and no actions give "filter:[]".
            for (Iterator<String> it = filter.actionsIterator(); it.hasNext(); hasAction = true) {
                builder.append(it.next()).append(",");
            }
            if (hasAction) builder.deleteCharAt(builder.length() - 1);
            builder.append("]");
            builder.append(")");
            return builder.toString();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            deliver(intent);
        }

        private void deliver(Intent intent) {
            Logger.verbose(TAG, "Gaia SBR%s onReceive: %s", this, intent);
            // While the boot gate reports scanning, every broadcast is dropped, not queued.
            if (bootGate.isScanning()) {
                Logger.verbose(TAG, "Gaia SBR%s: ignore bc due to is booting: %s", this, intent);
                // ignore
                return;
            }

            // Sticky broadcasts replayed when the receiver registers are dropped.
            if (isInitialStickyBroadcast()) {
                Logger.verbose(TAG, "Gaia SBR%s: ignore bc due to initial sticky: %s", this, intent);
                // ignore the initial sticky broadcast
                return;
            }
            // The action arrives in its sanitized form; the registered-only and implicit checks
            // below work on the restored one.
            final String action = IntentSanitizer.restoreAction(intent.getAction());

            // Either the sender's flag or the action's own listing makes the broadcast
            // registered-only, which this manifest-style receiver does not take.
            boolean registeredOnly = (intent.getFlags() & Intent.FLAG_RECEIVER_REGISTERED_ONLY) != 0;
            registeredOnly = registeredOnly || (action != null && ClientIntentFilter.isRegisteredOnly(action));

            if (registeredOnly) {
                Logger.verbose(TAG, "Gaia SBR%s: ignore bc due to registered only: %s", this, intent);
                // ignore the registered-only broadcast
                return;
            }

            // An explicit broadcast names its target component in this extra. Every other
            // registration of the same action sees it too, and each drops it unless the component
            // is its own receiver.
            ComponentName cn = intent.getParcelableExtra(IntentExtras.COMPONENT_NAME_KEY);
            if (cn != null) {
                if (!ComponentUtils.matchesComponentName(this.info, cn)) {
                    Logger.warn(TAG, "Gaia SBR%s: ignore bc due to dis-match component '%s' vs '%s'",
                            this,
                            ComponentUtils.getFullClassName(this.info),
                            ComponentUtils.buildClassName(cn.getPackageName(), cn.getClassName())
                    );
                    // ignore the receiver if class name not match
                    return;
                }
            }

            // check if the receiver is disabled
            int callerUserId = GaiaUserHandle.myVuserId();
            // Checked for the current virtual user, not the user id carried in the intent.
            boolean enabled = GuestPackageManager.get().isComponentEnabled(this.info, 0, callerUserId);
            if (!enabled) {
                Logger.info(TAG, "Gaia SBR%s: ignore bc due to disabled Receiver(userId:%s): %s", this, callerUserId, intent);
                // ignore the disabled receiver
                return;
            }

            // extract the pkg that specified by the caller
            String targetPkg = intent.getStringExtra(IntentExtras.TARGET_PKG_KEY);
            // Without a target package the broadcast is implicit, and an action on the restricted
            // list is dropped unless it is also on the exempt list. With a target package, only
            // that package's receivers handle it.
            if (targetPkg == null) {
                boolean shouldHandle = true;
                if (action != null && ClientIntentFilter.isImplicitRestricted(action)) {
                    if (!ClientIntentFilter.isImplicitExempted(action)) {
                        shouldHandle = false;
                    }
                }
                if (!shouldHandle) {
                    Logger.verbose(TAG, "Gaia SBR%s: ignore bc due to implicit restricted intent: %s", this, intent);
                    return;
                }
            } else {
                // drop the intent when caller sets the original pkg which is different from current
                if (!this.info.packageName.equals(targetPkg)) {
                    Logger.verbose(TAG, "Gaia SBR%s: ignore bc due to dis-match intentPkg(%s) vs infoPkg(%s)", this, targetPkg, this.info.packageName);
                    return;
                }
            }
            // extract the user id set by the caller and build the vuid from it
            int callerVuserId = intent.getIntExtra(IntentExtras.USER_ID_KEY, 0);
            // Without the user id extra, the caller is taken as virtual user 0.
            int vuid = GaiaUserHandle.getVuid(callerVuserId, appId);

            // goAsync keeps the broadcast open past onReceive. If the activity manager refuses it,
            // it must be finished here, or the broadcast never completes. A broadcast from the
            // remote proxy arrives outside onReceive and has no pending result to finish.
            final PendingResult pendingResult = goAsync();
            if (!dispatcher.handleStaticBroadcast(vuid, info, intent, new PendingResultData(pendingResult))) {
                Logger.info(TAG, "Gaia SBR%s: finished not handle bc right: %s",
                        this,
                        intent);
                if (pendingResult != null) {
                    pendingResult.finish();
                }
            }
        }
    }

    /**
     * Does no message handling of its own; it only gives registerReceiver a looper to run
     * callbacks on.
     */
    private final class DispatchHandler extends Handler {

        DispatchHandler(Looper targetLooper) {
            super(targetLooper);
        }
    }

    /**
     * Runs on the side that answers the provider call. It turns the processor binder, package name
     * and filter in the extras into a ProxyRegistration and returns that as the proxy binder.
     */
    public static final class BroadcastProvider implements Gaia32bit64bitProvider.CallHandler {

        public static final String KEY_PROCESSOR = ".processor";
        public static final String KEY_PACKAGE_NAME = ".package_name";
        public static final String KEY_FILTER = ".filter";
        public static final String KEY_PROXY_BINDER = ".proxy_binder";

        @Override
        public void handle(Bundle extras, Bundle result) {
            // Lets the IntentFilter parcelable be read back from the extras.
            extras.setClassLoader(IntentFilter.class.getClassLoader());
            String pkg = extras.getString(KEY_PACKAGE_NAME);
            IntentFilter filter = extras.getParcelable(KEY_FILTER);

            IBinder processorBinder = BundleCompat.getBinder(extras, KEY_PROCESSOR);
            IStaticBroadcastProcessor processor = IStaticBroadcastProcessor.Stub.asInterface(processorBinder);

            IBinder registerBinder = new ProxyRegistration(filter, pkg, processor);

            BundleCompat.putBinder(result, KEY_PROXY_BINDER, registerBinder);
        }
    }

    /**
     * Forwards every broadcast to the processor binder; a failed call, such as one to a dead
     * process, is ignored.
     */
    private static final class ProxyReceiver extends BroadcastReceiver {
        private IStaticBroadcastProcessor target;

        public ProxyReceiver(IStaticBroadcastProcessor processor) {
            target = processor;

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                target.processBroadcast(intent);
            } catch (Exception e) {
                // ignore remote broadcast of vprocess is failed
            }
        }
    }

    /**
     * start and stop register and unregister the forwarding receiver in the guest package's
     * context; both do nothing when that context is null.
     */
    private static class ProxyRegistration extends IStaticBroadcastProxy.Stub {
        private IStaticBroadcastProcessor target;
        private ProxyReceiver receiver;

        private Context context;
        private IntentFilter filter;

        public ProxyRegistration(IntentFilter filter, String pkg, IStaticBroadcastProcessor processor) {
            receiver = new ProxyReceiver(processor);
            target = processor;

            context = ClientContext.get().getPackageContext(pkg);
            this.filter = filter;
        }

        @Override
        public void start() {
            if (context != null) {
                // Without a handler, onReceive runs on this process's main thread.
                context.registerReceiver(receiver, filter);
            }
        }

        @Override
        public void stop() {
            if (context != null) {
                context.unregisterReceiver(receiver);
            }
        }
    }
}
