package com.seltatra.commons.ui.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.parallelapps.dualappspro.R;
import com.seltatra.commons.ui.FromLayoutFileLayout;

/**
 * A settings row: the views declared inside it in XML (its title) above a description line.
 */
public class SettingEntryLayout extends FromLayoutFileLayout {

    public SettingEntryLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(String description) {
        ((TextView) findViewById(R.id.setting_entry_description)).setText(description);
    }

    @Override
    protected int getDefaultLayoutResId() {
        return R.layout.layout_setting_entry;
    }
}
