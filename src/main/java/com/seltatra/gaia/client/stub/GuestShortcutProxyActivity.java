package com.seltatra.gaia.client.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.GaiaConstants.IntentExtras;
import com.seltatra.gaia.client.proxy2.ActivityServiceProxy;
import com.seltatra.gaia.helper.utils.Logger;

import java.net.URISyntaxException;

/**
 * What a launcher shortcut of a guest app opens. The guest's launch intent travels as a URI
 * string, which survives the launcher storing it; a splash intent, when given, is started in its
 * place and gets the guest intent and user to launch after it.
 */
public class GuestShortcutProxyActivity extends Activity {
    private static final String TAG = GaiaConstants.getClassTag(GuestShortcutProxyActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        Intent shortcut = getIntent();
        String uri = shortcut.getStringExtra(IntentExtras.URI_KEY);
        if (uri == null) {
            return;
        }
        int userId = shortcut.getIntExtra(IntentExtras.USER_ID_KEY, 0);
        try {
            Intent target = Intent.parseUri(uri, 0);
            String splash = shortcut.getStringExtra(IntentExtras.SPLASH_KEY);
            if (splash != null) {
                Intent splashIntent = Intent.parseUri(splash, 0);
                splashIntent.putExtra(IntentExtras.INTENT_KEY, target);
                splashIntent.putExtra(IntentExtras.USER_ID_KEY, userId);
                startActivity(splashIntent);
                return;
            }
            int result = ActivityServiceProxy.getInstance().startGuestActivity(target, userId);
            Logger.debug(TAG, "shortcut start of %s for user %s: %s", target, userId, result);
        } catch (URISyntaxException e) {
            Logger.error(TAG, "bad shortcut uri: %s", uri, e);
        }
    }
}
