/*
 * Checks the job path between a guest and the engine. Jobs scheduled through JobSchedulerProxy
 * from a registered guest process come back from getAllPendingJobs under the guest's own id and
 * service. A run the system starts through GuestJobProxy is passed on by binding the guest's
 * service. Each test starts the supervisor and registers a guest record through startedGuest, then
 * removes that record in a finally block so the registry keeps no guest for later tests. Binders
 * backed by dynamic proxies answer as the system's job callback and as the guest's job service,
 * and the main looper is idled so posted binding work runs before results are read.
 */
package com.seltatra.gaia.server.job;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import com.seltatra.gaia.TestSupervisor;
import com.seltatra.gaia.client.proxy2.JobSchedulerProxy;
import com.seltatra.gaia.client.stub.GuestJobProxy;
import com.seltatra.gaia.server.am.ProcessRecordG;
import com.seltatra.gaia.server.am.ProcessServiceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A guest's jobs as the guest's job scheduler hook hands them to the supervisor.
 */
@RunWith(RobolectricTestRunner.class)
public class GaiaJobSchedulerServiceTest {

    /**
     * The activity manager's record of a started guest process, whose vpid differs from the
     * host's pid it runs under.
     */
    private static ProcessRecordG startedGuest(String pkg, int vuid) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        // The record is built reflectively from a bare ApplicationInfo, with the package name also
        // given as the process name and vuid passed on as given.
        ProcessRecordG record = ReflectionHelpers.callConstructor(ProcessRecordG.class,
                ClassParameter.from(ApplicationInfo.class, info), ClassParameter.from(String.class, pkg),
                ClassParameter.from(int.class, vuid), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 5), ClassParameter.from(boolean.class, false));
        // Other tests' guest processes run under this JVM's pid too: this one calls from its own.
        ShadowBinder.setCallingPid(4242);
        // attach gives the record a new Binder and the same pid, 4242, that was just set as the
        // calling pid, so binder calls this test makes carry the pid the record was attached with.
        ReflectionHelpers.callInstanceMethod(record, "attach", ClassParameter.from(IBinder.class, new Binder()),
                ClassParameter.from(int.class, 4242));
        // Once added, the record is seen by the engine's lookups until the caller's finally block
        // calls removeProcess.
        ProcessServiceRegistry.getInstance().addProcess(record);
        return record;
    }

    @Test
    public void jobScheduledByAGuestIsKeptUnderItsOwnIdAndService() {
        // There is no shared setup method, so each test starts the supervisor itself before
        // registering its guest.
        TestSupervisor.start(RuntimeEnvironment.getApplication());
        ProcessRecordG guest = startedGuest("com.guest.jobs", 10061);
        try {
            ComponentName service = new ComponentName("com.guest.jobs", "com.guest.jobs.SyncJob");
            JobSchedulerProxy jobs = JobSchedulerProxy.getInstance();

            // A minimum latency of 60000 ms keeps the job from becoming due during the test, so it
            // is still pending when listed below.
            int result = jobs.schedule(new JobInfo.Builder(42, service).setMinimumLatency(60000).build());

            List<JobInfo> pending = jobs.getAllPendingJobs();
            assertEquals(JobScheduler.RESULT_SUCCESS, result);
            assertEquals(1, pending.size());
            // The listed job must carry the guest's own id and component, not the ones the engine
            // used with the system.
            assertEquals(42, pending.get(0).getId());
            assertEquals(service, pending.get(0).getService());
            // Cancelling by the guest's id 42 must remove the job, leaving the pending list empty.
            jobs.cancel(42);
            assertEquals(0, jobs.getAllPendingJobs().size());
        } finally {
            // Removing the record in finally keeps a failed assertion from leaving this guest
            // registered for the other tests.
            ProcessServiceRegistry.getInstance().removeProcess(guest);
        }
    }

    /**
     * A run of a job as the system starts it, with the system's callback.
     */
    private static JobParameters systemRun(int jobId) {
        Binder callback = new Binder();
        // attachInterface makes queryLocalInterface return the proxy, so asInterface gets it
        // without a transact. Every callback method returns null, which is enough for void calls
        // such as jobFinished.
        callback.attachInterface((IJobCallback) Proxy.newProxyInstance(IJobCallback.class.getClassLoader(),
                new Class<?>[]{IJobCallback.class}, (proxy, method, args) -> null), IJobCallback.class.getName());
        // jobId is the id the system scheduler knows the job by, not the guest's id. The remaining
        // arguments are left empty, null or false.
        return new JobParameters(callback, null, jobId, new PersistableBundle(), null, null, 0, false, false,
                false, null, null, null);
    }

    /**
     * The system runs the job through the engine's job service, which binds the guest's own; once
     * the guest has finished a run, the next run reaches it again.
     */
    @Test
    public void guestJobRunsAgainAfterTheGuestFinishedItsLastRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupervisor.start(app);
        ProcessRecordG guest = startedGuest("com.guest.jobs", 10061);
        try {
            ComponentName service = new ComponentName("com.guest.jobs", "com.guest.jobs.SyncJob");
            JobSchedulerProxy.getInstance().schedule(new JobInfo.Builder(43, service).setMinimumLatency(60000).build());
            // The system-side JobScheduler is read from the service's private field scheduler. Its
            // first pending job is taken as the one just scheduled, and that job's id is what a
            // system run carries.
            JobScheduler system = ReflectionHelpers.getField(GaiaJobSchedulerService.get(), "scheduler");
            int systemId = system.getAllPendingJobs().get(0).getId();
            List<JobParameters> runs = new ArrayList<>();
            Binder guestService = new Binder();
            // The guest's service records the parameters of every startJob call and returns null
            // for all other calls.
            guestService.attachInterface((IJobService) Proxy.newProxyInstance(IJobService.class.getClassLoader(),
                    new Class<?>[]{IJobService.class}, (proxy, method, args) -> {
                        if (method.getName().equals("startJob")) {
                            runs.add((JobParameters) args[0]);
                        }
                        return null;
                    }), IJobService.class.getName());
            // Binding to the guest's SyncJob component now yields guestService.
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(service, guestService);
            // As on a device, an unbind tells the connection nothing.
            Shadows.shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
            // The binder from GuestJobProxy's onBind is the one the system would call, and it is
            // used here as an IJobService.
            IJobService jobs = IJobService.Stub.asInterface(Robolectric.buildService(GuestJobProxy.class).create().get().onBind(null));

            jobs.startJob(systemRun(systemId));
            // Idling lets the bind to the guest finish and the run reach the guest before runs is
            // read.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The guest ends its first run through the callback it was handed, with false for no
            // reschedule.
            runs.get(0).getCallback().jobFinished(runs.get(0).getJobId(), false);
            jobs.startJob(systemRun(systemId));
            Shadows.shadowOf(Looper.getMainLooper()).idle();

            // Two recorded runs show that the second system run reached the guest after the first
            // one finished.
            assertEquals(2, runs.size());
        } finally {
            // Cancelling by the guest's id 43 clears the system's pending job even when an
            // assertion failed.
            JobSchedulerProxy.getInstance().cancel(43);
            ProcessServiceRegistry.getInstance().removeProcess(guest);
        }
    }
}
