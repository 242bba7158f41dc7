package com.seltatra.gaia.client.stub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.GaiaConstants.IntentExtras;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.utils.Logger;

/**
 * To Act as original {@link android.app.PendingIntent#getService(Context, int, Intent, int)} path.
 * This Service is in pipe-service type. It will always be stopped after
 * {@link GuestPendingServiceProxy#onStartCommand(Intent, int, int)} complete.
 * Return value is always {@link Service#START_NOT_STICKY}.
 */
public class GuestPendingServiceProxy extends Service {
    private static final String TAG = GaiaConstants.getClassTag(GuestPendingServiceProxy.class);
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Logger.trace(TAG, "onStartCommand() startId=%s with intent: %s", startId, intent);
        if (intent != null) {
            Intent realIntent = intent.getParcelableExtra(IntentExtras.INTENT_KEY);
            if (realIntent != null) {
                realIntent.setDataAndType(intent.getData(), intent.getType());
                realIntent.setPackage(ClientContext.get().getPackageName());
                ClientContext.get().getContext().startService(realIntent);
            }
        }
        stopSelf();// The service will be stopped immediately
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
