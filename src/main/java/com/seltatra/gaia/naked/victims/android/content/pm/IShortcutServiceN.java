/*
 * Declares a reflective holder for the hidden IShortcutService.Stub class, exposing its static
 * asInterface method so a raw binder can be turned into an IInterface. The class is bound by name
 * when Stub first loads.
 */
package com.seltatra.gaia.naked.victims.android.content.pm;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * @see android.content.pm.IShortcutService
 */
public class IShortcutServiceN {

    public static class G {

        /**
         * @see android.content.pm.IShortcutService.Stub
         */
        public final static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.content.pm.IShortcutService$Stub");
            /**
             * The annotation gives IBinder.class as the parameter list for asInterface, whereas
             * the ILauncherAppsN counterpart carries no such annotation.
             */
            @NIMethodParams({IBinder.class})
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }

}
