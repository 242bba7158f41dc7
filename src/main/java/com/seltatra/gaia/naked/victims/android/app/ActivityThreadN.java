/*
 * Mirror holders for android.app.ActivityThread and its nested classes, with Util wrappers that
 * build the main thread's service message data and hand it straight to the thread's own handler
 * methods. Each nested holder fills its handles through nake when first touched, and Util's
 * message codes are read once when Util initializes. To run a service step, a caller builds the
 * data object with a ctor* method, then passes it with the ActivityThread instance to the matching
 * handle* method; stopping needs only the service token.
 */
package com.seltatra.gaia.naked.victims.android.app;

import android.app.ClientTransactionHandler;
import android.app.ProfilerInfo;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.PersistableBundle;

import com.android.internal.app.IVoiceInteractor;
import com.seltatra.gaia.naked.entity.NakedBoolean;
import com.seltatra.gaia.naked.entity.NakedConstructor;
import com.seltatra.gaia.naked.entity.NakedInt;
import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.entity.NakedStaticInt;
import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;
import com.seltatra.gaia.naked.victims.android.content.res.CompatibilityInfoN;

import java.util.List;
import java.util.Map;

/**
 * Handles into android.app.ActivityThread, its message handler H, its activity records and the
 * data objects its service messages carry.
 */
public class ActivityThreadN {

    public static class G {
        /**
         * nake is the first static initializer, so the handle fields below, having no initializers
         * of their own, keep what it sets; an initializer added to one of them would run
         * afterwards and overwrite it.
         */
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.app.ActivityThread");

        public static NakedStaticMethod<Object> currentActivityThread;
        public static NakedStaticMethod<String> currentProcessName;
        public static NakedStaticObject<IInterface> sPackageManager;
        public static NakedObject<Handler> mH;
        public static NakedObject<Map<IBinder, Service>> mServices;

        /**
         * The exact parameter list selects one overload; int.class matches only a primitive int
         * parameter.
         */
        @NIMethodParams({IBinder.class, String.class, int.class, int.class, Intent.class})
        public static NakedMethod<Void> sendActivityResult;

        /**
         * CreateServiceData.class names the holder, and the mark resolves to the class that holder
         * mirrors, initializing the holder first. If that class is absent, the parameter stays the
         * holder class and this handle stays null.
         */
        @NIMethodParams({CreateServiceData.class})
        public static NakedMethod<Void> handleCreateService;
        @NIMethodParams({ServiceArgsData.class})
        public static NakedMethod<Void> handleServiceArgs;
        @NIMethodParams({BindServiceData.class})
        public static NakedMethod<Void> handleBindService;
        @NIMethodParams({BindServiceData.class})
        public static NakedMethod<Void> handleUnbindService;
        @NIMethodParams({IBinder.class})
        public static NakedMethod<Void> handleStopService;

        /**
         * The message codes of the main thread's handler; a code the platform lacks stays null.
         */
        public static class H {
            public static Class<?> ORG_CLASS = NakedUtils.nake(H.class, "android.app.ActivityThread$H");

            public static NakedStaticInt LAUNCH_ACTIVITY;
            public static NakedStaticInt SCHEDULE_CRASH;
            public static NakedStaticInt DISPATCH_PACKAGE_BROADCAST;
            public static NakedStaticInt EXECUTE_TRANSACTION;
        }

        public static class ActivityClientRecord {
            /**
             * Only the record's fields are mirrored here; its constructor sits in P28 because it
             * needs a fixed parameter list.
             */
            public static Class<?> ORG_CLASS = NakedUtils.nake(ActivityClientRecord.class, "android.app.ActivityThread$ActivityClientRecord");

            public static NakedObject<IBinder> token;
            public static NakedObject<Intent> intent;
            public static NakedObject<ActivityInfo> activityInfo;
        }

