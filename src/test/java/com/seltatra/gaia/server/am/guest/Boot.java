package com.seltatra.gaia.server.am.guest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The static receiver of the test guest package; the guest's class loader finds it on the test
 * class path.
 */
public class Boot extends BroadcastReceiver {
    public static final List<Intent> received = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }
}
