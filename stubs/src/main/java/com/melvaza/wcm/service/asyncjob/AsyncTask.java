// Stand-in for the platform type com.melvaza.wcm.service.asyncjob.AsyncTask: one step of an async job, run by AbstractAsyncJob.
package com.melvaza.wcm.service.asyncjob;

import java.util.List;

public interface AsyncTask {

    void preDoTask(AsyncJobContext context);

    void doTask(AsyncJobContext context);

    void postDoTask(AsyncJobContext context);

    String getDescription();

    /**
     * Tasks run after this task's doTask and before its postDoTask; null or empty for none.
     */
    List<AsyncTask> registerSubTasks();
}
