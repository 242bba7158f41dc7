package com.seltatra.gaia.client.ipc.proxies.job;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.pm.ParceledListSlice;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.MethodHook;
import com.seltatra.gaia.client.hook.NamedHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.proxy2.JobSchedulerProxy;
import com.seltatra.gaia.naked.victims.android.app.job.IJobSchedulerN;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Hooks the "jobscheduler" service: a guest's jobs are kept by the engine's job scheduler, which
 * schedules them with the system for the host and runs them in the guest's job service. Newer
 * releases add a namespace argument, which the guest jobs share.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobServiceHook extends BinderHook {

    public JobServiceHook() {
        super(Context.JOB_SCHEDULER_SERVICE, IJobSchedulerN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                addHook(new ScheduleHook("schedule"));
                addHook(new ScheduleHook("scheduleAsPackage"));
                addHook(new ScheduleHook("enqueue"));
                addHook(new CancelHook());
                addHook(new CancelAllHook("cancelAll"));
                addHook(new CancelAllHook("cancelAllInNamespace"));
                addHook(new PendingJobsHook("getAllPendingJobs"));
                addHook(new PendingJobsHook("getAllPendingJobsInNamespace"));
                addHook(new PendingJobHook());
            }
        };
    }

    /**
     * The job is the JobInfo argument; a work item given with enqueue is not kept.
     */
    static class ScheduleHook extends NamedHook {
        ScheduleHook(String methodName) {
            super(methodName);
        }

        @Override
        public Object invokeMethod(Object who, Method method, Object... args) {
            JobInfo job = (JobInfo) args[indexOfInstance(args, JobInfo.class)];
            return JobSchedulerProxy.getInstance().schedule(job);
        }
    }

    /**
     * cancel([namespace,] jobId): the job id is the last argument.
     */
    static class CancelHook extends MethodHook {
        @Override
        public String getMethodName() {
            return "cancel";
        }

        @Override
        public Object invokeMethod(Object who, Method method, Object... args) {
            JobSchedulerProxy.getInstance().cancel((Integer) args[args.length - 1]);
            return null;
        }
    }

    static class CancelAllHook extends NamedHook {
        CancelAllHook(String methodName) {
            super(methodName);
        }

        @Override
        public Object invokeMethod(Object who, Method method, Object... args) {
            JobSchedulerProxy.getInstance().cancelAll();
            return null;
        }
    }

    /**
     * Answers in the type the release declares: a List, a ParceledListSlice, or a map from the
     * (null) namespace to one.
     */
    static class PendingJobsHook extends NamedHook {
        PendingJobsHook(String methodName) {
            super(methodName);
        }

        @Override
        public Object invokeMethod(Object who, Method method, Object... args) {
            List<JobInfo> jobs = JobSchedulerProxy.getInstance().getAllPendingJobs();
            Class<?> type = method.getReturnType();
            if (type == ParceledListSlice.class) {
                return new ParceledListSlice<>(jobs);
            }
            if (Map.class.isAssignableFrom(type)) {
                return Collections.singletonMap((String) null, new ParceledListSlice<>(jobs));
            }
            return jobs;
        }
    }

    /**
     * getPendingJob([namespace,] jobId): the guest's pending job of that id, or null.
     */
    static class PendingJobHook extends MethodHook {
        @Override
        public String getMethodName() {
            return "getPendingJob";
        }

        @Override
        public Object invokeMethod(Object who, Method method, Object... args) {
            int jobId = (Integer) args[args.length - 1];
            for (JobInfo job : JobSchedulerProxy.getInstance().getAllPendingJobs()) {
                if (job.getId() == jobId) {
                    return job;
                }
            }
            return null;
        }
    }
}
