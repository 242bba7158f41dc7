/*
 * Client-side facade that hands activity, service, broadcast, task and process requests to a
 * remote IActivityManager, and runs stub services inside this process through the app's
 * ActivityThread. Most methods make one remote call. On RemoteException they either return
 * whatever ClientContext.onRemoteException gives back, or only print or log the error. Three
 * pieces of local state sit beside the remote. mActivityRecords maps activity tokens to
 * ActivityRecord; recordActivity fills it and finishActivity empties it. mStubServices maps tokens
 * to services made by createService. mService and mServiceToken hold the host service between
 * attachService and detachService. When the last stub service stops, the host service is stopped
 * as well.
 */
package com.seltatra.gaia.client.proxy2;

import android.app.Activity;
import android.app.IServiceConnection;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.IIntentReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.AppBindingClient;
import com.seltatra.gaia.client.BadgerChangeListener;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.packages.ClientIntentFilter;
import com.seltatra.gaia.client.pkg.resolve.ActivityResolver;
import com.seltatra.gaia.client.stub.HostSupervisorDaemonService;
import com.seltatra.gaia.helper.compat.ActivityManagerCompat;
import com.seltatra.gaia.helper.compat.BundleCompat;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.app.ActivityN;
import com.seltatra.gaia.naked.victims.android.app.ActivityThreadN;
import com.seltatra.gaia.naked.victims.android.app.ServiceN;
import com.seltatra.gaia.naked.victims.android.content.ContentProviderNativeN;
import com.seltatra.gaia.naked.victims.android.content.res.CompatibilityInfoN;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.os.ParceledListSliceG;
import com.seltatra.gaia.remote.BadgerInfo;
import com.seltatra.gaia.remote.GaiaTaskInfo;
import com.seltatra.gaia.server.IActivityManager;
import com.seltatra.gaia.service.StubServiceRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityServiceProxy {

	private static final String TAG = GaiaConstants.getClassTag(ActivityServiceProxy.class);
	
	/**
	 * Created eagerly when the class loads; getInstance hands out this one object to every caller.
	 */
	private static final ActivityServiceProxy instance = new ActivityServiceProxy();

	public static ActivityServiceProxy getInstance() {
		return instance;
	}
	
	/**
	 * Binds to the service named "activity" and turns its binder into IActivityManager through the
	 * stub's asInterface. getRemote reads it through get on every call.
	 */
	private ServiceProvider<IActivityManager> mRemote = new ServiceProvider<IActivityManager>("activity", IActivityManager.class,
			new ServiceProvider.ServiceBinderFactory<IActivityManager>() {
				@Override
				public IActivityManager toManager(IBinder binder) {
					return IActivityManager.ActivityManagerStub.asInterface(binder);
				}
			});

	private IActivityManager getRemote() {
		return mRemote.get();
	}

	/**
	 * The ActivityInfo must already be resolved. The int that comes back is the server's result
	 * code, passed on as is.
	 */
	public int startActivity(Intent intent, ActivityInfo info, IBinder callerToken, Bundle options, String resultWho, int requestCode, int vuid) {

		try {
			return getRemote().startActivity(intent, info, callerToken, options, resultWho, requestCode, vuid);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}

	}

	public int startActivities(Intent[] intents, String[] resolvedTypes, IBinder callerToken, Bundle options, int vuid) {

		try {
			return getRemote().startActivities(intents, resolvedTypes, callerToken, options, vuid);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}
	
	/**
	 * A negative vuid returns -8 before any lookup. An intent that resolves to no activity returns
	 * -1. Otherwise the launch goes out with no caller token, options or resultWho and request
	 * code 0. For example, vuid -1 gives -8 and no remote call is made.
	 */
	public int startGuestActivity(Intent intent,  int vuid){
		if(vuid < 0){
			return -8;
		}
		
		ActivityInfo info = ActivityResolver.resolveActivity(intent, vuid);
		Logger.debug(TAG, "startGuestActivity ",info);
		if (info == null) {
			return -1;
		}
		return startActivity(intent, info, null /* callerToken */, null, null /* resultWho */, 0 /* requestCode */, vuid);
	}

	/**
	 * Every access to this map, keyed by activity token, synchronizes on the map itself. The
	 * initial capacity is 6.
	 */
	private final Map<IBinder, ActivityRecord> mActivityRecords = new HashMap<IBinder, ActivityRecord>(6);

	/**
	 * The record is stored before the server is told, so getActivityRecord finds it even if
	 * onActivityCreated fails. A RemoteException is only printed and the record is still returned.
	 * Only info is set here, and a repeated token replaces the earlier record.
	 */
	public ActivityRecord recordActivity(String callerPackage, ComponentName component, ComponentName caller, IBinder token, ActivityInfo info,
			Intent intent, String resultWho, int requestCode, int launchMode, int vuid) {
		ActivityRecord r = new ActivityRecord();
		r.info = info;
		synchronized (mActivityRecords) {
			mActivityRecords.put(token, r);
		}

		try {
			getRemote().onActivityCreated(callerPackage, component, caller, token, intent, resultWho, requestCode, launchMode, vuid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return r;
	}

	public ActivityRecord getActivityRecord(IBinder token) {
		synchronized (mActivityRecords) {
			// A null token gives null without touching the map.
			return token == null ? null : mActivityRecords.get(token);
		}
	}

	/**
	 * The token is read from the Activity's mToken field through the ActivityN accessor and
	 * reported for the current virtual user.
	 */
	public void onActivityDestroy(Activity activity) {
		IBinder token = ActivityN.G.mToken.get(activity);
		try {
			getRemote().onActivityDestroyed(GaiaUserHandle.myVuserId(), token);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void onActivityStop(IBinder token) {
		try {
			getRemote().onActivityStopped(GaiaUserHandle.myVuserId(), token);
		} catch (RemoteException e) {
			Logger.exception(TAG, e);
		}
	}

	/**
	 * The local record is removed before the remote call, so it is gone even when the server
	 * cannot be reached.
	 */
	public boolean finishActivity(IBinder token) {
		synchronized (mActivityRecords) {
			mActivityRecords.remove(token);
		}

		try {
			return getRemote().finishActivity(GaiaUserHandle.myVuserId(), token);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	public GaiaTaskInfo getTaskInfo(int taskId) {
		try {
			return getRemote().getTaskInfo(taskId);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	/**
	 * get the component of the activity that started the one of this token
	 */
	public ComponentName getCallingActivity(IBinder token) {
		// These token queries all attach the current virtual user id from
		// GaiaUserHandle.myVuserId.
		try {
			return getRemote().getCallingActivity(GaiaUserHandle.myVuserId(), token);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	/**
	 * get the package of the activity that started the one of this token
	 */
	public String getCallingPackage(IBinder token) {
		try {
			return getRemote().getCallingPackage(GaiaUserHandle.myVuserId(),token);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	/**
	 * get the package of the activity from server
	 * 
	 * @param token The Activity token
	 */
	public String getPackageForToken(IBinder token) {
		try {
			return getRemote().getPackageForToken(GaiaUserHandle.myVuserId(),token);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	/**
	 * get the activity class by Activity token
	 */
	public ComponentName getActivityClass(IBinder token) {
		try {
			return getRemote().getActivityClass(GaiaUserHandle.myVuserId(),token);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	public boolean isTokenValid(IBinder token) {
		try {
			return getRemote().isTokenValid(token);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	public Intent getStubServiceIntent(Intent stubIntent, int flags) {
		try {
			return getRemote().getStubServiceIntent(stubIntent, flags);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	/**
	 * The userId is passed through as given here. stopService below uses the current virtual user
	 * instead.
	 */
	public ComponentName startService(IInterface caller, Intent intent, int userId) {
		try {
			// A null caller is sent as a null binder.
			return getRemote().startService(caller!=null? caller.asBinder() : null, intent, userId);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	public int stopService(IInterface caller, Intent intent) {
		
		try {
			// As in startService, a null caller becomes a null binder. The current virtual
			// user id is added.
			return getRemote().stopService(caller!=null ? caller.asBinder() :null,intent,GaiaUserHandle.myVuserId());
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	public boolean stopServiceToken(ComponentName component,IBinder token,int startId){
		try {
			// The server receives the current virtual user id alongside the component, token and
			// startId.
			return getRemote().stopServiceToken(component,token,startId,GaiaUserHandle.myVuserId());
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}
	
	public int bindService(IBinder callerToken,IBinder token,Intent serviceIntent,IServiceConnection connection,int flags,int userId){
		try {
			// Both tokens and userId go to the server unchanged. Unlike startService, the caller
			// is already a binder.
			return getRemote().bindService(callerToken,token,serviceIntent,connection,flags,userId);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}
	
	public boolean unbindService(IServiceConnection conn){
		
		try {
			return getRemote().unbindService(conn);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
		
	}
	
	public void unbindFinished(IBinder token,Intent intent,boolean rebind){
		
		try {
			getRemote().unbindFinished(token, intent, rebind);
		} catch (RemoteException e) {
			// Whatever onRemoteException returns is discarded, since this method returns nothing.
			ClientContext.onRemoteException(e);
		}
		
	}
	
	/**
	 * notify the server that a service has been started.
	 */
	public void serviceDoneExecuting(IBinder token,int type,int startId,int res) {
		try {
			// If this fails, the stack trace is only printed and the server is not told again.
			getRemote().serviceDoneExecuting(token,type,startId,res);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void publishService(IBinder token,Intent intent,IBinder service){
		try {
			getRemote().publishService(token, intent, service);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public IBinder peekService(Intent intent,int vuserId){
		try {
			return getRemote().peekService(intent,vuserId);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

    public ParceledListSliceG getRunningServices(int maxNum,int flags,int userId) {
		try {
			// maxNum and flags are forwarded unchanged; the slice comes from the server.
			return getRemote().getRunningServices(maxNum,flags,userId);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
        
    }

	public void setServiceForeground(ComponentName cn, IBinder token, int id,Notification notification, boolean removeNotification,int vuid) {
		try {
			getRemote().setServiceForeground(cn, token, id, notification, removeNotification,vuid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Host service and its token. attachService sets them, and detachService clears them while
	 * holding the class lock.
	 */
	private Service mService;
	private IBinder mServiceToken;

	/**
	 * mService must be assigned before startForegroundSupervisor runs, because that method does
	 * nothing while mService is null. Only processes that ClientIntentFilter calls privileged
	 * promote the host service to foreground.
	 */
	public void attachService(Service service){
		mService = service;
		mServiceToken = ServiceN.Util.getToken(mService);
		
		String process = ClientContext.get().getProcessName();
		if (ClientIntentFilter.isPrivilegedProcess(process)) {
			Logger.info(TAG, "process(%s) privilege foreground create", process);
			startForegroundSupervisor();
		}
	}
	
	/**
	 * Steps run in order under the class lock. Each stub service is stopped through ActivityThread
	 * and the map is cleared. Then the host service intent is stopped and a privileged process
	 * demotes the foreground service. mService is nulled last, because stopForegroundSupervisor
	 * skips its work once mService is null.
	 */
	public void detachService(Service service) {
		synchronized (ActivityServiceProxy.class) {

			for (IBinder token : mStubServices.keySet()) {
				ActivityThreadN.Util.handleStopService(ClientContext.get().getActivityThread(), token);
			}
			mStubServices.clear();

			Intent outer = StubServiceRecord.hostServiceIntent();
			ClientContext.get().getContext().stopService(outer);

			String process = ClientContext.get().getProcessName();
			if (ClientIntentFilter.isPrivilegedProcess(process)) {
				Logger.info(TAG, "process(%s) privilege foreground destroy", process);
				stopForegroundSupervisor();
			}

			mService = null;
			mServiceToken = null;
		}
	}

	/**
	 * Does nothing while no host service is attached.
	 */
	public void startForegroundSupervisor() {

		if (this.mService != null) {
			HostSupervisorDaemonService.promoteToForeground(mService);
		}
	}
	
	/**
	 * Does nothing while no host service is attached, so detachService calls it before clearing
	 * mService.
	 */
	public void stopForegroundSupervisor(){
		if(this.mService != null){
			HostSupervisorDaemonService.demoteFromForeground(mService);
		}
	}

	/**
	 * stub services by token
	 */
	private final Map<IBinder, Service> mStubServices = new HashMap<IBinder, Service>();

	/**
	 * Rebuilds a StubServiceRecord from the intent and returns only its binder field.
	 */
	public IBinder getStubBinder(Intent intent) {
		StubServiceRecord record = StubServiceRecord.fromIntent(intent);
		return record.binder;
	}
	
	public IBinder getServiceToken(){
		return mServiceToken;
	}

	/**
	 * Create a stub service.
	 */
	public Service createService(IBinder token, ServiceInfo info) {
		// Builds create-service data for this token with the default compatibility info. It lets
		// the ActivityThread create the service, then reads the new Service back by the same token
		// and records it in mStubServices.
		Object activityThread = ClientContext.get().getActivityThread();
		Object serviceData = ActivityThreadN.Util.ctorCreateServiceData(token, info, CompatibilityInfoN.Util.DEFAULT_COMPATIBILITY_INFO);
		Logger.verbose(TAG, "stub handleCreateService: %s", serviceData);
		ActivityThreadN.Util.handleCreateService(activityThread, serviceData);
		Service service = ActivityThreadN.Util.getServiceByToken(activityThread, token);
		mStubServices.put(token, service);

		return service;
	}

	/**
	 * Stops one stub service by token. Once no stub service is left, the host service intent is
	 * stopped too. With two stub services, stopping the first leaves size 1 and the host keeps
	 * running; stopping the second leaves size 0 and the host is stopped.
	 */
	public void stopService(IBinder token) {
		Logger.verbose(TAG, "stub handleStopService: %s", token);
		ActivityThreadN.Util.handleStopService(ClientContext.get().getActivityThread(), token);
		mStubServices.remove(token);

		if (mStubServices.size() == 0) {
			Intent outer = StubServiceRecord.hostServiceIntent();
			ClientContext.get().getContext().stopService(outer);
		}

	}

	public void sendServiceArgs(IBinder token, ServiceInfo info, int startId, int flags, Intent intent) {
		Object activityThread = ClientContext.get().getActivityThread();

		// True only when applicationInfo is present and targetSdkVersion is below ECLAIR (5). A
		// target of 4 gives true, 5 or more gives false, and a null applicationInfo gives false.
		boolean removeCompatibilityArgs = (info.applicationInfo != null && info.applicationInfo.targetSdkVersion < Build.VERSION_CODES.ECLAIR);
		Object serviceArgs = ActivityThreadN.Util.ctorServiceArgsData(token, removeCompatibilityArgs, startId, flags, intent);
		Logger.verbose(TAG, "stub handleServiceArgs: %s", serviceArgs);
		ActivityThreadN.Util.handleServiceArgs(activityThread, serviceArgs);
	}

	public void sendBindService(IBinder token, Intent intent, boolean rebind) {
		Object activityThread = ClientContext.get().getActivityThread();

		// The rebind flag goes into the bind-service data that ActivityThread hands to the stub
		// service.
		Object serviceArgs = ActivityThreadN.Util.ctorBindServiceData(token, intent, rebind);
		Logger.verbose(TAG, "stub handleBindService: %s", serviceArgs);
		ActivityThreadN.Util.handleBindService(activityThread, serviceArgs);
	}

	public void sendUnbindService(IBinder token, Intent intent) {
		Object activityThread = ClientContext.get().getActivityThread();

		// Unbinding uses the same bind-service data type, with rebind fixed at false.
		Object serviceArgs = ActivityThreadN.Util.ctorBindServiceData(token, intent, false);
		Logger.verbose(TAG, "stub handleUnbindService: %s", serviceArgs);
		ActivityThreadN.Util.handleUnbindService(activityThread, serviceArgs);
	}

	public Intent registerReceiver(Intent intent,IIntentReceiver recv) {
		ClientContext cc = ClientContext.get();
		try {
			// Adds this client's package name, virtual uid and virtual pid from ClientContext, so
			// the caller passes only the intent and receiver.
			return getRemote().registerReceiver(intent, recv, cc.getPackageName(), cc.getVuid() , cc.getVpid());
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	public String getProcessNameForPid(int pid) {
		try {
			return getRemote().getProcessNameForPid(pid);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	public String getPackageForPid(int pid) {
		try {
			return getRemote().getPackageForPid(pid);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	public void killBackgroundProcess(String pkg, int vuid) {
		try {
			// Failure is only printed; the caller gets no signal.
			getRemote().killBackgroundProcess(pkg, vuid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void forceStopPackage(String packageName, int userId) {
		try {
			getRemote().forceStopPackage(packageName, userId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void sendErrorMessage(String errorMsg) {

		// With no target binder, deliverIntent routes this error intent to AppBindingClient in
		// this process rather than to the server.
		dispatchIntent(buildErrorIntent(null, errorMsg));

	}

	
	/**
	 * Dispatch the given intent.
	 *
	 * @param intent
	 */
	public void dispatchIntent(Intent intent) {
		deliverIntent(intent);
	}

	/**
	 * Packs opType 1, opCode 1 and msg into the extras. opTarget is added only when non-null, and
	 * deliverIntent uses it to pick the route. The package is set to a fixed name.
	 */
	public Intent buildErrorIntent(IBinder opTarget, String msg) {
		Bundle extras = new Bundle();
		extras.putInt("opType", 1);
		extras.putInt("opCode", 1);
		if (opTarget != null) {
			BundleCompat.putBinder(extras, "opTarget", opTarget);
		}
		extras.putString("msg", msg);

		Intent intent = new Intent();
		intent.setPackage("com.seltatra.internal.invalid");
		intent.putExtras(extras);
		return intent;
	}

	public void deliverIntent(Intent intent) {
		// Routing depends only on the opTarget binder in the extras. Without it the intent is
		// handled locally by AppBindingClient. With it the server delivers the intent to that
		// binder, and a failure there is only logged.
		Bundle extras = intent.getExtras();
		IBinder opTarget = BundleCompat.getBinder(extras, "opTarget");
		if (opTarget == null) {
			AppBindingClient.getInstance().handleIntent(intent);
		} else {
			try {
				getRemote().deliverIntent(opTarget, intent);
			} catch (RemoteException e) {
				Logger.exception(TAG, e);
			}
		}
	}

	public void clearTasks() {
		try {
			getRemote().clearTasks();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public List<String> getTaskPackages(int taskId) {
		try {
			return getRemote().getTaskPackages(taskId);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	public boolean isUidRunning(int vuserId) {
		try {
			return getRemote().isUidRunning(vuserId);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	public int getProcessUid(int processId) {
		try {
			return getRemote().getProcessUid(processId);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	public ApplicationInfo getApplicationInfo(String packageName, int userId) {
		try {
			return getRemote().getApplicationInfo(packageName, userId);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}
	
	/**
	 * Does nothing unless a record exists for the token and holds an activity. Otherwise it calls
	 * ActivityThread's sendActivityResult through ActivityN-style reflection, passing 0 and null
	 * as the last two arguments.
	 */
	public void sendActivityResult(IBinder token, String who, int requestCode){
		ActivityRecord r;
		synchronized (mActivityRecords) {
			r = mActivityRecords.get(token);
		}
		if(r == null || r.activity == null){
			return;
		}

		Object activityThread = ClientContext.get().getActivityThread();
		ActivityThreadN.G.sendActivityResult.call(activityThread, token, who, requestCode, 0, null);
	}
	public IInterface getContentProvider(int resolveHostUid, ProviderInfo providerInfo) {
		// No catch here, so any exception from the remote call reaches the caller. The returned
		// binder is wrapped through ContentProviderNativeN's asInterface.
		IBinder token = getRemote().getContentProvider(resolveHostUid, providerInfo);
		return ContentProviderNativeN.G.asInterface.call(token);
	}
	
	public int getStartMode(Intent intent, int flags, int startId){
		// Always START_NOT_STICKY, whatever the arguments.
		return Service.START_NOT_STICKY;
	}
	
	public String getIntentSender(int resolveHostUid, int applicationHostUid, String script, String interpreted, int vuserId, Intent[] intents, String[] resolvedTypes, int flags) {
		
		// Like getContentProvider, this and the next two intent-sender calls catch nothing.
		return getRemote().getIntentSender(resolveHostUid, applicationHostUid, script, interpreted, vuserId, intents , resolvedTypes, flags);
	}
	public void bindIntentSender(IBinder sender,String packageName, String key) {
		getRemote().bindIntentSender(sender, packageName, key);
		
	}
	public void putIntentSenderInfo(IBinder sender,Intent intent,IBinder resultTo, String resolvedType, int requestCode, int flagsMask, int flagsValues) {
		
		getRemote().putIntentSenderInfo(sender, intent, resultTo, resolvedType, requestCode, flagsMask, flagsValues);
	}

	public int getProcessCount() {
		try {
			return getRemote().getProcessCount();
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	public void finishRootActivity(IBinder token) {
		// Does nothing unless a record exists for the token.
		ActivityRecord ar = getActivityRecord(token);
		if(ar != null){
			Activity act = ar.activity;
			// Climbs the mParent chain until an activity has no parent, so act ends as the
			// top-level activity.
			while(true){
				Activity parent = ActivityN.G.mParent.get(act);
				if(parent != null){
					act = parent;
				}else{
					break;
				}
			}
			int res = 0;
			// The root's own result code and data are sent, but through the token passed in.
			// mFinished is then set to true, so a second call for the same root sends nothing.
			boolean finished = ActivityN.G.mFinished.get(act);

			if (!finished) {
				res = ActivityN.G.mResultCode.get(act);
				Intent data = ActivityN.G.mResultData.get(act);
				ActivityManagerCompat.finishActivity(token, res, data);
				ActivityN.G.mFinished.set(act, true);
			}
		}
		
	}
	public int startProcess(String packageName, String processName, int vuid) {
		try {
			return getRemote().startProcess(packageName, processName, vuid);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}
	public int callRemote(Bundle data) {
		try {
			return getRemote().callRemote(data);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}
	public void setPackageTarget(int code) {
		try {
			getRemote().setPackageTarget(code);
		} catch (RemoteException e) {
			ClientContext.onRemoteException(e);
		}
	}
	public String getCallerPackage(IBinder activityToken) {
		try {
			return getRemote().getCallerPackage(activityToken);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}
	public int getCallerUid(IBinder activityToken) {
		try {
			return getRemote().getCallerUid(activityToken);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}
	
	/**
	 * Returns false for every intent without asking the server.
	 */
	public boolean isAllowBind(Intent intent) {
		return false;
	}
	public void onRebindIntent(Intent intent) {
		
	}
	
	public void setBadgeInfo(BadgerInfo info){
		try {
			getRemote().setBadgeInfo(info);
		} catch (RemoteException e) {
			ClientContext.onRemoteException(e);
		}
	}

	public void releaseToken(IBinder token){
		try {
			getRemote().releaseToken(token);
		} catch (RemoteException e) {
			ClientContext.onRemoteException(e);
		}
	}

	/**
	 * The broadcast as the guest space carries it, sent for the current virtual user; null drops
	 * it. resultTo gets the result of the rewritten broadcast as it is.
	 */
	public Intent redirectBroadcastIntent(Intent intent, IIntentReceiver resultTo) {
		try {
			return getRemote().redirectBroadcastIntent(intent, GaiaUserHandle.myVuserId());
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	public void registerBadgerChangeListener(BadgerChangeListener listener) {
		try {
			getRemote().registerBadgerChangeListener(listener);
		} catch (RemoteException e) {
			ClientContext.onRemoteException(e);
		}
	}

	public boolean isGuestProcess(int pid) {
		try {
			return getRemote().isGuestProcess(pid);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}

	public List<String> getProcessPackages(int pid) {
		try {
			return getRemote().getProcessPackages(pid);
		} catch (RemoteException e) {
			return ClientContext.onRemoteException(e);
		}
	}
}
