/*
 * Parcelable description of an installed guest package: its paths, split code paths, app id, a
 * template ApplicationInfo and the users it is installed for. All seven fields are written by
 * writeToParcel and read back in the same order. getApplicationInfo turns the template into a
 * per-user copy using GaiaUserHandle for the uid and AppPathProvider for the data directory.
 */
package com.seltatra.gaia.remote;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.seltatra.gaia.os.AppPathProvider;
import com.seltatra.gaia.os.GaiaUserHandle;

import java.util.Arrays;

/**
 * An installed guest package as its clients see it.
 */
public class GuestAppInfo implements Parcelable {
    public String packageName;
    public String apkPath;
    public String libPath;
    public String[] splitCodePaths;
    public int appId;
    private ApplicationInfo applicationInfo;
    private int[] installedUsers;

    public GuestAppInfo(String packageName, String apkPath, String libPath, String[] splitCodePaths,
                        int appId, ApplicationInfo applicationInfo, int[] installedUsers) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.libPath = libPath;
        this.splitCodePaths = splitCodePaths;
        this.appId = appId;
        this.applicationInfo = applicationInfo;
        this.installedUsers = installedUsers;
    }

    protected GuestAppInfo(Parcel in) {
        packageName = in.readString();
        apkPath = in.readString();
        libPath = in.readString();
        // createStringArray and createIntArray pair with writeStringArray and writeIntArray, and a
        // null array comes back as null.
        splitCodePaths = in.createStringArray();
        appId = in.readInt();
        applicationInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
        installedUsers = in.createIntArray();
    }

    /**
     * The package's application info as it runs for the given user: its uid and data directory
     * are that user's. Loading its label or icon reads them from the guest's apk.
     */
    public ApplicationInfo getApplicationInfo(int userId) {
        // A package without a stored template yields null, so callers must check for it.
        if (applicationInfo == null) {
            return null;
        }
        // The copy constructor gives each caller its own instance, so changing uid and dataDir
        // never alters the shared template.
        ApplicationInfo info = new ApplicationInfo(applicationInfo);
        // The virtual uid combines user and app id. For example, user 2 with app id 10005 gives 2
        // * 100000 + 10005 = 210005.
        info.uid = GaiaUserHandle.getVuid(userId, appId);
        // Points at that user's private data folder, for example gaia/data/user/2/<pkg> under the
        // host package's data directory.
        info.dataDir = AppPathProvider.getUserDataDir(userId, packageName).getPath();
        return info;
    }

    /**
     * The users the package is installed for, in ascending order.
     */
    public int[] getInstalledUsers() {
        // Returns the stored array itself, so changes made by a caller show up in this object.
        return installedUsers;
    }

    @Override
    public String toString() {
        return "(" + packageName + ", apk:" + apkPath + ", users:" + Arrays.toString(installedUsers) + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(apkPath);
        dest.writeString(libPath);
        dest.writeStringArray(splitCodePaths);
        dest.writeInt(appId);
        // The template may be null. writeParcelable marks that, and readParcelable returns null on
        // the other side.
        dest.writeParcelable(applicationInfo, flags);
        dest.writeIntArray(installedUsers);
    }

    public static final Creator<GuestAppInfo> CREATOR = new Creator<GuestAppInfo>() {
        @Override
        public GuestAppInfo createFromParcel(Parcel source) {
            return new GuestAppInfo(source);
        }

        @Override
        public GuestAppInfo[] newArray(int size) {
            return new GuestAppInfo[size];
        }
    };
}
