/*
 * Forwards every lifecycle callback of an Android Service to the singleton ActivityServiceProxy,
 * which decides the start mode, which binder is handed out and whether a rebind happens; this
 * class itself only logs and forwards. onCreate attaches the instance to the proxy and onDestroy
 * detaches it, so the proxy holds each live instance only between those two calls. The many empty
 * nested subclasses inherit all of this unchanged and differ only in their class names.
 */
package com.seltatra.gaia.client.stub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.proxy2.ActivityServiceProxy;
import com.seltatra.gaia.client.proxy2.BugReporterProxy;
import com.seltatra.gaia.helper.utils.Logger;

/**
 * Each nested GuestN subclass reuses every method below without overriding anything. A change to
 * any callback here therefore changes it for all 115 subclasses at once.
 */
@SuppressWarnings("unused")
public class GuestServiceStub extends Service {
    /**
     * The tag is taken from the base class, not from getClass(), so every GuestN subclass logs
     * under this one tag and log lines cannot tell the subclasses apart by tag.
     */
    private static final String TAG = GaiaConstants.getClassTag(GuestServiceStub.class);

    /**
     * super.onCreate runs first so the Service is fully created before attachService hands this
     * instance to the proxy. From then on the proxy can reach the instance until onDestroy
     * detaches it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.verbose(TAG, "onCreate()");
        ActivityServiceProxy.getInstance().attachService(this);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()");
        // detachService and super.onDestroy share one try block. If detachService throws,
        // super.onDestroy does not run, and the exception is logged and reported instead of
        // propagating to the system.
        try {
            ActivityServiceProxy.getInstance().detachService(this);
            super.onDestroy();
        } catch (Exception e) {
            Logger.error(TAG, "destory carsh.", e);
            // The crash is reported with two empty strings, the fixed label ServiceStub.OnDestory
            // and null as the remaining arguments. Nothing is rethrown, so onDestroy always
            // returns normally.
            BugReporterProxy.getInstance().reportCrash(e, "", "", "ServiceStub.OnDestory", null);
        }
    }

    /**
     * The int returned to the system is whatever getStartMode computes from this intent, flags and
     * startId. The system reads it as one of the Service START_* modes, which decide whether and
     * how the service is restarted after its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.verbose(TAG, "onStartCommand: intent=%s, flags=%s, startId=%s", intent, flags, startId);
        return ActivityServiceProxy.getInstance().getStartMode(intent, flags, startId);
    }

    /**
     * Null is allowed. The system takes a null result to mean there is no binder for this intent,
     * so it hands no interface to the client. Which binder, if any, is returned is left entirely
     * to getStubBinder.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.verbose(TAG, "onBind: intent=%s", intent);
        return ActivityServiceProxy.getInstance().getStubBinder(intent);
    }

    /**
     * The system calls this only after an earlier onUnbind returned true, so isAllowBind below
     * decides whether this method is reached at all.
     */
    @Override
    public void onRebind(Intent intent) {
        Logger.verbose(TAG, "onRebind: intent=%s", intent);
        ActivityServiceProxy.getInstance().onRebindIntent(intent);
    }

    /**
     * Returning true asks the system to call onRebind when new clients bind later; returning false
     * means onRebind is not called. The choice is delegated to isAllowBind for the given intent.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Logger.verbose(TAG, "onUnbind: intent=%s", intent);
        return ActivityServiceProxy.getInstance().isAllowBind(intent);
    }

    /**
     * Guest0 to Guest63 and Guest200 to Guest250 are empty subclasses, 64 plus 51, which makes 115
     * in total. Each is a distinct class, so each can be declared as its own service component
     * while sharing all of the forwarding above.
     */
    public static class Guest0 extends GuestServiceStub {
    }

    public static class Guest1 extends GuestServiceStub {
    }

    public static class Guest2 extends GuestServiceStub {
    }

    public static class Guest3 extends GuestServiceStub {
    }

    public static class Guest4 extends GuestServiceStub {
    }

    public static class Guest5 extends GuestServiceStub {
    }

    public static class Guest6 extends GuestServiceStub {
    }

    public static class Guest7 extends GuestServiceStub {
    }

    public static class Guest8 extends GuestServiceStub {
    }

    public static class Guest9 extends GuestServiceStub {
    }

    public static class Guest10 extends GuestServiceStub {
    }

    public static class Guest11 extends GuestServiceStub {
    }

    public static class Guest12 extends GuestServiceStub {
    }

    public static class Guest13 extends GuestServiceStub {
    }

    public static class Guest14 extends GuestServiceStub {
    }

    public static class Guest15 extends GuestServiceStub {
    }

    public static class Guest16 extends GuestServiceStub {
    }

    public static class Guest17 extends GuestServiceStub {
    }

    public static class Guest18 extends GuestServiceStub {
    }

    public static class Guest19 extends GuestServiceStub {
    }

    public static class Guest20 extends GuestServiceStub {
    }

    public static class Guest21 extends GuestServiceStub {
    }

    public static class Guest22 extends GuestServiceStub {
    }

    public static class Guest23 extends GuestServiceStub {
    }

    public static class Guest24 extends GuestServiceStub {
    }

    public static class Guest25 extends GuestServiceStub {
    }

    public static class Guest26 extends GuestServiceStub {
    }

    public static class Guest27 extends GuestServiceStub {
    }

    public static class Guest28 extends GuestServiceStub {
    }

    public static class Guest29 extends GuestServiceStub {
    }

