/*
 * Maps each guest job, keyed by virtual user, package and the guest's own job id, to a system job
 * id handed out from nextJobId. It then schedules the guest's JobInfo with the system under that
 * id, with the host's proxy service as its target. When the system runs a job, findJob turns the
 * system id back into the guest job and its service, and getAllPendingJobs hands each guest its
 * own ids and services again. Every change to the map is written to jobs.list through a Parcel,
 * and the constructor reads that file back. get and getService return null until init has run.
 */
package com.seltatra.gaia.server.job;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PersistableBundle;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.FileUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.app.job.JobInfoN;
import com.seltatra.gaia.os.AppPathProvider;
import com.seltatra.gaia.server.CallingGuest;
import com.seltatra.gaia.server.IGaiaJobService;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The guests' job scheduler. Each guest job is scheduled with the system under a job id of its
 * own, for the host's GuestJobProxy service, which looks the job up here to run the guest's
 * service. The guest job ids and services are kept in the system dir, as the system keeps the
 * jobs across reboots.
 */
@TargetApi(21)
public class GaiaJobSchedulerService extends IGaiaJobService.Stub {
    private static final String TAG = GaiaConstants.getClassTag(GaiaJobSchedulerService.class);

    /**
     * Written as the first int of jobs.list; readJobs stops at a file whose first int differs,
     * which leaves no jobs and nextJobId at 1.
     */
    private static final int FILE_VERSION = 1;

    private static GaiaJobSchedulerService sInstance;

    private final JobScheduler scheduler;
    private final ComponentName proxyService;
    /**
     * Keyed by the guest's view of a job; each value holds the system id, which stays fixed for as
     * long as the key is kept. It is touched only by synchronized methods and by the constructor.
     */
    private final Map<JobId, JobConfig> jobs = new HashMap<>();
    /**
     * Grows by one for each new guest job and is saved with the jobs, so a restart does not hand
     * out again an id the system may still hold.
     */
    private int nextJobId = 1;

    /**
     * Identifies a job as its guest knows it.
     */
    public static final class JobId {
        public final int vuid;
        public final String packageName;
        public final int clientJobId;

