/*
 * Declares the guests' activity-manager contract and implements both ends of its Binder transport
 * by hand. ActivityManagerStub, extended by the service, turns each incoming transaction code into
 * a call of the matching abstract method; its nested Proxy, given out by asInterface to other
 * processes, turns each method call into that transaction on the remote binder. For every code
 * both sides write and read the same fields in the same order: ints, strings and binders directly,
 * nullable parcelables through writeObject and readObject behind an int presence flag, and
 * callbacks as strong binders rewrapped by their own asInterface. Each Proxy call is synchronous
 * and recycles both Parcels in finally.
 */
package com.seltatra.gaia.server;

import android.app.IServiceConnection;
import android.app.Notification;
import android.content.ComponentName;
import android.content.IIntentReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.seltatra.gaia.client.BadgerChangeListener;
import com.seltatra.gaia.os.ParceledListSliceG;
import com.seltatra.gaia.remote.BadgerInfo;
import com.seltatra.gaia.remote.GaiaTaskInfo;

import java.util.List;

/**
 * The supervisor's activity manager over Binder: activities and tasks, guest processes,
 * services, broadcasts and pending intents of the guests. Each method maps to one transaction
 * code below. The four pending-intent and provider calls that client/proxy2/ActivityServiceProxy
 * makes without a catch do not declare RemoteException; their proxies rethrow it undeclared.
 */
public interface IActivityManager extends IInterface {

    /**
     * Returns an int result code from the service. The Proxy sends the seven arguments in
     * signature order, with the intent, the activity info and the options each behind a presence
     * flag, so any of those three may be null.
     */
    int startActivity(Intent intent, ActivityInfo info, IBinder resultTo, Bundle options, String resultWho, int requestCode, int userId) throws RemoteException;

    /**
     * The intents cross as a typed array and the resolved types as a string array, so either may
     * be null; this layer does not check that the two have the same length.
     */
    int startActivities(Intent[] intents, String[] resolvedTypes, IBinder resultTo, Bundle options, int userId) throws RemoteException;

    /**
     * Nine values, sent and read in this exact order. The two ComponentNames and the intent may
     * each be null, and token travels as a strong binder.
     */
    void onActivityCreated(String uuid, ComponentName component, ComponentName caller, IBinder token, Intent intent, String affinity, int taskId, int launchMode, int flags) throws RemoteException;

    /**
     * Sent as userId then token, the same two fields that onActivityStopped and finishActivity
     * send; only the transaction code tells these calls apart.
     */
    void onActivityDestroyed(int userId, IBinder token) throws RemoteException;

    void onActivityStopped(int userId, IBinder token) throws RemoteException;

    boolean finishActivity(int userId, IBinder token) throws RemoteException;

    /**
     * A null task info is allowed: it crosses as the single 0 flag, and the Proxy returns null.
     */
    GaiaTaskInfo getTaskInfo(int taskId) throws RemoteException;

    /**
     * The four token look-ups from here on share one request shape, userId then token, and differ
     * in their code and in whether the result is written as a flagged ComponentName or as a plain
     * string.
     */
    ComponentName getCallingActivity(int userId, IBinder token) throws RemoteException;

    String getCallingPackage(int userId, IBinder token) throws RemoteException;

    String getPackageForToken(int userId, IBinder token) throws RemoteException;

    ComponentName getActivityClass(int userId, IBinder token) throws RemoteException;

    /**
     * Takes the token alone, without a userId, unlike the look-ups above.
     */
    boolean isTokenValid(IBinder token) throws RemoteException;

    /**
     * The intent goes out and comes back behind presence flags, so null is a valid answer.
     */
    Intent getStubServiceIntent(Intent service, int userId) throws RemoteException;

    /**
     * caller is written as a strong binder ahead of the intent; the component name returned may be
     * null.
     */
    ComponentName startService(IBinder caller, Intent service, int userId) throws RemoteException;

    int stopService(IBinder caller, Intent service, int userId) throws RemoteException;

    /**
     * The component is sent first behind a flag, then the token, startId and userId as positional
     * values.
     */
    boolean stopServiceToken(ComponentName component, IBinder token, int startId, int userId) throws RemoteException;

    /**
     * caller and token are two separate binders written in that order; the connection crosses as
     * its binder and is rebuilt with IServiceConnection.Stub.asInterface on the service side.
     */
    int bindService(IBinder caller, IBinder token, Intent service, IServiceConnection connection, int flags, int userId) throws RemoteException;

    boolean unbindService(IServiceConnection connection) throws RemoteException;

    void unbindFinished(IBinder token, Intent intent, boolean doRebind) throws RemoteException;

    /**
     * token, then type, startId and res as three ints read positionally; a swap would not fail but
     * would pass wrong values.
     */
    void serviceDoneExecuting(IBinder token, int type, int startId, int res) throws RemoteException;

    void publishService(IBinder token, Intent intent, IBinder service) throws RemoteException;

    IBinder peekService(Intent service, int userId) throws RemoteException;

    /**
     * maxNum, flags and userId are sent in this order; the result is a ParceledListSliceG behind a
     * presence flag.
     */
    ParceledListSliceG getRunningServices(int maxNum, int flags, int userId) throws RemoteException;

    void setServiceForeground(ComponentName component, IBinder token, int id, Notification notification, boolean removeNotification, int userId) throws RemoteException;

