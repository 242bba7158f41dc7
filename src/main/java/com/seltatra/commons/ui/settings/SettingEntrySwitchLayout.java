/*
 * A settings row whose layout, taken from getDefaultLayoutResId, holds a switch; setChecked and
 * setOnCheckedChangeListener look that switch up by id on every call instead of keeping a
 * reference.
 */
package com.seltatra.commons.ui.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.parallelapps.dualappspro.R;
import com.seltatra.commons.ui.FromLayoutFileLayout;

/**
 * A settings row with a switch beside the views declared inside it in XML (its title).
 */
public class SettingEntrySwitchLayout extends FromLayoutFileLayout {

    public SettingEntrySwitchLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The layout must contain a CompoundButton with id setting_entry_switch, or findViewById gives
     * null and both setters throw.
     */
    private CompoundButton getSwitch() {
        return findViewById(R.id.setting_entry_switch);
    }

    /**
     * Once a listener is set, a call that changes the state also runs that listener.
     */
    public void setChecked(boolean checked) {
        getSwitch().setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        getSwitch().setOnCheckedChangeListener(listener);
    }

    @Override
    protected int getDefaultLayoutResId() {
        return R.layout.layout_setting_switch_entry;
    }
}
