/*
 * Static holders mirror android.os.storage.IStorageManager and its nested Stub. Each ORG_CLASS
 * initializer passes its holder class and the target's name to NakedUtils.nake, and asInterface is
 * a typed static-method field.
 */
package com.seltatra.gaia.naked.victims.android.os.storage;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * Type support for android.os.storage.IStorageManager and android.os.storage.IStorageManager$Stub
 * <p>
 */
public class IStorageManagerN {
    public static class G {

        public static Class<?>  ORG_CLASS = NakedUtils.nake(G.class,"android.os.storage.IStorageManager");

        public static class Stub {

            public static Class<?>  ORG_CLASS = NakedUtils.nake(Stub.class, "android.os.storage.IStorageManager$Stub");

            /**
             * Declares IBinder as the only parameter type of asInterface.
             */
            @NIMethodParams( IBinder.class )
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}
