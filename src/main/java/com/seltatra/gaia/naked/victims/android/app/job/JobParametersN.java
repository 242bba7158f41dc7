/*
 * Exposes the jobId, extras PersistableBundle and callback IBinder fields of JobParameters through
 * handles on G, with the target class passed to NakedUtils.nake as a class literal.
 */
package com.seltatra.gaia.naked.victims.android.app.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.os.IBinder;
import android.os.PersistableBundle;

import com.seltatra.gaia.naked.entity.NakedInt;
import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

/**
 * As with the annotation on JobInfoN, this only affects lint and adds no runtime version check.
 */
@TargetApi(21)
public class JobParametersN {


    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, JobParameters.class);

        public static NakedInt jobId;

        public static NakedObject<PersistableBundle> extras;

        public static NakedObject<IBinder> callback;

    }

}
