/*
 * Parcelable with no state: writeToParcel writes nothing and the Parcel constructor reads nothing,
 * so an instance crosses Binder as an empty record that keeps only its type.
 */
package com.seltatra.gaia.remote.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mobile cell shown to the guests in place of the real ones.
 */
public class GCell implements Parcelable {

    public GCell() {
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order, once either side gains a
     * field.
     */
    protected GCell(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<GCell> CREATOR = new Creator<GCell>() {
        @Override
        public GCell createFromParcel(Parcel source) {
            return new GCell(source);
        }

        @Override
        public GCell[] newArray(int size) {
            return new GCell[size];
        }
    };
}
