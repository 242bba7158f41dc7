/*
 * Parcelable carrier for the device identity given to guests. It holds no fields, so writeToParcel
 * writes nothing and the parcel constructor reads nothing. Any added field needs a matching write
 * and read on both sides.
 */
package com.seltatra.gaia.remote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device identity shown to the guests.
 */
public class DeviceInfo implements Parcelable {

    public DeviceInfo() {
    }

    protected DeviceInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
