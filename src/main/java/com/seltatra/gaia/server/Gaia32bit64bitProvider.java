package com.seltatra.gaia.server;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.compat.dialog.ActivityDialogChecker;
import com.seltatra.gaia.helper.compat.dialog.InstallTasks;
import com.seltatra.gaia.helper.compat.dialog.RecentTasksFetcher;
import com.seltatra.gaia.helper.compat.dialog.RunningProcessesFetcher;
import com.seltatra.gaia.helper.compat.dialog.ServiceAuthenticators;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.server.am.BroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The helper provider, present in the host package (PRIMARY_URI) and in the 64-bit helper package
 * (SECONDARY_URI). Each call() method names a task that must run in that package's own process
 * (file work in its data directory, its receivers, its running processes); the task fills the
 * result Bundle that call() returns.
 */
public class Gaia32bit64bitProvider extends ContentProvider {

    private static final String TAG = GaiaConstants.getClassTag(Gaia32bit64bitProvider.class);

    private static final String AUTHORITY_SUFFIX = "._gaia_32bit_64bit_provider";

    public static final Uri PRIMARY_URI = Uri.parse("content://" + GaiaConstants.PACKAGE_NAME + AUTHORITY_SUFFIX);
    public static final Uri SECONDARY_URI = Uri.parse("content://" + GaiaConstants.PACKAGE_NAME_64 + AUTHORITY_SUFFIX);

    /**
     * A task run by call(): reads the caller's extras from client and writes its answer into
     * result.
     */
    public interface CallHandler {
        void handle(Bundle client, Bundle result);
    }

    private static final Map<String, CallHandler> HANDLERS = new HashMap<>();

    static {
        HANDLERS.put("md_install2EnsureTargetPath", new InstallTasks.InstallDirEnsurer());
        HANDLERS.put("md_install2ExtDex", new InstallTasks.ExtDexExtractor());
        HANDLERS.put("md_install2CopyLibs", new InstallTasks.NativeLibCopier());
        HANDLERS.put("md_install2CopyFiles", new InstallTasks.PackageFileCopier());
        HANDLERS.put("md_install2Oat", new InstallTasks.DexOptimizer());
        HANDLERS.put("md_install2PrepareUserDirs", new InstallTasks.UserDirPreparer());
        HANDLERS.put("md_targetApiUpgrade2CopyFiles", new InstallTasks.AbiFileCopier());
        HANDLERS.put("md_broradcast", new BroadcastManager.BroadcastProvider());
        HANDLERS.put("md_getRunningAppProcess", new RunningProcessesFetcher());
        HANDLERS.put("md_getRecentTasks", new RecentTasksFetcher());
        HANDLERS.put("md_checkActivityDialog", new ActivityDialogChecker());
        HANDLERS.put("md_parseAuthenticator", new ServiceAuthenticators.AuthenticatorParser());
    }

    private static Gaia32bit64bitProvider sInstance;

    /**
     * The provider of this process, once it is created.
     */
    public static Gaia32bit64bitProvider get() {
        return sInstance;
    }

    public ActivityManager getActivityManager() {
        return (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public boolean onCreate() {
        sInstance = this;
        return true;
    }

    /**
     * An unknown method gives null. The extras are handed to the task as they came, null
     * included.
     */
    @Override
    public Bundle call(@NonNull String method, String arg, Bundle extras) {
        CallHandler handler = HANDLERS.get(method);
        if (handler == null) {
            Logger.warn(TAG, "unknown method: %s", method);
            return null;
        }
        Bundle result = new Bundle();
        handler.handle(extras, result);
        return result;
    }

    //////////////////// the ContentProvider methods below are not used /////////////////

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