        public static class CreateServiceData {
            public static Class<?> ORG_CLASS = NakedUtils.nake(CreateServiceData.class, "android.app.ActivityThread$CreateServiceData");

            /**
             * With no mark, the lookup takes the no-argument constructor, or the first declared
             * one when there is none; the ctor* methods in Util call it with no arguments and then
             * set the fields one by one.
             */
            public static NakedConstructor<Object> ctor;
            public static NakedObject<IBinder> token;
            public static NakedObject<ServiceInfo> info;
            /**
             * Typed Object because the compatibility info class is hidden; callers pass whatever
             * instance they hold.
             */
            public static NakedObject<Object> compatInfo;
        }

        public static class ServiceArgsData {
            public static Class<?> ORG_CLASS = NakedUtils.nake(ServiceArgsData.class, "android.app.ActivityThread$ServiceArgsData");

            public static NakedConstructor<Object> ctor;
            public static NakedObject<IBinder> token;
            public static NakedBoolean taskRemoved;
            public static NakedInt startId;
            public static NakedInt flags;
            public static NakedObject<Intent> args;
        }

        public static class BindServiceData {
            public static Class<?> ORG_CLASS = NakedUtils.nake(BindServiceData.class, "android.app.ActivityThread$BindServiceData");

            public static NakedConstructor<Object> ctor;
            public static NakedObject<IBinder> token;
            public static NakedObject<Intent> intent;
            public static NakedBoolean rebind;
        }
    }

    /**
     * Groups holders that match API 28; P28 itself mirrors nothing.
     */
    public static class P28 {

        /**
         * The record's constructor as API 28 declares it; later platforms changed its parameters,
         * and then ctor stays null.
         */
        public static class ActivityClientRecord {
            public static Class<?> ORG_CLASS = NakedUtils.nake(ActivityClientRecord.class, "android.app.ActivityThread$ActivityClientRecord");

            /**
             * Fifteen types, in the order ctorActivityClientRecordP28 passes its arguments;
             * CompatibilityInfoN.G.class stands for the class that holder mirrors.
             */
            @NIMethodParams({IBinder.class, Intent.class, int.class, ActivityInfo.class,
                    Configuration.class, CompatibilityInfoN.G.class, String.class,
                    IVoiceInteractor.class, Bundle.class, PersistableBundle.class, List.class,
                    List.class, boolean.class, ProfilerInfo.class, ClientTransactionHandler.class})
            public static NakedConstructor<Object> ctor;
        }
    }

    /**
     * Reading any field here initializes Util, and the code() calls in turn initialize G.H.
     */
    public static class Util {
        /**
         * The handler's message codes; -1 where the platform lacks the code.
         */
        public static final int LAUNCH_ACTIVITY = code(G.H.LAUNCH_ACTIVITY);
        public static final int SCHEDULE_CRASH = code(G.H.SCHEDULE_CRASH);
        public static final int DISPATCH_PACKAGE_BROADCAST = code(G.H.DISPATCH_PACKAGE_BROADCAST);
        public static final int EXECUTE_TRANSACTION = code(G.H.EXECUTE_TRANSACTION);

        /**
         * A null handle means the handler class has no such code or was not found. Example: if
         * SCHEDULE_CRASH is missing, SCHEDULE_CRASH here is -1.
         */
        private static int code(NakedStaticInt field) {
            return field != null ? field.get() : -1;
        }

        /**
         * The name of one of the codes above, or the number itself for any other code.
         */
        public static String getMsgCodeName(int code) {
            // Checks run in this order, so when several codes are -1, a code of -1 gets the first
            // absent name, for example LAUNCH_ACTIVITY if that one is missing.
            if (code == LAUNCH_ACTIVITY) {
                return "LAUNCH_ACTIVITY";
            } else if (code == SCHEDULE_CRASH) {
                return "SCHEDULE_CRASH";
            } else if (code == DISPATCH_PACKAGE_BROADCAST) {
                return "DISPATCH_PACKAGE_BROADCAST";
            } else if (code == EXECUTE_TRANSACTION) {
                return "EXECUTE_TRANSACTION";
            }
            return String.valueOf(code);
        }

