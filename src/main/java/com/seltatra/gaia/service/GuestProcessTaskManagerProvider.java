/*
 * A ContentProvider used only through call: ".kill_all_old_process" ends the running processes
 * with ":guest" in their name and returns how many, ".ensure_helper_run_1" returns an empty
 * Bundle, and any other method gets null. Its query, insert, update, delete and getType do
 * nothing.
 */
package com.seltatra.gaia.service;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;

import java.util.List;

/**
 * The package's task manager for its guest processes, reached through ProcessControl: a new
 * supervisor has it end the guest processes the former one left, and a call to the 64-bit
 * helper's one keeps the helper's process running.
 */
public class GuestProcessTaskManagerProvider extends ContentProvider {

    private static final String TAG = GaiaConstants.getClassTag(GuestProcessTaskManagerProvider.class);

    @Override
    public boolean onCreate() {
        // True, so the provider is created and call can be served.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (".kill_all_old_process".equals(method)) {
            Bundle result = new Bundle();
            // The caller reads the count under the key "killed".
            result.putInt("killed", killGuestProcesses());
            return result;
        }
        if (".ensure_helper_run_1".equals(method)) {
            // reaching this provider has started its process
            return new Bundle();
        }
        return null;
    }

    private int killGuestProcesses() {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        int killed = 0;
        // No process list means zero killed.
        if (processes == null) {
            return killed;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // A substring match, so ":guest" anywhere in the name counts; the own pid is skipped
            // so the process serving this call never kills itself.
            if (info.processName != null && info.processName.contains(":guest")
                    && info.pid != Process.myPid()) {
                Logger.info(TAG, "kill old guest process %s(%d)", info.processName, info.pid);
                Process.killProcess(info.pid);
                // Counts signals sent, not processes confirmed dead.
                killed++;
            }
        }
        return killed;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
