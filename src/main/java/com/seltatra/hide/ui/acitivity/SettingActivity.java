/*
 * Builds the settings screen. On create it binds the toolbar and setting rows, hides the
 * protection toggle, and loads the notification mode and the hide-from-recent flag from
 * NotifySettings into their controls. Public methods that take the clicked View write choices back
 * to NotifySettings or open outside targets: a group URL, the store listing or the feedback
 * screen. On each resume the vault is first passed through VaultManager, then the protect,
 * reset-PIN and fingerprint rows are hidden, and ActivityWatcher is told; onPause tells it again.
 * The protect dialog offers three choices: disable the vault, reset the PIN through VaultManager
 * setup, or cancel.
 */
package com.seltatra.hide.ui.acitivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.parallelapps.dualappspro.R;
import com.seltatra.watcher.ActivityWatcher;
import com.seltatra.commons.utils.StoreUtils;
import com.seltatra.commons.ui.settings.SettingEntryLayout;
import com.seltatra.commons.ui.settings.SettingEntrySwitchLayout;
import com.seltatra.gaia.client.proxy2.NotifySettings;
import com.seltatra.hide.utils.DialogHelper;
import com.seltatra.hide.util.HideSettings;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.hide.utils.QqHelper;
import com.seltatra.hider.vault.VaultManager;
import com.seltatra.hider.vault.commons.FingerprintHelper;

public class SettingActivity extends AppCompatActivity {
    private static final String logTag = GaiaConstants.getClassTag(SettingActivity.class);

    public static String floatEnableKey = "FLOAT_ENABLE";

    /**
     * These rows are looked up in onCreate and set to GONE on every resume by
     * hideProtectionEntries; nothing in this class makes them visible again.
     */
    SettingEntrySwitchLayout protectSwitch;
    SettingEntryLayout resetPinEntry;
    SettingEntrySwitchLayout fingerprintSwitch;
    ImageView logoView;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        // getSupportActionBar returns this toolbar only after setSupportActionBar, so these two
        // lines must stay in this order or the next call gets null.
        setSupportActionBar(findViewById(R.id.setting_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        protectSwitch = findViewById(R.id.setting_protect);
        resetPinEntry = findViewById(R.id.setting_reset_pin);
        fingerprintSwitch = findViewById(R.id.setting_use_fingerprint);

        //----- protect options
        hideProtectSwitch();
        setupNotificationSetting();
        setupHideFromRecent();

        SettingEntryLayout versionSetting = findViewById(R.id.setting_app_version);
        // The version text is a fixed literal, not read from the package info.
        versionSetting.setDescription("1.9.9(208821)");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow closes the screen, but true is returned for every item, so
        // each menu selection counts as handled here.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The vault is passed before the rows are hidden; the boolean result is ignored here,
        // while SplashActivity branches on it.
        VaultManager.getInstance().passVaultSilently(this);

        hideProtectionEntries();

        // Paired with onActivityPaused in onPause, so ActivityWatcher sees each resume matched by
        // a pause.
        ActivityWatcher.get(this).onActivityResumed(this);
    }

    /**
     * Turning the switch on starts PIN setup; turning it off asks through showProtectDialog what
     * to do instead.
     */
    private void onProtectionSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d(logTag, "protection switch change " + isChecked);
        if (isChecked) {
            resetPin();
        } else {
            showProtectDialog();
        }
    }

    public void hideProtectSwitch() {
        protectSwitch.setVisibility(View.GONE);
    }

    AlertDialog alertDialog;

    private void showProtectDialog() {
        // A dialog still showing from an earlier call is dismissed first, so at most one protect
        // dialog is open and alertDialog always holds the latest.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Negative disables the vault and hides the rows, neutral restarts PIN setup, and positive
        // only hides the rows and closes; the lambdas read the alertDialog field, which holds this
        // dialog by the time a button is pressed.
        alertDialog = new AlertDialog.Builder(this).setIcon(0).setTitle(getResources().getString(R.string.protect_on_dialog_head_text))
                .setMessage(getResources().getString(R.string.protect_on_dialog_mesg_text))
                .setNegativeButton(getResources().getString(R.string.protect_on_dialog_unprotect), (dialog, which) -> {
                        alertDialog.dismiss();
                        VaultManager.getInstance().disable(this);
                        hideProtectionEntries();
                })
                .setNeutralButton(getResources().getString(R.string.protect_on_dialog_reset), (dialog, which) -> resetPin())
                .setPositiveButton(getResources().getString(R.string.protect_on_dialog_cancel), (dialog, which) -> {
                    hideProtectionEntries();
                    alertDialog.dismiss();
                }).create();
        alertDialog.show();

        DialogHelper.styleDialog(this, alertDialog);
    }

