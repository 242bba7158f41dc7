/*
 * Before the NamedHook decision, it finds an Integer argument with ArrayUtils.lastIndexOfClass. It
 * replaces that argument with getAppUid() when it equals the calling process's own uid, and logs
 * the old and new values.
 */
package com.seltatra.gaia.client.hook;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.ArrayUtils;
import com.seltatra.gaia.helper.utils.Logger;

import java.lang.reflect.Method;

public class UidSwapHook extends NamedHook {

    private static final String TAG = GaiaConstants.getClassTag(UidSwapHook.class);

    public UidSwapHook(String methodName) {
        super(methodName);
    }

    @Override
    public boolean shouldProxy(Object receiver, Method method, Object... params) {
        int uidIndex = ArrayUtils.lastIndexOfClass(params, Integer.class);
        // -1 means no matching argument was found, and then nothing is changed or logged.
        if (uidIndex != -1) {
            int origUid = (int) params[uidIndex];
            // Only the process's own uid is swapped. For example, if myUid() is 10050 and the
            // argument is 10050, it becomes getAppUid(), while 1000 is left as it is.
            if(origUid == android.os.Process.myUid()){
                params[uidIndex] = getAppUid();
            }
            // This logs on every match, whether or not the value changed.
            Logger.i(TAG, "method(%s) with uid(%d) change to uid(%d) (vs %d)", method.getName(), origUid
                    , params[uidIndex], android.os.Process.myUid());
        }

        return super.shouldProxy(receiver, method, params);
    }
}
