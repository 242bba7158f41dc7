/*
 * Parcelable record pairing a package name with its launcher badge count. The parcel constructor
 * and writeToParcel carry both fields in the same order.
 */
package com.seltatra.gaia.remote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The badge count a guest package shows on its launcher icon.
 */
public class BadgerInfo implements Parcelable {
    public String packageName;
    public int badgerCount;

    /**
     * Fields start as null and 0 until the caller sets them.
     */
    public BadgerInfo() {
    }

    protected BadgerInfo(Parcel in) {
        // Must read in the order writeToParcel writes: the name string first, then the count.
        // Changing only one side breaks unparceling.
        packageName = in.readString();
        badgerCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeInt(badgerCount);
    }

    public static final Creator<BadgerInfo> CREATOR = new Creator<BadgerInfo>() {
        @Override
        public BadgerInfo createFromParcel(Parcel source) {
            return new BadgerInfo(source);
        }

        @Override
        public BadgerInfo[] newArray(int size) {
            return new BadgerInfo[size];
        }
    };
}
