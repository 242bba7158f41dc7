/*
 * Generic Parcelable wrapper that sends a whole list over Binder as one parcel. writeToParcel
 * writes it with writeList, and the parcel constructor rebuilds it into a new ArrayList through
 * CREATOR.
 */
package com.seltatra.gaia.os;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that travels over Binder in one piece.
 */
public class ParceledListSliceG<T> implements Parcelable {
    private final List<T> list;

    public ParceledListSliceG(List<T> list) {
        // The given list is kept by reference, so getList returns that same object on the sending
        // side.
        this.list = list;
    }

    @SuppressWarnings("unchecked")
    protected ParceledListSliceG(Parcel in) {
        list = new ArrayList<>();
        // Elements are appended in written order. Parcelable elements are resolved with this
        // class's loader, so their types must be visible to it.
        in.readList(list, ParceledListSliceG.class.getClassLoader());
    }

    public List<T> getList() {
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay paired with readList in the parcel constructor, or the receiving side will
        // misread the data.
        dest.writeList(list);
    }

    public static final Creator<ParceledListSliceG> CREATOR = new Creator<ParceledListSliceG>() {
        @Override
        public ParceledListSliceG createFromParcel(Parcel source) {
            return new ParceledListSliceG(source);
        }

        @Override
        public ParceledListSliceG[] newArray(int size) {
            return new ParceledListSliceG[size];
        }
    };
}
