package com.seltatra.gaia.naked.victims.android.os;

import android.os.IBinder;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

import java.util.Map;

public class ServiceManagerN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.os.ServiceManager");

        @NIMethodParams(String.class)
        public static NakedStaticMethod<IBinder> getService;

        /**
         * The process's cache of service binders, which getService looks into first.
         */
        public static NakedStaticObject<Map<String, IBinder>> sCache;
    }

    public static class Util {

        public static IBinder getService(String name) {
            return G.getService.call(name);
        }

        /**
         * Puts the binder into the process's service cache, so that later lookups of the name in
         * this process get it.
         */
        public static void putService(String name, IBinder binder) {
            G.sCache.get().put(name, binder);
        }
    }
}
