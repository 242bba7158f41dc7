package com.seltatra.gaia.server.pm;

import android.util.SparseArray;

import com.seltatra.gaia.helper.collection.IntList;
import com.seltatra.gaia.remote.GuestAppInfo;

/**
 * How a guest package is installed: where its files are, its ABIs, its app id, and its state for
 * each virtual user. PackageWatcher saves and loads it.
 */
public class PackageSettingG {
    public String packageName;
    public String apkPath;
    public String libPath;
    public String primaryAbi;
    public String secondaryAbi;
    public String runningAbi;
    public String[] supportedAbis;
    public String[] splitCodePaths;
    public String[] dexFilePaths;
    public long firstInstallTime;
    public long lastUpdateTime;
    /**
     * The package runs from the host's installed files, which are neither copied nor compiled.
     */
    public boolean dependSystem;
    public boolean useSystemApk;
    public boolean useSystemOat;
    public boolean hasDexExt;
    public int appId;

    /**
     * A user's state is kept from the first time it is set, so a user the package was removed
     * for still has an entry, with installed false.
     */
    private final SparseArray<UserState> userStates = new SparseArray<>();

    public static class UserState {
        public boolean launched;
        public boolean hidden;
        public boolean installed;
    }

    public void setUserState(int userId, boolean launched, boolean hidden, boolean installed) {
        UserState state = modifyUserState(userId);
        state.launched = launched;
        state.hidden = hidden;
        state.installed = installed;
    }

    /**
     * A user without an entry reads as all false.
     */
    public UserState readUserState(int userId) {
        UserState state = userStates.get(userId);
        return state != null ? state : new UserState();
    }

    private UserState modifyUserState(int userId) {
        UserState state = userStates.get(userId);
        if (state == null) {
            state = new UserState();
            userStates.put(userId, state);
        }
        return state;
    }

    int[] getUserIds() {
        int[] ids = new int[userStates.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = userStates.keyAt(i);
        }
        return ids;
    }

    public boolean isInstalled(int userId) {
        return readUserState(userId).installed;
    }

    public void setInstalled(int userId, boolean installed) {
        modifyUserState(userId).installed = installed;
    }

    public boolean isHidden(int userId) {
        return readUserState(userId).hidden;
    }

    public void setHidden(int userId, boolean hidden) {
        modifyUserState(userId).hidden = hidden;
    }

    public boolean isLaunched(int userId) {
        return readUserState(userId).launched;
    }

    /**
     * The package as its clients see it, with the users it is installed for.
     */
    public GuestAppInfo getAppInfo() {
        IntList users = new IntList(userStates.size());
        for (int i = 0; i < userStates.size(); i++) {
            if (userStates.valueAt(i).installed) {
                users.add(userStates.keyAt(i));
            }
        }
        PackageG pkg = PackageRegistry.getInstance().getPackage(packageName);
        return new GuestAppInfo(packageName, apkPath, libPath, splitCodePaths, appId,
                pkg != null ? pkg.applicationInfo : null, users.toArray());
    }

    @Override
    public String toString() {
        return "(" + packageName + ", apk:" + apkPath + ", appId:" + appId + ")";
    }
}
