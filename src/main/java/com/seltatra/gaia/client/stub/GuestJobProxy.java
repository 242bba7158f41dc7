/*
 * Acts as the platform job service for jobs scheduled on behalf of guest packages. The system
 * binds to the IJobService returned from onBind, and startJob looks up the platform job id in
 * GaiaJobSchedulerService. It then creates a JobSession, rewrites the JobParameters' callback and
 * job id, and binds to the guest's own job service named in the job config. When the binding
 * connects, the session calls the guest's startJob with the rewritten parameters and relays each
 * callback from the guest to the system's callback. Sessions are keyed by platform job id in a
 * SparseArray; every read and write of it synchronizes on the array.
 */
package com.seltatra.gaia.client.stub;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.GaiaConstants.IntentExtras;
import com.seltatra.gaia.client.core.InvocationStubManager;
import com.seltatra.gaia.client.e.d.activity.ActivityManagerHook;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.app.job.JobParametersN;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.server.job.GaiaJobSchedulerService;

import java.util.Map;

/**
 * The job-scheduler types used here exist from Lollipop onward.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GuestJobProxy extends Service {
    private static final String TAG = GaiaConstants.getClassTag(GuestJobProxy.class);

    /**
     * At most one session per platform job id. A session is added only after a successful bind and
     * removed in JobSession.release.
     */
    private final SparseArray<JobSession> sessions = new SparseArray<>();
    /**
     * Set in onCreate and used to cancel platform jobs whose start cannot be served.
     */
    private JobScheduler jobScheduler;

    /**
     * Ends a run at once: it acknowledges the start with no ongoing work, then reports the job
     * finished without rescheduling. A RemoteException is logged, not rethrown.
     */
    private void sendEmptyCallback(IJobCallback callback, int jobId) {
        try {
            callback.acknowledgeStartMessage(jobId, false);
            callback.jobFinished(jobId, false);
        } catch (RemoteException e) {
            Logger.error(TAG, "emptyCallback", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Ensures the activity-manager hook is in place before any guest job service is bound from
        // this service.
        InvocationStubManager.getInstance().ensureHook(ActivityManagerHook.class);
        jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

    }

    /**
     * Returned from onBind; the system drives job runs through this binder.
     */
    private final IJobService jobServiceBinder = new IJobService.Stub() {
        @Override
        public void startJob(JobParameters params) {
            final int jobId = params.getJobId();
            // The system's callback is read out of the parameters through the
            // JobParametersN.G.callback accessor before it is replaced below. It stays the target
            // of every call the session forwards.
            final IJobCallback callback = IJobCallback.Stub
                    .asInterface(JobParametersN.G.callback.get(params));
            Map.Entry<GaiaJobSchedulerService.JobId, GaiaJobSchedulerService.JobConfig> job =
                    GaiaJobSchedulerService.get().findJob(jobId);

            // An id the job store does not know is ended at once and cancelled with the system, so
            // it does not run again.
            if (job == null) {
                Logger.warn(TAG, "job(id=%d) not found", jobId);
                sendEmptyCallback(callback, jobId);
                jobScheduler.cancel(jobId);
                return;
            }

            GaiaJobSchedulerService.JobId guestJobId = job.getKey();
            GaiaJobSchedulerService.JobConfig jobConfig = job.getValue();

            synchronized (sessions) {
                JobSession session = sessions.get(jobId);

                // A second start for an id that already has a session ends the new run immediately
                // and leaves the running session untouched.
                if (session != null) {
                    Logger.warn(TAG, "job(id=%d) session already exists", jobId);
                    sendEmptyCallback(callback, jobId);
                    return;
                }

                Logger.info(TAG, "job(id=%d) create session", jobId);
                session = new JobSession(jobId, callback, params);

                // replace callback by stub
                JobParametersN.G.callback.set(params, session.asBinder());

                // replace the jobId by client jobId
                JobParametersN.G.jobId.set(params, guestJobId.clientJobId);

                // bind service

                Intent intent = new Intent();
                // Targets the guest package's configured service name. The extra carries the
                // virtual user id derived from the job's vuid.
                intent.setComponent(new ComponentName(guestJobId.packageName, jobConfig.serviceName));
                intent.putExtra(IntentExtras.USER_ID_KEY, GaiaUserHandle.getVuserId(guestJobId.vuid));

                boolean bound;
                try {
                    Logger.trace(TAG, "job session bindService with intent: %s", intent);
                    // A throw from bindService is treated like a false return, so both take the
                    // failure branch.
                    bound = bindService(intent, session, Context.BIND_AUTO_CREATE);
                } catch (Throwable e) {
                    Logger.logThrowable(TAG, e);
                    bound = false;
                }

                if (bound) {
                    Logger.info(TAG, "job session bindService success for job(%d)", jobId);
                    // Stored only after a successful bind. Control then passes to the session's
                    // onServiceConnected, which starts the guest job.
                    sessions.put(jobId, session);

                } else {
                    Logger.warn(TAG, "job session bindService failure, cancel job(%d)", jobId);

                    sendEmptyCallback(callback, jobId);
                    jobScheduler.cancel(jobId);
                    // On failure the job is also dropped from GaiaJobSchedulerService, so later
                    // starts with this id take the not-found branch.
                    GaiaJobSchedulerService.get().removeJob(jobId);
                }
            }
        }

        @Override
        public void stopJob(JobParameters params) {
            // The system's parameters still carry the platform id, which is the session key. An id
            // with no session is ignored.
            final int jobId = params.getJobId();

            synchronized (sessions) {
                JobSession session = sessions.get(jobId);
                if (session != null) {
                    Logger.info(TAG, "job session real stop job(%d)", jobId);
                    session.release();
                }
            }
        }

        // These three forward to the guest with the session's rewritten parameters, not the
        // incoming ones. If no session exists, or its binding has not connected yet, the request
        // is dropped.
        @Override
        public void onNetworkChanged(JobParameters params) throws RemoteException {
            JobSession session = findSession(params);
            if (session != null && session.clientJobService != null) {
                session.clientJobService.onNetworkChanged(session.parameters);
            }
        }

        @Override
        public void getTransferredDownloadBytes(JobParameters params, JobWorkItem item) throws RemoteException {
            JobSession session = findSession(params);
            if (session != null && session.clientJobService != null) {
                session.clientJobService.getTransferredDownloadBytes(session.parameters, item);
            }
        }

        @Override
        public void getTransferredUploadBytes(JobParameters params, JobWorkItem item) throws RemoteException {
            JobSession session = findSession(params);
            if (session != null && session.clientJobService != null) {
                session.clientJobService.getTransferredUploadBytes(session.parameters, item);
            }
        }
    };

    /**
     * Looks up the session under the same lock as every other access; returns null when no session
     * exists.
     */
    private JobSession findSession(JobParameters params) {
        synchronized (sessions) {
            return sessions.get(params.getJobId());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same job-service binder is returned for every intent.
        return jobServiceBinder.asBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy======================================");
    }

    /**
     * One object plays both roles for a run. It is the callback the guest receives inside the
     * rewritten parameters, and it is the connection used to bind that guest's service.
     */
    private final class JobSession extends IJobCallback.Stub implements ServiceConnection {
        private int jobId;
        private IJobCallback callback;
        private JobParameters parameters;
        /**
         * Null until onServiceConnected succeeds. release calls the guest's stopJob only while
         * this is set.
         */
        private IJobService clientJobService;

        JobSession(int jobId, IJobCallback callback, JobParameters params) {
            this.jobId = jobId;
            this.callback = callback;
            this.parameters = params;
        }

        @Override
        public void acknowledgeStartMessage(int jobId, boolean workOngoing)
                throws RemoteException {
            // Each callback method passes its arguments to the system callback exactly as the
            // guest sent them.
            callback.acknowledgeStartMessage(jobId, workOngoing);
        }

        @Override
        public void acknowledgeStopMessage(int jobId, boolean reschedule) throws RemoteException {
            callback.acknowledgeStopMessage(jobId, reschedule);
        }

        @Override
        public void jobFinished(int jobId, boolean reschedule) throws RemoteException {
            // Reports completion to the system first; the session is then torn down.
            callback.jobFinished(jobId, reschedule);
            // The guest has ended this run itself: its session goes without stopping it again.
            clientJobService = null;
            release();
        }

        @Override
        public JobWorkItem dequeueWork(int jobId) throws RemoteException {
            return callback.dequeueWork(jobId);
        }

        @Override
        public boolean completeWork(int jobId, int workId) throws RemoteException {
            return callback.completeWork(jobId, workId);
        }

        @Override
        public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long transferredBytes)
                throws RemoteException {
            callback.acknowledgeGetTransferredDownloadBytesMessage(jobId, workId, transferredBytes);
        }

        @Override
        public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long transferredBytes)
                throws RemoteException {
            callback.acknowledgeGetTransferredUploadBytesMessage(jobId, workId, transferredBytes);
        }

        @Override
        public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long downloadBytes, long uploadBytes)
                throws RemoteException {
            callback.updateEstimatedNetworkBytes(jobId, item, downloadBytes, uploadBytes);
        }

        @Override
        public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long downloadBytes, long uploadBytes)
                throws RemoteException {
            callback.updateTransferredNetworkBytes(jobId, item, downloadBytes, uploadBytes);
        }

        @Override
        public void setNotification(int jobId, int notificationId, Notification notification, int jobEndNotificationPolicy)
                throws RemoteException {
            callback.setNotification(jobId, notificationId, notification, jobEndNotificationPolicy);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d(TAG, "JobSession.onServiceConnected: (" + name + ") " + service);

            try {
                // A null binder gives a null interface, which is handled as a failed connection.
                clientJobService = IJobService.Stub.asInterface(service);

                if (clientJobService == null) {
                    Logger.warn(TAG, "job(%d) session connected failed", jobId);
                    sendEmptyCallback(callback, jobId);
                    release();
                    return;
                }
            } catch (Exception e) {
                Logger.error(TAG, "job(" + jobId +") IJobService.Stub.asInterface:" + e.getMessage(), e);
                release();
                return;
            }

            try {
                Logger.verbose(TAG, "to call clientJobService.startJob");
                // Uses the rewritten parameters, so the guest sees the client job id and this
                // session as its callback. A failure reports the job finished and tears the
                // session down.
                clientJobService.startJob(parameters);

            } catch (Exception e) {
                Logger.error(TAG, "job(" + jobId + ") session onServiceConnected startJob failed:" +e.getMessage(), e);
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Releasing here removes the session so the job id can be started again.
            Logger.d(TAG, "JobSession.onServiceDisconnected: (" + name + ")");
            // client service died, remove session
            release();
        }

        /**
         * Reports the job finished without rescheduling. The finally block tears the session down
         * even when that report fails.
         */
        void finish() {
            try {
                callback.jobFinished(jobId, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }

        /**
         * Stops the guest job if it is connected, then removes the session and unbinds. Exceptions
         * from unbinding, such as unbinding a connection that is no longer registered, are caught
         * and printed.
         */
        void release() {
            if (clientJobService != null) {
                try {
                    clientJobService.stopJob(parameters);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            try {
                synchronized (sessions) {
                    sessions.remove(jobId);
                }
                unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
