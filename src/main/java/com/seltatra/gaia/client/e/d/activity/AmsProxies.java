/*
 * Intercepts activity-manager binder calls made by guest code. Each nested MethodHook names one
 * call in getMethodName, says when it is active in isEnabled, and in invokeMethod or afterInvoke
 * either answers from the ActivityServiceProxy singleton, rewrites the arguments and calls the
 * real method through reflection, or passes the call through. The service, broadcast and activity
 * hooks sort an intent the same way: forwarded intents are restored, host components and
 * host-resolved virtual apps go to the system, proxy intents are swallowed, and guest-resolved
 * targets go through the proxy. GetIntentSenderHook registers a key with the proxy and wraps the
 * last intent in a stub that carries the original intent as an extra; GetIntentForIntentSenderHook
 * later unwraps it. Most shared state lives in the proxy singleton; RegisterReceiverHook also
 * keeps its own weak map of receiver proxies.
 */
package com.seltatra.gaia.client.e.d.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.app.IServiceConnection;
import android.app.Notification;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.IIntentReceiver;
import android.content.IIntentSender;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.AppBindingClient;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.core.ClientPackageManager;
import com.seltatra.gaia.client.core.ListenerRegistry;
import com.seltatra.gaia.client.hook.MethodHook;
import com.seltatra.gaia.client.listener.ServiceConnectionProxy;
import com.seltatra.gaia.client.proxy.ProviderProxyFactory;
import com.seltatra.gaia.client.hook.utils.ArgUtils;
import com.seltatra.gaia.client.proxy2.ActivityRecord;
import com.seltatra.gaia.client.proxy2.ActivityServiceProxy;
import com.seltatra.gaia.client.proxy2.BugReporterProxy;
import com.seltatra.gaia.client.proxy2.NotificationProxy;
import com.seltatra.gaia.client.proxy2.PackageQuery;
import com.seltatra.gaia.client.permission.PermissionFilter;
import com.seltatra.gaia.client.stub.HostSupervisorChooserActivity;
import com.seltatra.gaia.client.stub.IntentReceiverProxy;
import com.seltatra.gaia.helper.compat.BuildCompat;
import com.seltatra.gaia.helper.compat.dialog.RunningProcessesFetcher;
import com.seltatra.gaia.helper.utils.ArrayUtils;
import com.seltatra.gaia.helper.utils.ComponentUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.helper.utils.ReflectUtils;
import com.seltatra.gaia.intent.IntentSanitizer;
import com.seltatra.gaia.manager.GuestAppManager;
import com.seltatra.gaia.naked.victims.android.app.LoadedApkN;
import com.seltatra.gaia.naked.victims.android.content.ContentProviderHolderN;
import com.seltatra.gaia.naked.victims.android.content.IntentSenderN;
import com.seltatra.gaia.naked.victims.android.content.pm.UserInfoN;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.remote.ActivityLaunchData;
import com.seltatra.gaia.remote.GaiaTaskInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import lombok.SneakyThrows;

/**
 * Holds no state of its own; the nested hooks share data only through the singletons they call.
 */
class AmsProxies {

	/**
	 * Observes finishActivity after the system has handled it. The record for the token is fetched
	 * only for the trace log, and then onActivityStop tells the proxy the activity is gone.
	 */
	static class FinishActivityHook extends MethodHook {

		private static String TAG = GaiaConstants.getClassTag(
				FinishActivityHook.class);

		@Override
		public Object afterInvoke(Object who, Method method, Object[] args, Object result) {
			IBinder token = (IBinder) args[0];

			ActivityRecord ar = ActivityServiceProxy.getInstance().getActivityRecord(token);
			Logger.trace(TAG, "afterCall: %s", ar);

			// Runs whatever the real call returned, so the proxy drops its record for the token
			// even when the system reported that nothing was finished.
			ActivityServiceProxy.getInstance().onActivityStop(token);
			return super.afterInvoke(who, method, args, result);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "finishActivity";
		}
	}

	/**
	 * Records the arguments of startActivityIntentSender in the proxy, keyed by the sender's
	 * binder, and then lets the default MethodHook handling make the call with the arguments
	 * unchanged.
	 */
	static class StartActivityIntentSenderHook extends MethodHook {

		private static final String TAG = GaiaConstants.getClassTag(
				StartActivityIntentSenderHook.class);

		@Override
		public Object invokeMethod(Object who, Method method, Object... args) throws Throwable {
			IBinder intentSender;
			// From Oreo the second argument is an IIntentSender interface; before that it is an
			// IntentSender wrapper whose target binder the helper pulls out. Either way the record
			// is keyed by the same kind of binder.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				intentSender = ((IIntentSender) args[1]).asBinder();
			} else {
				intentSender = IntentSenderN.Util.getTargetAsBinder((IntentSender) args[1]);
			}
			// Every later read is an offset from this index, so a change in the signature only
			// needs getIntentIndex to change.
			int intentIndex = getIntentIndex();
			Intent intent = (Intent) args[intentIndex];

			// Arguments are read relative to the intent. On Oreo the intent at 3 puts resolvedType
			// at 4, resultTo at 5 and flagsValues at 9; resultWho at 6 is skipped. The proxy
			// records the call, and the default handling still runs.
			IBinder resultTo = (IBinder) args[intentIndex + 2];
			String resolvedType = (String) args[intentIndex + 1];
			int requestCode = (int) args[intentIndex + 4];
			int flagsMask = (int) args[intentIndex + 5];
			int flagsValues = (int) args[intentIndex + 6];

			// Only stores data; args is not modified, so the system call below sees the caller's
			// own values.
			ActivityServiceProxy.getInstance().putIntentSenderInfo(intentSender, intent, resultTo,
					resolvedType, requestCode, flagsMask,
					flagsValues);
			return super.invokeMethod(who, method, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		// the intent argument moved one position back from API 26 on
		private int getIntentIndex() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				return 3;
			}
			return 2;
		}

