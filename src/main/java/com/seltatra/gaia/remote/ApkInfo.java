/*
 * Describes an APK by display name, package name, file path, optional icon and whether it is
 * split, and makes it Parcelable so it can be passed across processes. writeToParcel and the
 * Parcel constructor must keep the same field order, and CREATOR routes unparceling through that
 * constructor.
 */
package com.seltatra.gaia.remote;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ApkInfo implements Parcelable
{
    public String name;
    public String packageName;
    public String apkPath;
    /**
     * Stays null unless set after construction; toString then reports -1 for both width and
     * height.
     */
    public Bitmap icon = null;
    public boolean splitApk = false;

    /**
     * Reads fields in exactly the order writeToParcel writes them; only an int of 1 reads back as
     * a split APK.
     */
    protected ApkInfo(Parcel parcel)
    {
        this.name = parcel.readString();
        this.packageName = parcel.readString();
        this.apkPath = parcel.readString();
        this.icon = parcel.readParcelable(Bitmap.class.getClassLoader());
        this.splitApk = parcel.readInt() == 1;
    }

    public ApkInfo(String name, String packageName, String apkPath)
    {
        this.name = name;
        this.packageName = packageName;
        this.apkPath = apkPath;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.name);
        dest.writeString(this.packageName);
        dest.writeString(this.apkPath);
        // A null icon is written as null and read back as null.
        dest.writeParcelable(this.icon, 0);
        dest.writeInt(this.splitApk ? 1 : 0);
    }

    @Override
    public String toString()
    {
        return new StringBuilder().append("(")
                .append("name:").append(name)
                .append(", pkgName:").append(packageName)
                .append(", apkPath:").append(apkPath)
                .append(", icon.width:").append(icon != null ? icon.getWidth() : -1)
                .append(", icon.height:").append(icon != null ? icon.getHeight() : -1)
                .append(", splitApk:").append(splitApk)
                .append(")").toString();
    }

    /**
     * createFromParcel and newArray delegate to helpers that build from the Parcel constructor or
     * allocate an array of nulls.
     */
    public static final Creator<ApkInfo> CREATOR = new Creator<ApkInfo>()
    {
        @Override
        public ApkInfo createFromParcel(Parcel source)
        {
            return parseApkInfo(source);
        }

        @Override
        public ApkInfo[] newArray(int size)
        {
            return newApkInfoArray(size);
        }

        public ApkInfo parseApkInfo(Parcel source)
        {
            return new ApkInfo(source);
        }

        public ApkInfo[] newApkInfoArray(int size)
        {
            return new ApkInfo[size];
        }
    };
}
