package com.seltatra.gaia.client.stub;

import android.content.Intent;

/**
 * The chooser a guest's ACTION_CHOOSER start is pointed at: the user picks among the guest
 * activities that handle the wrapped intent.
 */
public class HostSupervisorChooserActivity extends ResolverActivity {

    public static boolean isChooserIntent(Intent intent) {
        return Intent.ACTION_CHOOSER.equals(intent.getAction());
    }

    @Override
    protected Intent getTargetIntent() {
        return getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Override
    protected CharSequence getTitleText() {
        CharSequence title = getIntent().getCharSequenceExtra(Intent.EXTRA_TITLE);
        return title != null ? title : super.getTitleText();
    }
}
