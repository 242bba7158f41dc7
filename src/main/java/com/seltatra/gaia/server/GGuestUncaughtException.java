/*
 * Parcelable record of one uncaught exception in a guest process: its pid, whether it was thrown
 * on the main thread, the process and package names, and the exception. The fields are written and
 * read back one by one in a single fixed order.
 */
package com.seltatra.gaia.server;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltatra.bugreport.commons.ParcelableException;

/**
 * An uncaught exception of a guest process, as sent to the "guest_crash" service. The exception
 * travels as a {@link ParcelableException}, so the supervisor needs none of the guest's classes to
 * read it.
 */
public class GGuestUncaughtException implements Parcelable {

    public final int pid;
    public final boolean mainThread;
    public final String processName;
    public final String packageName;
    public final ParcelableException exception;

    public GGuestUncaughtException(int pid, boolean mainThread, String processName,
                                   String packageName, Exception exception) {
        this.pid = pid;
        this.mainThread = mainThread;
        this.processName = processName;
        this.packageName = packageName;
        // The exception is wrapped at construction, so the field is never null in an instance
        // built here, and writeToParcel can write it with no null flag.
        this.exception = new ParcelableException(exception);
    }

    /**
     * Must mirror writeToParcel.
     */
    protected GGuestUncaughtException(Parcel in) {
        this.pid = in.readInt();
        // The boolean crosses as one byte, 1 or 0; any nonzero byte reads as true.
        this.mainThread = in.readByte() != 0;
        this.processName = in.readString();
        this.packageName = in.readString();
        this.exception = ParcelableException.CREATOR.createFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
        dest.writeByte((byte) (mainThread ? 1 : 0));
        dest.writeString(processName);
        dest.writeString(packageName);
        // Written last and read last, with no presence flag, so a reader must always find an
        // exception at this point.
        exception.writeToParcel(dest, flags);
    }

    public static final Creator<GGuestUncaughtException> CREATOR = new Creator<GGuestUncaughtException>() {
        @Override
        public GGuestUncaughtException createFromParcel(Parcel source) {
            return new GGuestUncaughtException(source);
        }

        @Override
        public GGuestUncaughtException[] newArray(int size) {
            return new GGuestUncaughtException[size];
        }
    };
}
