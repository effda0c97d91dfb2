/*
 * Defines the asynchronous page template update job, which runs a single UpdatePagesTemplatesTask
 * and reports a message key as its description. The job itself adds no work before or after that
 * task.
 */
package com.hp.wcm.wcmservice.sitepub.update;

import com.melvaza.wcm.service.asyncjob.AbstractAsyncJob;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;
import com.melvaza.wcm.service.asyncjob.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;

public class UpdatePagesTemplatesJob extends AbstractAsyncJob {
    public static final String DESCRIPTION = "sites.pageTemplateUpdate.jobLabel";

    protected UpdatePagesTemplatesJob(ApplicationContext applicationContext, AsyncJobContext context) {
        super(applicationContext, context);
    }

    /**
     * Builds a fresh list on each call, holding only the one update task.
     */
    public List<AsyncTask> registerTasks() {
        List<AsyncTask> tasks = new ArrayList<AsyncTask>();
        tasks.add(new UpdatePagesTemplatesTask());
        return tasks;
    }

    public void preDoJob(AsyncJobContext context) {};

    public void postDoJob(AsyncJobContext context) {}

    public String getDescription() {
        return DESCRIPTION;
    }
}
