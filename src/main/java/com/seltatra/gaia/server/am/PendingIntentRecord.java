/*
 * Describes one pending-intent request by its creator's user, pid, package, process, flags, last
 * intent, last resolved type and request code, with value equality over those fields. Equal
 * requests hash alike, since hashCode uses the same fields and compares the intent by filter as
 * equals does. The uuid, caller package and token play no part in either.
 */
package com.seltatra.gaia.server.am;

import android.content.Intent;
import android.os.IBinder;

import com.seltatra.gaia.helper.utils.ObjectUtils;

import java.util.UUID;

public class PendingIntentRecord {
    private static final int HASH_PRIME = 37;

    /**
     * Random per instance, so two equal records still have different uuids.
     */
    private String uuid;

    private int userId;
    private int pid;
    private String packageName;
    private String processName;
    private int flags;

    /**
     * Null when the caller passed null or an empty array.
     */
    private Intent[] intents;
    private String[] resolvedTypes;

    private Intent intent;// the lastest intent would be used

    private String resolvedType;// the lastest resolved type would be used

    private int requestCode;

    private int hashCodeCache;

    // biz info
    private String callerPackage;
    /**
     * Set by PendingRecordRegistry.bindUuid; getInfoByUuid looks up launch details through it.
     */
    private IBinder token;


    public PendingIntentRecord(
            int userId, int pid, String pkg, String processName,
            int flags,
            Intent[] intents, String[] resolvedTypes,
           int requestCode) {
        this.uuid = UUID.randomUUID().toString();
        this.userId = userId;
        this.pid = pid;
        this.packageName = pkg;
        this.processName = processName;
        this.flags = flags;
        this.intents = (intents == null || intents.length <= 0) ? null : intents;
        this.resolvedTypes = (resolvedTypes == null || resolvedTypes.length <= 0) ? null : resolvedTypes;

        // Only the last intent and last resolved type take part in equality and hashing; earlier
        // entries of the arrays are kept but ignored there.
        this.intent = this.intents != null ? this.intents[this.intents.length - 1] : null;
        this.resolvedType = this.resolvedTypes != null ? this.resolvedTypes[this.resolvedTypes.length - 1] : null;

        this.requestCode = requestCode;

        // Example: with request code, flags, pid and user all 0 and null names, intent and type,
        // the hash steps through 23, 851, 31487, 1165019 and 43105703 to 1594911011. Int
        // arithmetic wraps on larger inputs.
        int hash = 23;
        hash = HASH_PRIME * hash + this.requestCode;
        hash = HASH_PRIME * hash + this.flags;
        hash = HASH_PRIME * hash + this.pid;
        if (this.processName != null) {
            hash = HASH_PRIME * hash + this.processName.hashCode();
        }
        if (this.intent != null) {
            hash = HASH_PRIME * hash + this.intent.filterHashCode();
        }
        if (this.resolvedType != null) {
            hash = HASH_PRIME * hash + this.resolvedType.hashCode();
        }

        hash = HASH_PRIME * hash + (this.packageName != null ? this.packageName.hashCode() : 0);
        hash = HASH_PRIME * hash + this.userId;
        // Cached once, since none of the hashed fields change after construction; the setters
        // touch only callerPackage and token.
        hashCodeCache = hash;

    }

    public void setCallerPackage(String callerPackage) {
        this.callerPackage = callerPackage;
    }

    public void setToken(IBinder token) {
        this.token = token;
    }

    @Override
    public int hashCode() {
        return hashCodeCache;
    }

    @Override
    public boolean equals(Object otherObj) {
        if (otherObj == null) return false;
        if (!(otherObj instanceof PendingIntentRecord)) return false;
        PendingIntentRecord other = (PendingIntentRecord) otherObj;
        if (this.userId != other.userId) {
            return false;
        }
        if (this.pid != other.pid) {
            return false;
        }
        if (!ObjectUtils.isEqual(packageName, other.packageName)) {
            return false;
        }
        if (!ObjectUtils.isEqual(processName, other.processName)) {
            return false;
        }
        if (this.flags != other.flags) {
            return false;
        }
        // The same reference, including both null, counts as equal; otherwise the intents compare
        // by filterEquals, which ignores extras.
        if (this.intent != other.intent) {
            if (this.intent == null || !this.intent.filterEquals(other.intent)) {
                return false;
            }
        }
        if ( !ObjectUtils.isEqual(this.resolvedType, other.resolvedType)) {
            return false;
        }
        if (this.requestCode != other.requestCode) {
            return false;
        }
        return true;

    }

    public String getUuid() {
        return uuid;
    }

    public int getUserId() {
        return userId;
    }

    public int getPid() {
        return pid;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProcessName() {
        return processName;
    }

    public int getFlags() {
        return flags;
    }

    public Intent[] getIntents() {
        return intents;
    }

    public String[] getResolvedTypes() {
        return resolvedTypes;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getResolvedType() {
        return resolvedType;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getCallerPackage() {
        return callerPackage;
    }

    public IBinder getToken() {
        return token;
    }

    /**
     * Launch details kept per binder by PendingRecordRegistry.putInfo and read back by getInfo and
     * getInfoByUuid.
     */
    public static class RecordInfo {
        public Intent intent;
        public IBinder resultTo;
        public String resolvedType;
        public int requestCode;
        public int flagsMask;
        public int flagsValues;
    }
}
