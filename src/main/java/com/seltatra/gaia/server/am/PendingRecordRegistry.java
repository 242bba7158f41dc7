/*
 * Deduplicates pending-intent requests by value and tracks which binder token each record is bound
 * to, plus the launch details stored per binder. obtainRecord hands out one record and uuid per
 * distinct request. bindUuid then ties that uuid to a token and arranges cleanup when the token's
 * process dies, and removeByBinder drops the same entries on demand. All four maps are guarded by
 * the lock on recordsByKey.
 */
package com.seltatra.gaia.server.am;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps pending intent records, indexed by record, uuid and binder token.
 */
public final class PendingRecordRegistry {

    private static final String TAG = GaiaConstants.getClassTag(PendingRecordRegistry.class);

    /**
     * Keyed by value equality of PendingIntentRecord, so an equal request finds the uuid of the
     * first one.
     */
    private final Map<PendingIntentRecord, String> recordsByKey = new HashMap<>();
    private final Map<String, PendingIntentRecord> recordsByUuid = new HashMap<>();
    private final Map<IBinder, PendingIntentRecord> recordsByBinder = new HashMap<>();
    private final Map<IBinder, PendingIntentRecord.RecordInfo> infosByBinder = new HashMap<>();

    final PendingIntentRecord findByBinder(IBinder binder) {
        synchronized (recordsByKey) {
            return recordsByBinder.get(binder);
        }
    }

    final PendingIntentRecord obtainRecord(
            int userId, int pid, String pkg, String processName,
            int flags,
            Intent[] intents, String[] resolvedTypes,
            int requestCode
    ) {
        synchronized (recordsByKey) {
            PendingIntentRecord target = new PendingIntentRecord(
                    userId, pid, pkg, processName,
                    flags,
                    intents, resolvedTypes,
                    requestCode
            );
            // When an equal record already exists, the fresh one serves only as a lookup key; its
            // own uuid is discarded and the stored record is returned.
            String existUuid = recordsByKey.get(target);
            if (existUuid == null) {
                recordsByKey.put(target, target.getUuid());
                recordsByUuid.put(target.getUuid(), target);
                return target;
            } else {
                return recordsByUuid.get(existUuid);
            }
        }
    }

    final void bindUuid(final String uuid, String callerPackage, final IBinder token) {
        synchronized (recordsByKey) {
            try {
                // Death of the token's process removes the record from every map; a failed
                // linkToDeath is only logged, and binding still proceeds.
                token.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        synchronized (recordsByKey) {
                            // remove may return null if the uuid is already gone; removing a null
                            // key from a HashMap does nothing.
                            PendingIntentRecord record = recordsByUuid.remove(uuid);
                            recordsByKey.remove(record);
                            recordsByBinder.remove(token);
                            infosByBinder.remove(token);
                            Logger.debug(TAG, "remove records of pending uuid=%s", uuid);
                            token.unlinkToDeath(this, 0);
                        }
                    }
                }, 0);
            } catch (RemoteException e) {
                Logger.error(TAG, e);
            }

            // A token rebound to a different uuid drops its old record from the key and uuid maps,
            // so a later equal request gets a new record. Rebinding to the same uuid keeps the old
            // record.
            PendingIntentRecord previous = recordsByBinder.get(token);
            if (previous != null) {
                // in case of old record in same layer, we don't care old, remove it.
                String oldUuid = recordsByKey.get(previous);
                if (oldUuid != null) {
                    if (!uuid.equals(oldUuid)) {
                        recordsByKey.remove(previous);
                        recordsByUuid.remove(oldUuid);
                    }
                }
            }

            PendingIntentRecord target = recordsByUuid.get(uuid);
            if (target != null) {
                target.setCallerPackage(callerPackage);
                target.setToken(token);
                // Replaces any earlier record for the token.
                recordsByBinder.put(token, target);
            } else {
                Logger.error(TAG, "no record found in recordsByUuid, this may never happen!");
            }
        }
    }

    final void removeByBinder(IBinder binder) {
        synchronized (recordsByKey) {
            PendingIntentRecord target = recordsByBinder.remove(binder);
            infosByBinder.remove(binder);
            if (target != null) {
                recordsByKey.remove(target);
                recordsByUuid.remove(target.getUuid());
            }
        }
    }

    /**
     * A second call for the same binder replaces the earlier info.
     */
    final void putInfo(IBinder binder, Intent intent, IBinder resultTo, String resolvedType, int requestCode,
                       int flagsMask, int flagsValues) {
        synchronized (recordsByKey) {
            PendingIntentRecord.RecordInfo result = new PendingIntentRecord.RecordInfo();
            result.intent = intent;
            result.resultTo = resultTo;
            result.resolvedType = resolvedType;
            result.requestCode = requestCode;
            result.flagsMask = flagsMask;
            result.flagsValues = flagsValues;

            infosByBinder.put(binder, result);
        }
    }

    final PendingIntentRecord.RecordInfo getInfo(IBinder binder) {
        synchronized (recordsByKey) {
            return infosByBinder.get(binder);
        }
    }

    final PendingIntentRecord.RecordInfo getInfoByUuid(String uuid) {
        synchronized (recordsByKey) {
            PendingIntentRecord target = recordsByUuid.get(uuid);
            if (target == null) {
                Logger.warn(TAG, "no record found for uuid(%s)", uuid);
                return null;
            }
            // The info is reached through the token set by bindUuid, so it is found only when
            // bindUuid and putInfo used the same binder.
            return infosByBinder.get(target.getToken());
        }
    }
}
