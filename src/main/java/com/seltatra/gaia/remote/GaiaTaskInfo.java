/*
 * Parcelable snapshot of a task: its id, the intent that started it, and its base and top
 * activities. The four fields travel through writeToParcel and are rebuilt in the same order by
 * the parcel constructor through CREATOR.
 */
package com.seltatra.gaia.remote;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a guest may learn about one of its tasks.
 */
public class GaiaTaskInfo implements Parcelable {
    public int taskId;
    public Intent baseIntent;
    public ComponentName baseActivity;
    public ComponentName topActivity;

    public GaiaTaskInfo(int taskId, Intent baseIntent, ComponentName baseActivity, ComponentName topActivity) {
        this.taskId = taskId;
        this.baseIntent = baseIntent;
        this.baseActivity = baseActivity;
        this.topActivity = topActivity;
    }

    protected GaiaTaskInfo(Parcel in) {
        taskId = in.readInt();
        // Each nested parcelable is read with its own class's loader, in the exact order
        // writeToParcel writes them.
        baseIntent = in.readParcelable(Intent.class.getClassLoader());
        baseActivity = in.readParcelable(ComponentName.class.getClassLoader());
        topActivity = in.readParcelable(ComponentName.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(taskId);
        // writeParcelable records the class name with each value and accepts null, so any of the
        // three objects may be absent. The matching readParcelable then returns null.
        dest.writeParcelable(baseIntent, flags);
        dest.writeParcelable(baseActivity, flags);
        dest.writeParcelable(topActivity, flags);
    }

    public static final Creator<GaiaTaskInfo> CREATOR = new Creator<GaiaTaskInfo>() {
        @Override
        public GaiaTaskInfo createFromParcel(Parcel source) {
            return new GaiaTaskInfo(source);
        }

        @Override
        public GaiaTaskInfo[] newArray(int size) {
            return new GaiaTaskInfo[size];
        }
    };
}
