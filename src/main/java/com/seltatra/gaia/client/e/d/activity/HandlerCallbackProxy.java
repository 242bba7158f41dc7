/*
 * Intercepts messages on the activity thread's main handler so that stub activity launches are
 * turned back into the real activity before the platform handles them. handleMessage routes by
 * message code: old-style launch messages go to handleLaunchActivity, which edits the
 * ActivityClientRecord, and transaction messages on Pie and later go to handleClientTransaction,
 * which edits the LaunchActivityItem. Both paths read ActivityLaunchData from the stub intent,
 * bind the target app, record the activity with ActivityServiceProxy, and then write back the real
 * intent and ActivityInfo. Crash and package-broadcast messages are consumed here, and everything
 * else falls through to the callback that was installed before.
 */
package com.seltatra.gaia.client.e.d.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.StopWatch;
import com.seltatra.gaia.client.AppBindingClient;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.proxy2.ActivityServiceProxy;
import com.seltatra.gaia.helper.compat.BuildCompat;
import com.seltatra.gaia.helper.utils.ComponentUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.app.ActivityThreadN;
import com.seltatra.gaia.naked.victims.android.app.IActivityManagerN;
import com.seltatra.gaia.naked.victims.android.app.servertransaction.ClientTransactionN;
import com.seltatra.gaia.naked.victims.android.app.servertransaction.LaunchActivityItemN;
import com.seltatra.gaia.naked.victims.android.os.HandlerN;
import com.seltatra.gaia.remote.ActivityLaunchData;

import java.util.List;

public class HandlerCallbackProxy implements Handler.Callback {


    /**
     * Each code is checked to be greater than zero before it is compared, so a code of zero or
     * below never matches and its branch stays off.
     */
    private static final int LAUNCH_ACTIVITY_CODE = ActivityThreadN.Util.LAUNCH_ACTIVITY;
    private static final int SCHEDULE_CRASH_CODE = ActivityThreadN.Util.SCHEDULE_CRASH;
    private static final int DISPATCH_PACKAGE_BROADCAST_CODE = ActivityThreadN.Util.DISPATCH_PACKAGE_BROADCAST;
    private static final int EXECUTE_TRANSACTION_CODE = ActivityThreadN.Util.EXECUTE_TRANSACTION;


    private static final String TAG = GaiaConstants.getClassTag(HandlerCallbackProxy.class);

    /**
     * This is the callback that held the mH slot before this proxy, and messages not consumed here
     * are forwarded to it. HandlerHookManager replaces it through setOriginalCallback when another
     * callback takes the slot.
     */
    private Handler.Callback originalCallback;
    /**
     * Reentrancy guard, set for the duration of one handleMessage call.
     */
    private boolean handling = false;


