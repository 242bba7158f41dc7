package com.seltatra.gaia.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.compat.BundleCompat;

/**
 * The guest service a stub service of the host stands for. The supervisor writes it into the
 * intent that starts or binds the stub service of the guest's process; the stub reads it back.
 */
public class StubServiceRecord {
    private static final String RECORD_KEY = "_GAIA|_stub_service_";

    /** The guest's service. */
    public ComponentName component;
    public int userId;
    /** The supervisor's token of the service, which the stub hands out when bound. */
    public IBinder binder;

    public StubServiceRecord(ComponentName component, int userId, IBinder binder) {
        this.component = component;
        this.userId = userId;
        this.binder = binder;
    }

    /**
     * The stub service of the process with this vpid, carrying the record.
     */
    public Intent toIntent(int vpid) {
        Intent intent = new Intent();
        intent.setComponent(GaiaConstants.getGuestServiceComponent(vpid));
        Bundle record = new Bundle();
        record.putParcelable(GaiaConstants.IntentExtras.COMPONENT_NAME_KEY, component);
        record.putInt(GaiaConstants.IntentExtras.USER_ID_KEY, userId);
        BundleCompat.putBinder(record, GaiaConstants.IntentExtras.TOKEN_KEY, binder);
        intent.putExtra(RECORD_KEY, record);
        return intent;
    }

    /**
     * An intent without a record gives a record with nothing set.
     */
    public static StubServiceRecord fromIntent(Intent intent) {
        Bundle record = intent != null ? intent.getBundleExtra(RECORD_KEY) : null;
        if (record == null) {
            return new StubServiceRecord(null, 0, null);
        }
        record.setClassLoader(ComponentName.class.getClassLoader());
        return new StubServiceRecord(
                (ComponentName) record.getParcelable(GaiaConstants.IntentExtras.COMPONENT_NAME_KEY),
                record.getInt(GaiaConstants.IntentExtras.USER_ID_KEY),
                BundleCompat.getBinder(record, GaiaConstants.IntentExtras.TOKEN_KEY));
    }

    /**
     * The stub service of the current process.
     */
    public static Intent hostServiceIntent() {
        Intent intent = new Intent();
        intent.setComponent(GaiaConstants.getGuestServiceComponent(ClientContext.get().getVpid()));
        return intent;
    }
}
