/*
 * Collects running app processes from both the primary and the secondary provider. On the provider
 * side, handle returns that provider's activity manager's running processes as a Parcelable array
 * under 'rd_common'. getAllRunningProcesses calls 'md_getRunningAppProcess' with no extras on
 * PRIMARY_URI and then SECONDARY_URI, converts each reply and appends the secondary list after the
 * primary one. A thrown call, a null reply or an absent array yields an empty list for that side.
 */
package com.seltatra.gaia.helper.compat.dialog;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.server.Gaia32bit64bitProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RunningProcessesFetcher implements Gaia32bit64bitProvider.CallHandler {

    private static final String TAG = GaiaConstants.getClassTag(RunningProcessesFetcher.class);

    @Override
    public void handle(Bundle client, Bundle result) {
        List<ActivityManager.RunningAppProcessInfo> processes = Gaia32bit64bitProvider.get().getActivityManager().getRunningAppProcesses();
        // A null list leaves result empty; callers then read no array and fall back to an empty
        // list.
        if (processes == null)
            return;

        result.putParcelableArray("rd_common", processes.toArray(new ActivityManager.RunningAppProcessInfo[processes.size()]));
    }

    private static List<ActivityManager.RunningAppProcessInfo> queryPrimaryRunningProcesses() {
        return queryRunningProcesses(Gaia32bit64bitProvider.PRIMARY_URI);
    }

    private static List<ActivityManager.RunningAppProcessInfo> querySecondaryRunningProcesses() {
        return queryRunningProcesses(Gaia32bit64bitProvider.SECONDARY_URI);
    }

    private static List<ActivityManager.RunningAppProcessInfo> queryRunningProcesses(Uri uriHandler) {
        Context context = ClientContext.get().getContext();

        Bundle result = null;
        try {
            result = context.getContentResolver().call(uriHandler, "md_getRunningAppProcess", null, null);
        } catch (Throwable e) {
            // log and fall back to an empty list
            Logger.warn(TAG, "getRunningAppProcessesCommon failed with uri: %s", uriHandler);
        }
        if (result == null)
            return new ArrayList<>();

        Parcelable[] ps = result.getParcelableArray("rd_common");
        if (ps == null)
            return new ArrayList<>();

        // The typed copy turns the Parcelable[] into a RunningAppProcessInfo[], which
        // Arrays.asList wraps in a fixed-size list.
        return Arrays.asList(Arrays.copyOf(ps, ps.length, ActivityManager.RunningAppProcessInfo[].class));
    }

    public static List<ActivityManager.RunningAppProcessInfo> getAllRunningProcesses() {
        List<ActivityManager.RunningAppProcessInfo> primaryProcesses = queryPrimaryRunningProcesses();
        List<ActivityManager.RunningAppProcessInfo> secondaryProcesses = querySecondaryRunningProcesses();
        Logger.info(TAG, "merge result with %d and %d", primaryProcesses.size(), secondaryProcesses.size());
        // Sized for both lists; the result is a new modifiable list, and duplicates across the two
        // sides are kept.
        ArrayList<ActivityManager.RunningAppProcessInfo> ret = new ArrayList<>(primaryProcesses.size() + secondaryProcesses.size());
        ret.addAll(primaryProcesses);
        ret.addAll(secondaryProcesses);
        return ret;
    }

}