    private void onFingerprintSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the fingerprint preference straight from the switch state.
        FingerprintHelper.setEnabled(this, isChecked);
    }

    private void hideFingerprintSwitch() {
        fingerprintSwitch.setVisibility(View.GONE);
    }

    /**
     * Hides all three protection rows; called from onResume and from the dialog's negative and
     * positive buttons.
     */
    private void hideProtectionEntries() {
        hideProtectSwitch();
        hideResetPinEntry();
        hideFingerprintSwitch();
    }

    private void hideResetPinEntry() {
        resetPinEntry.setVisibility(View.GONE);
    }

    /**
     * Takes the clicked View, the signature a layout onClick attribute needs, and forwards to
     * resetPin.
     */
    public void onResetPin(View view){
        resetPin();
    }

    public void resetPin() {
        // Starts VaultManager setup with true as the second argument; the switch and the dialog's
        // neutral button reach the same call.
        VaultManager.getInstance().startSetup(this, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request code, result code and intent; no result is acted on.
        Logger.error(logTag, requestCode + " " + resultCode + " " + data);
    }

    private void setupNotificationSetting() {
        // The stored method is an int code: 0 checks the all radio, 1 the number radio and 2 the
        // none radio; any other value leaves every radio unchecked.
        int notifyMethod = NotifySettings.getInstance().getNotifyMethod();
        Log.d(logTag, "setupNotificationSetting notifyMethod:" + notifyMethod);
        switch (notifyMethod) {
            case 0: {
                Log.d(logTag, "setupNotificationSetting notifyMethod: set every");
                RadioButton radio = findViewById(R.id.radio_notification_all);
                radio.setChecked(true);
                break;
            }
            case 1: {
                RadioButton radio = findViewById(R.id.radio_notification_number);
                radio.setChecked(true);
                break;
            }
            case 2: {
                RadioButton radio = findViewById(R.id.radio_notification_none);
                radio.setChecked(true);
                break;
            }
        }
    }

    public void onNotificationRadioButtonClicked(View view) {
        // The code is written only when the clicked button is checked, using the same 0/1/2 codes
        // that setupNotificationSetting reads back.
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.radio_notification_all:
                if (checked) {
                    NotifySettings.getInstance().setNotifyMethod(0);
                }
                break;
            case R.id.radio_notification_number:
                if (checked) {
                    NotifySettings.getInstance().setNotifyMethod(1);
                }
                break;
            case R.id.radio_notification_none:
                if (checked) {
                    NotifySettings.getInstance().setNotifyMethod(2);
                }
                break;
        }
    }

    public void onContactUsWhatsapp(View v) {
        // Opens the URL from the url_whatsapp_group string with ACTION_VIEW; startActivity throws
        // ActivityNotFoundException if no app can handle it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_whatsapp_group)));
        startActivity(browserIntent);
    }

    public void onContactUsQQ(View v) {
        // Passes the qq_key string resource to QqHelper.joinQqGroup.
        QqHelper.joinQqGroup(this, getString(R.string.qq_key));
    }

    private void setupHideFromRecent() {
        final SettingEntrySwitchLayout hideFromRecentSetting = findViewById(R.id.setting_hide_from_recent);
        // Hide-from-recent is stored as an int, and only 1 counts as on. The switch is set before
        // the listener is attached, so this initial setChecked does not write the value back.
        hideFromRecentSetting.setChecked(NotifySettings.getInstance().getHideFromRecent() == 1);
        hideFromRecentSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes 1 when checked and 0 otherwise, matching the == 1 test above.
                NotifySettings.getInstance().setHideFromRecent(isChecked ? 1 : 0);
            }
        });
    }

    public void onRateUs(View view) {
        // Turns off the rate dialog in HideSettings first, then opens the store listing for this
        // app's own package name.
        HideSettings.setShowRateDialog(false);
        StoreUtils.openMarket(this, getPackageName());
    }

    public void onFeedback(View view) {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityWatcher.get(this).onActivityPaused(this);
    }
}
