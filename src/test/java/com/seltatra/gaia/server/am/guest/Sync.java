package com.seltatra.gaia.server.am.guest;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The sync adapter service of the test guest package; it records the account and extras of each
 * sync it performs.
 */
public class Sync extends Service {
    public static final BlockingQueue<Object[]> performed = new LinkedBlockingQueue<>();

    @Override
    public IBinder onBind(Intent intent) {
        return new AbstractThreadedSyncAdapter(this, false) {
            @Override
            public void onPerformSync(Account account, Bundle extras, String authority,
                                      ContentProviderClient provider, SyncResult syncResult) {
                performed.add(new Object[]{account, extras});
            }
        }.getSyncAdapterBinder();
    }
}