    /**
     * vuid and vpid follow the package name as two plain ints; the receiver crosses as its binder
     * and may be null.
     */
    Intent registerReceiver(Intent intent, IIntentReceiver receiver, String packageName, int vuid, int vpid) throws RemoteException;

    String getProcessNameForPid(int pid) throws RemoteException;

    String getPackageForPid(int pid) throws RemoteException;

    /**
     * Takes the process name and a uid, with no userId.
     */
    void killBackgroundProcess(String processName, int uid) throws RemoteException;

    void forceStopPackage(String packageName, int userId) throws RemoteException;

    void deliverIntent(IBinder opTarget, Intent intent) throws RemoteException;

    /**
     * Has no arguments; only the interface token is sent.
     */
    void clearTasks() throws RemoteException;

    /**
     * A null list from the service comes back as null, since writeStringList writes -1 for it and
     * createStringArrayList returns null on -1.
     */
    List<String> getTaskPackages(int taskId) throws RemoteException;

    boolean isUidRunning(int vuid) throws RemoteException;

    int getProcessUid(int pid) throws RemoteException;

    ApplicationInfo getApplicationInfo(String packageName, int userId) throws RemoteException;

    /**
     * userId is written before the ProviderInfo here, while most other methods put userId last.
     */
    IBinder getContentProvider(int userId, ProviderInfo info);

    /**
     * Returns a String rather than a binder; type and userId lead, and the intents and resolved
     * types travel as arrays between requestCode and flags.
     */
    String getIntentSender(int type, int userId, String packageName, String resultWho, int requestCode, Intent[] intents, String[] resolvedTypes, int flags);

    void bindIntentSender(IBinder sender, String packageName, String key);

    void putIntentSenderInfo(IBinder sender, Intent intent, IBinder resultTo, String resolvedType, int requestCode, int flagsMask, int flagsValues);

    /**
     * No arguments; the count comes back as a plain int.
     */
    int getProcessCount() throws RemoteException;

    int startProcess(String packageName, String processName, int userId) throws RemoteException;

    /**
     * The Bundle is the only argument and goes behind a presence flag, so a null Bundle is
     * allowed.
     */
    int callRemote(Bundle data) throws RemoteException;

    void setPackageTarget(int targetId) throws RemoteException;

    /**
     * This and getCallerUid each take a sender binder as their only argument; one answers with a
     * string, the other with an int.
     */
    String getCallerPackage(IBinder sender) throws RemoteException;

    int getCallerUid(IBinder sender) throws RemoteException;

    void setBadgeInfo(BadgerInfo info) throws RemoteException;

    void releaseToken(IBinder token) throws RemoteException;

    Intent redirectBroadcastIntent(Intent intent, int userId) throws RemoteException;

    /**
     * The listener crosses as its binder and arrives as a BadgerChangeListener rebuilt by
     * BadgerChangeListenerStub.asInterface.
     */
    void registerBadgerChangeListener(BadgerChangeListener listener) throws RemoteException;

    /**
     * This and getProcessPackages are keyed by a pid sent as a single int.
     */
    boolean isGuestProcess(int pid) throws RemoteException;

    List<String> getProcessPackages(int pid) throws RemoteException;

    /**
     * Nested in an interface, so it is implicitly public and static. A concrete service extends it
     * and implements the 51 methods, and its constructor makes it findable by queryLocalInterface.
     */
    abstract class ActivityManagerStub extends Binder implements IActivityManager {
        /**
         * Must match the peer exactly, because enforceInterface rejects any call whose token
         * differs.
         */
        private static final String DESCRIPTOR = "com.seltatra.gaia.server.IActivityManager";

        /**
         * The codes run from 1, which equals IBinder.FIRST_CALL_TRANSACTION, to 51 with no gaps.
         * Both ends must use the same numbers: with other numbers a call would run a different
         * method, or fall to Binder.onTransact if it is out of range.
         */
        static final int TRANSACTION_startActivity = 1;
        static final int TRANSACTION_startActivities = 2;
        static final int TRANSACTION_onActivityCreated = 3;
        static final int TRANSACTION_onActivityDestroyed = 4;
        static final int TRANSACTION_onActivityStopped = 5;
        static final int TRANSACTION_finishActivity = 6;
        static final int TRANSACTION_getTaskInfo = 7;
        static final int TRANSACTION_getCallingActivity = 8;
        static final int TRANSACTION_getCallingPackage = 9;
        static final int TRANSACTION_getPackageForToken = 10;
        static final int TRANSACTION_getActivityClass = 11;
        static final int TRANSACTION_isTokenValid = 12;
        static final int TRANSACTION_getStubServiceIntent = 13;
        static final int TRANSACTION_startService = 14;
        static final int TRANSACTION_stopService = 15;
        static final int TRANSACTION_stopServiceToken = 16;
        static final int TRANSACTION_bindService = 17;
        static final int TRANSACTION_unbindService = 18;
        static final int TRANSACTION_unbindFinished = 19;
        static final int TRANSACTION_serviceDoneExecuting = 20;
        static final int TRANSACTION_publishService = 21;
        static final int TRANSACTION_peekService = 22;
        static final int TRANSACTION_getRunningServices = 23;
        static final int TRANSACTION_setServiceForeground = 24;
        static final int TRANSACTION_registerReceiver = 25;
        static final int TRANSACTION_getProcessNameForPid = 26;
        static final int TRANSACTION_getPackageForPid = 27;
        static final int TRANSACTION_killBackgroundProcess = 28;
        static final int TRANSACTION_forceStopPackage = 29;
        static final int TRANSACTION_deliverIntent = 30;
        static final int TRANSACTION_clearTasks = 31;
        static final int TRANSACTION_getTaskPackages = 32;
        static final int TRANSACTION_isUidRunning = 33;
        static final int TRANSACTION_getProcessUid = 34;
        static final int TRANSACTION_getApplicationInfo = 35;
        static final int TRANSACTION_getContentProvider = 36;
        static final int TRANSACTION_getIntentSender = 37;
        static final int TRANSACTION_bindIntentSender = 38;
        static final int TRANSACTION_putIntentSenderInfo = 39;
        static final int TRANSACTION_getProcessCount = 40;
        static final int TRANSACTION_startProcess = 41;
        static final int TRANSACTION_callRemote = 42;
        static final int TRANSACTION_setPackageTarget = 43;
        static final int TRANSACTION_getCallerPackage = 44;
        static final int TRANSACTION_getCallerUid = 45;
        static final int TRANSACTION_setBadgeInfo = 46;
        static final int TRANSACTION_releaseToken = 47;
        static final int TRANSACTION_redirectBroadcastIntent = 48;
        static final int TRANSACTION_registerBadgerChangeListener = 49;
        static final int TRANSACTION_isGuestProcess = 50;
        static final int TRANSACTION_getProcessPackages = 51;

