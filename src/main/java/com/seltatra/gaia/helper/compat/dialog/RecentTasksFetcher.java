/*
 * Serves and gathers recent-task lists across the primary and secondary providers. On the provider
 * side, handle reads maxNum and flags from the request, asks that provider's activity manager and
 * returns the tasks as a Parcelable array under 'rd_common'. On the caller side, getAllRecentTasks
 * sends 'md_getRecentTasks' with the same keys to PRIMARY_URI and then SECONDARY_URI, turns each
 * reply back into a list and concatenates them, primary first. Any failed call or missing array
 * becomes an empty list, so the other provider's tasks are still returned when one side is
 * unreachable.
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

/**
 * Returns the recent tasks of this process, and merges the recent tasks
 * queried from the primary and the secondary provider.
 */
public class RecentTasksFetcher implements Gaia32bit64bitProvider.CallHandler {

    private static final String MAX_NUM_KEY = "maxNum";
    private static final String FLAGS_KEY = "flags";
    private static final String TAG = GaiaConstants.getClassTag(RecentTasksFetcher.class);

    @Override
    public void handle(Bundle client, Bundle result) {
        // Missing keys default to 0 for both values.
        int maxNum = client.getInt(MAX_NUM_KEY, 0);
        int flags = client.getInt(FLAGS_KEY, 0);

        List<ActivityManager.RecentTaskInfo> tasks = Gaia32bit64bitProvider.get().getActivityManager().getRecentTasks(maxNum, flags);
        // When there are no tasks nothing is put into result, and the querying side turns that
        // into an empty list.
        if (tasks == null)
            return;

        result.putParcelableArray("rd_common", tasks.toArray(new ActivityManager.RecentTaskInfo[tasks.size()]));
    }

    private static List<ActivityManager.RecentTaskInfo> queryPrimaryRecentTasks(int maxNum, int flags) {
        return queryRecentTasks(Gaia32bit64bitProvider.PRIMARY_URI, maxNum, flags);
    }

    private static List<ActivityManager.RecentTaskInfo> querySecondaryRecentTasks(int maxNum, int flags) {
        return queryRecentTasks(Gaia32bit64bitProvider.SECONDARY_URI, maxNum, flags);
    }

    private static List<ActivityManager.RecentTaskInfo> queryRecentTasks(Uri uriHandler, int maxNum, int flags) {
        Context context = ClientContext.get().getContext();
        Bundle bundle = new Bundle();
        bundle.putInt(MAX_NUM_KEY, maxNum);
        bundle.putInt(FLAGS_KEY, flags);

        Bundle result = null;
        try {
            result = context.getContentResolver().call(uriHandler, "md_getRecentTasks", null, bundle);
        } catch (Throwable e) {
            // log and fall back to an empty list
            Logger.warn(TAG, "getRecentTasksCommon failed with uri: %s", uriHandler);
        }
        if (result == null)
            return new ArrayList<>();

        Parcelable[] ts = result.getParcelableArray("rd_common");
        if (ts == null)
            return new ArrayList<>();

        // copyOf with an array class converts the Parcelable[] into a RecentTaskInfo[];
        // Arrays.asList then gives a fixed-size list view of it.
        return Arrays.asList(Arrays.copyOf(ts, ts.length, ActivityManager.RecentTaskInfo[].class));
    }

    public static List<ActivityManager.RecentTaskInfo> getAllRecentTasks(int maxNum, int flags) {
        List<ActivityManager.RecentTaskInfo> primaryTasks = queryPrimaryRecentTasks(maxNum, flags);
        List<ActivityManager.RecentTaskInfo> secondaryTasks = querySecondaryRecentTasks(maxNum, flags);
        Logger.info(TAG, "merge result with %d and %d", primaryTasks.size(), secondaryTasks.size());
        // Copying into a new ArrayList makes the merged list modifiable. Entries from the two
        // sides are not deduplicated.
        ArrayList<ActivityManager.RecentTaskInfo> ret = new ArrayList<>(primaryTasks.size() + secondaryTasks.size());
        ret.addAll(primaryTasks);
        ret.addAll(secondaryTasks);
        return ret;
    }

}
