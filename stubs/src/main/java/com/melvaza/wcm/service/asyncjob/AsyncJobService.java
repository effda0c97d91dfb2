// Stand-in for the platform type com.melvaza.wcm.service.asyncjob.AsyncJobService: keeps registered jobs in memory and runs them on a thread pool.
package com.melvaza.wcm.service.asyncjob;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.DisposableBean;

public class AsyncJobService implements DisposableBean {

    private static final Log LOGGER = LogFactory.getLog(AsyncJobService.class);
    private static final int THREADS = 4;

    private final Map<Long, AbstractAsyncJob> jobs = new ConcurrentSkipListMap<Long, AbstractAsyncJob>();
    /**
     * Job ids also name the reports that jobs save in the store, so they start from the clock and
     * do not repeat after a restart.
     */
    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());
    private final ExecutorService executor;

    public AsyncJobService() {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(THREADS, runnable -> {
            Thread thread = new Thread(runnable, "async-job-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Gives the job an id and keeps it; it runs when started.
     */
    public AbstractAsyncJob registerJob(AbstractAsyncJob job) {
        if (job == null) {
            throw new IllegalArgumentException("No job to register");
        }
        if (job.getId() == null) {
            job.setId(nextId.incrementAndGet());
        }
        jobs.put(job.getId(), job);
        return job;
    }

    /**
     * Runs a registered job that has not run yet; a job that is running or has run is left as it is
     * (see restartJob).
     */
    public void startJob(Long jobId) {
        AbstractAsyncJob job = findJob(jobId);
        if (job.markStarted(true)) {
            executor.execute(job::run);
        } else {
            LOGGER.warn("Job " + jobId + " is " + job.getStatus() + "; not started again");
        }
    }

    /**
     * Runs a job again from its first task, unless it is running now.
     */
    public void restartJob(Long jobId) {
        AbstractAsyncJob job = findJob(jobId);
        if (job.restart()) {
            executor.execute(job::run);
        } else {
            LOGGER.warn("Job " + jobId + " is running; not restarted");
        }
    }

    public Map<Long, AbstractAsyncJob> getJobs() {
        return Collections.unmodifiableMap(jobs);
    }

    @Override
    public void destroy() {
        executor.shutdownNow();
    }

    private AbstractAsyncJob findJob(Long jobId) {
        AbstractAsyncJob job = jobId != null ? jobs.get(jobId) : null;
        if (job == null) {
            throw new IllegalArgumentException("Unknown job: " + jobId);
        }
        return job;
    }
}