    public static class Guest30 extends GuestServiceStub {
    }

    public static class Guest31 extends GuestServiceStub {
    }

    public static class Guest32 extends GuestServiceStub {
    }

    public static class Guest33 extends GuestServiceStub {
    }

    public static class Guest34 extends GuestServiceStub {
    }

    public static class Guest35 extends GuestServiceStub {
    }

    public static class Guest36 extends GuestServiceStub {
    }

    public static class Guest37 extends GuestServiceStub {
    }

    public static class Guest38 extends GuestServiceStub {
    }

    public static class Guest39 extends GuestServiceStub {
    }

    public static class Guest40 extends GuestServiceStub {
    }

    public static class Guest41 extends GuestServiceStub {
    }

    public static class Guest42 extends GuestServiceStub {
    }

    public static class Guest43 extends GuestServiceStub {
    }

    public static class Guest44 extends GuestServiceStub {
    }

    public static class Guest45 extends GuestServiceStub {
    }

    public static class Guest46 extends GuestServiceStub {
    }

    public static class Guest47 extends GuestServiceStub {
    }

    public static class Guest48 extends GuestServiceStub {
    }

    public static class Guest49 extends GuestServiceStub {
    }

    public static class Guest50 extends GuestServiceStub {
    }

    public static class Guest51 extends GuestServiceStub {
    }

    public static class Guest52 extends GuestServiceStub {
    }

    public static class Guest53 extends GuestServiceStub {
    }

    public static class Guest54 extends GuestServiceStub {
    }

    public static class Guest55 extends GuestServiceStub {
    }

    public static class Guest56 extends GuestServiceStub {
    }

    public static class Guest57 extends GuestServiceStub {
    }

    public static class Guest58 extends GuestServiceStub {
    }

    public static class Guest59 extends GuestServiceStub {
    }

    public static class Guest60 extends GuestServiceStub {
    }

    public static class Guest61 extends GuestServiceStub {
    }

    public static class Guest62 extends GuestServiceStub {
    }

    public static class Guest63 extends GuestServiceStub {
    }

    /**
     * Numbering jumps from 63 to 200 here. No code in this class reads the number, since the
     * subclasses add no members, so the gap changes no behaviour.
     */
    public static class Guest200 extends GuestServiceStub {
    }

    public static class Guest201 extends GuestServiceStub {
    }

    public static class Guest202 extends GuestServiceStub {
    }

    public static class Guest203 extends GuestServiceStub {
    }

    public static class Guest204 extends GuestServiceStub {
    }

    public static class Guest205 extends GuestServiceStub {
    }

    public static class Guest206 extends GuestServiceStub {
    }

    public static class Guest207 extends GuestServiceStub {
    }

    public static class Guest208 extends GuestServiceStub {
    }

    public static class Guest209 extends GuestServiceStub {
    }

    public static class Guest210 extends GuestServiceStub {
    }

    public static class Guest211 extends GuestServiceStub {
    }

    public static class Guest212 extends GuestServiceStub {
    }

    public static class Guest213 extends GuestServiceStub {
    }

    public static class Guest214 extends GuestServiceStub {
    }

    public static class Guest215 extends GuestServiceStub {
    }

    public static class Guest216 extends GuestServiceStub {
    }

    public static class Guest217 extends GuestServiceStub {
    }

    public static class Guest218 extends GuestServiceStub {
    }

    public static class Guest219 extends GuestServiceStub {
    }

    public static class Guest220 extends GuestServiceStub {
    }

    public static class Guest221 extends GuestServiceStub {
    }

    public static class Guest222 extends GuestServiceStub {
    }

    public static class Guest223 extends GuestServiceStub {
    }

    public static class Guest224 extends GuestServiceStub {
    }

    public static class Guest225 extends GuestServiceStub {
    }

    public static class Guest226 extends GuestServiceStub {
    }

    public static class Guest227 extends GuestServiceStub {
    }

    public static class Guest228 extends GuestServiceStub {
    }

    public static class Guest229 extends GuestServiceStub {
    }

    public static class Guest230 extends GuestServiceStub {
    }

    public static class Guest231 extends GuestServiceStub {
    }

    public static class Guest232 extends GuestServiceStub {
    }

    public static class Guest233 extends GuestServiceStub {
    }

    public static class Guest234 extends GuestServiceStub {
    }

    public static class Guest235 extends GuestServiceStub {
    }

    public static class Guest236 extends GuestServiceStub {
    }

    public static class Guest237 extends GuestServiceStub {
    }

    public static class Guest238 extends GuestServiceStub {
    }

    public static class Guest239 extends GuestServiceStub {
    }

    public static class Guest240 extends GuestServiceStub {
    }

    public static class Guest241 extends GuestServiceStub {
    }

    public static class Guest242 extends GuestServiceStub {
    }

    public static class Guest243 extends GuestServiceStub {
    }

    public static class Guest244 extends GuestServiceStub {
    }

    public static class Guest245 extends GuestServiceStub {
    }

    public static class Guest246 extends GuestServiceStub {
    }

    public static class Guest247 extends GuestServiceStub {
    }

    public static class Guest248 extends GuestServiceStub {
    }

    public static class Guest249 extends GuestServiceStub {
    }

    /**
     * Last subclass. Another one would be one more empty subclass of GuestServiceStub like those
     * above, with the same callbacks and log tag.
     */
    public static class Guest250 extends GuestServiceStub {
    }

}
