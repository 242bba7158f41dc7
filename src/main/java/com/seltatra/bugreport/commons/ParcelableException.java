package com.seltatra.bugreport.commons;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A throwable that can cross a binder: it keeps the original class name, message, stack trace and
 * cause chain as plain data, so the receiving process needs none of the original classes.
 */
public class ParcelableException extends Exception implements Parcelable {

    private final String className;

    /**
     * Copies t and, recursively, its causes. A null t gives an empty exception.
     */
    public ParcelableException(Throwable t) {
        super(t == null ? null : t.getMessage(),
                (t == null || t.getCause() == null || t.getCause() == t) ? null
                        : new ParcelableException(t.getCause()));
        this.className = t == null ? null : (t instanceof ParcelableException
                ? ((ParcelableException) t).className : t.getClass().getName());
        if (t != null) {
            setStackTrace(t.getStackTrace());
        }
    }

    /**
     * Must mirror writeToParcel: class name, message, stack frames, then an optional cause.
     */
    protected ParcelableException(Parcel in) {
        super(in.readString(), in.readInt() != 0 ? new ParcelableException(in) : null);
        this.className = in.readString();
        int n = in.readInt();
        StackTraceElement[] trace = new StackTraceElement[Math.max(n, 0)];
        for (int i = 0; i < trace.length; i++) {
            trace[i] = new StackTraceElement(in.readString(), in.readString(), in.readString(),
                    in.readInt());
        }
        setStackTrace(trace);
    }

    @Override
    public String toString() {
        String message = getLocalizedMessage();
        return message != null ? className + ": " + message : String.valueOf(className);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The message and the cause come first because the parcel constructor hands them to
        // super() before it reads anything else.
        dest.writeString(getMessage());
        Throwable cause = getCause();
        if (cause instanceof ParcelableException) {
            dest.writeInt(1);
            ((ParcelableException) cause).writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeString(className);
        StackTraceElement[] trace = getStackTrace();
        dest.writeInt(trace.length);
        for (StackTraceElement e : trace) {
            dest.writeString(e.getClassName());
            dest.writeString(e.getMethodName());
            dest.writeString(e.getFileName());
            dest.writeInt(e.getLineNumber());
        }
    }

    public static final Creator<ParcelableException> CREATOR = new Creator<ParcelableException>() {
        @Override
        public ParcelableException createFromParcel(Parcel source) {
            return new ParcelableException(source);
        }

        @Override
        public ParcelableException[] newArray(int size) {
            return new ParcelableException[size];
        }
    };
}
