/*
 * Exposes the jobId int and service ComponentName fields of JobInfo through handles on G.
 */
package com.seltatra.gaia.naked.victims.android.app.job;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.ComponentName;

import com.seltatra.gaia.naked.entity.NakedInt;
import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

@TargetApi(21)
public class JobInfoN {

    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, JobInfo.class);

        public static NakedInt jobId;

        public static NakedObject<ComponentName> service;

    }

}