		@Override
		public String getMethodName() {
			return "startActivityIntentSender";
		}
	}

	/**
	 * Routes startService. Forwarded intents, host components and host-resolved virtual apps go to
	 * the system, proxy intents are dropped, and guest services are started twice: once as a stub
	 * through the system and once in the proxy, whose result is returned.
	 */
	static class StartServiceHook extends MethodHook {

		private static final String TAG = GaiaConstants.getClassTag(StartServiceHook.class);

		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			// Kept for the proxy call at the end, which needs the caller as well as the guest
			// intent.
			IInterface caller = (IInterface) args[0];
			Intent service = (Intent) args[1];
			// Checked first, so a forwarded intent is restored in place and sent on before any
			// host or guest resolution is tried.
			if (isForwardedIntent(service)) {
				restoreIntent(service);
				ArgUtils.adjustArgs(args);
				Logger.trace(TAG,
						"call outsider %s with args: %s", getMethodName(), Arrays.asList(args));
				return method.invoke(who, args);
			}
			// Host components skip guest resolution entirely; only the arguments are adjusted.
			if (hasHostComponent(service)) {
				ArgUtils.adjustArgs(args);
				Logger.trace(TAG,
						"call host %s with args: %s", getMethodName(), Arrays.asList(args));
				return method.invoke(who, args);
			}
			// Proxy intents return null without a system call, which the caller sees as no
			// component started.
			if (isProxyIntent(service)) {
				Logger.trace(TAG, "runtime disable %s with args: %s", getMethodName(), Arrays.asList(args));
				return null;
			}

			// args[2] is the resolved MIME type. Writing it into the intent, while keeping the
			// data uri, lets guest resolution match filters that declare a type.
			String resolvedType = (String) args[2];
			service.setDataAndType(service.getData(), resolvedType);
			if (resolveServiceInfo(service) != null) {
				// Sets the proxy's package target for the current user before the stub intent is
				// requested for the calling user.
				ActivityServiceProxy.getInstance().setPackageTarget(ClientContext.get().getCurrentUserId());
				Intent shellIntent = ActivityServiceProxy.getInstance().getStubServiceIntent(service,
						getCallingUserId());
				if (null == shellIntent) {
					return null;
				}
				Logger.trace(TAG, "%s shellIntent: %s", getMethodName(), shellIntent);
				// The intent and its type are replaced together, so the type sent to the system
				// matches the stub intent and not the guest one.
				args[1] = shellIntent;
				args[2] = shellIntent.getType();
				ArgUtils.adjustArgs(args);
				// The system call starts the shell intent, but its result is discarded. The caller
				// gets the component from startService. A null shell intent returns null
				// without any system call.
				method.invoke(who, args);

				// Given the original guest intent, not the stub, so the proxy sees the real target
				// component.
				return ActivityServiceProxy.getInstance().startService(caller, service, getCallingUserId());
			} else {
				// Not a guest service: it is resolved on the host and sent to the system only when
				// its application passes isVirtualApp; everything else reaches the null return
				// below.
				ServiceInfo serviceInfo = resolveServiceOnHost(service);
				if (serviceInfo != null && isVirtualApp(serviceInfo.applicationInfo)) {
					ArgUtils.adjustArgs(args);
					Logger.debug(TAG, "call system %s with args: %s", getMethodName(), Arrays.asList(args));
					return method.invoke(who, args);
				}
			}
			Logger.debug(TAG, "fail call %s with args: %s", getMethodName(), Arrays.asList(args));
			return null;
		}

		@Override
		public boolean isEnabled() {
			// Active while a guest runs and also in processes started by a guest, so service calls
			// from guest-started processes are routed too.
			return isGuestRunning() || isStartedByGuest();
		}

		@Override
		public String getMethodName() {
			return "startService";
		}
	}

	/**
	 * Same sorting as StartServiceHook, but arguments are never adjusted, dropped and failed calls
	 * return 0, and a guest service is stopped only in the proxy, with no system call.
	 */
	static class StopServiceHook extends MethodHook {

		private static final String TAG = GaiaConstants.getClassTag(StopServiceHook.class);

		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			IInterface caller = (IInterface) args[0];
			Intent service = (Intent) args[1];
			if (isForwardedIntent(service)) {
				restoreIntent(service);
				Logger.trace(TAG,
						"call outsider %s with args: %s", getMethodName(), Arrays.asList(args));
				return method.invoke(who, args);
			}
			if (hasHostComponent(service)) {
				Logger.trace(TAG,
						"call host %s with args: %s", getMethodName(), Arrays.asList(args));
				return method.invoke(who, args);
			}
			if (isProxyIntent(service)) {
				Logger.trace(TAG, "runtime disable %s with args: %s", getMethodName(), Arrays.asList(args));
				return 0;
			}

			// The resolved type from args[2] is applied to the intent before resolution, as in
			// startService.
			String resolvedType = (String) args[2];
			service.setDataAndType(service.getData(), resolvedType);
			if (resolveServiceInfo(service) != null) {
				// Returns the proxy's result; the stub started on the system side is not stopped
				// here.
				return ActivityServiceProxy.getInstance().stopService(caller, service);
			} else {
				ServiceInfo serviceInfo = resolveServiceOnHost(service);
				if (serviceInfo != null && isVirtualApp(serviceInfo.applicationInfo)) {
					Logger.debug(TAG, "call system %s with args: %s", getMethodName(), Arrays.asList(args));
					return method.invoke(who, args);
				}
			}
			Logger.debug(TAG, "fail call %s with args: %s", getMethodName(), Arrays.asList(args));
			return 0;
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning() || isStartedByGuest();
		}

		@Override
		public String getMethodName() {
			return "stopService";
		}
	}

	/**
	 * Stops a service by component and token, with the start id in args[2].
	 */
	static class StopServiceTokenHook extends MethodHook {

		private static final String TAG = GaiaConstants.getClassTag(StopServiceTokenHook.class);

		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			ComponentName component = (ComponentName) args[0];
			// Calls for components that isHostComponent accepts go straight to the system.
			// Otherwise a token known to the proxy is answered by stopServiceToken, and an unknown
			// token goes to the system.
			if (isHostComponent(component)) {
				Logger.trace(TAG,
						"call host %s with args: %s", getMethodName(), Arrays.asList(args));

				return method.invoke(who, args);
			}

			IBinder token = (IBinder) args[1];
			if (ActivityServiceProxy.getInstance().isTokenValid(token)) {
				// The start id is read only after the token is known to the proxy; unknown tokens
				// go to the system with args unchanged.
				int startId = (int) args[2];
				return ActivityServiceProxy.getInstance().stopServiceToken(component, token, startId);
			}

			Logger.debug(TAG, "call system %s with args: %s", getMethodName(), Arrays.asList(args));
			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning() || isStartedByGuest();
		}

		@Override
		public String getMethodName() {
			return "stopServiceToken";
		}
	}

	/**
	 * Same sorting as startService for peekService, which has no caller argument: the intent is in
	 * slot 0 and its type in slot 1, one slot lower than in startService.
	 */
	static class PeekServiceHook extends MethodHook {

		private static final String TAG = GaiaConstants.getClassTag(PeekServiceHook.class);

		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			Intent service = (Intent) args[0];
			if (isForwardedIntent(service)) {
				restoreIntent(service);
				ArgUtils.adjustArgs(args);
				Logger.trace(TAG,
						"call outsider %s with args: %s", getMethodName(), Arrays.asList(args));
				return method.invoke(who, args);
			}
			if (hasHostComponent(service)) {
				Logger.trace(TAG,
						"call host %s with args: %s", getMethodName(), Arrays.asList(args));
				ArgUtils.adjustArgs(args);
				return method.invoke(who, args);
			}
			if (isProxyIntent(service)) {
				Logger.trace(TAG, "runtime disable %s with args: %s", getMethodName(), Arrays.asList(args));
				return null;
			}

			String resolvedType = (String) args[1];
			service.setDataAndType(service.getData(), resolvedType);
			if (resolveServiceInfo(service) != null) {
				// Guest services are peeked only in the proxy for the calling user; no system call
				// is made.
				return ActivityServiceProxy.getInstance().peekService(service, getCallingUserId());
			}
			ServiceInfo serviceInfo = resolveServiceOnHost(service);
			if (serviceInfo != null && isVirtualApp(serviceInfo.applicationInfo)) {
				Logger.debug(TAG, "call system %s with args: %s", getMethodName(), Arrays.asList(args));
				ArgUtils.adjustArgs(args);
				return method.invoke(who, args);
			}
			Logger.debug(TAG, "fail call %s with args: %s", getMethodName(), Arrays.asList(args));
			return null;
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning() || isStartedByGuest();
		}

		@Override
		public String getMethodName() {
			return "peekService";
		}
	}

	/**
	 * Routes bindService. A guest service is bound both as a stub on the system, through a wrapped
	 * connection, and in the proxy, whose result is returned; other cases follow the shared
	 * sorting, and the dropped and failed paths return 0.
	 */
	static class BindServiceHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(BindServiceHook.class);

		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			// The caller's binder is later handed to the proxy together with args[1], the token of
			// the binding context.
			IInterface caller = (IInterface) args[0];

			Intent service = (Intent) args[2];
			if (isForwardedIntent(service)) {
				restoreIntent(service);
				ArgUtils.adjustArgs(args);
				Logger.trace(TAG,
						"call outsider %s with args: %s", getMethodName(), Arrays.asList(args));

				return method.invoke(who, args);
			}
			if (hasHostComponent(service)) {
				ArgUtils.adjustArgs(args);
				Logger.trace(TAG,
						"call host %s with args: %s", getMethodName(), Arrays.asList(args));

				return method.invoke(who, args);
			}
			if (isProxyIntent(service)) {
				Logger.trace(TAG, "runtime disable %s with args: %s", getMethodName(), Arrays.asList(args));
				return 0;
			}

			// Layout after the intent: slot 3 the type, slot 4 the caller's connection, slot 5 the
			// bind flags.
			String resolvedType = (String) args[3];
			IServiceConnection connection = (IServiceConnection) args[4];
			int flags = (int) args[5];

			service.setDataAndType(service.getData(), resolvedType);
			// Used twice: as the test for a guest service and as the source of the component name
			// that the connection proxy is tied to.
			ServiceInfo guestServiceInfo = resolveServiceInfo(service);
			if (guestServiceInfo != null) {
				// service exists in guest
				ActivityServiceProxy.getInstance().setPackageTarget(getCurrentUserId());
				Intent shellIntent = ActivityServiceProxy.getInstance().getStubServiceIntent(service,
						getCallingUserId());
				if (null == shellIntent) {
					return 0;
				}

				// The delegate of a ServiceConnectionProxy obtained for the caller's connection
				// and the guest component is what the system receives; the proxy bind below still
				// gets the caller's own connection.
				IServiceConnection proxyConnection = ServiceConnectionProxy.obtain(connection,
						ComponentUtils.toComponentName(guestServiceInfo))
						.getDelegate();
				// only pass the call on to the system when the top flag bit is clear
				if ((0x80000000 & flags) == 0) {
					// Slots 2 to 4 are swapped as a group so that intent, type and connection
					// agree; when the flag bit is set, the system is not called and these slots
					// stay untouched.
					args[2] = shellIntent;
					args[3] = shellIntent.getType();
					args[4] = proxyConnection;
					ArgUtils.adjustArgs(args);
					method.invoke(who, args);
				}
				// The returned value is always the proxy's, even when the stub bind on the system
				// ran first.
				return ActivityServiceProxy.getInstance().bindService(caller.asBinder(),
						(IBinder) args[1], service, connection, flags, getCallingUserId());
			} else {
				ServiceInfo serviceInfo = resolveServiceOnHost(service);
				if (serviceInfo != null && isVirtualApp(serviceInfo.applicationInfo)) {
					ArgUtils.adjustArgs(args);
					Logger.debug(TAG, "call system %s with args: %s", getMethodName(), Arrays.asList(args));
					return method.invoke(who, args);
				}
			}
			Logger.debug(TAG, "fail call %s with args: %s", getMethodName(), Arrays.asList(args));

			return 0;
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning() || isStartedByGuest();
		}

		@Override
		public String getMethodName() {
			return "bindService";
		}
	}

	/**
	 * Unbinds connections that ServiceConnectionProxy knows: the proxy unbinds first, then the
	 * system is called with the same args, and the proxy's boolean is returned while the system's
	 * result is discarded. Other connections go to the system alone.
	 */
	static class UnbindServiceHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(UnbindServiceHook.class);

		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			IServiceConnection connection = (IServiceConnection) args[0];

			if (ServiceConnectionProxy.hasConnections(connection)) {
				boolean unbindSuccess = ActivityServiceProxy.getInstance().unbindService(connection);
				method.invoke(who, args);
				return unbindSuccess;
			} else {
				Logger.debug(TAG, "call system %s with args: %s", getMethodName(), Arrays.asList(args));
				return method.invoke(who, args);
			}
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning() || isStartedByGuest();
		}

		@Override
		public String getMethodName() {
			return "unbindService";
		}
	}

	/**
	 * Tokens the proxy recognises belong to services it runs, so their published binder goes only
	 * to the proxy and 0 is returned; any other token is sent to the system.
	 */
	static class PublishServiceHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(PublishServiceHook.class);

		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			IBinder token = (IBinder) args[0];

			if (ActivityServiceProxy.getInstance().isTokenValid(token)) {
				Intent intent = (Intent) args[1];
				IBinder service = (IBinder) args[2];
				ActivityServiceProxy.getInstance().publishService(token, intent, service);

				return 0;
			}

			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning() || isStartedByGuest();
		}

		@Override
		public String getMethodName() {
			return "publishService";
		}
	}

	/**
	 * Same token split as publishService: known tokens report the unbind and the rebind flag to
	 * the proxy and return 0, and unknown tokens go to the system.
	 */
	static class UnbindFinishedHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(UnbindFinishedHook.class);

		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			IBinder token = (IBinder) args[0];

			if (ActivityServiceProxy.getInstance().isTokenValid(token)) {
				Intent intent = (Intent) args[1];
				boolean doRebind = (Boolean) args[2];
				ActivityServiceProxy.getInstance().unbindFinished(token, intent, doRebind);

				return 0;
			}

			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning() || isStartedByGuest();
		}

		@Override
		public String getMethodName() {
			return "unbindFinished";
		}
	}

	/**
	 * Same token split for serviceDoneExecuting, with the type, start id and result in slots 1 to
	 * 3.
	 */
	static class ServiceDoneExecutingHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(ServiceDoneExecutingHook.class);

		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			// Exceptions thrown while a known token is handled are logged and reported, and the
			// call then falls through to the system as if the token were unknown.
			try {
				IBinder token = (IBinder) args[0];

				if (ActivityServiceProxy.getInstance().isTokenValid(token)) {
					int type = (int) args[1];
					int startId = (int) args[2];
					int res = (int) args[3];
					ActivityServiceProxy.getInstance().serviceDoneExecuting(token, type, startId, res);

					return 0;
				}
			} catch (Exception e) {
				Logger.error(TAG, "ServiceDoneExecuting exception.", e);
				BugReporterProxy.getInstance().reportCrash(e, "", "", "SERVICE_DONE_EXECUTE", null);
			}

			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning() || isStartedByGuest();
		}

		@Override
		public String getMethodName() {
			return "serviceDoneExecuting";
		}
	}

	/**
	 * Passes the call through unchanged while a guest runs; only the gating differs from the
	 * default.
	 */
	static class PublishContentProvidersHook extends MethodHook {
		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "publishContentProviders";
		}
	}

	/**
	 * Rewrites broadcasts. Forwarded intents, host components and proxy intents are sorted as for
	 * services. Any other intent gets its type, is shown to the lifecycle listener, and is
	 * redirected by the proxy before the system sends it.
	 */
	static class BroadcastIntentHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(BroadcastIntentHook.class);

		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			Intent intent = (Intent) args[1];
			if (isForwardedIntent(intent)) {
				restoreIntent(intent);
				Logger.trace(TAG,
						"call outsider %s with args: %s", getMethodName(), Arrays.asList(args));
				return method.invoke(who, args);
			}
			if (hasHostComponent(intent)) {
				Logger.trace(TAG,
						"call host %s with args: %s", getMethodName(), Arrays.asList(args));
				return method.invoke(who, args);
			}
			if (isProxyIntent(intent)) {
				Logger.trace(TAG, "runtime disable %s with args: %s", getMethodName(), Arrays.asList(args));
				return 0;
			}

			// Slot 2 is the resolved type and slot 3 the result receiver, which the redirect
			// needs.
			String resolvedType = (String) args[2];
			IIntentReceiver resultTo = (IIntentReceiver) args[3];

			Logger.verbose(TAG, "transform from: ", (Object) args);
			intent.setDataAndType(intent.getData(), resolvedType);

			// The listener is optional and sees the intent after its type is set but before the
			// redirect, so it gets the guest's own intent.
			if (ListenerRegistry.getInstance().getActivityLifecycleListener() != null) {
				ListenerRegistry.getInstance().getActivityLifecycleListener().onIntent(intent);
			}
			// The proxy may return another intent; null means the broadcast is dropped and 0
			// returned without a system call.
			intent = ActivityServiceProxy.getInstance().redirectBroadcastIntent(intent, resultTo);
			if (null == intent) {
				return 0;
			}
			args[1] = intent;
			// A String or String[] in slot 7 is cleared to null before sending; any other value
			// there is left as it is.
			if (args[7] instanceof String || args[7] instanceof String[]) {
				args[7] = null;
			}

			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning() || isStartedByGuest();
		}

		@Override
		public String getMethodName() {
			return "broadcastIntent";
		}
	}

	/**
	 * If the last argument is a String, it is replaced with getPackageName() before the real call;
	 * other argument lists pass unchanged.
	 */
	static class HandleIncomingUserHook extends MethodHook {
		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			int length = args.length;
			if (args[length - 1] instanceof String) {
				args[length - 1] = getPackageName();
			}
			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "handleIncomingUser";
		}
	}

	/**
	 * Rewrites registerReceiver. The filter is sanitised, the permission slot cleared, and a
	 * non-proxy receiver is swapped for an IntentReceiverProxy, which is also written into the
	 * framework dispatcher that owns the receiver.
	 */
	static class RegisterReceiverHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(RegisterReceiverHook.class);
		/**
		 * From ICS on the receiver, filter and permission slots each sit one position later, 2, 3
		 * and 4 instead of 1, 2 and 3.
		 */
		private static final int RECEIVER_INDEX = BuildCompat.isIcsOrLater() ? 2 : 1;
		private static final int FILTER_INDEX = BuildCompat.isIcsOrLater() ? 3 : 2;
		private static final int PERMISSION_INDEX = BuildCompat.isIcsOrLater() ? 4 : 3;

		/**
		 * Maps a receiver's binder to its proxy so that registering the same receiver again reuses
		 * one proxy. Entries are removed when the binder dies, and the weak keys let collected
		 * binders drop out.
		 */
		private WeakHashMap<IBinder, IIntentReceiver> mReceivers = new WeakHashMap<>();

		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			// The filter object is taken before adjustArgs runs, and sanitize then acts on that
			// object.
			IntentFilter intentFilter = (IntentFilter) args[FILTER_INDEX];
			ArgUtils.adjustArgs(args);
			IntentSanitizer.sanitize(intentFilter);
			// Cleared on every call, before the receiver check, so the system registers the
			// receiver without a broadcast permission.
			args[PERMISSION_INDEX] = null;
			if (args.length > RECEIVER_INDEX && IIntentReceiver.class.isInstance(args[RECEIVER_INDEX])) {
				// A receiver that is already a proxy passes through as is, so a proxy never wraps
				// another proxy.
				if (!IntentReceiverProxy.class.isInstance(args[RECEIVER_INDEX])) {
					final IInterface receiver = (IInterface) args[RECEIVER_INDEX];
					final IBinder binder = receiver.asBinder();
					if (null != binder) {
						// A new death recipient is linked on each registration of a non-proxy
						// receiver, even when the map already holds a proxy. When it fires it
						// unlinks itself and removes the map entry.
						IBinder.DeathRecipient dr = new IBinder.DeathRecipient() {
							@Override
							public void binderDied() {
								binder.unlinkToDeath(this, 0);
								mReceivers.remove(binder);
							}
						};
						binder.linkToDeath(dr, 0);
						IIntentReceiver proxyReceiver = mReceivers.get(binder);
						if (null == proxyReceiver) {
							proxyReceiver = new IntentReceiverProxy(receiver);
							mReceivers.put(binder, proxyReceiver);
						}

						// The receiver's dispatcher is read through a weak reference by
						// reflection. Only when that reference exists are the dispatcher's
						// receiver field and the argument pointed at the proxy; otherwise the
						// original receiver is registered.
						WeakReference<?> dispatcherRef = LoadedApkN.G.ReceiverDispatcher.InnerReceiver.mDispatcher.get(receiver);
						if (null != dispatcherRef) {
							LoadedApkN.G.ReceiverDispatcher.mIIntentReceiver.set(dispatcherRef.get(), proxyReceiver);
							args[RECEIVER_INDEX] = proxyReceiver;
						}
					}
				}
			} else {
				Logger.debug(TAG, "unrecognized parameter types");
			}
			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "registerReceiver";
		}
	}

	/**
	 * Defers to the default MethodHook handling; only the gating differs, active also in
	 * guest-started processes.
	 */
	static class UnregisterReceiverHook extends MethodHook {
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) throws Throwable {
			return super.invokeMethod(who, method, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning() || isStartedByGuest();
		}

		@Override
		public String getMethodName() {
			return "unregisterReceiver";
		}
	}

	/**
	 * Answered entirely by the proxy from the activity token; the system is never asked.
	 */
	static class GetCallingActivityHook extends MethodHook {
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			IBinder token = (IBinder) args[0];
			return ActivityServiceProxy.getInstance().getCallingActivity(token);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "getCallingActivity";
		}
	}

	/**
	 * Answered by the proxy from the activity token; the current process name is logged beside the
	 * result for comparison.
	 */
	static class GetCallingPackageHook extends MethodHook {

		private static String TAG = GaiaConstants.getClassTag(GetCallingPackageHook.class);

		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			IBinder token = (IBinder) args[0];
			String pkg = ActivityServiceProxy.getInstance().getCallingPackage(token);
			Logger.verbose(TAG, new Object[]{"call pkg:", pkg, " currentPkg:", getProcessName()});
			return pkg;
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "getCallingPackage";
		}
	}

	/**
	 * Lists running services from the proxy for the calling user, passing the caller's maximum
	 * count and flags; the system is not called and the proxy result is unwrapped with getList.
	 */
	static class GetServicesHook extends MethodHook {
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			int maxNum = (Integer) args[0];
			int flags = (Integer) args[1];
			int callingUserId = getCallingUserId();

			return ActivityServiceProxy.getInstance().getRunningServices(maxNum, flags, callingUserId).getList();
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning() || isStartedByGuest();
		}

		@Override
		public String getMethodName() {
			return "getServices";
		}
	}

	/**
	 * Calls the system first and then patches its list in place: tasks the proxy knows by id get
	 * the proxy's top and base activities, and all others keep the system's values.
	 */
	static class GetTasksHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(GetTasksHook.class);

		@SneakyThrows
		@SuppressWarnings("unchecked")
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			List<ActivityManager.RunningTaskInfo> taskList = (List<ActivityManager.RunningTaskInfo>) method.invoke(who, args);
			for (ActivityManager.RunningTaskInfo info : taskList) {
				GaiaTaskInfo ti = ActivityServiceProxy.getInstance().getTaskInfo(info.id);
				Logger.trace(TAG, "getTaskInfoOf id(%s): %s, origin: %s", info.id, ti, info);
				if (ti != null) {
					info.topActivity = ti.topActivity;
					info.baseActivity = ti.baseActivity;
				}
			}
			return taskList;
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "getTasks";
		}
	}

	/**
	 * Builds the process list from RunningProcessesFetcher, not from the system call. Guest pids
	 * are rewritten with the proxy's data; everything else is removed, so only guest processes
	 * remain.
	 */
	static class GetRunningAppProcessesHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(GetRunningAppProcessesHook.class);

		@Override
		public synchronized Object invokeMethod(Object who, Method method, Object... args) {
			List<ActivityManager.RunningAppProcessInfo> processList = RunningProcessesFetcher.getAllRunningProcesses();
			Iterator<ActivityManager.RunningAppProcessInfo> iterator = processList.iterator();
			while (iterator.hasNext()) {
				ActivityManager.RunningAppProcessInfo info = iterator.next();
				if (ActivityServiceProxy.getInstance().isGuestProcess(info.pid)) {
					List packages = ActivityServiceProxy.getInstance().getProcessPackages(info.pid);
					Logger.info(TAG, "processName: %s(%d)", info.processName, info.pid);
					// A null name from the proxy keeps the system's name; a non-null one replaces
					// it before the supervisor check.
					String processName = ActivityServiceProxy.getInstance().getProcessNameForPid(info.pid);
					if (processName != null) {
						Logger.info(TAG, "processName changed from '%s' to '%s'", info.processName,
								processName);
						info.processName = processName;
					}
					// pkgList becomes the proxy's package list for the pid, and uid becomes the
					// virtual app id taken from the proxy's uid for that pid.
					info.pkgList = (String[]) packages.toArray(new String[packages.size()]);
					info.uid = GaiaUserHandle.getVappId(ActivityServiceProxy.getInstance().getProcessUid(info.pid));
					// Runs after any rename, so a guest process whose final name is exactly
					// ":supervisor" is removed too.
					if (info.processName.equals(":supervisor")) {
						iterator.remove();
					}
					continue;
				}
				// hide every process that does not belong to a guest
				Logger.info(TAG, "processName: %s(%d)", info.processName, info.pid);
				iterator.remove();
			}
			return processList;
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "getRunningAppProcesses";
		}
	}

	/**
	 * Returns a UserInfo built reflectively with id 0, name "user" and flags 1 instead of asking
	 * the system; if construction fails it prints the trace and returns null.
	 */
	static class GetCurrentUserHook extends MethodHook {
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			try {
				return UserInfoN.G.ctor.newInstance(0, "user", 1);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public String getMethodName() {
			return "getCurrentUser";
		}
	}

	/**
	 * Replaces the task label and icon. The label gets the suffix " [Dual]" when the package is a
	 * dual package and " [Hidden]" otherwise, with the matching icon from ClientPackageManager;
	 * the primary color is kept.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	static class SetTaskDescriptionHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(SetTaskDescriptionHook.class);

		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			ActivityManager.TaskDescription td = (ActivityManager.TaskDescription) args[1];
			td.getLabel();
			td.getIcon();
			ClientContext context = ClientContext.get();
			Application application = AppBindingClient.getInstance().getApplication();
			// With no bound application, or when building the new description throws, the caller's
			// original description is sent.
			if (application != null) {
				try {
					String label = application.getApplicationInfo().loadLabel(application.getPackageManager()).toString();
					String tag;
					Bitmap icon;
					if (context.isDualPackage(application.getPackageName())) {
						icon = ClientPackageManager.getInstance().getDualIcon(application.getPackageName(), false);
						tag = " [Dual]";
					} else {
						icon = ClientPackageManager.getInstance().getHiddenIcon(application.getPackageName(), false);
						tag = " [Hidden]";
					}

					// For example, a label "Mail" on a dual package becomes "Mail [Dual]".
					label += tag;
					td = new ActivityManager.TaskDescription(label, icon, td.getPrimaryColor());
				} catch (Throwable e) {
					Logger.error(TAG, "call", e);
				}
			}
			args[1] = td;
			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "setTaskDescription";
		}
	}

	/**
	 * Resolves content providers. Guest providers are reached through a per-process stub
	 * authority, one fixed authority passes straight through, and other providers are fetched from
	 * the system and kept only when their app is a virtual app, wrapped in a proxy.
	 */
	static class GetContentProviderHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(GetContentProviderHook.class);

		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			// Index 1 here; GetContentProviderExternalHook overrides it with 0, and the rest of
			// the logic is shared.
			int authIndex = getAuthorityIndex();
			String auth = (String) args[authIndex];
			// Lookups use the virtual user id of this process, not the caller's.
			int userId = GaiaUserHandle.myVuserId();

			if ("com.parallelapps.dualappspro.gaia.service.GServiceProvider".equals(auth)) {
				return method.invoke(who, args);
			}

			ProviderInfo info = PackageQuery.getInstance().resolveContentProvider(auth, 0, userId);
			// A guest provider whose application is not a virtual app is started inside the guest;
			// all other cases, including unresolved authorities, try the system.
			if (info != null && !isVirtualApp(info.applicationInfo)) {
				return initGuestProvider(auth, authIndex, userId, info, who, method, args);
			} else {
				// The "downloads" authority is renamed before the system call; every other
				// authority is sent as given.
				if ("downloads".equals(auth)) {
					Logger.debug(TAG, "call replace downloads authority");
					args[authIndex] = "com.parallelapps.dualappspro.download.provider";
				}

				Logger.warn(TAG, "try outer provider for auth: %s", args[authIndex]);
				Object holder = method.invoke(who, args);
				if (null == holder) {
					return null;
				}
				IInterface provider = ContentProviderHolderN.Util.getProvider(holder);
				ProviderInfo holderInfo = ContentProviderHolderN.Util.getInfo(holder);
				// A provider with no info, or one whose app fails isVirtualApp, is hidden: null is
				// returned even though the system found it.
				if (holderInfo == null || !isVirtualApp(holderInfo.applicationInfo)) {
					return null;
				}
				Logger.debug(TAG,
						"call system getContentProvider with args: %s", Arrays.asList(args));

				// Wrapping is skipped for a null provider, and the holder then keeps the null
				// provider.
				if (provider != null) {
					provider = ProviderProxyFactory.createProxy(true, holderInfo.authority, provider);
				}
				ContentProviderHolderN.Util.setProvider(holder, provider);
				return holder;
			}
		}

		/**
		 * Starts the guest process for the provider and then acquires the stub provider indexed by
		 * that pid. The holder's info is set to the guest's provider info, and a remote provider
		 * binder in it is swapped for the one the proxy supplies.
		 */
		@SneakyThrows
		private static Object initGuestProvider(String auth, int authIndex, int userId,
												ProviderInfo info, Object who, Method method, Object... args) {

			Logger.trace(TAG, "call initGuestProcess for providerInfo: %s", info);
			int pid = ActivityServiceProxy
					.getInstance().startProcess(info.packageName, info.processName, userId);
			// A pid of -1 from startProcess means no process; null is returned without a system
			// call.
			if (pid == -1) {
				return null;
			}

			// The authority slot is rewritten to the stub for this pid, so the system resolves the
			// stub and not the guest authority.
			args[authIndex] = GaiaConstants.getIndexedProviderStub(pid);
			Logger.debug(TAG,
					"call cp.authority: " + args[authIndex]);
			Object holder = method.invoke(who, args);
			if (null == holder) {
				Logger.debug(TAG,
						"call holder is null");
				return null;
			}
			Logger.trace(TAG,
					"call acquireCP from AMS for holder: %s", holder);
			ContentProviderHolderN.Util.setInfo(holder, info);

			// A null provider in the holder is only logged; a non-null one is replaced, and a null
			// from the proxy makes the whole lookup return null.
			if (ContentProviderHolderN.Util.getProvider(holder) != null) {
				IInterface providerBinder =
						ActivityServiceProxy.getInstance().getContentProvider(userId, info);
				if (null == providerBinder) {
					Logger.warn(TAG,
							"acquireProviderClient form AMS got NULL");
					return null;
				}

				ContentProviderHolderN.Util.setProvider(holder, providerBinder);
			} else {
				Logger.debug(TAG,
						"process(%s) of pkg(%s) install local provider with holder: %s",
						ClientContext.get().getProcessName(), ClientContext.get().getPackageName(), holder);
			}

			return holder;
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "getContentProvider";
		}

		public int getAuthorityIndex() {
			return 1;
		}
	}

	/**
	 * Same handling for getContentProviderExternal, whose authority is the first argument.
	 */
	static class GetContentProviderExternalHook extends GetContentProviderHook {
		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "getContentProviderExternal";
		}

		@Override
		public int getAuthorityIndex() {
			return 0;
		}
	}

	/**
	 * Answers checkPermission from the filters and the prefix rule, or asks the system on behalf
	 * of getAppUid().
	 */
	static class CheckPermissionHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(CheckPermissionHook.class);

		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			String permission = (String) args[0];
			// The denied filter is checked before the granted filter, so a permission in both is
			// denied. Any permission starting with "com.google" is granted.
			if (PermissionFilter.isDeniedPermission(permission)) {
				return PackageManager.PERMISSION_DENIED;
			}

			if (PermissionFilter.isGrantedPermission(permission)) {
				return PackageManager.PERMISSION_GRANTED;
			}

			if (permission.startsWith("com.google")) {
				return PackageManager.PERMISSION_GRANTED;
			}

			// Only unfiltered permissions reach the system, with the uid argument (last slot)
			// replaced by getAppUid().
			args[args.length - 1] = getAppUid();
			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "checkPermission";
		}
	}

	/**
	 * Same order as CheckPermissionHook, but the uid sits second to last because a token follows
	 * it; for (permission, pid, uid, token) the slot length - 2 is the uid.
	 */
	static class CheckPermissionWithTokenHook extends MethodHook {
		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			String permission = (String) args[0];
			if (PermissionFilter.isDeniedPermission(permission)) {
				return PackageManager.PERMISSION_DENIED;
			}

			if (PermissionFilter.isGrantedPermission(permission)) {
				return PackageManager.PERMISSION_GRANTED;
			}

			if (permission.startsWith("com.google")) {
				return PackageManager.PERMISSION_GRANTED;
			}

			args[args.length - 2] = getAppUid();
			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "checkPermissionWithToken";
		}
	}

	/**
	 * Reports that no next activity was started: returns false without a system call and without
	 * StartActivityHook's handling.
	 */
	static class StartNextMatchingActivityHook extends StartActivityHook {

		private static final String TAG = GaiaConstants.getClassTag(StartNextMatchingActivityHook.class);

		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			Logger.debug(TAG, "return directly with false for args: %s", Arrays.asList(args));
			return false;
		}

		@Override
		public String getMethodName() {
			return "startNextMatchingActivity";
		}
	}

	/**
	 * The proxy finishes its record for the token before the system is told; the system result is
	 * returned.
	 */
	static class ActivityDestroyedHook extends MethodHook {
		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			IBinder token = (IBinder) args[0];
			ActivityServiceProxy.getInstance().finishActivity(token);

			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning() || isStartedByGuest();
		}

		@Override
		public String getMethodName() {
			return "activityDestroyed";
		}
	}

	/**
	 * A String first argument is replaced with getPackageName(); then the default handling runs.
	 */
	static class GetPackageScreenCompatModeHook extends MethodHook {
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) throws Throwable {
			if (null != args && args.length > 0 && args[0] instanceof String) {
				args[0] = getPackageName();
			}
			return super.invokeMethod(who, method, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "getPackageScreenCompatMode";
		}
	}

	/**
	 * Adjusts the arguments with ArgUtils and calls the system; the grant check itself is
	 * unchanged.
	 */
	static class CheckGrantUriPermissionHook extends MethodHook {
		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			ArgUtils.adjustArgs(args);
			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "checkGrantUriPermission";
		}
	}

	/**
	 * Handles foreground changes for non-host services in the proxy and also starts or stops a
	 * foreground supervisor.
	 */
	static class SetServiceForegroundHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(SetServiceForegroundHook.class);

		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			Logger.trace(TAG, "original args: %s", Arrays.asList(args));
			ComponentName className = (ComponentName) args[0];
			IBinder token = (IBinder) args[1];
			int id = (Integer) args[2];
			Notification notification = (Notification) args[3];

			// Calls for components that isHostComponent accepts go straight to the system. All
			// others are handled by the proxy, and 0 is returned without a system call.
			if (isHostComponent(className)) {
				return method.invoke(who, args);
			}

			// The remove flag is either a Boolean or, from N on, an Integer whose lowest bit is
			// tested; for example flags 3 give 3 & 1 = 1, so remove. Any other value is logged and
			// counts as not remove.
			boolean shouldRemove = false;
			if (args[4] instanceof Boolean) {
				shouldRemove = (Boolean) args[4];
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
					&& args[4] instanceof Integer) {
				shouldRemove = ((Integer) args[4] & 0x00000001) != 0;
			} else {
				Logger.debug(TAG, "Unknown flag: " + args[4]);
			}
			NotificationProxy.getInstance().canPostNotification(id,
					notification, getProcessName());

			// On M and later, for devices whose brand or manufacturer matches the checked string
			// ignoring case, the notification's icons are set by reflection from the host
			// application icon: small icon through setSmallIcon, mLargeIcon set to the same Icon,
			// and largeIcon cleared.
			if (notification != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& (Build.BRAND.equalsIgnoreCase("samsung") || Build.MANUFACTURER.equalsIgnoreCase("samsung"))) {
				notification.icon = ClientContext.get().getHostApplicationInfo().icon;
				Icon icon = Icon.createWithResource(getPackageName(), notification.icon);
				ReflectUtils.on(notification).call("setSmallIcon", new Object[]{icon});
				ReflectUtils.on(notification).set("mLargeIcon", icon);
				ReflectUtils.on(notification).set("largeIcon", null);
			}
			ActivityServiceProxy.getInstance().setServiceForeground(className, token, id,
					notification, shouldRemove, getCallingUserId());

			// The supervisor follows the flag: stopped when the foreground state is removed and
			// started otherwise, after the proxy has recorded the change.
			if (shouldRemove) {
				ActivityServiceProxy.getInstance().stopForegroundSupervisor();
			} else {
				ActivityServiceProxy.getInstance().startForegroundSupervisor();
			}

			return 0;
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "setServiceForeground";
		}
	}

	/**
	 * From ICS MR1 on, a String first argument is replaced with getPackageName() before the system
	 * call.
	 */
	static class GetPackageAskScreenCompatHook extends MethodHook {
		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
					&& args.length > 0 && args[0] instanceof String) {
				args[0] = getPackageName();
			}
			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "getPackageAskScreenCompat";
		}
	}

	/**
	 * Same package rewrite as the getter, applied to the setter.
	 */
	static class SetPackageAskScreenCompatHook extends MethodHook {
		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
					&& args.length > 0 && args[0] instanceof String) {
				args[0] = getPackageName();
			}
			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "setPackageAskScreenCompat";
		}
	}

	/**
	 * Returns null without a system call in guest-started processes; otherwise the arguments are
	 * adjusted and the call passes through.
	 */
	static class AddPackageDependencyHook extends MethodHook {
		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			if (isStartedByGuest()) {
				return null;
			}
			ArgUtils.adjustArgs(args);
			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning() || isStartedByGuest();
		}

		@Override
		public String getMethodName() {
			return "addPackageDependency";
		}
	}

	/**
	 * Passes the call through unchanged; only the gating differs from the default.
	 */
	static class CrashApplicationHook extends MethodHook {
		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "crashApplication";
		}
	}

	/**
	 * Adjusts the arguments with ArgUtils and calls the system.
	 */
	static class UpdateDeviceOwnerHook extends MethodHook {
		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			ArgUtils.adjustArgs(args);
			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "updateDeviceOwner";
		}
	}

	/**
	 * Adjusts the arguments with ArgUtils and calls the system.
	 */
	static class GetPersistedUriPermissionsHook extends MethodHook {

		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			ArgUtils.adjustArgs(args);
			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "getPersistedUriPermissions";
		}
	}

	/**
	 * Adjusts the arguments with ArgUtils and calls the system.
	 */
	static class GrantUriPermissionFromOwnerHook extends MethodHook {
		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			ArgUtils.adjustArgs(args);
			return method.invoke(who, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "grantUriPermissionFromOwner";
		}
	}

	/**
	 * A (String, Integer) pair in the first two slots is treated as process name and pid and
	 * killed through the proxy, which returns 0; any other argument layout goes to the system.
	 */
	static class KillGuestAppByProcessHook extends MethodHook {
		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			if (args.length > 1 && args[0] instanceof String && args[1] instanceof Integer) {
				String processName = (String) args[0];
				int pid = (Integer) args[1];
				ActivityServiceProxy.getInstance().killBackgroundProcess(processName, pid);
			} else {
				return method.invoke(who, args);
			}
			return 0;
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "killGuestAppByProcess";
		}
	}

	/**
	 * Never calls the system: the package in slot 0 is stopped in the proxy for this process's
	 * virtual user, and 0 is returned.
	 */
	static class ForceStopPackageHook extends MethodHook {

		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			final String pkg = (String) args[0];
			int userId = GaiaUserHandle.myVuserId();
			ActivityServiceProxy.getInstance().forceStopPackage(pkg, userId);
			return 0;
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "forceStopPackage";
		}
	}

	/**
	 * A null first argument returns 0 without a system call; otherwise the report passes through.
	 */
	static class UnstableProviderDiedHook extends MethodHook {
		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			if (args[0] == null) {
				return 0;
			}
			return method.invoke(who, args);
		}

		@Override
		public String getMethodName() {
			return "unstableProviderDied";
		}
	}

	/**
	 * Reuses the StartActivityHook flow; it works for this signature because the intent, token and
	 * options are located by type.
	 */
	static class StartVoiceActivityHook extends StartActivityHook {
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			return super.invokeMethod(who, method, args);
		}

		@Override
		public String getMethodName() {
			return "startVoiceActivity";
		}
	}

	/**
	 * Same flow as StartActivityHook under another method name.
	 */
	static class StartActivityAsCallerHook extends StartActivityHook {
		@Override
		public String getMethodName() {
			return "startActivityAsCaller";
		}
	}

	/**
	 * Same flow as StartActivityHook under another method name.
	 */
	static class StartActivityWithConfigHook extends StartActivityHook {
		private static final String TAG = GaiaConstants.getClassTag(StartActivityWithConfigHook.class);

		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			return super.invokeMethod(who, method, args);
		}

		@Override
		public String getMethodName() {
			return "startActivityWithConfig";
		}
	}

	/**
	 * Same flow as StartActivityHook under another method name.
	 */
	static class StartActivityAsUserHook extends StartActivityHook {
		private static final String TAG = GaiaConstants.getClassTag(StartActivityAsUserHook.class);

		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			return super.invokeMethod(who, method, args);
		}

		@Override
		public String getMethodName() {
			return "startActivityAsUser";
		}
	}

	/**
	 * Same flow as StartActivityHook under another method name.
	 */
	static class StartActivityAndWaitHook extends StartActivityHook {
		private static final String TAG = GaiaConstants.getClassTag(StartActivityAndWaitHook.class);

		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			return super.invokeMethod(who, method, args);
		}

		@Override
		public String getMethodName() {
			return "startActivityAndWait";
		}
	}

	/**
	 * Routes activity starts. Guest and forwarded intents are handled first, then shell intents,
	 * host components and proxy intents; install, uninstall, chooser, capture and view intents are
	 * special-cased; everything else is resolved in the guest and started through the proxy, with
	 * the window transition copied from the target's theme.
	 */
	static class StartActivityHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(StartActivityHook.class);
		private static final String PACKAGE_SCHEME = "package";
		private static final String FILE_SCHEME = "file";

		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			// The intent is the first Intent at or after slot 1, so calls that differ in signature
			// still work; with no intent the call returns -1 without reaching the system.
			int intentIndex = ArrayUtils.indexOfInstanceFrom(args, Intent.class, 1);
			if (intentIndex < 0) {
				return -1;
			}
			Intent intent = (Intent) args[intentIndex];

			// Intents marked as internal to the guest are delivered through the proxy and return
			// 0; nothing is launched through the system.
			if (isGuestIntent(intent)) {
				Logger.trace(TAG, "handle internal %s: %s", getMethodName(), intent);
				ActivityServiceProxy.getInstance().deliverIntent(intent);
				return 0;
			}
			if (isForwardedIntent(intent)) {
				restoreIntent(intent);
				Logger.trace(TAG, "call outsider %s with args: %s", getMethodName(), Arrays.asList(args));
				return method.invoke(who, args);
			}

			Logger.trace(TAG, "original args: %s", Arrays.asList(args));
			// The resolved type always follows the intent and is written into it, keeping the data
			// uri.
			String resolvedType = (String) args[intentIndex + 1];
			intent.setDataAndType(intent.getData(), resolvedType);

			// The first IBinder from slot 2 on is resultTo, followed by resultWho and requestCode.
			// For (caller, package, intent, type, resultTo, who, code, ...) the intent is at 2,
			// the token at 4, who at 5 and the code at 6.
			int resultIndex = ArrayUtils.indexOfInstanceFrom(args, IBinder.class, 2);
			IBinder token;
			if (resultIndex >= 0) {
				token = (IBinder) args[resultIndex];
			} else {
				token = null;
			}
			int userId = GaiaUserHandle.myVuserId();
			// The options are the first Bundle anywhere in args, or null when there is none.
			Bundle opts = (Bundle) ArrayUtils.getFirstOfClass(args, Bundle.class);

			String resultWho = null;
			int requestCode = 0;
			if (token != null) {
				Logger.verbose(TAG, "resultTo = ", token);
				resultWho = (String) args[resultIndex + 1];
				requestCode = (Integer) args[resultIndex + 2];
			} else {
				Logger.verbose(TAG, new Object[]{"resultTo is null "});
			}

			// A shell intent carries its own launch data: the activity is resolved for the user
			// stored in it, and it starts through the proxy with no resultWho and request code -1.
			// When unresolved it returns 5 without a system call.
			if (IntentSanitizer.isShellIntent(intent)) {
				// start the activity behind a pending intent
				Logger.info(TAG, "call our AMS to startActivity");
				ActivityLaunchData shellData = new ActivityLaunchData(intent);

				ActivityInfo info = resolveActivityInfoForUser(shellData.intent, shellData.userId);
				if (info == null) {
					Logger.warn(TAG, "pendingIntent NOT resolved!");
					return 5;
				}
				return ActivityServiceProxy.getInstance().startActivity(intent, info, token, opts, null, -1, userId);

			} else if (hasHostComponent(intent)) {
				Logger.trace(TAG,
						"call host %s with args: %s", getMethodName(), Arrays.asList(args));
				return method.invoke(who, args);
			} else if (isProxyIntent(intent)) {
				Logger.trace(TAG,
						"runtime disable %s with args: %s", getMethodName(), Arrays.asList(args));
				return -1;
			}

			// An install request for a file uri installs the file into the guest manager and
			// returns 0 on success; a failed install falls through to normal resolution.
			if (Intent.ACTION_INSTALL_PACKAGE.equals(intent.getAction())
					|| (Intent.ACTION_VIEW.equals(intent.getAction())
					&& "application/vnd.android.package-archive".equals(intent.getType()))) {
				if (isLocalPackageInstallable(intent)) {
					return 0;
				}
			} else if (Intent.ACTION_UNINSTALL_PACKAGE.equals(intent.getAction())
					|| Intent.ACTION_DELETE.equals(intent.getAction())) {
				if (PACKAGE_SCHEME.equals(intent.getScheme()) && canUninstallPackage(intent)) {
					return 0;
				}
			}
			// The chooser is redirected to the host's chooser activity, with the user, options,
			// resultWho and request code passed as extras, and then started by the system with the
			// modified intent.
			if (HostSupervisorChooserActivity.isChooserIntent(intent)) {
				intent.setComponent(new ComponentName(
						"com.parallelapps.dualappspro",
						HostSupervisorChooserActivity.class.getCanonicalName()));
				intent.putExtra("android.intent.extra.user_handle", userId);
				intent.putExtra("android.intent.extra.virtual.data", opts);
				intent.putExtra("android.intent.extra.virtual.who", resultWho);
				intent.putExtra("android.intent.extra.virtual.request_code", requestCode);
				Logger.verbose(TAG, "START CHOOSER args: ", (Object) args);

				return method.invoke(who, args);
			} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) || MediaStore
					.ACTION_VIDEO_CAPTURE.equals(intent.getAction())) {
				if (!replaceFileProviderWithProxy(intent)) {
					replaceCaptureUri(intent);
				}
			} else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null && intent.getData().toString().contains("content://")) {
				if (!replaceFileProviderWithProxyForView(intent)) {
					replaceCaptureUri(intent);
				}
			}
			// From JB MR2 on, the slot before the intent holds the calling package and is set to
			// getPackageName().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				args[intentIndex - 1] = getPackageName();
			}

			// Settings actions aimed at a package are pointed at this package instead; for
			// example, data "package:com.example.app" becomes "package:" followed by
			// getPackageName().
			if (intent.getScheme() != null && intent.getScheme().equals(PACKAGE_SCHEME) && intent.getData() != null) {
				if (intent.getAction() != null && intent.getAction().startsWith("android.settings.")) {
					intent.setData(Uri.parse(PACKAGE_SCHEME + ":" + getPackageName()));
				}
			}

			// An activity not found in the guest is started by the system only when the host
			// resolves it to a virtual app; otherwise the call fails with -1.
			ActivityInfo shellInfo = resolveActivityInfo(intent);
			if (shellInfo == null) {
				ActivityInfo activityInfo = resolveActivityOnHost(intent);
				if (activityInfo != null && isVirtualApp(activityInfo.applicationInfo)) {
					Logger.warn(TAG, "call system %s with args: %s", getMethodName(), Arrays.asList(args));
					return method.invoke(who, args);
				}
				Logger.verbose(TAG, "fail call %s with args: %s",
						new Object[]{getMethodName(), Arrays.asList(args)});
				return -1;
			}
			ActivityServiceProxy.getInstance().setPackageTarget(ClientContext.get().getCurrentUserId());
			int result = ActivityServiceProxy.getInstance()
					.startActivity(intent, shellInfo, token, opts, resultWho, requestCode, GaiaUserHandle.myVuserId());

			// When a start that expects a result fails, the proxy sends a result back to the
			// caller for that request code, so the caller is not left waiting.
			if (0 != result && null != token && requestCode > 0) {
				Logger.warn(TAG, "error sendActivityResult: requestCode=%d, resultTo=%s", requestCode, token);
				ActivityServiceProxy.getInstance().sendActivityResult(token, resultWho, requestCode);
			}

			// The calling activity's pending transition is overridden with the open enter and exit
			// animations from the launched activity's theme; any failure is ignored and the start
			// result still returns.
			if (null != token) {
				ActivityRecord ar = ActivityServiceProxy.getInstance().getActivityRecord(token);
				if (ar != null && ar.activity != null) {
					try {
						TypedValue outValue = new TypedValue();
						Resources.Theme theme = ar.activity.getResources().newTheme();
						theme.applyStyle(shellInfo.getThemeResource(), true);
						if (theme.resolveAttribute(android.R.attr.windowAnimationStyle, outValue, true)) {
							TypedArray windowAnimations = theme.obtainStyledAttributes(outValue.data,
									new int[]{
											android.R.attr.activityOpenEnterAnimation,
											android.R.attr.activityOpenExitAnimation
									});
							// A missing attribute yields resource id 0, which
							// overridePendingTransition takes as no animation.
							int enterAnimation = windowAnimations.getResourceId(0, 0);
							int exitAnimation = windowAnimations.getResourceId(1, 0);
							ar.activity.overridePendingTransition(enterAnimation, exitAnimation);
							windowAnimations.recycle();
						}
					} catch (Throwable ignored) {
					}
				}
			}
			return result;
		}

		private boolean isCaptureIntent(Intent intent) {
			return MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())
					|| MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction())
					|| (Intent.ACTION_VIEW.equals(intent.getAction())
					&& intent.getData() != null
					&& intent.getData().toString().contains("content://"));
		}

		/**
		 * Capture intents take the first non-empty uri from the clip data, replace EXTRA_OUTPUT
		 * only if it is already present, and always set new raw-uri clip data. Other intents get
		 * their data rewritten when the type is known to MimeTypeMap.
		 */
		private void replaceCaptureUri(Intent intent) {
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) || MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction())) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					return;
				}
				Uri uri = null;
				if (intent.getClipData() != null) {
					ClipData clipData = intent.getClipData();
					int count = clipData.getItemCount();
					for (int i = 0; i < count; i++) {
						ClipData.Item item = clipData.getItemAt(i);
						uri = item.getUri();
						Logger.debug(TAG, "ClipData.Item = " + item.toString());
						if (uri != null && !uri.toString().isEmpty()) {
							break;
						}
					}
				}
				Uri newUri = toProxyUri(uri);
				if (intent.hasExtra(MediaStore.EXTRA_OUTPUT)) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
				}
				ClipData clipData = ClipData.newRawUri(null, newUri);
				intent.setClipData(clipData);
				Logger.debug(TAG, "replace Uri, from:" + uri.toString() + " to:" + newUri.toString() + "; ClipData.newRawUri =" + clipData.toString());
			} else {
				Uri uri = intent.getData();
				if (uri != null && intent.getType() != null && MimeTypeMap.getSingleton().hasMimeType(intent.getType())) {
					Uri newUri = toProxyUri(uri);
					intent.setData(newUri);
					Logger.debug(TAG, "replace Uri, from:" + uri.toString() + " to:" + newUri.toString());
				} else {
					Logger.debug(TAG, "uri is null or mimeType error skip replaceFileProviderWithProxyForView");
				}
			}
		}

		/**
		 * The whole original uri string, passed through Uri.encode, becomes the path under the
		 * content authority getPackageName() + ".provider.proxy", so the original uri is kept
		 * inside the new one.
		 */
		private Uri toProxyUri(Uri origin) {
			String src = origin.toString();
			String authority = getPackageName() + ".provider.proxy";
			return new Uri.Builder().scheme("content").authority(authority).path(Uri.encode(src)).build();
		}

		/**
		 * Maps a provider uri to a file through FileProvider's private path strategy for the uri's
		 * authority, using reflection and the client context. Any exception, including a missing
		 * nested PathStrategy class, gives null.
		 */
		private File getRealFile(Uri uri) {
			String authority = uri.getAuthority();
			try {
				Method getPathStrategy = FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class, String.class);
				getPathStrategy.setAccessible(true);
				Class<?> pathCls = null;
				for (Class<?> cls : FileProvider.class.getDeclaredClasses()) {
					if (cls.getSimpleName().equals("PathStrategy")) {
						pathCls = cls;
						break;
					}
				}
				Object pathStrategy = getPathStrategy.invoke(null, ClientContext.get().getContext(), authority);
				Method getFileForUri = pathCls.getDeclaredMethod("getFileForUri", Uri.class);
				getFileForUri.setAccessible(true);

				return (File) getFileForUri.invoke(pathStrategy, uri);

			} catch (Exception e) {
				Logger.error(TAG, "get real path exception: ", e);
				return null;
			}
		}

		/**
		 * Rewrites the capture output uri of the intent to one served by the host's file provider.
		 *
		 * @param intent the operation intent
		 */
		private boolean replaceFileProviderWithProxy(Intent intent) {
			Logger.debug(TAG, "enter replaceFileProviderWithProxy");
			// Before JB there is no clip data, and true is returned so the caller does not fall
			// back to the generic rewrite.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				return true;
			}

			Uri uri = null;

			if (intent.getClipData() != null) {
				ClipData clipData = intent.getClipData();
				int count = clipData.getItemCount();
				for (int i = 0; i < count; i++) {
					ClipData.Item item = clipData.getItemAt(i);
					uri = item.getUri();
					Logger.debug(TAG, "ClipData.Item = " + item.toString());
					if (uri != null && !uri.toString().isEmpty()) {
						break;
					}
				}
			}

			// No usable uri also counts as handled; false is returned only when the file lookup
			// fails, and that triggers the fallback in the caller.
			if (uri == null || uri.toString().isEmpty()) {
				Logger.error(TAG, " uri is null or empty, skip replaceFileProviderWithProxy");
				return true;
			}

			String authority = uri.getAuthority();

			Logger.debug(TAG, "replaceFileProviderWithProxy orgin uri = " + uri.toString() + " authority:" + authority);

			File realFile = getRealFile(uri);
			if (realFile == null) {
				Logger.debug(TAG, "getRealLocationPathFromProviderUri is null");
				return false;
			} else {
				Logger.debug(TAG, "uri file real path = " + realFile.getAbsolutePath());
				// The real absolute path is appended below external storage; for example
				// /data/x/files/a.jpg becomes <external>/data/x/files/a.jpg, which is served under
				// getPackageName() + ".fileprovider".
				File finalFile = new File(Environment.getExternalStorageDirectory(), realFile.getAbsolutePath());
				Logger.debug(TAG, "uri file replace path = " + finalFile.getAbsolutePath());
				Uri newUri = FileProvider.getUriForFile(getContext(), getPackageName() + ".fileprovider", finalFile);
				Logger.debug(TAG, "new Uri = " + newUri.toString());
				if (intent.hasExtra(MediaStore.EXTRA_OUTPUT)) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
				}
				ClipData clipData = ClipData.newRawUri(null, newUri);
				Logger.debug(TAG, "ClipData.newRawUri = " + clipData.toString());
				intent.setClipData(clipData);
				return true;
			}
		}

		/**
		 * View counterpart of replaceFileProviderWithProxy: data without a known MIME type is
		 * skipped as handled, and a failed file lookup returns false so the caller uses the
		 * generic proxy uri.
		 */
		private boolean replaceFileProviderWithProxyForView(Intent intent) {
			Logger.debug(TAG, "enter replaceFileProviderWithProxyForView");
			Uri uri = intent.getData();
			if (uri == null || intent.getType() == null || !MimeTypeMap.getSingleton().hasMimeType(intent.getType())) {
				Logger.debug(TAG, "uri is null or mimeType error skip replaceFileProviderWithProxyForView");
				return true;
			}

			File origin = getRealFile(uri);
			if (origin == null) {
				Logger.debug(TAG, "real location path is not exists skip replaceFileProviderWithProxyForView");
				return false;
			} else {
				File finalFile = new File(Environment.getExternalStorageDirectory(), origin.getAbsolutePath());
				Logger.debug(TAG, "uri file replace path = " + finalFile.getAbsolutePath());
				Uri newUri = FileProvider.getUriForFile(getContext(), getPackageName() + ".fileprovider", finalFile);
				intent.setData(newUri);
				Logger.debug(TAG, "real file location: " + origin.getAbsolutePath());
			}
			return true;
		}

		/**
		 * Only file uris are tried; the install happens here as a side effect, and its success
		 * flag is the answer.
		 */
		private boolean isLocalPackageInstallable(Intent intent) {
			Uri packageUri = intent.getData();
			if (FILE_SCHEME.equals(packageUri.getScheme())) {
				File packageFile = new File(packageUri.getPath());
				if (GuestAppManager.getInstance().installApp(packageFile.getPath(), 36).success) {
					return true;
				}
			}
			return false;
		}

		/**
		 * The scheme-specific part is the package name, for example "com.example.app" from
		 * "package:com.example.app"; the answer is whether the guest manager has that app.
		 */
		private boolean canUninstallPackage(Intent intent) {
			Uri packageUri = intent.getData();
			if (PACKAGE_SCHEME.equals(packageUri.getScheme())) {
				String packageName = packageUri.getSchemeSpecificPart();
				return GuestAppManager.getInstance().isAppAvailable(packageName);
			}
			return false;
		}

		/**
		 * Subclasses override this name to reuse the whole flow for related start calls.
		 */
		@Override
		public String getMethodName() {
			return "startActivity";
		}
	}

	/**
	 * Hands startActivities entirely to the proxy with the intent array, the types, the result
	 * token and options found by type, and this process's virtual user; the system is not called.
	 */
	static class StartActivitiesHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(StartActivitiesHook.class);

		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			Intent[] intents = (Intent[]) ArrayUtils.getFirstOfClass(args, Intent[].class);
			Logger.debug(TAG,
					"call: " + intents.length);
			String[] resolvedTypes = (String[]) ArrayUtils.getFirstOfClass(args, String[].class);

			int resultIndex = ArrayUtils.indexOfInstanceFrom(args, IBinder.class, 2);
			IBinder token;
			if (resultIndex != -1) {
				token = (IBinder) args[resultIndex];
			} else {
				token = null;
			}

			Bundle opts = (Bundle) ArrayUtils.getFirstOfClass(args, Bundle.class);
			int userId = GaiaUserHandle.myVuserId();

			return ActivityServiceProxy.getInstance().startActivities(intents, resolvedTypes, token, opts, userId);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "startActivities";
		}
	}

	/**
	 * Creates pending intents. The arguments are registered with the proxy under a key, the last
	 * intent is swapped for a stub that carries it, the system creates the sender in this
	 * package's name, and the sender's binder is bound to the original package and key.
	 */
	static class GetIntentSenderHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(GetIntentSenderHook.class);

		@SneakyThrows
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			Logger.trace(TAG, "original args: %s", Arrays.asList(args));
			int type = (Integer) args[0];
			String packageName = (String) args[1];
			// This creator package is refused with null before anything is registered.
			if ("com.google.example.invalidpackage".equals(packageName)) {
				Logger.warn(TAG, "no found for creator: %s", packageName);
				return null;
			}
			String resultWho = (String) args[3];
			int requestCode = (Integer) args[4];
			Intent[] intents;
			if (args[5] instanceof Intent[]) {
				intents = (Intent[]) args[5];
			} else {
				intents = null;
			}
			String[] resolvedTypes = (String[]) args[6];
			int flags = ((Integer) args[7]);

			// The last argument is the user id when it is an Integer, otherwise 0.
			int userId = (args[args.length - 1] instanceof Integer ?
					(Integer) args[args.length - 1] : 0);

			// The key is made before the system call, so redirectIntent can put it into the stub
			// and the binding below can use it.
			String key =
					ActivityServiceProxy.getInstance().getIntentSender(type, userId, packageName, resultWho, requestCode, intents, resolvedTypes, flags);

			// Only the last intent of the array is redirected, using the type at the same index
			// when types were given.
			if (intents != null) {
				int lastIntentIndex = intents.length - 1;
				Intent originIntent = intents[lastIntentIndex];
				String resolvedType = resolvedTypes != null ? resolvedTypes[lastIntentIndex] : null;
				Intent stubIntent = redirectIntent(key, type, packageName, originIntent, resolvedType);
				if (stubIntent != null) {
					// The stub takes the original data and type, so the system matches it the way
					// it would have matched the original.
					stubIntent.setDataAndType(originIntent.getData(), originIntent.getType());
					intents[lastIntentIndex] = stubIntent;
				}
			}
			// The system sees this package as creator and user 0; the real package was registered
			// with the proxy above.
			args[1] = getPackageName();
			if (args[args.length - 1] instanceof Integer) {
				args[args.length - 1] = 0;
			}
			IInterface sender = (IInterface) method.invoke(who, args);
			if (sender != null && packageName != null) {
				ActivityServiceProxy.getInstance().bindIntentSender(sender.asBinder(), packageName, key);
			} else {
				Logger.warn(TAG, "sender or creator is null");
			}
			return sender;
		}

		// type 1: broadcast, 2: activity, 4: service
		private Intent redirectIntent(String key, int type, String packageName, Intent intent, String resolvedType) {
			// Guest intents are returned unchanged, and forwarded intents are restored on a copy
			// so the caller's intent object stays as it was.
			if (isGuestIntent(intent)) {
				return intent;
			}
			if (isForwardedIntent(intent)) {
				Intent restoredIntent = new Intent(intent);
				restoreIntent(restoredIntent);
				return restoredIntent;
			}

			Intent stubIntent = null;
			switch (type) {
				// Broadcast senders are always stubbed; activity and service senders are stubbed
				// only when the guest resolves them, and pass unchanged when the host resolves
				// them to a virtual app.
				case 1:
					stubIntent = new Intent();
					stubIntent.setPackage("com.parallelapps.dualappspro");
					stubIntent.setClassName(
							"com.parallelapps.dualappspro",
							"com.seltatra.gaia.client.stub.GuestPendingReceiverProxy");
					stubIntent.setAction(key);
					break;
				case 2:
					ActivityInfo activityInfo = resolveActivityInfo(intent);
					if (activityInfo != null) {
						stubIntent = new Intent();
						stubIntent.setPackage("com.parallelapps.dualappspro");
						stubIntent.setClassName(
								"com.parallelapps.dualappspro",
								"com.seltatra.gaia.client.stub.GuestPendingActivityProxy");
						stubIntent.setAction(key);
					} else {
						ActivityInfo shellInfo = resolveActivityOnHost(intent);
						if (shellInfo != null && isVirtualApp(shellInfo.applicationInfo)) {
							return intent;
						}
						Logger.debug(TAG,
								"getIntentSender can not do with activity intent: %s", intent);
					}
					break;
				case 4:
					intent.setDataAndType(intent.getData(), resolvedType);
					if (resolveServiceInfo(intent) != null) {
						stubIntent = new Intent();
						stubIntent.setPackage("com.parallelapps.dualappspro");
						stubIntent.setClassName("com.parallelapps.dualappspro",
								"com.seltatra.gaia.client.stub.GuestPendingServiceProxy");
						stubIntent.setAction(key);
					} else {
						ServiceInfo serviceInfo = resolveServiceOnHost(intent);
						if (serviceInfo != null && isVirtualApp(serviceInfo.applicationInfo)) {
							return intent;
						}
						Logger.debug(TAG,
								"getIntentSender can not do with service intent: %s", intent);
					}
					break;
				default:
					Logger.verbose(TAG,
							"redirectIntentSender could not handle this type: " + type);
					// Unhandled types return null, and the caller then keeps the original intent
					// in the array.
					return null;
			}
			// The stub carries the key, this process's virtual user, the original intent and an
			// inner marker; the "_GAIA|_intent_" extra is what GetIntentForIntentSenderHook reads
			// back.
			if (null != stubIntent) {
				stubIntent.putExtra("_GAIA|_uuid_", key);
				stubIntent.putExtra("_GAIA|_user_id_", GaiaUserHandle.myVuserId());
				stubIntent.putExtra("_GAIA|_intent_", intent);
				stubIntent.putExtra("_GAIA|_from_inner_", true);
				return stubIntent;
			}

			// Reached when an activity or service resolves nowhere; the original intent is kept.
			return intent;
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "getIntentSender";
		}
	}

	/**
	 * The proxy's package for the token wins; when it knows none, the default handling asks the
	 * system.
	 */
	static class GetPackageForTokenHook extends MethodHook {
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) throws Throwable {
			IBinder token = (IBinder) args[0];
			String packageName = ActivityServiceProxy.getInstance().getPackageForToken(token);
			return packageName != null ? packageName : super.invokeMethod(who, method, args);
		}

		@Override
		public String getMethodName() {
			return "getPackageForToken";
		}
	}

	static class GetIntentForIntentSenderHook extends MethodHook {
		@Override
		public Object afterInvoke(Object who, Method method, Object[] args, Object result) {
			// The result passes through the default afterInvoke before the wrapped intent is
			// looked for.
			Intent intent = (Intent) super.afterInvoke(who, method, args, result);
			// unwrap the original intent stored in a redirected sender
			return intent != null && intent.hasExtra("_GAIA|_intent_")
					? intent.getParcelableExtra("_GAIA|_intent_") : intent;
		}

		@Override
		public String getMethodName() {
			return "getIntentForIntentSender";
		}
	}

	/**
	 * Defers to the default handling, active only while a guest runs.
	 */
	static class CancelIntentSenderHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(CancelIntentSenderHook.class);

		@Override
		public Object invokeMethod(Object who, Method method, Object... args) throws Throwable {
			return super.invokeMethod(who, method, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "cancelIntentSender";
		}
	}

	/**
	 * A uid of 0 or more from the proxy is returned directly; a negative uid, or a null sender,
	 * falls back to the default handling.
	 */
	static class GetUidForIntentSenderHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(GetUidForIntentSenderHook.class);

		@Override
		public Object invokeMethod(Object who, Method method, Object... args) throws Throwable {
			IInterface sender = (IInterface) args[0];
			if (sender != null) {
				int uid = ActivityServiceProxy.getInstance().getCallerUid(sender.asBinder());
				if (uid >= 0) {
					return uid;
				}
			}
			return super.invokeMethod(who, method, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "getUidForIntentSender";
		}
	}

	/**
	 * The package the proxy recorded for the sender is returned when it exists; otherwise the
	 * default handling runs.
	 */
	static class GetPackageForIntentSenderHook extends MethodHook {
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) throws Throwable {
			IInterface sender = (IInterface) args[0];
			if (sender != null) {
				String packageName = ActivityServiceProxy.getInstance().getCallerPackage(sender.asBinder());
				if (packageName != null) {
					return packageName;
				}
			}
			return super.invokeMethod(who, method, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "getPackageForIntentSender";
		}
	}

	/**
	 * Defers to the default handling, active only while a guest runs.
	 */
	static class SendIntentSenderHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(SendIntentSenderHook.class);

		@Override
		public Object invokeMethod(Object who, Method method, Object... args) throws Throwable {
			return super.invokeMethod(who, method, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "sendIntentSender";
		}
	}

	/**
	 * Defers to the default handling, active only while a guest runs.
	 */
	static class IsIntentSenderTargetedToPackageHook extends MethodHook {
		private static final String TAG = GaiaConstants.getClassTag(IsIntentSenderTargetedToPackageHook.class);

		@Override
		public Object invokeMethod(Object who, Method method, Object... args) throws Throwable {
			return super.invokeMethod(who, method, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "isIntentSenderTargetedToPackage";
		}
	}

	/**
	 * Defers to the default handling, active only while a guest runs.
	 */
	static class GetTagForIntentSenderHook extends MethodHook {

		private static final String TAG = GaiaConstants.getClassTag(GetTagForIntentSenderHook.class);

		@Override
		public Object invokeMethod(Object who, Method method, Object... args) throws Throwable {
			return super.invokeMethod(who, method, args);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "getTagForIntentSender";
		}
	}

	/**
	 * Answered entirely by the proxy from the activity token, with no system call.
	 */
	static class GetActivityClassForTokenHook extends MethodHook {
		@Override
		public Object invokeMethod(Object who, Method method, Object... args) {
			IBinder token = (IBinder) args[0];
			return ActivityServiceProxy.getInstance().getActivityClass(token);
		}

		@Override
		public boolean isEnabled() {
			return isGuestRunning();
		}

		@Override
		public String getMethodName() {
			return "getActivityClassForToken";
		}
	}
}
