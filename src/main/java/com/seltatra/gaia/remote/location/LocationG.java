/*
 * Parcelable with no state: nothing is written to or read from the Parcel, so an instance crosses
 * Binder as an empty record and only its type survives the trip.
 */
package com.seltatra.gaia.remote.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A location shown to the guests in place of the real one.
 */
public class LocationG implements Parcelable {

    public LocationG() {
    }

    /**
     * Reads nothing, the mirror of writeToParcel; a field added later has to be written and read
     * in the same position on both sides.
     */
    protected LocationG(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<LocationG> CREATOR = new Creator<LocationG>() {
        @Override
        public LocationG createFromParcel(Parcel source) {
            return new LocationG(source);
        }

        @Override
        public LocationG[] newArray(int size) {
            return new LocationG[size];
        }
    };
}