        public ActivityManagerStub() {
            // attachInterface makes queryLocalInterface(DESCRIPTOR) return this object, so
            // asInterface in the same process hands back the service itself and no Parcel is
            // built.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A local object is returned directly so calls skip parceling. Otherwise calls go through
         * a proxy. A null binder yields null.
         */
        public static IActivityManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
            return (ii instanceof IActivityManager) ? (IActivityManager) ii : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every case below begins with enforceInterface, which reads the token that the Proxy
            // wrote first and throws on a mismatch; the arguments are then read in the order the
            // matching Proxy method wrote them.
            switch (code) {
                case TRANSACTION_startActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    // Worked example: Proxy.startActivity with a non-null intent and a null info
                    // and options writes 1 and the intent, 0, the binder, 0, the string, then two
                    // ints; the readObject calls here give the intent, null and null.
                    Intent _intent = readObject(data, Intent.CREATOR);
                    ActivityInfo _info = readObject(data, ActivityInfo.CREATOR);
                    // resultTo may be null; readStrongBinder returns null when the Proxy wrote a
                    // null binder.
                    IBinder _resultTo = data.readStrongBinder();
                    Bundle _options = readObject(data, Bundle.CREATOR);
                    String _resultWho = data.readString();
                    int _requestCode = data.readInt();
                    int _userId = data.readInt();
                    // The result code is written after the no-exception marker, the order in which
                    // the Proxy reads them.
                    int _result = this.startActivity(_intent, _info, _resultTo, _options, _resultWho, _requestCode, _userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_startActivities: {
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArray returns null when the Proxy wrote a null array (length -1),
                    // and otherwise builds each Intent with Intent.CREATOR.
                    Intent[] _intents = data.createTypedArray(Intent.CREATOR);
                    String[] _resolvedTypes = data.createStringArray();
                    IBinder _resultTo = data.readStrongBinder();
                    Bundle _options = readObject(data, Bundle.CREATOR);
                    int _userId = data.readInt();
                    int _result = this.startActivities(_intents, _resolvedTypes, _resultTo, _options, _userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_onActivityCreated: {
                    data.enforceInterface(DESCRIPTOR);
                    // uuid is read first, then the two component names, the token, the intent and
                    // the affinity, and last taskId, launchMode and flags, exactly as
                    // Proxy.onActivityCreated writes them.
                    String _uuid = data.readString();
                    ComponentName _component = readObject(data, ComponentName.CREATOR);
                    ComponentName _caller = readObject(data, ComponentName.CREATOR);
                    IBinder _token = data.readStrongBinder();
                    Intent _intent = readObject(data, Intent.CREATOR);
                    String _affinity = data.readString();
                    int _taskId = data.readInt();
                    int _launchMode = data.readInt();
                    int _flags = data.readInt();
                    this.onActivityCreated(_uuid, _component, _caller, _token, _intent, _affinity, _taskId, _launchMode, _flags);
                    // A void method still writes the no-exception marker, because the Proxy always
                    // calls readException.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onActivityDestroyed: {
                    data.enforceInterface(DESCRIPTOR);
                    int _userId = data.readInt();
                    IBinder _token = data.readStrongBinder();
                    this.onActivityDestroyed(_userId, _token);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onActivityStopped: {
                    data.enforceInterface(DESCRIPTOR);
                    int _userId = data.readInt();
                    IBinder _token = data.readStrongBinder();
                    this.onActivityStopped(_userId, _token);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_finishActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    int _userId = data.readInt();
                    IBinder _token = data.readStrongBinder();
                    boolean _result = this.finishActivity(_userId, _token);
                    reply.writeNoException();
                    // The boolean crosses as an int, 1 for true and 0 for false; the Proxy reads
                    // any nonzero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getTaskInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int _taskId = data.readInt();
                    GaiaTaskInfo _result = this.getTaskInfo(_taskId);
                    reply.writeNoException();
                    // writeObject writes a null task info as 0, and Proxy.getTaskInfo turns that
                    // into null.
                    writeObject(reply, _result);
                    return true;
                }
                case TRANSACTION_getCallingActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    int _userId = data.readInt();
                    IBinder _token = data.readStrongBinder();
                    // The component result goes behind a presence flag, so a null answer reaches
                    // the Proxy as null.
                    ComponentName _result = this.getCallingActivity(_userId, _token);
                    reply.writeNoException();
                    writeObject(reply, _result);
                    return true;
                }
                case TRANSACTION_getCallingPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    int _userId = data.readInt();
                    IBinder _token = data.readStrongBinder();
                    String _result = this.getCallingPackage(_userId, _token);
                    reply.writeNoException();
                    // writeString accepts null, so a null package name reaches the Proxy as null.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getPackageForToken: {
                    data.enforceInterface(DESCRIPTOR);
                    int _userId = data.readInt();
                    IBinder _token = data.readStrongBinder();
                    String _result = this.getPackageForToken(_userId, _token);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getActivityClass: {
                    data.enforceInterface(DESCRIPTOR);
                    int _userId = data.readInt();
                    IBinder _token = data.readStrongBinder();
                    ComponentName _result = this.getActivityClass(_userId, _token);
                    reply.writeNoException();
                    writeObject(reply, _result);
                    return true;
                }
                case TRANSACTION_isTokenValid: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _token = data.readStrongBinder();
                    boolean _result = this.isTokenValid(_token);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getStubServiceIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent _service = readObject(data, Intent.CREATOR);
                    int _userId = data.readInt();
                    Intent _result = this.getStubServiceIntent(_service, _userId);
                    reply.writeNoException();
                    writeObject(reply, _result);
                    return true;
                }
                case TRANSACTION_startService: {
                    data.enforceInterface(DESCRIPTOR);
                    // The caller binder is read before the intent, matching Proxy.startService;
                    // stopService below uses the same layout.
                    IBinder _caller = data.readStrongBinder();
                    Intent _service = readObject(data, Intent.CREATOR);
                    int _userId = data.readInt();
                    ComponentName _result = this.startService(_caller, _service, _userId);
                    reply.writeNoException();
                    writeObject(reply, _result);
                    return true;
                }
                case TRANSACTION_stopService: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _caller = data.readStrongBinder();
                    Intent _service = readObject(data, Intent.CREATOR);
                    int _userId = data.readInt();
                    int _result = this.stopService(_caller, _service, _userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_stopServiceToken: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName _component = readObject(data, ComponentName.CREATOR);
                    IBinder _token = data.readStrongBinder();
                    int _startId = data.readInt();
                    int _userId = data.readInt();
                    // component, token, startId and userId are read in the order
                    // Proxy.stopServiceToken writes them, and the boolean answer goes back as 1 or
                    // 0.
                    boolean _result = this.stopServiceToken(_component, _token, _startId, _userId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_bindService: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _caller = data.readStrongBinder();
                    IBinder _token = data.readStrongBinder();
                    Intent _service = readObject(data, Intent.CREATOR);
                    // The connection arrives as a plain binder and is turned back into an
                    // IServiceConnection; a null binder gives a null connection.
                    IServiceConnection _connection = IServiceConnection.Stub.asInterface(data.readStrongBinder());
                    int _flags = data.readInt();
                    int _userId = data.readInt();
                    int _result = this.bindService(_caller, _token, _service, _connection, _flags, _userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_unbindService: {
                    data.enforceInterface(DESCRIPTOR);
                    IServiceConnection _connection = IServiceConnection.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.unbindService(_connection);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unbindFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _token = data.readStrongBinder();
                    Intent _intent = readObject(data, Intent.CREATOR);
                    // doRebind crosses as an int; any nonzero value is true.
                    boolean _doRebind = data.readInt() != 0;
                    this.unbindFinished(_token, _intent, _doRebind);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_serviceDoneExecuting: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _token = data.readStrongBinder();
                    int _type = data.readInt();
                    int _startId = data.readInt();
                    int _res = data.readInt();
                    // type, startId and res are three ints read in a row; their order must match
                    // Proxy.serviceDoneExecuting exactly.
                    this.serviceDoneExecuting(_token, _type, _startId, _res);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_publishService: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _token = data.readStrongBinder();
                    Intent _intent = readObject(data, Intent.CREATOR);
                    // The published service binder is read last, after the intent, matching
                    // Proxy.publishService.
                    IBinder _service = data.readStrongBinder();
                    this.publishService(_token, _intent, _service);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_peekService: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent _service = readObject(data, Intent.CREATOR);
                    int _userId = data.readInt();
                    IBinder _result = this.peekService(_service, _userId);
                    reply.writeNoException();
                    // A null binder is written as such and reaches the Proxy as null.
                    reply.writeStrongBinder(_result);
                    return true;
                }
                case TRANSACTION_getRunningServices: {
                    data.enforceInterface(DESCRIPTOR);
                    int _maxNum = data.readInt();
                    int _flags = data.readInt();
                    int _userId = data.readInt();
                    // The running-service list goes back behind a presence flag written by
                    // writeObject.
                    ParceledListSliceG _result = this.getRunningServices(_maxNum, _flags, _userId);
                    reply.writeNoException();
                    writeObject(reply, _result);
                    return true;
                }
                case TRANSACTION_setServiceForeground: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName _component = readObject(data, ComponentName.CREATOR);
                    IBinder _token = data.readStrongBinder();
                    int _id = data.readInt();
                    // The notification is read between the id and the remove flag; moving any of
                    // these reads would shift every read after it.
                    Notification _notification = readObject(data, Notification.CREATOR);
                    boolean _removeNotification = data.readInt() != 0;
                    int _userId = data.readInt();
                    this.setServiceForeground(_component, _token, _id, _notification, _removeNotification, _userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerReceiver: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent _intent = readObject(data, Intent.CREATOR);
                    // The receiver binder is rebuilt with IIntentReceiver.Stub.asInterface; vuid
                    // and vpid follow the package name as two ints.
                    IIntentReceiver _receiver = IIntentReceiver.Stub.asInterface(data.readStrongBinder());
                    String _packageName = data.readString();
                    int _vuid = data.readInt();
                    int _vpid = data.readInt();
                    Intent _result = this.registerReceiver(_intent, _receiver, _packageName, _vuid, _vpid);
                    reply.writeNoException();
                    writeObject(reply, _result);
                    return true;
                }
                case TRANSACTION_getProcessNameForPid: {
                    data.enforceInterface(DESCRIPTOR);
                    int _pid = data.readInt();
                    String _result = this.getProcessNameForPid(_pid);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getPackageForPid: {
                    data.enforceInterface(DESCRIPTOR);
                    int _pid = data.readInt();
                    String _result = this.getPackageForPid(_pid);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_killBackgroundProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    String _processName = data.readString();
                    int _uid = data.readInt();
                    // The process name is read before the uid, matching
                    // Proxy.killBackgroundProcess.
                    this.killBackgroundProcess(_processName, _uid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_forceStopPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _packageName = data.readString();
                    int _userId = data.readInt();
                    this.forceStopPackage(_packageName, _userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deliverIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _opTarget = data.readStrongBinder();
                    Intent _intent = readObject(data, Intent.CREATOR);
                    this.deliverIntent(_opTarget, _intent);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearTasks: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments follow the token, so the method runs straight after the check.
                    this.clearTasks();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getTaskPackages: {
                    data.enforceInterface(DESCRIPTOR);
                    int _taskId = data.readInt();
                    List<String> _result = this.getTaskPackages(_taskId);
                    reply.writeNoException();
                    // writeStringList writes -1 for a null list, and Proxy.getTaskPackages reads
                    // that back as null.
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_isUidRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    int _vuid = data.readInt();
                    boolean _result = this.isUidRunning(_vuid);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getProcessUid: {
                    data.enforceInterface(DESCRIPTOR);
                    int _pid = data.readInt();
                    int _result = this.getProcessUid(_pid);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getApplicationInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _packageName = data.readString();
                    int _userId = data.readInt();
                    ApplicationInfo _result = this.getApplicationInfo(_packageName, _userId);
                    reply.writeNoException();
                    // A null ApplicationInfo goes back as the single 0 flag.
                    writeObject(reply, _result);
                    return true;
                }
                case TRANSACTION_getContentProvider: {
                    data.enforceInterface(DESCRIPTOR);
                    int _userId = data.readInt();
                    // userId is read before the ProviderInfo, the reverse of most cases here,
                    // matching Proxy.getContentProvider.
                    ProviderInfo _info = readObject(data, ProviderInfo.CREATOR);
                    IBinder _result = this.getContentProvider(_userId, _info);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
                case TRANSACTION_getIntentSender: {
                    data.enforceInterface(DESCRIPTOR);
                    int _type = data.readInt();
                    int _userId = data.readInt();
                    String _packageName = data.readString();
                    String _resultWho = data.readString();
                    int _requestCode = data.readInt();
                    // The intent array and the resolved-type array are read after requestCode and
                    // before the final flags int.
                    Intent[] _intents = data.createTypedArray(Intent.CREATOR);
                    String[] _resolvedTypes = data.createStringArray();
                    int _flags = data.readInt();
                    String _result = this.getIntentSender(_type, _userId, _packageName, _resultWho, _requestCode, _intents, _resolvedTypes, _flags);
                    reply.writeNoException();
                    // The result is a String, not a binder, so it crosses with writeString.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_bindIntentSender: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _sender = data.readStrongBinder();
                    String _packageName = data.readString();
                    String _key = data.readString();
                    // sender is read as a strong binder, then packageName and key as two strings.
                    this.bindIntentSender(_sender, _packageName, _key);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_putIntentSenderInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _sender = data.readStrongBinder();
                    // Seven values in all: sender, intent, resultTo, resolvedType, then
                    // requestCode, flagsMask and flagsValues, in the order putIntentSenderInfo
                    // writes them.
                    Intent _intent = readObject(data, Intent.CREATOR);
                    IBinder _resultTo = data.readStrongBinder();
                    String _resolvedType = data.readString();
                    int _requestCode = data.readInt();
                    int _flagsMask = data.readInt();
                    int _flagsValues = data.readInt();
                    this.putIntentSenderInfo(_sender, _intent, _resultTo, _resolvedType, _requestCode, _flagsMask, _flagsValues);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getProcessCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getProcessCount();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_startProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    String _packageName = data.readString();
                    String _processName = data.readString();
                    int _userId = data.readInt();
                    // The two strings are read package first and process second, then userId.
                    int _result = this.startProcess(_packageName, _processName, _userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_callRemote: {
                    data.enforceInterface(DESCRIPTOR);
                    // The Bundle is the only argument; a 0 flag gives a null Bundle.
                    Bundle _data = readObject(data, Bundle.CREATOR);
                    int _result = this.callRemote(_data);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setPackageTarget: {
                    data.enforceInterface(DESCRIPTOR);
                    int _targetId = data.readInt();
                    this.setPackageTarget(_targetId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCallerPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _sender = data.readStrongBinder();
                    String _result = this.getCallerPackage(_sender);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getCallerUid: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _sender = data.readStrongBinder();
                    int _result = this.getCallerUid(_sender);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setBadgeInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null BadgerInfo arrives when the Proxy wrote the 0 flag.
                    BadgerInfo _info = readObject(data, BadgerInfo.CREATOR);
                    this.setBadgeInfo(_info);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_releaseToken: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _token = data.readStrongBinder();
                    this.releaseToken(_token);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_redirectBroadcastIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent _intent = readObject(data, Intent.CREATOR);
                    int _userId = data.readInt();
                    Intent _result = this.redirectBroadcastIntent(_intent, _userId);
                    reply.writeNoException();
                    writeObject(reply, _result);
                    return true;
                }
                case TRANSACTION_registerBadgerChangeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The listener binder is rebuilt with
                    // BadgerChangeListener.BadgerChangeListenerStub.asInterface; a null binder
                    // gives null.
                    BadgerChangeListener _listener = BadgerChangeListener.BadgerChangeListenerStub.asInterface(data.readStrongBinder());
                    this.registerBadgerChangeListener(_listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isGuestProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    int _pid = data.readInt();
                    boolean _result = this.isGuestProcess(_pid);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getProcessPackages: {
                    data.enforceInterface(DESCRIPTOR);
                    int _pid = data.readInt();
                    List<String> _result = this.getProcessPackages(_pid);
                    reply.writeNoException();
                    // The package list crosses with writeStringList, a null list included.
                    reply.writeStringList(_result);
                    return true;
                }
                // Answered with the descriptor alone, with no token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Codes not listed above go to Binder.onTransact, which returns false for a code it
            // does not handle.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Writes a presence flag, then the object, so a null travels as a single 0.
         */
        static void writeObject(Parcel p, Parcelable v) {
            if (v != null) {
                p.writeInt(1);
                // Flags 0 are used for both arguments and results, so an object is never told it
                // is being written as a return value.
                v.writeToParcel(p, 0);
            } else {
                p.writeInt(0);
            }
        }

        /**
         * Reads the int written by writeObject, then the object only if that int is nonzero.
         * Worked example: a reply holding 0 gives null without calling the creator; one holding 1
         * and then an Intent gives that Intent.
         */
        static <T> T readObject(Parcel p, Parcelable.Creator<T> creator) {
            return p.readInt() != 0 ? creator.createFromParcel(p) : null;
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast is unchecked, so the Throwable is thrown as it is. T is inferred from the
            // calling context, which lets a method with no throws clause throw a RemoteException.
            // The RuntimeException return type is never produced; it lets callers write throw
            // rethrow(e) so the compiler sees that path end.
            throw (T) thrown;
        }

        /**
         * Proxy for the manager in the supervisor process. Flags 0 make each call block until the
         * supervisor returns.
         */
        private static class Proxy implements IActivityManager {
            /**
             * The binder of the manager in the other process; every call transacts on it, and
             * asBinder returns it.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int startActivity(Intent intent, ActivityInfo info, IBinder resultTo, Bundle options, String resultWho, int requestCode, int userId) throws RemoteException {
                // Both Parcels come from the pool and go back in the finally block, whatever
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token is written first because the Stub's enforceInterface reads it
                    // before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Each nullable parcelable goes through writeObject, so the Stub's readObject
                    // knows whether an object follows.
                    writeObject(_data, intent);
                    writeObject(_data, info);
                    _data.writeStrongBinder(resultTo);
                    writeObject(_data, options);
                    _data.writeString(resultWho);
                    _data.writeInt(requestCode);
                    _data.writeInt(userId);
                    // Flags 0 make this a two-way call; transact returns once the service has
                    // filled _reply.
                    remote.transact(TRANSACTION_startActivity, _data, _reply, 0);
                    // readException throws whatever the service reported, so the readInt after it
                    // is reached only on success.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    // The reply is recycled only after the return value has been read from it,
                    // because the return expression is evaluated before finally runs.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int startActivities(Intent[] intents, String[] resolvedTypes, IBinder resultTo, Bundle options, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedArray writes the length, or -1 for a null array, then each Intent
                    // with flags 0.
                    _data.writeTypedArray(intents, 0);
                    _data.writeStringArray(resolvedTypes);
                    _data.writeStrongBinder(resultTo);
                    writeObject(_data, options);
                    _data.writeInt(userId);
                    remote.transact(TRANSACTION_startActivities, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onActivityCreated(String uuid, ComponentName component, ComponentName caller, IBinder token, Intent intent, String affinity, int taskId, int launchMode, int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uuid);
                    writeObject(_data, component);
                    writeObject(_data, caller);
                    _data.writeStrongBinder(token);
                    writeObject(_data, intent);
                    _data.writeString(affinity);
                    _data.writeInt(taskId);
                    _data.writeInt(launchMode);
                    // The Stub reads the three trailing ints positionally, so taskId, launchMode
                    // and flags must stay in this order.
                    _data.writeInt(flags);
                    remote.transact(TRANSACTION_onActivityCreated, _data, _reply, 0);
                    // No result is read, but readException still runs so that a failure on the
                    // service side surfaces to the caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onActivityDestroyed(int userId, IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeStrongBinder(token);
                    remote.transact(TRANSACTION_onActivityDestroyed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onActivityStopped(int userId, IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeStrongBinder(token);
                    remote.transact(TRANSACTION_onActivityStopped, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean finishActivity(int userId, IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeStrongBinder(token);
                    remote.transact(TRANSACTION_finishActivity, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int from the service counts as true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public GaiaTaskInfo getTaskInfo(int taskId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(taskId);
                    remote.transact(TRANSACTION_getTaskInfo, _data, _reply, 0);
                    _reply.readException();
                    // readObject returns null when the service wrote the 0 flag.
                    return readObject(_reply, GaiaTaskInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ComponentName getCallingActivity(int userId, IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeStrongBinder(token);
                    remote.transact(TRANSACTION_getCallingActivity, _data, _reply, 0);
                    _reply.readException();
                    return readObject(_reply, ComponentName.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getCallingPackage(int userId, IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeStrongBinder(token);
                    remote.transact(TRANSACTION_getCallingPackage, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getPackageForToken(int userId, IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeStrongBinder(token);
                    remote.transact(TRANSACTION_getPackageForToken, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ComponentName getActivityClass(int userId, IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeStrongBinder(token);
                    remote.transact(TRANSACTION_getActivityClass, _data, _reply, 0);
                    _reply.readException();
                    return readObject(_reply, ComponentName.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isTokenValid(IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    remote.transact(TRANSACTION_isTokenValid, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Intent getStubServiceIntent(Intent service, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    writeObject(_data, service);
                    _data.writeInt(userId);
                    remote.transact(TRANSACTION_getStubServiceIntent, _data, _reply, 0);
                    _reply.readException();
                    return readObject(_reply, Intent.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ComponentName startService(IBinder caller, Intent service, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The caller binder is written before the intent, the order in which the Stub
                    // reads them.
                    _data.writeStrongBinder(caller);
                    writeObject(_data, service);
                    _data.writeInt(userId);
                    remote.transact(TRANSACTION_startService, _data, _reply, 0);
                    _reply.readException();
                    return readObject(_reply, ComponentName.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int stopService(IBinder caller, Intent service, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(caller);
                    writeObject(_data, service);
                    _data.writeInt(userId);
                    remote.transact(TRANSACTION_stopService, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean stopServiceToken(ComponentName component, IBinder token, int startId, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    writeObject(_data, component);
                    _data.writeStrongBinder(token);
                    _data.writeInt(startId);
                    _data.writeInt(userId);
                    remote.transact(TRANSACTION_stopServiceToken, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int bindService(IBinder caller, IBinder token, Intent service, IServiceConnection connection, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(caller);
                    _data.writeStrongBinder(token);
                    writeObject(_data, service);
                    // Only the connection's binder crosses; a null connection is sent as a null
                    // binder rather than dereferenced.
                    _data.writeStrongBinder(connection != null ? connection.asBinder() : null);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(TRANSACTION_bindService, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean unbindService(IServiceConnection connection) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(connection != null ? connection.asBinder() : null);
                    remote.transact(TRANSACTION_unbindService, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unbindFinished(IBinder token, Intent intent, boolean doRebind) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    writeObject(_data, intent);
                    // doRebind goes as 1 or 0.
                    _data.writeInt(doRebind ? 1 : 0);
                    remote.transact(TRANSACTION_unbindFinished, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void serviceDoneExecuting(IBinder token, int type, int startId, int res) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeInt(type);
                    _data.writeInt(startId);
                    _data.writeInt(res);
                    remote.transact(TRANSACTION_serviceDoneExecuting, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void publishService(IBinder token, Intent intent, IBinder service) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    writeObject(_data, intent);
                    // The service binder is written after the intent, matching the Stub's reads.
                    _data.writeStrongBinder(service);
                    remote.transact(TRANSACTION_publishService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder peekService(Intent service, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    writeObject(_data, service);
                    _data.writeInt(userId);
                    remote.transact(TRANSACTION_peekService, _data, _reply, 0);
                    _reply.readException();
                    // Returns the binder the service wrote, which may be null.
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ParceledListSliceG getRunningServices(int maxNum, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(maxNum);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(TRANSACTION_getRunningServices, _data, _reply, 0);
                    _reply.readException();
                    // The list arrives behind a presence flag and is rebuilt with
                    // ParceledListSliceG.CREATOR, or is null.
                    return readObject(_reply, ParceledListSliceG.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setServiceForeground(ComponentName component, IBinder token, int id, Notification notification, boolean removeNotification, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    writeObject(_data, component);
                    _data.writeStrongBinder(token);
                    _data.writeInt(id);
                    // A null notification is written as the single 0 flag.
                    writeObject(_data, notification);
                    _data.writeInt(removeNotification ? 1 : 0);
                    _data.writeInt(userId);
                    remote.transact(TRANSACTION_setServiceForeground, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Intent registerReceiver(Intent intent, IIntentReceiver receiver, String packageName, int vuid, int vpid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    writeObject(_data, intent);
                    // A null receiver is sent as a null binder.
                    _data.writeStrongBinder(receiver != null ? receiver.asBinder() : null);
                    _data.writeString(packageName);
                    _data.writeInt(vuid);
                    _data.writeInt(vpid);
                    remote.transact(TRANSACTION_registerReceiver, _data, _reply, 0);
                    _reply.readException();
                    return readObject(_reply, Intent.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getProcessNameForPid(int pid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    remote.transact(TRANSACTION_getProcessNameForPid, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getPackageForPid(int pid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    remote.transact(TRANSACTION_getPackageForPid, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void killBackgroundProcess(String processName, int uid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(processName);
                    _data.writeInt(uid);
                    remote.transact(TRANSACTION_killBackgroundProcess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void forceStopPackage(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(TRANSACTION_forceStopPackage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deliverIntent(IBinder opTarget, Intent intent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(opTarget);
                    writeObject(_data, intent);
                    remote.transact(TRANSACTION_deliverIntent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearTasks() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_clearTasks, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getTaskPackages(int taskId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(taskId);
                    remote.transact(TRANSACTION_getTaskPackages, _data, _reply, 0);
                    _reply.readException();
                    // createStringArrayList returns null when the service wrote a null list.
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isUidRunning(int vuid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(vuid);
                    remote.transact(TRANSACTION_isUidRunning, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getProcessUid(int pid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    remote.transact(TRANSACTION_getProcessUid, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ApplicationInfo getApplicationInfo(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(TRANSACTION_getApplicationInfo, _data, _reply, 0);
                    _reply.readException();
                    return readObject(_reply, ApplicationInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder getContentProvider(int userId, ProviderInfo info) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    // userId goes before the ProviderInfo, the order the Stub's getContentProvider
                    // case reads them in.
                    writeObject(_data, info);
                    // Only transact can throw RemoteException here, so only it sits in the inner
                    // try; the outer finally still recycles both Parcels.
                    try {
                        remote.transact(TRANSACTION_getContentProvider, _data, _reply, 0);
                    } catch (RemoteException e) {
                        // The throw in front of rethrow lets the compiler see this path end;
                        // rethrow itself throws the original RemoteException object.
                        throw rethrow(e);
                    }
                    // readException declares no checked exception, so it can stay outside the
                    // inner try; an exception it reports still propagates to the caller.
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getIntentSender(int type, int userId, String packageName, String resultWho, int requestCode, Intent[] intents, String[] resolvedTypes, int flags) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeInt(userId);
                    _data.writeString(packageName);
                    _data.writeString(resultWho);
                    _data.writeInt(requestCode);
                    // The intents go as a typed array after requestCode, then the resolved types,
                    // with flags last.
                    _data.writeTypedArray(intents, 0);
                    _data.writeStringArray(resolvedTypes);
                    _data.writeInt(flags);
                    try {
                        remote.transact(TRANSACTION_getIntentSender, _data, _reply, 0);
                    } catch (RemoteException e) {
                        throw rethrow(e);
                    }
                    _reply.readException();
                    // The result is a String, read with readString, and may be null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void bindIntentSender(IBinder sender, String packageName, String key) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(sender);
                    _data.writeString(packageName);
                    _data.writeString(key);
                    try {
                        // Same pattern as getContentProvider: a RemoteException from transact
                        // leaves this method undeclared.
                        remote.transact(TRANSACTION_bindIntentSender, _data, _reply, 0);
                    } catch (RemoteException e) {
                        throw rethrow(e);
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void putIntentSenderInfo(IBinder sender, Intent intent, IBinder resultTo, String resolvedType, int requestCode, int flagsMask, int flagsValues) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(sender);
                    writeObject(_data, intent);
                    _data.writeStrongBinder(resultTo);
                    _data.writeString(resolvedType);
                    _data.writeInt(requestCode);
                    _data.writeInt(flagsMask);
                    _data.writeInt(flagsValues);
                    try {
                        // transact is the only call here that can throw RemoteException.
                        remote.transact(TRANSACTION_putIntentSenderInfo, _data, _reply, 0);
                    } catch (RemoteException e) {
                        throw rethrow(e);
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getProcessCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the token.
                    remote.transact(TRANSACTION_getProcessCount, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int startProcess(String packageName, String processName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(processName);
                    _data.writeInt(userId);
                    remote.transact(TRANSACTION_startProcess, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int callRemote(Bundle data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null Bundle is sent as the 0 flag.
                    writeObject(_data, data);
                    remote.transact(TRANSACTION_callRemote, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPackageTarget(int targetId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(targetId);
                    remote.transact(TRANSACTION_setPackageTarget, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getCallerPackage(IBinder sender) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // sender is the only argument and crosses as a strong binder.
                    _data.writeStrongBinder(sender);
                    remote.transact(TRANSACTION_getCallerPackage, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getCallerUid(IBinder sender) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(sender);
                    remote.transact(TRANSACTION_getCallerUid, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setBadgeInfo(BadgerInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null BadgerInfo crosses as 0.
                    writeObject(_data, info);
                    remote.transact(TRANSACTION_setBadgeInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void releaseToken(IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    remote.transact(TRANSACTION_releaseToken, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Intent redirectBroadcastIntent(Intent intent, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    writeObject(_data, intent);
                    _data.writeInt(userId);
                    remote.transact(TRANSACTION_redirectBroadcastIntent, _data, _reply, 0);
                    _reply.readException();
                    // The redirected intent may be null.
                    return readObject(_reply, Intent.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerBadgerChangeListener(BadgerChangeListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the listener's binder crosses; the Stub rewraps it with
                    // BadgerChangeListenerStub.asInterface.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_registerBadgerChangeListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isGuestProcess(int pid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    remote.transact(TRANSACTION_isGuestProcess, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int is true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getProcessPackages(int pid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    remote.transact(TRANSACTION_getProcessPackages, _data, _reply, 0);
                    _reply.readException();
                    // A null list from the service comes back as null.
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Not part of IActivityManager; returns the same token that every call writes first.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
