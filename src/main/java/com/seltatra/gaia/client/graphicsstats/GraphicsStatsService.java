/*
 * Hooks the binder registered as graphicsstats, bound through the M23 stub variant. An anonymous
 * factory gives requestBufferForProcess an ArgCleanupHook.
 */
package com.seltatra.gaia.client.graphicsstats;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.ArgCleanupHook;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.naked.victims.android.view.IGraphicsStatsN;

public class GraphicsStatsService extends BinderHook {

    public GraphicsStatsService() {
        // The service name is written out as a literal instead of being taken from a Context
        // constant.
        super("graphicsstats", IGraphicsStatsN.M23.Stub.asInterface);
    }

    @Override
    protected AnnotatedProxyFactory<IInterface> createHookHandler(IInterface object) {
        return new AnnotatedProxyFactory<IInterface>(object) {
            @Override
            protected void installHooks() {
                addHook(new ArgCleanupHook("requestBufferForProcess"));
            }
        };
    }
}
