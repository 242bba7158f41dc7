/*
 * Static holders mirror android.service.persistentdata.IPersistentDataBlockService and its nested
 * Stub. Each ORG_CLASS initializer passes its holder and the target name to NakedUtils.nake, and
 * Stub carries asInterface as a typed static-method handle.
 */
package com.seltatra.gaia.naked.victims.android.service.persistentdata;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * Type support for android.service.persistentdata.IPersistentDataBlockService and android.service.persistentdata
 * .IPersistentDataBlockService$Stub
 * <p>
 */
public class IPersistentDataBlockServiceN {
    public static class G {

        /**
         * The split literal is joined at compile time into one constant class name.
         */
        public static Class<?>  ORG_CLASS = NakedUtils.nake(G.class,"android.service.persistentdata" +
                ".IPersistentDataBlockService");

        public static class Stub {
            public static Class<?>  ORG_CLASS = NakedUtils.nake(Stub.class, "android.service.persistentdata" +
                    ".IPersistentDataBlockService$Stub");

            /**
             * Lists IBinder as the single parameter type of asInterface.
             */
            @NIMethodParams( IBinder.class )
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}
