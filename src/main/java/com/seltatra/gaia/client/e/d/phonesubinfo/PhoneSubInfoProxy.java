/*
 * Lists the hooked methods of the phone subscriber-info service, each hook matched by method name.
 * A plain getter usually gets an ArgCleanupHook, and its per-subscriber variant gets an
 * ArgFilterHook.
 */
package com.seltatra.gaia.client.e.d.phonesubinfo;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.ArgCleanupHook;
import com.seltatra.gaia.client.hook.ArgFilterHook;
import com.seltatra.gaia.client.hook.ProxyTarget;

@ProxyTarget(PhoneSubInfoHooks.class)
public class PhoneSubInfoProxy extends AnnotatedProxyFactory {

    public PhoneSubInfoProxy(Object base) {
        super(base);
    }

    @Override
    protected void installHooks() {
        // getNaiForSubscriber and getImeiForSubscriber are hooked without a plain counterpart, and
        // getDeviceSvn pairs with a variant that ends in UsingSubId rather than ForSubscriber.
        addHook(new ArgFilterHook("getNaiForSubscriber"));
        addHook(new ArgFilterHook("getImeiForSubscriber"));
        addHook(new ArgCleanupHook("getDeviceSvn"));
        addHook(new ArgFilterHook("getDeviceSvnUsingSubId"));

        addHook(new ArgCleanupHook("getSubscriberId"));
        addHook(new ArgFilterHook("getSubscriberIdForSubscriber"));

        addHook(new ArgCleanupHook("getGroupIdLevel1"));
        addHook(new ArgFilterHook("getGroupIdLevel1ForSubscriber"));

        addHook(new ArgCleanupHook("getLine1Number"));
        addHook(new ArgFilterHook("getLine1NumberForSubscriber"));

        addHook(new ArgCleanupHook("getLine1AlphaTag"));
        addHook(new ArgFilterHook("getLine1AlphaTagForSubscriber"));

        addHook(new ArgCleanupHook("getMsisdn"));
        addHook(new ArgFilterHook("getMsisdnForSubscriber"));

        addHook(new ArgCleanupHook("getVoiceMailNumber"));
        addHook(new ArgFilterHook("getVoiceMailNumberForSubscriber"));

        addHook(new ArgCleanupHook("getVoiceMailAlphaTag"));
        addHook(new ArgFilterHook("getVoiceMailAlphaTagForSubscriber"));
    }
}
