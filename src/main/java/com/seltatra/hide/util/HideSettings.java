package com.seltatra.hide.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's own settings, in the preferences file "hide_settings". init must run first; the
 * application does it through AppInitializer.
 */
public class HideSettings {

    private static final String PREFS_NAME = "hide_settings";
    private static final String KEY_IN_VAULT = "in_vault";
    private static final String KEY_SHOW_RATE_DIALOG = "show_rate_dialog";
    private static final String KEY_APP_ORDER = "app_order";

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setInVault(boolean inVault) {
        prefs.edit().putBoolean(KEY_IN_VAULT, inVault).apply();
    }

    public static void setShowRateDialog(boolean show) {
        prefs.edit().putBoolean(KEY_SHOW_RATE_DIALOG, show).apply();
    }

    /**
     * The package names of the main screen's apps in the order the user left them; empty when
     * none was saved.
     */
    public static List<String> getAppOrder() {
        String order = prefs.getString(KEY_APP_ORDER, "");
        if (TextUtils.isEmpty(order)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(order.split(",")));
    }

    public static void saveAppOrder(List<String> order) {
        prefs.edit().putString(KEY_APP_ORDER, TextUtils.join(",", order)).apply();
    }
}
