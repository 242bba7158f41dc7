package com.seltatra.gaia.remote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress of one install, from 0 to 1. Within a step the progress moves on with the clock, from
 * the step's start towards its end over the time the step is expected to take, so a copy read
 * once in another process keeps advancing too.
 */
public class GInstallProgress implements Parcelable {
    private String pkgName;
    private float begin;
    private float end;
    private long startTime;
    private long duration;

    public GInstallProgress() {
    }

    protected GInstallProgress(Parcel in) {
        pkgName = in.readString();
        begin = in.readFloat();
        end = in.readFloat();
        startTime = in.readLong();
        duration = in.readLong();
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * Starts a step that goes from begin to end in about duration milliseconds; with duration 0
     * the progress stays at begin until setProgress moves it.
     */
    public void setProgresses(float begin, float end, long duration) {
        this.begin = begin;
        this.end = end;
        this.duration = duration;
        this.startTime = System.currentTimeMillis();
    }

    public void setProgress(float progress) {
        setProgresses(progress, end, duration);
    }

    public float getProgress() {
        if (duration <= 0) {
            return begin;
        }
        float done = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) duration);
        return begin + (end - begin) * done;
    }

    @Override
    public String toString() {
        return "(" + pkgName + ": " + getProgress() + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeFloat(begin);
        dest.writeFloat(end);
        dest.writeLong(startTime);
        dest.writeLong(duration);
    }

    public static final Creator<GInstallProgress> CREATOR = new Creator<GInstallProgress>() {
        @Override
        public GInstallProgress createFromParcel(Parcel source) {
            return new GInstallProgress(source);
        }

        @Override
        public GInstallProgress[] newArray(int size) {
            return new GInstallProgress[size];
        }
    };
}
