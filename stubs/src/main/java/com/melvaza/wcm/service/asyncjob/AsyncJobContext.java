// Stand-in for the platform type com.melvaza.wcm.service.asyncjob.AsyncJobContext: the parameters a job's tasks share, and the job they run in.
package com.melvaza.wcm.service.asyncjob;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;

public class AsyncJobContext {

    private Map<String, Object> jobParams = new HashMap<String, Object>();
    private AbstractAsyncJob job;
    private ApplicationContext applicationContext;
    private final MessagingService messagingService = new MessagingService();

    public AsyncJobContext() {
    }

    public Map<String, Object> getJobParams() {
        return jobParams;
    }

    public void setJobParams(Map<String, Object> jobParams) {
        this.jobParams = jobParams != null ? jobParams : new HashMap<String, Object>();
    }

    public AbstractAsyncJob getJob() {
        return job;
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public MessagingService getMessagingService() {
        return messagingService;
    }

    void bind(AbstractAsyncJob job, ApplicationContext applicationContext) {
        this.job = job;
        this.applicationContext = applicationContext;
    }

    /**
     * Publishes a job's progress. Here no client listens for pushed messages, so the progress is
     * stamped on the job (which GET /jobs returns) and logged.
     */
    public static class MessagingService {
        private static final Log LOGGER = LogFactory.getLog(MessagingService.class);

        public void sendProgress(AbstractAsyncJob job) {
            if (job == null) {
                return;
            }
            job.progressSent();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Job " + job.getId() + " (" + job.getDescription() + "): " + job.getStatus()
                        + " " + job.getProgress() + "%");
            }
        }
    }
}
