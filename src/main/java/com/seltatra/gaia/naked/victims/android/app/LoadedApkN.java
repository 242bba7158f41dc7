/*
 * Names members of android.app.LoadedApk and of its nested ServiceDispatcher, InnerConnection,
 * ReceiverDispatcher and InnerReceiver classes, and offers helpers over them.
 * Util.getServiceDispatcher forwards directly to the bound method. calcClassLoaderPathChain walks
 * a loaded APK's class loader and its parents and describes their dex paths as one string. The
 * D.HuaWei.C holder binds through tryNake instead of nake, in the same way as the
 * AccountManagerResponseN constructor handle that its Util checks for null.
 */
package com.seltatra.gaia.naked.victims.android.app;

import android.app.Application;
import android.app.IServiceConnection;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IIntentReceiver;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;
import com.seltatra.gaia.naked.victims.dalvik.system.BaseDexClassLoaderN;

import dalvik.system.BaseDexClassLoader;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class LoadedApkN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.app.LoadedApk");

        @NIMethodParams({ServiceConnection.class, Context.class, Handler.class, int.class})
        public static NakedMethod<IServiceConnection> getServiceDispatcher;

        @NIMethodParams({boolean.class, Instrumentation.class})
        public static NakedMethod<Application> makeApplication;

        @NIMethodParams({Context.class, ServiceConnection.class})
        public static NakedMethod<IServiceConnection> forgetServiceDispatcher;

        public static NakedObject<ApplicationInfo> mApplicationInfo;
        public static NakedObject<Object> mServices;
        public static NakedObject<ClassLoader> mClassLoader;

        public static class ServiceDispatcher {
            public static Class<?> ORG_CLASS = NakedUtils.nake(ServiceDispatcher.class, "android.app.LoadedApk$ServiceDispatcher");

            public static NakedObject<ServiceConnection> mConnection;
            public static NakedObject<Context> mContext;

            public static class InnerConnection {
                public static Class<?> ORG_CLASS = NakedUtils.nake(InnerConnection.class, "android.app.LoadedApk$ServiceDispatcher$InnerConnection");
                /**
                 * mDispatcher holds a WeakReference, so the dispatcher it points to can already
                 * have been collected, in which case get() returns null.
                 */
                public static NakedObject<WeakReference<?>> mDispatcher;
            }
        }

        public static class ReceiverDispatcher {
            public static Class<?> ORG_CLASS = NakedUtils.nake(ReceiverDispatcher.class, "android.app.LoadedApk$ReceiverDispatcher");

            public static NakedMethod<IInterface> getIIntentReceiver;
            public static NakedObject<IIntentReceiver> mIIntentReceiver;
            public static NakedObject<BroadcastReceiver> mReceiver;

            public static class InnerReceiver {
                public static Class<?> ORG_CLASS = NakedUtils.nake(InnerReceiver.class, "android.app.LoadedApk$ReceiverDispatcher$InnerReceiver");

                public static NakedObject<WeakReference<?>> mDispatcher;
            }
        }
    }

    public static class D {
        public static class HuaWei {
            public static class C {
                public static Class<?> ORG_CLASS = NakedUtils.tryNake(C.class, "android.app.LoadedApk");

                public static NakedObject<Object> mReceiverResource;
            }
        }
    }

    public static class Util {

        /**
         * Arguments follow the order declared on G.getServiceDispatcher: connection, context,
         * handler, flags. loadedApk is the receiver of the call.
         */
        public static IServiceConnection getServiceDispatcher(Object loadedApk, ServiceConnection conn, Context context, Handler handler, int flags) {
            return G.getServiceDispatcher.call(loadedApk, conn, context, handler, flags);
        }

        /**
         * Reads the APK's mClassLoader and delegates to the ClassLoader overload. A null loader
         * yields "[]", because the walk never starts.
         */
        public static String calcClassLoaderPathChain(Object loadedApk) {
            return calcClassLoaderPathChain(G.mClassLoader.get(loadedApk));
        }

        /**
         * The walk stops at the parent of the system class loader, so loaders from that point up
         * are not described. Loaders that are not BaseDexClassLoader are walked through but add no
         * entry. For a child BaseDexClassLoader whose parent is another BaseDexClassLoader, whose
         * own parent is the filter loader, the result is "[child paths, parent paths]", ordered
         * child first, with each entry coming from getPathListStr.
         */
        public static String calcClassLoaderPathChain(ClassLoader classLoader) {
            List<String> pathVecs = new LinkedList<>();
            ClassLoader FILTER_CLASSLOADER = ClassLoader.getSystemClassLoader().getParent();
            while (classLoader != null && classLoader != FILTER_CLASSLOADER) {
                if (classLoader instanceof BaseDexClassLoader) {
                    pathVecs.add(BaseDexClassLoaderN.Util.getPathListStr((BaseDexClassLoader) classLoader));
                }
                classLoader = classLoader.getParent();
            }
            // 应用层ClassLoader的chain的具体栈
            return Arrays.toString(pathVecs.toArray(new String[pathVecs.size()]));
        }
    }
}
