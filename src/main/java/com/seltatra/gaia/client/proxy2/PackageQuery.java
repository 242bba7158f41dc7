/*
 * Gives guest code one shared way into the supervisor's package service. The singleton holds a
 * ServiceProvider, which fetches the service binder through the registry on first use and fetches
 * it again after it dies. Each query passes its arguments unchanged to that interface, including
 * the virtual user id, so which user's view is returned depends only on the caller's userId.
 */
package com.seltatra.gaia.client.proxy2;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.server.pm.IGaiaPackageManager;

import java.util.List;

/**
 * Asks the supervisor's "package" service what the guest packages declare, as one virtual user
 * sees them. On RemoteException each call returns ClientContext.onRemoteException's result, null.
 */
public class PackageQuery {

    /**
     * The flags the hooks resolve components with.
     */
    public static final int QUERY_FLAGS = PackageManager.GET_META_DATA;

    /**
     * Built eagerly at class load without any IPC, because the ServiceProvider constructor only
     * stores its three arguments until get is first called.
     */
    private static final PackageQuery INSTANCE = new PackageQuery();

    public static PackageQuery getInstance() {
        return INSTANCE;
    }

    private final ServiceProvider<IGaiaPackageManager> serviceFetcher;

    private PackageQuery() {
        serviceFetcher = new ServiceProvider<>("package", IGaiaPackageManager.class, IGaiaPackageManager.Stub::asInterface);
    }

    /**
     * Every query calls this again. ServiceProvider.get is synchronized and checks isBinderAlive,
     * so a restarted supervisor is picked up on the next query with no reset needed here.
     */
    public IGaiaPackageManager getService() {
        return serviceFetcher.get();
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        try {
            return getService().getApplicationInfo(packageName, flags, userId);
        } catch (RemoteException e) {
            // onRemoteException is generic, so the same call fits each return type in this class,
            // whether ApplicationInfo, List, ResolveInfo or ProviderInfo.
            return ClientContext.onRemoteException(e);
        }
    }

    public List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags, int userId) {
        try {
            return getService().queryIntentActivities(intent, resolvedType, flags, userId);
        } catch (RemoteException e) {
            return ClientContext.onRemoteException(e);
        }
    }

    public ResolveInfo resolveActivity(Intent intent, String resolvedType, int flags, int userId) {
        try {
            return getService().resolveActivity(intent, resolvedType, flags, userId);
        } catch (RemoteException e) {
            return ClientContext.onRemoteException(e);
        }
    }

    public ResolveInfo resolveService(Intent intent, String resolvedType, int flags, int userId) {
        try {
            return getService().resolveService(intent, resolvedType, flags, userId);
        } catch (RemoteException e) {
            return ClientContext.onRemoteException(e);
        }
    }

    public ProviderInfo resolveContentProvider(String authority, int flags, int userId) {
        try {
            return getService().resolveContentProvider(authority, flags, userId);
        } catch (RemoteException e) {
            return ClientContext.onRemoteException(e);
        }
    }
}
