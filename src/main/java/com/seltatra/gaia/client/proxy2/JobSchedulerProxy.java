/*
 * Forwards job scheduling calls to the remote IGaiaJobService, fetched through serviceFetcher on
 * each call.
 */
package com.seltatra.gaia.client.proxy2;

import android.app.job.JobInfo;
import android.os.RemoteException;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.server.IGaiaJobService;

import java.util.List;

public class JobSchedulerProxy {
    private static final JobSchedulerProxy INSTANCE = new JobSchedulerProxy();

    public static JobSchedulerProxy getInstance() {
        return INSTANCE;
    }

    private ServiceProvider<IGaiaJobService> serviceFetcher;

    public JobSchedulerProxy() {
        serviceFetcher = new ServiceProvider<>("job", IGaiaJobService.class, IGaiaJobService.Stub::asInterface);
    }

    public IGaiaJobService getService() {
        return serviceFetcher.get();
    }

    public int schedule(JobInfo job) {
        try {
            return getService().schedule(job);
        } catch (RemoteException e) {
            // Nothing is logged here; the fallback result comes entirely from
            // ClientContext.onRemoteException.
            return ClientContext.onRemoteException(e);
        }
    }

    public List<JobInfo> getAllPendingJobs() {
        try {
            return getService().getAllPendingJobs();
        } catch (RemoteException e) {
            return ClientContext.onRemoteException(e);
        }
    }

    public void cancelAll() {
        try {
            getService().cancelAll();
        } catch (RemoteException e) {
            // Cancel failures only print a stack trace, so the caller cannot tell a failed cancel
            // from a successful one.
            e.printStackTrace();
        }
    }

    public void cancel(int jobId) {
        try {
            getService().cancel(jobId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