        public JobId(int vuid, String packageName, int clientJobId) {
            this.vuid = vuid;
            this.packageName = packageName;
            this.clientJobId = clientJobId;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof JobId)) {
                return false;
            }
            JobId other = (JobId) o;
            // Equal keys need the same user, package and guest job id, so two packages can use the
            // same guest job id without clashing.
            return vuid == other.vuid && clientJobId == other.clientJobId
                    && packageName.equals(other.packageName);
        }

        @Override
        public int hashCode() {
            // Mixes the same three fields that equals compares, so equal keys hash alike; for
            // example vuid 1 and clientJobId 2 give (1*31+2)*31 = 1023, plus the package's hash.
            return (vuid * 31 + clientJobId) * 31 + packageName.hashCode();
        }
    }

    /**
     * The system's job id for a guest job, and the guest service that runs it.
     */
    public static final class JobConfig {
        /**
         * Fixed when the config is created, while serviceName and extras are overwritten each time
         * the guest schedules the same job again.
         */
        public final int virtualJobId;
        public String serviceName;
        public PersistableBundle extras;

        public JobConfig(int virtualJobId, String serviceName, PersistableBundle extras) {
            this.virtualJobId = virtualJobId;
            this.serviceName = serviceName;
            this.extras = extras;
        }
    }

    private GaiaJobSchedulerService(Context context) {
        scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        proxyService = new ComponentName(context.getPackageName(), GaiaConstants.GUEST_JOB_PROXY_CLASS);
        // Restores the jobs and nextJobId from jobs.list before the instance is published through
        // init.
        readJobs();
    }

    /**
     * Creates the single instance only once, so later calls are ignored and the first context is
     * the one kept.
     */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new GaiaJobSchedulerService(context);
        }
    }

    public static GaiaJobSchedulerService get() {
        return sInstance;
    }

    public static IBinder getService() {
        return sInstance;
    }

    /**
     * The guest job for a system job id, or null.
     */
    public synchronized Map.Entry<JobId, JobConfig> findJob(int virtualJobId) {
        // Scans every job, because the map is keyed by the guest's id and not the system's; the
        // first config holding that system id is returned.
        for (Map.Entry<JobId, JobConfig> entry : jobs.entrySet()) {
            if (entry.getValue().virtualJobId == virtualJobId) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Forgets the guest job of a system job id; the system job itself is left alone.
     */
    public synchronized void removeJob(int virtualJobId) {
        Iterator<Map.Entry<JobId, JobConfig>> iterator = jobs.entrySet().iterator();
        while (iterator.hasNext()) {
            // Removes at most one entry, the first one with that system id, and writes the file
            // only when something was removed.
            if (iterator.next().getValue().virtualJobId == virtualJobId) {
                iterator.remove();
                writeJobs();
                return;
            }
        }
    }

    /**
     * A guest scheduling a job id again replaces its job, under the same system job id.
     */
    @Override
    public synchronized int schedule(JobInfo job) {
        // Null when the call does not come from a known guest, and then the job is refused with
        // RESULT_FAILURE.
        CallingGuest caller = CallingGuest.get();
        if (caller == null || job == null) {
            return JobScheduler.RESULT_FAILURE;
        }
        JobId id = new JobId(caller.vuid, caller.packageName, job.getId());
        JobConfig config = jobs.get(id);
        // A new guest job gets the next system id, while a known one keeps its id, so that the
        // system replaces its pending job instead of adding a second one.
        if (config == null) {
            config = new JobConfig(nextJobId++, null, null);
            jobs.put(id, config);
        }
        // Only the class name of the guest's service is stored; getAllPendingJobs pairs it with
        // the caller's package when it rebuilds the component.
        config.serviceName = job.getService().getClassName();
        config.extras = job.getExtras();
        // Saved before the system is called, so the mapping already exists by the time the proxy
        // service may run the job.
        writeJobs();
        JobInfoN.G.jobId.set(job, config.virtualJobId);
        JobInfoN.G.service.set(job, proxyService);
        // Returns the system's result code; the mapping stays saved even when the system refuses
        // the job.
        return scheduler.schedule(job);
    }

    /**
     * The caller's jobs the system still holds, with the ids and services the guest gave them.
     */
    @Override
    public synchronized List<JobInfo> getAllPendingJobs() {
        // An empty list, never null, for an unknown caller or when none of the system's jobs
        // belong to the caller.
        List<JobInfo> result = new ArrayList<>();
        CallingGuest caller = CallingGuest.get();
        if (caller == null) {
            return result;
        }
        // The system lists only jobs of the host, all of which carry system ids; jobs with no
        // guest entry here, or belonging to another guest, are skipped.
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            Map.Entry<JobId, JobConfig> entry = findJob(job.getId());
            if (entry == null || entry.getKey().vuid != caller.vuid
                    || !entry.getKey().packageName.equals(caller.packageName)) {
                continue;
            }
            JobInfoN.G.jobId.set(job, entry.getKey().clientJobId);
            // The guest's service is rebuilt from the caller's package and the class name stored
            // when the job was scheduled.
            JobInfoN.G.service.set(job, new ComponentName(caller.packageName, entry.getValue().serviceName));
            result.add(job);
        }
        return result;
    }

    @Override
    public synchronized void cancelAll() {
        CallingGuest caller = CallingGuest.get();
        if (caller == null) {
            return;
        }
        // Cancels each of the caller's jobs with the system by its system id and drops it through
        // the iterator, which avoids a ConcurrentModificationException.
        Iterator<Map.Entry<JobId, JobConfig>> iterator = jobs.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<JobId, JobConfig> entry = iterator.next();
            if (entry.getKey().vuid == caller.vuid && entry.getKey().packageName.equals(caller.packageName)) {
                scheduler.cancel(entry.getValue().virtualJobId);
                iterator.remove();
            }
        }
        // Written once after the loop, even when the caller had no jobs.
        writeJobs();
    }

    @Override
    public synchronized void cancel(int jobId) {
        CallingGuest caller = CallingGuest.get();
        if (caller == null) {
            return;
        }
        // The id is looked up under the caller's own user and package, so a guest reaches only its
        // own jobs; an unknown id does nothing.
        JobConfig config = jobs.remove(new JobId(caller.vuid, caller.packageName, jobId));
        if (config != null) {
            scheduler.cancel(config.virtualJobId);
            writeJobs();
        }
    }

    private File getJobsFile() {
        return new File(AppPathProvider.getSystemDir(), "jobs.list");
    }

    /**
     * File layout is version, nextJobId and count, then for each job its user, package, guest id,
     * system id, service class and extras; readJobs reads the fields in exactly this order, so the
     * two methods must change together.
     */
    private void writeJobs() {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(FILE_VERSION);
            parcel.writeInt(nextJobId);
            parcel.writeInt(jobs.size());
            for (Map.Entry<JobId, JobConfig> entry : jobs.entrySet()) {
                parcel.writeInt(entry.getKey().vuid);
                parcel.writeString(entry.getKey().packageName);
                parcel.writeInt(entry.getKey().clientJobId);
                parcel.writeInt(entry.getValue().virtualJobId);
                parcel.writeString(entry.getValue().serviceName);
                parcel.writePersistableBundle(entry.getValue().extras);
            }
            // The whole file is rewritten on each change; a failed write is only logged, and the
            // jobs in memory stay as they are.
            FileUtils.writeBytes(parcel.marshall(), getJobsFile());
        } catch (Exception e) {
            Logger.error(TAG, "write jobs failed", e);
        } finally {
            // The Parcel goes back to the pool in every case, including after an error.
            parcel.recycle();
        }
    }

    private void readJobs() {
        File file = getJobsFile();
        if (!file.exists()) {
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            // The whole file is read into one array sized from its length, and that array is then
            // unmarshalled into the Parcel.
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it is reset here in order
            // to read from the first int.
            parcel.setDataPosition(0);
            if (parcel.readInt() != FILE_VERSION) {
                Logger.warn(TAG, "unknown jobs file version");
                return;
            }
            nextJobId = parcel.readInt();
            int count = parcel.readInt();
            for (int i = 0; i < count; i++) {
                JobId id = new JobId(parcel.readInt(), parcel.readString(), parcel.readInt());
                JobConfig config = new JobConfig(parcel.readInt(), parcel.readString(),
                        parcel.readPersistableBundle(getClass().getClassLoader()));
                jobs.put(id, config);
            }
        } catch (Exception e) {
            Logger.error(TAG, "read jobs failed", e);
            // A file that fails partway leaves no half-read jobs, though nextJobId keeps whatever
            // value was already read.
            jobs.clear();
        } finally {
            parcel.recycle();
        }
    }
}
