/*
 * Shows the vault's PIN screen in the mode the starting intent gives: asking for the PIN, setting
 * a first PIN, or replacing it. An asked PIN goes to VaultManager.open, and while the screen is in
 * front an enrolled finger is accepted too. A new PIN must be typed twice before
 * VaultManager.setPin keeps it. Finishing or being destroyed tells VaultManager that the screen is
 * gone.
 */
package com.seltatra.hider.vault;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.parallelapps.dualappspro.R;
import com.seltatra.hider.vault.commons.FingerprintHelper;

/**
 * The vault screen: asks for the PIN (or an enrolled finger), or sets a PIN, typed twice. Back
 * leaves the app while the vault is asking or waiting for a first PIN, and cancels a reset.
 */
public class VaultActivity extends AppCompatActivity {

    static final String EXTRA_MODE = "vault_mode";
    static final int MODE_ASK = 0;
    static final int MODE_SETUP = 1;
    static final int MODE_RESET = 2;

    private static final int MIN_PIN_LENGTH = 4;

    private int mode;
    /** While setting a PIN: the PIN typed first, waiting to be typed again. */
    private String firstPin;
    private EditText pinView;
    private TextView promptView;
    private TextView fingerprintHint;
    private CancellationSignal fingerprintSignal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vault);
        // An intent without the extra is treated as asking for the PIN.
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_ASK);

        VaultManager manager = VaultManager.getInstance();
        // Zero means init gave no resource, so the layout's own title and icon stay.
        if (manager.getAppNameRes() != 0) {
            ((TextView) findViewById(R.id.vault_title)).setText(manager.getAppNameRes());
        }
        if (manager.getAppIconRes() != 0) {
            ((ImageView) findViewById(R.id.vault_icon)).setImageResource(manager.getAppIconRes());
        }
        promptView = findViewById(R.id.vault_prompt);
        fingerprintHint = findViewById(R.id.vault_fingerprint_hint);
        pinView = findViewById(R.id.vault_pin);
        promptView.setText(mode == MODE_ASK ? R.string.vault_enter_pin
                : mode == MODE_RESET ? R.string.vault_new_pin : R.string.vault_set_pin);

        findViewById(R.id.vault_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinEntered();
            }
        });
        pinView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onPinEntered();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listening starts here and stops in onPause, so the sensor is watched only while this
        // screen is in front and asking for a PIN.
        if (mode == MODE_ASK && FingerprintHelper.canUse(this)) {
            fingerprintSignal = FingerprintHelper.listen(this, new Runnable() {
                @Override
                public void run() {
                    VaultManager.getInstance().openFromScreen(VaultActivity.this);
                    finish();
                }
            });
            fingerprintHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fingerprintSignal != null) {
            fingerprintSignal.cancel();
            fingerprintSignal = null;
        }
        fingerprintHint.setVisibility(View.GONE);
    }

    private void onPinEntered() {
        String pin = pinView.getText().toString();
        // The field is cleared after every entry, right or wrong, so each try starts empty.
        pinView.setText("");
        if (mode == MODE_ASK) {
            if (VaultManager.getInstance().open(this, pin)) {
                finish();
            } else {
                promptView.setText(R.string.vault_wrong_pin);
            }
            return;
        }
        // When setting a PIN, the length is checked only on the first entry; the second must equal
        // it, so it is at least as long. For example 123 is refused, while 1234 is kept and the
        // prompt asks for it again.
        if (firstPin == null) {
            if (pin.length() < MIN_PIN_LENGTH) {
                promptView.setText(R.string.vault_pin_too_short);
                return;
            }
            firstPin = pin;
            promptView.setText(R.string.vault_confirm_pin);
            return;
        }
        if (!firstPin.equals(pin)) {
            // A mismatch drops the first PIN, so the next entry starts over as a first entry.
            firstPin = null;
            promptView.setText(R.string.vault_pin_mismatch);
            return;
        }
        VaultManager.getInstance().setPin(this, pin);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A reset can be left with back, which keeps the old PIN. Asking or setting a first PIN
        // only moves the task to the back, so this screen stays on top and the app can't be
        // reached without passing it.
        if (mode == MODE_RESET) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void finish() {
        // Clears VaultManager's shown flag so that a later resume can start the screen again.
        // onDestroy does the same for a screen destroyed without finish, and clearing it twice
        // does no harm.
        VaultManager.getInstance().onScreenClosed();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        VaultManager.getInstance().onScreenClosed();
        super.onDestroy();
    }
}
