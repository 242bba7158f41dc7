/*
 * Reports the outcome of an install: whether it succeeded, whether it was an update, the package
 * name and an error message. It is Parcelable, writing the two flags as bytes followed by the two
 * strings, and reads them back in the same order.
 */
package com.seltatra.gaia.remote;

import android.os.Parcel;
import android.os.Parcelable;

public class InstallResult implements Parcelable
{
    public boolean success;
    public boolean update;
    public String packageName;
    public String error;

    public InstallResult()
    {
    }

    /**
     * Builds a failed result; success and update stay false and packageName stays null, so only
     * the message is set.
     */
    public static InstallResult makeFailure(String msg)
    {
        InstallResult result = new InstallResult();
        result.error = msg;
        return result;
    }

    protected InstallResult(Parcel parcel)
    {
        // Any nonzero byte counts as true, matching the 1 or 0 written in writeToParcel.
        this.success = parcel.readByte() != 0;
        this.update = parcel.readByte() != 0;
        this.packageName = parcel.readString();
        this.error = parcel.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte((byte) (this.success ? 1 : 0));
        dest.writeByte((byte) (this.update ? 1 : 0));
        dest.writeString(this.packageName);
        dest.writeString(this.error);
    }

    public static final Creator<InstallResult> CREATOR = new Creator<InstallResult>()
    {
        @Override
        public InstallResult createFromParcel(Parcel source)
        {
            return parseInstallResult(source);
        }

        @Override
        public InstallResult[] newArray(int size)
        {
            return newInstallResultArray(size);
        }

        public InstallResult parseInstallResult(Parcel source)
        {
            return new InstallResult(source);
        }

        public InstallResult[] newInstallResultArray(int size)
        {
            return new InstallResult[size];
        }
    };
}