        /**
         * Builds a record through the API 28 constructor; null where that constructor is absent.
         */
        public static Object ctorActivityClientRecordP28(IBinder token, Intent intent, int ident,
                                                         ActivityInfo info, Configuration overrideConfig,
                                                         Object compatInfo, String referrer,
                                                         Object voiceInteractor, Bundle state,
                                                         PersistableBundle persistentState,
                                                         List<Object> pendingResults,
                                                         List<Object> pendingNewIntents,
                                                         boolean isForward, Object profilerInfo,
                                                         Object client) {
            // The handle is null when no constructor with that exact list was found, so the caller
            // gets null rather than an exception.
            if (P28.ActivityClientRecord.ctor == null) {
                return null;
            }
            // Argument order must match the mark on ctor, one for one.
            return P28.ActivityClientRecord.ctor.newInstance(token, intent, ident, info, overrideConfig,
                    compatInfo, referrer, voiceInteractor, state, persistentState, pendingResults,
                    pendingNewIntents, isForward, profilerInfo, client);
        }

        public static Object ctorCreateServiceData(IBinder token, ServiceInfo info, Object compatInfo) {
            // Requires all four handles of G.CreateServiceData to have been found; a null one
            // throws NullPointerException here.
            Object data = G.CreateServiceData.ctor.newInstance();
            G.CreateServiceData.token.set(data, token);
            G.CreateServiceData.info.set(data, info);
            G.CreateServiceData.compatInfo.set(data, compatInfo);
            return data;
        }

        public static Object ctorServiceArgsData(IBinder token, boolean taskRemoved, int startId, int flags, Intent args) {
            // Same pattern as ctorCreateServiceData: an empty object, then token, taskRemoved,
            // startId, flags and args set one by one, each set independent of the others.
            Object data = G.ServiceArgsData.ctor.newInstance();
            G.ServiceArgsData.token.set(data, token);
            G.ServiceArgsData.taskRemoved.set(data, taskRemoved);
            G.ServiceArgsData.startId.set(data, startId);
            G.ServiceArgsData.flags.set(data, flags);
            G.ServiceArgsData.args.set(data, args);
            return data;
        }

        public static Object ctorBindServiceData(IBinder token, Intent intent, boolean rebind) {
            // Same pattern for bind and unbind data; rebind is set from the plain boolean.
            Object data = G.BindServiceData.ctor.newInstance();
            G.BindServiceData.token.set(data, token);
            G.BindServiceData.intent.set(data, intent);
            G.BindServiceData.rebind.set(data, rebind);
            return data;
        }

        public static void handleCreateService(Object activityThread, Object data) {
            // The handle's call logs and swallows any failure, including an exception thrown by
            // the thread's own handler, so nothing reaches the caller.
            G.handleCreateService.call(activityThread, data);
        }

        public static void handleServiceArgs(Object activityThread, Object data) {
            G.handleServiceArgs.call(activityThread, data);
        }

        public static void handleBindService(Object activityThread, Object data) {
            G.handleBindService.call(activityThread, data);
        }

        public static void handleUnbindService(Object activityThread, Object data) {
            G.handleUnbindService.call(activityThread, data);
        }

        public static void handleStopService(Object activityThread, IBinder token) {
            // Unlike the others, stop takes the service token itself rather than a data object.
            G.handleStopService.call(activityThread, token);
        }

        /**
         * The service the thread runs under this token, or null.
         */
        public static Service getServiceByToken(Object activityThread, IBinder token) {
            // G.mServices.get returns null on failure, for example when activityThread is not an
            // ActivityThread, and then null is returned here too.
            Map<IBinder, Service> services = G.mServices.get(activityThread);
            return services != null ? services.get(token) : null;
        }
    }
}