    /**
     * Captures mH's current callback at construction; a reflection failure is printed and leaves
     * originalCallback null.
     */
    public HandlerCallbackProxy() {
        try {
            Handler mH = getActivityHandler();
            originalCallback = HandlerN.G.mCallback.get(mH);
            Logger.info(TAG, "HandlerCallbackProxy other callback:", originalCallback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    void setOriginalCallback(Handler.Callback originalCallback) {
        this.originalCallback = originalCallback;
    }


    private static Handler getActivityHandler() {
        return ActivityThreadN.G.mH.get(ClientContext.get().getActivityThread());
    }

    /**
     * Reads mH's current callback, printing any reflection failure and returning null in that
     * case.
     */
    private static Handler.Callback getOriginalCallback() {
        try {
            Handler mH = getActivityHandler();
            return HandlerN.G.mCallback.get(mH);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public boolean handleMessage(Message msg) {

        AppBindingClient.getInstance();
        Logger.trace(TAG, "handleMessage() mCalling=%s, msg.what=%s, msg=%s", handling, ActivityThreadN.Util.getMsgCodeName(msg.what), msg);

        if (!handling) {
            handling = true;
        } else {
            // A nested call returns false at once, so the Handler runs its own handleMessage for
            // this message without re-entering this logic.
            return false;
        }

        try {
            if (LAUNCH_ACTIVITY_CODE > 0 && LAUNCH_ACTIVITY_CODE == msg.what) {
                if (!handleLaunchActivity(msg.obj)) {
                    // A false result from the launch handler consumes the message; when the result
                    // is true, the message continues on to the original callback below.
                    return true;
                }
            } else if (SCHEDULE_CRASH_CODE > 0 && SCHEDULE_CRASH_CODE == msg.what) {
                // 返回true,不处理消息
                return true;
            } else if (DISPATCH_PACKAGE_BROADCAST_CODE > 0
                    && DISPATCH_PACKAGE_BROADCAST_CODE == msg.what) {
                Logger.debug(TAG, "handleMessage: avoid DISPATCH_PACKAGE_BROADCAST");
                // Returning true stops the message here, so neither the original callback nor the
                // Handler's own handleMessage sees the package broadcast.
                return true;
            } else if (EXECUTE_TRANSACTION_CODE > 0 && EXECUTE_TRANSACTION_CODE == msg.what) {
                if (!handleClientTransaction(msg.obj)) {
                    return true;
                }
            }

            // 其他的消息交由系统进行处理
            if (originalCallback != null) {
                return originalCallback.handleMessage(msg);
            } else {
                // With no earlier callback, false lets the Handler's own handleMessage run, which
                // is the platform's normal path.
                return false;
            }
        } finally {
            // The guard is cleared in finally, so a return or an exception never leaves it set; a
            // flag left set would make every later message bypass this proxy.
            handling = false;
        }
    }

    /**
     * @param obj 是{@link android.app.ActivityThread.ActivityClientRecord} 实例对象
     * @return 是否继续处理消息
     */
    private boolean handleLaunchActivity(Object obj) {
        final StopWatch sw = new StopWatch("handleLaunchActivity performance");
        sw.start();

        Logger.trace(TAG, "handleLaunchActivity: obj -> %s", obj);
        // 把替身恢复成真实要启动的Activity信息
        Intent stubIntent = ActivityThreadN.G.ActivityClientRecord.intent.get(obj);
        // ActivityLaunchData unpacks the real launch from the stub intent. A null intent leaves
        // the record untouched and lets the message proceed.
        ActivityLaunchData launchData = new ActivityLaunchData(stubIntent);
        if (launchData.intent == null) {
            // not our launch data
            return true;
        }

        Intent publicIntent = launchData.intent;
        final ComponentName caller = launchData.caller;
        // The token identifies the activity record to the activity manager and is used both for
        // the task lookup and in the recorded entry.
        final IBinder token = ActivityThreadN.G.ActivityClientRecord.token.get(obj);
        final ActivityInfo activityInfo = launchData.activityInfo;

        Logger.trace(TAG, "handleLaunchActivity intent: %s", publicIntent);

        // 初始化要运行的app
        AppBindingClient.getInstance().ensureBoundAsync(activityInfo.packageName, activityInfo.processName);
        // The task id is resolved before recording because recordActivity stores it together with
        // the component, caller, affinity, launch mode and flags.
        int taskId = IActivityManagerN.Util.getTaskForActivity(token);

        // 记录Activity信息
        ActivityServiceProxy.getInstance().recordActivity(launchData.uuid, ComponentUtils.toComponentName(activityInfo),
                caller, token, activityInfo, publicIntent, ComponentUtils.getTaskAffinity(activityInfo),
                taskId, activityInfo.launchMode, activityInfo.flags);

        // 把真实Activity的信息进行替换，为了能启动它
        publicIntent.setExtrasClassLoader(AppBindingClient.getInstance().getClassLoader(activityInfo.applicationInfo));

        {
            // The intent's extras class loader is set to the target app's loader first, so that
            // app's Parcelable extras can be unmarshalled. Then the record's intent and
            // ActivityInfo are overwritten so the platform launches the real activity instead of
            // the stub.
            ActivityThreadN.G.ActivityClientRecord.intent.set(obj, publicIntent);
            ActivityThreadN.G.ActivityClientRecord.activityInfo.set(obj, activityInfo);
        }
        Log.d(TAG, sw.stop("handleLaunchActivity  performance").describe());
        // The result is always true, so after the rewrite the launch message still goes on to the
        // original callback.
        return true;
    }

    private boolean handleClientTransaction(Object transaction) {
        // Before Pie, transaction messages pass through untouched.
        if (!BuildCompat.isPieOrLater()) {
            return true;
        }
        // A null callback list passes the message through unchanged; the count is logged as 0 in
        // that case.
        List<Object> callbacks = ClientTransactionN.Util.getActivityCallbacks(transaction);
        Logger.verbose(TAG, "handleClientTransaction with callbacks num: %d", callbacks == null ? 0 : callbacks.size());
        if (callbacks == null) {
            return true;
        }

        // Only the first LaunchActivityItem is handled: the loop breaks after rewriting it, and if
        // that item does not carry our launch data the method returns true at once.
        for (Object callback : callbacks) {
            if (LaunchActivityItemN.Util.isInstanceOf(callback)) {
                // On Pie and later the activity token comes from the transaction rather than from
                // a client record.
                final IBinder token = ClientTransactionN.Util.getActivityTokenP28(transaction);
                final Intent stubIntent = LaunchActivityItemN.P28.mIntent.get(callback);
                ActivityLaunchData launchData = new ActivityLaunchData(stubIntent);
                if (launchData.intent == null) {
                    // not our launch data
                    return true;
                }

                Intent publicIntent = launchData.intent;
                final ComponentName caller = launchData.caller;
                final ActivityInfo activityInfo = launchData.activityInfo;

                Logger.trace(TAG, "handleLaunchActivity intent: %s", publicIntent);

                // 初始化要运行的app
                AppBindingClient.getInstance().ensureBoundAsync(activityInfo.packageName, activityInfo.processName);
                int taskId = IActivityManagerN.Util.getTaskForActivity(token);

                // 记录Activity信息
                ActivityServiceProxy.getInstance().recordActivity(launchData.uuid, ComponentUtils.toComponentName(activityInfo),
                        caller, token, activityInfo, publicIntent, ComponentUtils.getTaskAffinity(activityInfo),
                        taskId, activityInfo.launchMode, activityInfo.flags);

                // 把真实Activity的信息进行替换，为了能启动它
                publicIntent.setExtrasClassLoader(AppBindingClient.getInstance().getClassLoader(activityInfo.applicationInfo));

                {
                    // This is the same rewrite as in handleLaunchActivity, applied to the item's
                    // fields, since the platform builds the client record from this item.
                    LaunchActivityItemN.P28.mIntent.set(callback, publicIntent);
                    LaunchActivityItemN.P28.mInfo.set(callback, activityInfo);
                }
                Logger.verbose(TAG, "handleLaunchActivity replace finished");

                break;
            }
        }
        // The result is always true, so every transaction message still reaches the original
        // callback or the Handler.
        return true;
    }
}
